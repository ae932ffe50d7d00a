/*
 * Drives BackgroundModule through ModuleHost as the app would, against a guide named by system
 * properties. It first asks for the guide to load and waits for the one event that load may emit.
 * Then it makes each query call in turn and prints what its promise settled on. The load has to
 * come first so the queries see the loaded guide, and each print blocks until its promise settles
 * or the host's wait runs out.
 */
package com.talvalor.opus.mediaplayer;

import com.facebook.react.bridge.Promise;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test, and left out of mvn test: does the React Native app's part against the guide at
 * epg.url, then prints the event and what each call of the module answers. Run it with
 * mvn -q test -Dtest=BackgroundModuleExample -Depg.url=URL -Depg.page=0 -Depg.search=TEXT -Depg.id=ID
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundModuleExample {
    @Test
    public void run() throws Exception {
        ModuleHost host = new ModuleHost();
        // A missing epg.page gives 0; a value that is not an integer throws NumberFormatException
        // here, before anything loads.
        int page = Integer.parseInt(System.getProperty("epg.page", "0"));
        String search = System.getProperty("epg.search", "");
        String id = System.getProperty("epg.id", "");

        // The callback does nothing; whether the load worked shows only in the event awaited next.
        host.module.getEpg(System.getProperty("epg.url"), args -> { });
        String event = host.awaitEvent();
        System.out.println(event != null ? "event: " + event : "no guide loaded: no epgLoaded event came");

        print(host, "getCountPromise()", host.module::getCountPromise);
        print(host, "getEPGListWithPaging(" + page + ")", promise -> host.module.getEPGListWithPaging(page, promise));
        print(host, "getEpgListWithSearch(\"" + search + "\")", promise -> host.module.getEpgListWithSearch(search, promise));
        print(host, "getEpgWithId(\"" + id + "\")", promise -> host.module.getEpgWithId(id, promise));
        print(host, "getCurrentEPGById(\"" + id + "\")", promise -> host.module.getCurrentEPGById(id, promise));
        print(host, "getCurrentAndNextFiveEPGs(\"" + id + "\")", promise -> host.module.getCurrentAndNextFiveEPGs(id, promise));
    }

    private static void print(ModuleHost host, String call, Consumer<Promise> promise) throws Exception {
        try {
            // A timeout while waiting is not caught here, so it ends the run and skips the calls
            // after it.
            System.out.println(call + " resolved: " + host.call(promise));
        } catch (ModuleHost.RejectedException e) {
            System.out.println(call + " rejected: " + e.getMessage());
        }
    }
}

/*
 * Checks BackgroundModule against a local HTTP server that serves a generated XMLTV guide. The
 * guide's times are set relative to the clock, so which programmes have ended, are airing or are
 * upcoming stays the same whenever the tests run. A server on a free port starts before each test
 * and stops after it, and JUnit builds a new instance, and with it a new ModuleHost, for every
 * test. Most tests first load the guide with getEpg and wait for epgLoaded. They then make one
 * query through host.call and check the lists and maps its promise resolved.
 */
package com.talvalor.opus.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundModuleTest {
    private HttpServer server;
    private final ModuleHost host = new ModuleHost();

    /** A time the given minutes from now, as XMLTV writes it. */
    private static String at(int minutes) {
        // Writes fourteen digits and the offset of the JVM's default zone; the long multiplier
        // avoids int overflow, so at(30) lands 1,800,000 milliseconds ahead.
        return new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)
                .format(new Date(System.currentTimeMillis() + minutes * 60_000L));
    }

    /**
     * The title goes into the XML unescaped, so it must hold no markup characters; the description
     * is always About followed by the title.
     */
    private static String programme(String channel, int from, int to, String title) {
        return "<programme start=\"" + at(from) + "\" stop=\"" + at(to) + "\" channel=\"" + channel
                + "\"><title>" + title + "</title><desc>About " + title + "</desc></programme>";
    }

    /**
     * news has an ended programme, one stored ahead of its turn, one airing and five more upcoming;
     * sport has only an upcoming one; the channel with an empty id and old, whose only programme
     * has ended, are not stored.
     */
    private static String guide() {
        // The tests expect stored programmes in document order: news keeps seven with Ended
        // dropped, and Late comes ahead of Now.
        return "<?xml version=\"1.0\"?><tv>"
                + "<channel id=\"news\"><display-name>City News</display-name><icon src=\"http://127.0.0.1/news.png\"/></channel>"
                + "<channel id=\"sport\"><display-name>Sport Extra</display-name></channel>"
                + "<channel id=\"\"><display-name>Nameless News</display-name></channel>"
                + "<channel id=\"old\"><display-name>Old News</display-name></channel>"
                + programme("news", -120, -60, "Ended")
                + programme("news", 300, 360, "Late")
                + programme("news", -30, 30, "Now")
                + programme("news", 30, 60, "Next 1")
                + programme("news", 60, 120, "Next 2")
                + programme("news", 120, 180, "Next 3")
                + programme("news", 180, 240, "Next 4")
                + programme("news", 240, 300, "Next 5")
                + programme("sport", 60, 120, "Match")
                + programme("", -30, 30, "Nameless")
                + programme("old", -120, -60, "Rerun")
                + "</tv>";
    }

    @Before
    public void serve() throws Exception {
        // Port 0 asks the system for any free port; url reads back the one chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/guide.xml", exchange -> {
            // Without a query, getQuery gives null, which String.valueOf turns into the text null,
            // so a plain request matches neither case and gets the full guide.
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            // Only the programme tag carries channel="sport"; the channel tag uses id, so it
            // stays.
            String guide = query.equals("unowned") ? guide().replace(" channel=\"sport\"", "") : guide();
            byte[] body = guide.getBytes(StandardCharsets.UTF_8);
            // The 404 still carries a full guide, so a load must fail on the status alone.
            exchange.sendResponseHeaders(query.equals("missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            // Closing ends the exchange; without it the client keeps waiting for the response to
            // finish.
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * The guide's URL. With "?missing" it answers 404, with a guide as its body; with "?unowned"
     * the sport programme lacks its channel attribute.
     */
    private String url(String query) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/guide.xml" + query;
    }

    private void load() throws Exception {
        host.module.getEpg(url(""), args -> { });
        // Fails the test if another event comes first, or if none comes within 20 seconds, when
        // the poll gives null.
        assertEquals("epgLoaded", host.awaitEvent());
    }

    @SuppressWarnings("unchecked")
    private static List<String> values(Object maps, String key) {
        List<String> values = new ArrayList<>();
        for (Map<String, Object> map : (List<Map<String, Object>>) maps) {
            values.add((String) map.get(key));
        }
        return values;
    }

    @Test
    public void getEpgLoadsTheGuideAndEmitsEpgLoaded() throws Exception {
        load();
    }

    @Test
    public void getCountPromiseResolvesTheStoredChannels() throws Exception {
        load();

        assertEquals(2, host.call(host.module::getCountPromise));
    }

    @Test
    public void getEPGListWithPagingGivesChannelsWithTwoProgrammes() throws Exception {
        load();

        List<Map<String, Object>> page =
                (List<Map<String, Object>>) host.call(promise -> host.module.getEPGListWithPaging(0, promise));

        assertEquals(List.of("news", "sport"), values(page, "id"));
        Map<String, Object> news = page.get(0);
        assertEquals("City News", news.get("display_name"));
        assertEquals("http://127.0.0.1/news.png", news.get("icon"));
        // A page gives each channel only its first two stored programmes, Late and Now in document
        // order, not the two earliest.
        assertEquals(List.of("Late", "Now"), values(news.get("programmes"), "title"));
    }

    @Test
    public void getEpgListWithSearchMatchesPartOfTheNameInAnyCase() throws Exception {
        load();

        // tY nE lowercases to ty ne, which is found inside city news across the space but not in
        // sport extra.
        Object found = host.call(promise -> host.module.getEpgListWithSearch("tY nE", promise));

        assertEquals(List.of("news"), values(found, "id"));
    }

    @Test
    public void getEpgWithIdGivesTheChannelWithAllItsProgrammes() throws Exception {
        load();

        Map<String, Object> news = (Map<String, Object>) host.call(promise -> host.module.getEpgWithId("news", promise));

        assertEquals("City News", news.get("display_name"));
        // All seven stored news programmes, Ended gone, in document order.
        assertEquals(List.of("Late", "Now", "Next 1", "Next 2", "Next 3", "Next 4", "Next 5"),
                values(news.get("programmes"), "title"));
    }

    @Test
    public void getCurrentEPGByIdGivesTheProgrammeAiringNow() throws Exception {
        load();

        Map<String, Object> now = (Map<String, Object>) host.call(promise -> host.module.getCurrentEPGById("news", promise));

        assertEquals("Now", now.get("title"));
        assertEquals("About Now", now.get("desc"));
    }

    @Test
    public void getCurrentAndNextFiveEPGsGivesTheAiringThenTheEarliestUpcoming() throws Exception {
        load();

        Object next = host.call(promise -> host.module.getCurrentAndNextFiveEPGs("news", promise));

        // Five titles, the airing one first; Late, though stored second, starts after all the
        // others and is left out.
        assertEquals(List.of("Now", "Next 1", "Next 2", "Next 3", "Next 4"), values(next, "title"));
    }

    @Test
    public void loadSkipsChannelsWithoutIdEndedProgrammesAndChannelsLeftWithNone() throws Exception {
        load();

        // An empty search matches every stored channel, so it serves as the full listing.
        Object all = host.call(promise -> host.module.getEpgListWithSearch("", promise));

        assertEquals(List.of("news", "sport"), values(all, "id"));
        assertFalse(values(((Map<?, ?>) ((List<?>) all).get(0)).get("programmes"), "title").contains("Ended"));
    }

    @Test
    public void failedLoadEmitsNothingAndKeepsTheGuideLoadedBefore() throws Exception {
        load();

        // One load gets a 404 and the other a guide whose sport programme has no channel
        // attribute: neither may emit or replace the guide from load.
        host.module.getEpg(url("?missing"), args -> { });
        host.module.getEpg(url("?unowned"), args -> { });

        // AsyncTask runs the module's tasks one after another, so the count comes after the load.
        assertEquals(2, host.call(host.module::getCountPromise));
        // poll does not wait; the count resolved only after both loads ran, so any event they
        // emitted would already be queued.
        assertNull(host.events.poll());
    }

    @Test
    public void beforeAnyLoadCountRejectsPageIsEmptyAndCurrentIsNull() throws Exception {
        assertThrows(ModuleHost.RejectedException.class, () -> host.call(host.module::getCountPromise));
        assertEquals(List.of(), host.call(promise -> host.module.getEPGListWithPaging(0, promise)));
        assertNull(host.call(promise -> host.module.getCurrentEPGById("news", promise)));
    }

    @Test
    public void pagePastTheEndIsEmpty() throws Exception {
        load();

        // Page 0 already holds both stored channels, so page 1 is past the end.
        assertEquals(List.of(), host.call(promise -> host.module.getEPGListWithPaging(1, promise)));
    }

    @Test
    public void unknownIdGivesNullChannelAndNoProgrammes() throws Exception {
        load();

        assertNull(host.call(promise -> host.module.getEpgWithId("none", promise)));
        // An unknown id resolves null for the channel, but an empty list, not null, for its
        // programmes.
        assertEquals(List.of(), host.call(promise -> host.module.getCurrentAndNextFiveEPGs("none", promise)));
    }

    @Test
    public void nothingAiringGivesNullCurrentProgramme() throws Exception {
        load();

        // Sport's only programme starts in 60 minutes, so nothing airs now.
        assertNull(host.call(promise -> host.module.getCurrentEPGById("sport", promise)));
    }
}

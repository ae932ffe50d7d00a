/*
 * Every event the module emits through the context's device event emitter is queued by name alone,
 * with its data dropped. call wraps one Promise in a CompletableFuture, so the caller blocks until
 * the module resolves or rejects it. The module is looked up once, in the constructor, so the host
 * must be built before any call.
 */
package com.talvalor.opus.mediaplayer;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Does the React Native app's part for the tests and the example: creates the context, takes
 * BackgroundModule from BackgroundPackage as the bridge does, keeps the events it emits and waits,
 * bounded, for what its promises settle on background threads.
 */
class ModuleHost {
    /**
     * Bounds both waits, so a module that never answers fails a test after 20 seconds instead of
     * hanging it.
     */
    private static final int WAIT_SECONDS = 20;

    /**
     * A thread-safe queue, since emits may come from the module's background threads while a test
     * polls.
     */
    final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    final BackgroundModule module;

    ModuleHost() {
        ReactApplicationContext context = new ReactApplicationContext();
        context.setJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
                (eventName, data) -> events.add(eventName));
        BackgroundModule found = null;
        for (NativeModule nativeModule : new BackgroundPackage().createNativeModules(context)) {
            // If no module has this name, module stays null and its first use throws
            // NullPointerException; if several do, the last one wins.
            if (nativeModule.getName().equals("BackgroundModule")) {
                found = (BackgroundModule) nativeModule;
            }
        }
        module = found;
    }

    /** The name of the next event emitted, or null when none comes in time. */
    String awaitEvent() throws InterruptedException {
        return events.poll(WAIT_SECONDS, TimeUnit.SECONDS);
    }

    /** Makes the call and returns what its promise resolved; a rejection throws RejectedException. */
    Object call(Consumer<Promise> call) throws Exception {
        CompletableFuture<Object> settled = new CompletableFuture<>();
        // CompletableFuture keeps only the first completion, so a second resolve or reject is
        // ignored.
        call.accept(new Promise() {
            @Override
            public void resolve(Object value) {
                settled.complete(value);
            }

            @Override
            public void reject(String code, String message) {
                settled.completeExceptionally(new RejectedException(code + ": " + message));
            }
        });
        try {
            // A promise that never settles ends in TimeoutException, which passes through
            // untouched.
            return settled.get(WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // Only reject completes the future exceptionally, so this cast holds; its message
            // reads as code, colon, message.
            throw (RejectedException) e.getCause();
        }
    }

    static class RejectedException extends Exception {
        RejectedException(String message) {
            super(message);
        }
    }
}

// Stand-in for React Native's bridge, which needs Android's native libraries and cannot run here.
package com.facebook.react.bridge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The host's context. Calls into JavaScript go to the implementations that the host sets for each
 * JavaScript module interface.
 */
public class ReactApplicationContext {
    private final Map<Class<?>, Object> jsModules = new ConcurrentHashMap<>();

    public <T> void setJSModule(Class<T> jsInterface, T module) {
        jsModules.put(jsInterface, module);
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(jsModules.get(jsInterface));
    }
}

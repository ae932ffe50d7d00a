// Stand-in for React Native's bridge, which needs Android's native libraries and cannot run here.
package com.facebook.react.modules.core;

/** Holds the JavaScript module that receives device events. */
public class DeviceEventManagerModule {
    /** Delivers an event to the listeners that JavaScript registered under its name. */
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}

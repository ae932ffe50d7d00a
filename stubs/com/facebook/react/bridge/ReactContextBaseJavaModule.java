// Stand-in for React Native's bridge, which needs Android's native libraries and cannot run here.
package com.facebook.react.bridge;

/** A native module that keeps the context it was created with. */
public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    /**
     * Public here; React Native declares it protected.
     */
    public final ReactApplicationContext getReactApplicationContext() {
        return reactContext;
    }
}

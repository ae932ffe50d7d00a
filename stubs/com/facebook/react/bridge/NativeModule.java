// Stand-in for React Native's bridge, which needs Android's native libraries and cannot run here.
package com.facebook.react.bridge;

/** A module that JavaScript finds by its name. */
public interface NativeModule {
    String getName();
}

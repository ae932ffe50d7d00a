// Stand-in for React Native's bridge, which needs Android's native libraries and cannot run here.
package com.facebook.react.bridge;

/** A JavaScript function handed to a module method; the host implements it. */
public interface Callback {
    void invoke(Object... args);
}

// Stand-in for React Native's bridge, which needs Android's native libraries and cannot run here.
package com.facebook.react.bridge;

/** The answer to a JavaScript call, settled once; the host implements it. */
public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);
}

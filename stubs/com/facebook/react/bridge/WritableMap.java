// Stand-in for React Native's bridge, which needs Android's native libraries and cannot run here.
package com.facebook.react.bridge;

import java.util.HashMap;

/** A map handed to JavaScript. Its values are strings, numbers, booleans, null, WritableMap or WritableArray. */
public class WritableMap extends HashMap<String, Object> {
}

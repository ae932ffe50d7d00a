// Stand-in for React Native's bridge, which needs Android's native libraries and cannot run here.
package com.facebook.react.uimanager;

/** A native view type exposed to JavaScript; the project registers none. */
public abstract class ViewManager {
}

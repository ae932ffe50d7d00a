// Stand-in for React Native's bridge, which needs Android's native libraries and cannot run here.
package com.facebook.react.bridge;

import java.util.List;
import java.util.Map;

/** Makes the maps and arrays handed to JavaScript. */
public class Arguments {
    public static WritableArray createArray() {
        return new WritableArray();
    }

    public static WritableMap createMap() {
        return new WritableMap();
    }

    /** Copies the map, turning nested maps and lists into WritableMap and WritableArray. */
    public static WritableMap makeNativeMap(Map<String, Object> map) {
        WritableMap result = createMap();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            result.put(entry.getKey(), toNative(entry.getValue()));
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static Object toNative(Object value) {
        if (value instanceof Map) {
            return makeNativeMap((Map<String, Object>) value);
        }
        if (value instanceof List) {
            WritableArray array = createArray();
            for (Object item : (List<Object>) value) {
                array.add(toNative(item));
            }
            return array;
        }
        // Other values pass unchanged; React Native also converts Java arrays and widens long,
        // float, short and byte to double.
        return value;
    }
}

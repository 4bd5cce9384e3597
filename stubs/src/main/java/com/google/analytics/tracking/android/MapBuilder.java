// Stand-in for Google Analytics' MapBuilder (tracking service, not rebuilt).
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> map = new LinkedHashMap<String, String>();

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        builder.map.put("category", category);
        builder.map.put("action", action);
        builder.map.put("label", label);
        // A null value is stored as the text "null", where the SDK stores null.
        builder.map.put("value", String.valueOf(value));
        return builder;
    }

    public Map<String, String> build() {
        return map;
    }
}

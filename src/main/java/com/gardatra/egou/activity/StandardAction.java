/*
 * Pairs a type and an object id with an optional map of extra String properties, built up by
 * repeated addProperties calls.
 */
package com.gardatra.egou.activity;

import java.util.HashMap;
import java.util.Map;

/**
 * A click target: the type names the screen to open, objectId its id, and the properties are
 * copied into the intent as String extras.
 */
public class StandardAction {

    public String type;

    public Object objectId;

    private Map<String, String> properties;

    public StandardAction(String type, Object objectId) {
        this.type = type;
        this.objectId = objectId;
    }

    public void addProperties(String key, String value) {
        // The map is made on the first add only; a key added twice keeps the later value, since
        // HashMap.put replaces it.
        if (properties == null) {
            properties = new HashMap<>();
        }
        properties.put(key, value);
    }

    /**
     * Null when no property was added.
     */
    public Map<String, String> getProperties() {
        return properties;
    }
}

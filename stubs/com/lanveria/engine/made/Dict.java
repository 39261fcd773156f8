/*
 * Stand-in for the engine's Dict, the store that Lua and Java share: named dicts of int and
 * string values.
 */
package com.lanveria.engine.made;

import java.util.HashMap;
import java.util.Map;

public class Dict {
    private static final Map<String, Map<String, Object>> dicts = new HashMap<String, Map<String, Object>>();

    private static synchronized Map<String, Object> dict(String name) {
        Map<String, Object> dict = dicts.get(name);
        if (dict == null) {
            dict = new HashMap<String, Object>();
            dicts.put(name, dict);
        }
        return dict;
    }

    public static synchronized void setInt(String name, String key, int value) {
        dict(name).put(key, value);
    }

    public static synchronized int getInt(String name, String key) {
        Object value = dict(name).get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public static synchronized void setString(String name, String key, String value) {
        dict(name).put(key, value);
    }

    public static synchronized String getString(String name, String key) {
        Object value = dict(name).get(key);
        return value instanceof String ? (String) value : "";
    }
}

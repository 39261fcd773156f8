/*
 * Wraps a map and renders it as a JSON object string on each toString. The map is held by
 * reference, so later changes to it show in the next output.
 */
package com.lanveria.util;

import org.json.JSONObject;

import java.util.Map;

/**
 * A map as a JSON object string.
 */
public class JsonUtil {
    private final Map map;

    public JsonUtil(Map map) {
        this.map = map;
    }

    @Override
    public String toString() {
        return new JSONObject(map).toString();
    }
}

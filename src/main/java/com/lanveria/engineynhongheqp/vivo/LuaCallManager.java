/*
 * Reads the call Lua left in Dict and posts it to Game's handler as one Message. The JSON is
 * parsed once, and each top-level field becomes a typed Bundle entry; the raw string is kept as
 * both obj and "data". Text that is not a JSON object still arrives, with "data" as its only
 * entry.
 */
package com.lanveria.engineynhongheqp.vivo;

import android.os.Bundle;
import android.os.Message;

import com.lanveria.engine.made.Dict;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Turns the call that Lua left in Dict "LuaCall" (int "Id", JSON string "Data") into a message
 * for the game handler: what is the id, obj and Bundle "data" the JSON, and every other top-level
 * key of the JSON its own Bundle entry.
 */
public class LuaCallManager {
    public static final String DICT_NAME = "LuaCall";
    public static final String KEY_ID = "Id";
    public static final String KEY_DATA = "Data";
    private static final LuaCallManager instance = new LuaCallManager();

    public static LuaCallManager getInstance() {
        return instance;
    }

    public void startLuaCall() {
        String data = Dict.getString(DICT_NAME, KEY_DATA);
        Bundle bundle = new Bundle();
        try {
            // Values are copied by runtime type. For example, {"url":"x","timeout":5,"debug":true}
            // gives putString url, putInt timeout and putBoolean debug. Nested objects and arrays
            // go in as their JSON text, and a JSON null is left out.
            JSONObject json = new JSONObject(data);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.get(key);
                if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else if (value instanceof Double) {
                    bundle.putDouble(key, (Double) value);
                } else if (value != JSONObject.NULL) {
                    bundle.putString(key, value.toString());
                }
            }
        } catch (JSONException e) {
            // Not a JSON object: the call keeps only its "data".
        }
        // Put after the loop, so a top-level key named "data" in the JSON is overwritten by the
        // raw string.
        bundle.putString("data", data);
        // Message.obtain takes a pooled message. what is the Dict Id and obj the raw string, and
        // Game's handler must already exist when this is sent.
        Message message = Message.obtain(Game.getGameHandler(), Dict.getInt(DICT_NAME, KEY_ID), data);
        message.setData(bundle);
        message.sendToTarget();
    }
}

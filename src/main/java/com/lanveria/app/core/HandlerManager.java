/*
 * Keeps one shared instance through which native code reaches Lua. handler and handle both build a
 * JSON object in send on the calling thread and post its text to the Lua thread. There,
 * luaCallEvent stores the text and calls the Lua function. luaCallEvent does not change threads
 * itself, so its direct callers must already be on the Lua thread.
 */
package com.lanveria.app.core;

import android.content.Intent;
import android.os.Bundle;

import com.lanveria.engine.made.Dict;
import com.lanveria.engineynhongheqp.vivo.GameActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java's way to Lua. luaCallEvent leaves the JSON in Dict (event, "data") and calls the Lua
 * function of that name; handler and handle pass an id or name with its data to Lua on the Lua
 * thread, as "event_java_handler" unless the caller names its own event.
 */
public class HandlerManager {
    public static final String DEFAULT_EVENT = "event_java_handler";
    private static final HandlerManager instance = new HandlerManager();

    public static HandlerManager getHandlerManager() {
        return instance;
    }

    public void luaCallEvent(String event, String json) {
        Dict.setString(event, "data", json);
        GameActivity.mActivity.call_lua(event);
    }

    public void handler(int id, Object data, String callLuaEvent) {
        send("id", id, data, callLuaEvent);
    }

    public void handle(String name, Object data) {
        send("name", name, data, null);
    }

    /**
     * Example: handler(5, "ok", null) posts {"id":5,"data":"ok"} to event_java_handler. A null or
     * empty event name falls back to DEFAULT_EVENT. If a put fails, the partial JSON is still
     * sent.
     */
    private void send(String key, Object value, Object data, String callLuaEvent) {
        final String event = callLuaEvent == null || callLuaEvent.isEmpty() ? DEFAULT_EVENT : callLuaEvent;
        final JSONObject json = new JSONObject();
        try {
            json.put(key, value);
            json.put("data", toJson(data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GameActivity.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                luaCallEvent(event, json.toString());
            }
        });
    }

    /**
     * Data that is not an Intent passes through unchanged, except that null becomes "". An Intent
     * becomes {"data": its data string or "", "extras": {...}}.
     */
    private Object toJson(Object data) throws JSONException {
        if (!(data instanceof Intent)) {
            return data == null ? "" : data;
        }
        Intent intent = (Intent) data;
        JSONObject json = new JSONObject();
        json.put("data", intent.getDataString() == null ? "" : intent.getDataString());
        JSONObject extras = new JSONObject();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                Object wrapped = JSONObject.wrap(value);
                // Values that JSONObject.wrap cannot convert are stored as their String.valueOf
                // text.
                extras.put(key, wrapped == null ? String.valueOf(value) : wrapped);
            }
        }
        json.put("extras", extras);
        return json;
    }
}

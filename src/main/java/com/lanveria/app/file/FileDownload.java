/*
 * Downloads a URL to a file on a new thread and then reports the outcome to Lua. onDoDownload runs
 * download and then answerLua on that worker thread, and FileUnZip reuses both static helpers.
 * answerLua builds the JSON on the worker thread and posts luaCallEvent to the Lua thread, so Lua
 * gets an answer whether or not the download worked.
 */
package com.lanveria.app.file;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.debug.Log;
import com.lanveria.engineynhongheqp.vivo.GameActivity;
import com.lanveria.util.ImageTools;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a file over HTTP into savePath on a worker thread and tells Lua on callLuaEvent:
 * {"result": 1 or 0, "httpUrl", "savePath"}. timeout is in seconds, 0 for none.
 */
public class FileDownload {
    private static final String TAG = "FileDownload";

    public void onDoDownload(final String httpUrl, final String savePath, final int timeout, final String callLuaEvent) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null savePath skips the network entirely and reports result 0.
                boolean ok = savePath != null && download(httpUrl, new File(savePath), timeout);
                answerLua(callLuaEvent, ok, httpUrl, savePath);
            }
        }).start();
    }

    /** Writes what the URL answers to file; false on any failure or a status other than 200. */
    static boolean download(String httpUrl, File file, int timeout) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(httpUrl).openConnection();
            // Seconds become milliseconds: a timeout of 5 gives 5000 ms for connecting and 5000 ms
            // for each read.
            connection.setConnectTimeout(timeout * 1000);
            connection.setReadTimeout(timeout * 1000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // The result is whatever ImageTools.copy reports for writing the response stream into
            // the file.
            try (InputStream in = connection.getInputStream()) {
                return ImageTools.copy(in, file);
            }
        } catch (IOException | RuntimeException e) {
            Log.d(TAG, "download failed " + httpUrl + " " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    static void answerLua(final String event, boolean ok, String httpUrl, String savePath) {
        final JSONObject json = new JSONObject();
        try {
            // Lua receives result 1 for success and 0 otherwise.
            json.put("result", ok ? 1 : 0);
            json.put("httpUrl", httpUrl);
            json.put("savePath", savePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GameActivity.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                HandlerManager.getHandlerManager().luaCallEvent(event, json.toString());
            }
        });
    }
}

/*
 * Copies an image file to the chat's save path and tells Lua how that went. sendFileToLua picks
 * the target first, falling back to the file's own path when no savePath is given. It copies only
 * when source and target differ, then builds the JSON answer. Last, it hands the luaCallEvent call
 * to the Lua thread through GameActivity.mActivity, so mActivity must already be set.
 */
package com.lanveria.customerservice;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.engineynhongheqp.vivo.GameActivity;
import com.lanveria.util.ImageTools;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Images for the customer service chat: the picked or taken image ends up at savePath (or stays
 * where it is when no savePath is set), and Lua hears CALLBACK_EVENT with {"result": 1 or 0, "path"}.
 */
public class ImageGallery {
    public static final String CALLBACK_EVENT = "customerServiceImageCallBack";
    /** Where the chat wants its image; the camera (request 101) writes straight to it. */
    public static String savePath = "";

    public static void sendFileToLua(File file, String savePath) {
        // Only the parameter is reassigned here; the static savePath field keeps its value. An
        // empty target becomes the source path, so the equality check below skips the copy.
        if (savePath.isEmpty()) {
            savePath = file.getAbsolutePath();
        }
        boolean ok = file.isFile();
        // When both are the same absolute path, as when the camera wrote straight to savePath, no
        // copy is made. Opening a FileOutputStream on the file being read would truncate it.
        if (ok && !file.getAbsolutePath().equals(new File(savePath).getAbsolutePath())) {
            try (InputStream in = new FileInputStream(file)) {
                ok = ImageTools.copy(in, new File(savePath));
            } catch (IOException e) {
                // Any read or write error reports result 0; a missing source file already left ok
                // false.
                ok = false;
            }
        }
        final JSONObject json = new JSONObject();
        try {
            json.put("result", ok ? 1 : 0);
            json.put("path", savePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // json is final so the Runnable can capture it; luaCallEvent is handed to runOnLuaThread
        // instead of being called on this thread.
        GameActivity.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                HandlerManager.getHandlerManager().luaCallEvent(CALLBACK_EVENT, json.toString());
            }
        });
    }
}

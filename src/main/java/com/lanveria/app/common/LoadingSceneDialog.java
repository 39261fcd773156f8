/*
 * Builds a LoadingDialog that the user cannot cancel, whose message comes from the JSON it is
 * given.
 */
package com.lanveria.app.common;

import android.content.Context;

import com.lanveria.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The background scene dialog; its JSON gives the message ("msg"). Game closes it.
 */
public class LoadingSceneDialog extends LoadingDialog {
    /**
     * Text that is not JSON makes the constructor throw; a missing "msg" gives an empty message.
     */
    public LoadingSceneDialog(Context context, String json) throws JSONException {
        super(context, 0);
        setCancelable(false);
        setMessage(new JSONObject(json).optString("msg", ""));
    }
}

/*
 * Starts a QR scanner for a result and sends its answer to the game handler as message 1271. A
 * scan that cannot start still gets an immediate failure answer, so Lua always hears back once.
 */
package com.lanveria.entity.QRUtil;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Message;

import com.lanveria.engineynhongheqp.vivo.Game;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QR scanning: scanQR starts a scanner for request 4102, whose "result" extra comes back through
 * responseScanQR to Lua (message 1271, onScanQRCallBack).
 */
public class QRUtil {
    public static final String ACTION_SCAN = "com.lanveria.action.SCAN_QR";
    public static final int REQUEST_SCAN = 4102;
    private static final QRUtil instance = new QRUtil();

    public static QRUtil getInstance() {
        return instance;
    }

    public void scanQR() {
        try {
            // Any installed activity answering ACTION_SCAN can take the request. Its result comes
            // back to the activity's onActivityResult under REQUEST_SCAN.
            Game.mActivity.startActivityForResult(new Intent(ACTION_SCAN), REQUEST_SCAN);
        } catch (ActivityNotFoundException e) {
            // No scanner installed: Lua gets success 0 and an empty result straight away.
            responseScanQR(false, "");
        }
    }

    public void responseScanQR(boolean success, String code) {
        JSONObject json = new JSONObject();
        try {
            json.put("success", success ? 1 : 0);
            // A null code is sent as "", so both keys are always present, e.g.
            // {"success":1,"result":"QR-42"}.
            json.put("result", code == null ? "" : code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON string travels as obj; no Bundle is attached.
        Message message = Message.obtain(Game.getGameHandler(), 1271, json.toString());
        message.sendToTarget();
    }
}

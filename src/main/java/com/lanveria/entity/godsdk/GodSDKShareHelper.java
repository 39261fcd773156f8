/*
 * Sends the share-app open result to the game handler as message 1210, shared by the per-app
 * helpers.
 */
package com.lanveria.entity.godsdk;

import android.os.Bundle;
import android.os.Message;

import com.lanveria.engineynhongheqp.vivo.Game;

/**
 * Share results: whether the share app opened goes to Lua as message 1210.
 */
public class GodSDKShareHelper {
    private static final GodSDKShareHelper instance = new GodSDKShareHelper();

    public static GodSDKShareHelper getInstance() {
        return instance;
    }

    public void onOpenQQResult(boolean success) {
        sendOpenShareAppResult(success, "qq");
    }

    /**
     * Package-private so the wechat helper can reuse it. resultCode is 1 or 0, and
     * openShareChannel is "qq" or "wechat" in the shown callers. Unlike other handler messages
     * here, the data rides in the Bundle, not in obj.
     */
    static void sendOpenShareAppResult(boolean success, String channel) {
        Message message = Message.obtain(Game.getGameHandler(), 1210);
        Bundle data = new Bundle();
        data.putInt("resultCode", success ? 1 : 0);
        data.putString("openShareChannel", channel);
        message.setData(data);
        message.sendToTarget();
    }
}

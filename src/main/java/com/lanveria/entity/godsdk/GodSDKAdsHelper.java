/*
 * Passes the game's ad lifecycle and show requests to the GodSDK ads singleton. Every call reads
 * Game.mActivity at that moment, so initAds must come after the activity exists, and a recreated
 * activity is the one passed.
 */
package com.lanveria.entity.godsdk;

import com.lanveria.engineynhongheqp.vivo.Game;
import com.lanveria.godsdk.core.GodSDKAds;

/**
 * The game's ads, through GodSDK's ads module.
 */
public class GodSDKAdsHelper {
    private static final GodSDKAdsHelper instance = new GodSDKAdsHelper();

    public static GodSDKAdsHelper getInstance() {
        return instance;
    }

    public void initAds(boolean debug) {
        GodSDKAds.getInstance().init(Game.mActivity, debug);
    }

    public void onPause() {
        GodSDKAds.getInstance().onPause(Game.mActivity);
    }

    public void onResume() {
        GodSDKAds.getInstance().onResume(Game.mActivity);
    }

    /** Lua is done with a scene: the ads may show now, at once when force is set. */
    public void notifyLuaDone(String str, boolean force) {
        // force is passed through unchanged; str names what Lua finished.
        GodSDKAds.getInstance().showAds(Game.mActivity, str, force);
    }
}

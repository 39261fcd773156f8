/*
 * Gives helpers a static handle on the running game activity.
 */
package com.lanveria.engineynhongheqp.vivo;

import android.os.Bundle;

import com.lanveria.engine.made.AppActivity;

/**
 * The engine activity as the shell sees it: mActivity is the running game, set before anything
 * else in onCreate so that helpers can reach it.
 */
public class GameActivity extends AppActivity {
    public static GameActivity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so anything the engine runs during its own onCreate can
        // already reach mActivity; a recreated activity replaces the old reference.
        mActivity = this;
        super.onCreate(savedInstanceState);
    }
}

/*
 * Gates the game behind a one-time privacy agreement kept in SharedPreferences. Once agreed, every
 * later launch goes straight to Game and forwards the launching intent.
 */
package com.lanveria.engineynhongheqp.vivo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lanveria.app.PrivacyDialog;

/**
 * Shows the privacy dialog until the user agrees, then starts Game with the launching intent
 * (a lanveria://ddz/ link carries its paramsStr this way) and finishes.
 */
public class LauncherActivity extends Activity {
    private static final String PREFERENCE_NAME = "privacy";
    private static final String KEY_AGREED = "agreed";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences preferences = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
        // The flag lives in the private "privacy" preferences. A missing key counts as not agreed,
        // so a fresh install always shows the dialog.
        if (preferences.getBoolean(KEY_AGREED, false)) {
            startGame();
            return;
        }
        PrivacyDialog dialog = new PrivacyDialog(this);
        dialog.setOnWidgetClickListener(new PrivacyDialog.OnWidgetClickListener() {
            @Override
            public void onClick(boolean confirm) {
                if (confirm) {
                    // apply writes in the background; startGame does not wait for the write.
                    preferences.edit().putBoolean(KEY_AGREED, true).apply();
                    startGame();
                } else {
                    // Declining stores nothing, so the dialog comes back on the next launch.
                    finish();
                }
            }
        });
        dialog.show();
    }

    private void startGame() {
        Intent intent = new Intent(this, Game.class);
        // The whole launching intent, data and extras included, is flattened to a URI string for
        // Game to rebuild.
        intent.putExtra("subIntentUri", getIntent().toUri(0));
        startActivity(intent);
        // Finishing keeps the launcher out of the back stack, so Back from the game does not
        // return here.
        finish();
    }
}

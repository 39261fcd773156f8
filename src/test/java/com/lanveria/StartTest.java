/*
 * Checks the launch path through privacy consent and the state Game starts in. The first test
 * walks PrivacyDialog's tabs and its two-step confirm into Game, then launches again to see that
 * consent is kept. The second test checks that cancel finishes the launcher without starting
 * anything. The third test uses GameSetup to start Game and shows that the close-splash message
 * reaches Lua only after the main looper is idled.
 */
package com.lanveria;

import static com.lanveria.GameSetup.idle;
import static com.lanveria.GameSetup.lua;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanveria.app.PrivacyDialog;
import com.lanveria.engineynhongheqp.vivo.Game;
import com.lanveria.engineynhongheqp.vivo.LauncherActivity;
import com.lanveria.engineynhongheqp.vivo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Launch with privacy consent, and the game's start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void privacyTabsThenConfirmTwiceOpensGame() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The cast also checks the type: if the launcher's latest dialog were not a PrivacyDialog,
        // the test would fail here with a ClassCastException.
        PrivacyDialog dialog = (PrivacyDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(0, launcher.getApplicationInfo().icon);
        WebView web = dialog.findViewById(R.id.webView);
        // The dialog opens on the agreement tab, so the first page loaded is the URL kept in the
        // lanveria_agreement string resource.
        assertEquals(launcher.getString(R.string.lanveria_agreement), shadowOf(web).getLastLoadedUrl());

        // Choosing the center tab shows that tab's highlight label, hides the left tab's highlight
        // and loads the child-privacy URL into the same web view.
        dialog.findViewById(R.id.btnCenter).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tabCenterSelect).getVisibility());
        assertEquals("儿童隐私", ((TextView) dialog.findViewById(R.id.tabCenterSelect)).getText().toString());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.tabLeftSelect).getVisibility());
        assertEquals(launcher.getString(R.string.lanveria_child_privacy), shadowOf(web).getLastLoadedUrl());

        // The first confirm only moves to a permission step: it sets the permission title, loads
        // the permission URL and starts no activity.
        dialog.findViewById(R.id.confirmBtn).performClick();
        assertEquals(launcher.getString(R.string.lanveria_permission_title),
                ((TextView) dialog.findViewById(R.id.textView)).getText().toString());
        assertEquals(launcher.getString(R.string.lanveria_permission_url), shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // The second confirm starts Game with a subIntentUri extra and finishes the launcher.
        dialog.findViewById(R.id.confirmBtn).performClick();
        Intent game = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Game.class.getName(), game.getComponent().getClassName());
        assertNotNull(game.getStringExtra("subIntentUri"));
        assertTrue(launcher.isFinishing());

        // Consent is remembered: the next launch goes straight to the game.
        LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The earlier Game intent was already taken by getNextStartedActivity above, so it cannot
        // be what is found here.
        assertNotNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void cancelLeaves() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Cancel is the only click, so the dialog is dismissed before any consent step.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtn).performClick();
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void gameStartsAndSplashClosesWhenLuaIsLoaded() {
        Game game = GameSetup.startGame();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        // Game.versionName and Game.versionCode are static fields that Game fills while it starts,
        // so they can be read from the class.
        assertEquals("1.0", Game.versionName);
        assertEquals(1, Game.versionCode);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Lua has not been told about splashScreenFinish while the splash is still up.
        assertNull(lua("splashScreenFinish"));

        // sendEmptyMessage only queues the message. idle() then runs it, and after that Lua has
        // received splashScreenFinish with "true".
        Game.getGameHandler().sendEmptyMessage(Game.HANDLER_CLOSE_START_DIALOG);
        idle();
        assertEquals("true", lua("splashScreenFinish"));
    }
}

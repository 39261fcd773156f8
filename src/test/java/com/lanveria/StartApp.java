/*
 * Walks the app the way a user would and prints what each stage shows, with no assertions. The run
 * goes through the launcher's privacy dialog, two clicks on confirm, and the Game activity started
 * from the launcher's own intent. It then closes Game's splash with a handler message and lists
 * the Lua calls made so far. Every step runs on Robolectric's main looper, so the looper has to be
 * idled before any posted work can be printed.
 */
package com.lanveria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lanveria.engine.made.AppActivity;
import com.lanveria.engineynhongheqp.vivo.Game;
import com.lanveria.engineynhongheqp.vivo.LauncherActivity;
import com.lanveria.engineynhongheqp.vivo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Not a test: the README's start command. Starts the app under Robolectric as its user does
 * (launcher icon, privacy dialog, confirm twice, Game) and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // An ACTION_MAIN intent stands for a tap on the launcher icon, and setup() takes the
        // activity through create, start and resume, which shows the privacy dialog.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        System.out.println("Launcher shows: " + privacy.getClass().getSimpleName() + ", page "
                + shadowOf((android.webkit.WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl());
        // btnRight changes the tab, and the web view's last loaded URL tells which page that tab
        // put into the same view.
        privacy.findViewById(R.id.btnRight).performClick();
        System.out.println("Privacy tab: " + shadowOf((android.webkit.WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl());
        // The first confirm does not leave the dialog: it changes the title text and the page, as
        // StartTest asserts. Only the second click below starts the game.
        privacy.findViewById(R.id.confirmBtn).performClick();
        System.out.println("After confirm: " + ((TextView) privacy.findViewById(R.id.textView)).getText());
        privacy.findViewById(R.id.confirmBtn).performClick();
        // The launcher's own started intent is reused for Game so that Game gets the same extras,
        // such as subIntentUri.
        Intent gameIntent = shadowOf(launcher).getNextStartedActivity();
        System.out.println("Launcher starts: " + gameIntent.getComponent().getShortClassName());
        Game game = Robolectric.buildActivity(Game.class, gameIntent).setup().get();
        // Runs the work Game posted while starting, so the splash dialog is showing before its
        // state is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Game shows: splash " + (ShadowDialog.getLatestDialog().isShowing() ? "on" : "off")
                + ", version " + Game.versionName + " (" + Game.versionCode + ")");
        Game.getGameHandler().sendEmptyMessageDelayed(Game.HANDLER_CLOSE_START_DIALOG, 2000);
        // Moving the clock 3 s covers the 2000 ms delay of the message above, so the message has
        // been handled before the splash state is printed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        System.out.println("Lua loaded: splash " + (ShadowDialog.getLatestDialog().isShowing() ? "on" : "off"));
        // The shown AppActivity.call_lua logs each Lua function name under LUA_TAG, so these log
        // items are the Lua calls in the order they were made.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppActivity.LUA_TAG)) {
            System.out.println("Lua called: " + item.msg);
        }
    }
}

/*
 * Shared test helpers that start the app the way its user does and play Lua's side. startGame
 * marks the privacy policy as agreed, runs the launcher, and builds Game from the intent the
 * launcher fired. luaCalls sends a message through Dict and OnLuaCall, and lua reads back what Lua
 * got from the log and from Dict. Every helper idles the main looper, so posted work has run
 * before a test checks anything.
 */
package com.lanveria;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lanveria.engine.made.AppActivity;
import com.lanveria.engine.made.Dict;
import com.lanveria.engineynhongheqp.vivo.Game;
import com.lanveria.engineynhongheqp.vivo.LauncherActivity;
import com.lanveria.engineynhongheqp.vivo.LuaCallManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The one setup helper of all tests: the app started as its user starts it, and Lua's side. */
public final class GameSetup {
    private GameSetup() {
    }

    /** Launcher icon with the privacy policy agreed before, then the Game it starts. */
    public static Game startGame() {
        return startGame(new Intent(Intent.ACTION_MAIN));
    }

    public static Game startGame(Intent launch) {
        // commit writes before it returns, so the launcher sees the flag when it is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("privacy", 0).edit()
                .putBoolean("agreed", true).commit();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        // Game is built from the intent the launcher started, so a launch link's data reaches Game
        // as it does in real use.
        Intent gameIntent = shadowOf(launcher).getNextStartedActivity();
        Game game = Robolectric.buildActivity(Game.class, gameIntent).setup().get();
        idle();
        return game;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The JSON that the last call of the Lua function got in this test, or null when none. */
    public static String lua(String function) {
        idle();
        // The log line only shows that the function was called. Its data is read from Dict under
        // the function's name and the "data" key, which holds only the latest call, so repeated
        // calls give the last one.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppActivity.LUA_TAG)) {
            if (function.equals(item.msg)) {
                return Dict.getString(function, "data");
            }
        }
        return null;
    }

    /** Lua asks Java for message id with its JSON, as the engine does. */
    public static void luaCalls(Game game, int id, String json) {
        // OnLuaCall reads the id and data from Dict, so both must be set before the call. The idle
        // afterwards runs whatever it posted.
        Dict.setInt(LuaCallManager.DICT_NAME, LuaCallManager.KEY_ID, id);
        Dict.setString(LuaCallManager.DICT_NAME, LuaCallManager.KEY_DATA, json);
        game.OnLuaCall();
        idle();
    }
}

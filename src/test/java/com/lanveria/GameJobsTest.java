/*
 * Drives the started game activity under Robolectric and checks each of its own duties: start-up
 * and the splash fallback, messages from Lua, timers, keys, lifecycle, exit, dialogs and toasts,
 * orientation, permission answers, vibration and activity results. Every test starts the app with
 * GameSetup.startGame, sends Lua-side messages with luaCalls, and moves the main looper on with
 * idle or later. It then reads what reached Lua from the log entries under the Lua tag and from
 * each function's Dict data. ShadowLog is reset between tests, so counts and "last call" lookups
 * only see the current test.
 */
package com.lanveria;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static com.lanveria.GameSetup.idle;
import static com.lanveria.GameSetup.lua;
import static com.lanveria.GameSetup.luaCalls;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.engine.made.AppActivity;
import com.lanveria.engine.made.Dict;
import com.lanveria.engineynhongheqp.vivo.Game;
import com.lanveria.engineynhongheqp.vivo.R;
import com.lanveria.entity.godsdk.GodSDKHelper;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The Game activity's own jobs: start, Lua bridge, timers, keys, lifecycle, exit, dialogs, orientation, result events, permissions, vibration, activity results. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
    /**
     * The Lua function that receives generic Java events as JSON with an id and data; key presses,
     * new intents and activity results all arrive here.
     */
    private static final String JAVA_HANDLER = "event_java_handler";
    /**
     * Lets a test call lifecycle callbacks one by one, so it can pause, stop, restart and resume
     * the game in any order.
     */
    private final Instrumentation host = ShadowInstrumentation.getInstrumentation();

    /**
     * Moves the main looper's clock on by whole seconds and runs every delayed message that falls
     * due in that span; this is how timers, the splash fallback and dialog timeouts are reached.
     */
    private static void later(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Counts the log lines under the Lua tag whose text equals the function name, after idling so
     * posted calls have run. GameSetup.lua only gives the latest data, so this is the way to see
     * repeats, such as a timer firing twice.
     */
    private static int calls(String function) {
        idle();
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppActivity.LUA_TAG)) {
            n += function.equals(item.msg) ? 1 : 0;
        }
        return n;
    }

    /**
     * The loading, tips and scene dialogs all put their text in a view with id R.id.text.
     */
    private static String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void gameStartsWithEngineNotchCrashReportAndSplashFallback() throws Exception {
        Game game = GameSetup.startGame();
        // The GL view must be the first child of the content view, not wrapped in another
        // container.
        assertSame(game.mGLView, ((android.view.ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                game.getWindow().getAttributes().layoutInDisplayCutoutMode);
        // Crash reporting must be set up before anything else logs under that tag, and it uses the
        // app id from resources.
        assertEquals("initCrashReport " + game.getString(R.string.lanveria_bugly_app_id),
                ShadowLog.getLogsForTag("CrashReport").get(0).msg);

        // Lua never says it is loaded: the splash closes after two minutes.
        Dialog splash = ShadowDialog.getLatestDialog();
        // At 119 seconds, one second before the two-minute fallback, the splash is still up and
        // Lua has not been told.
        later(119);
        assertTrue(splash.isShowing());
        assertNull(lua("splashScreenFinish"));
        // The 120th second runs the fallback, which closes the splash and also calls
        // splashScreenFinish with "true".
        later(1);
        assertFalse(splash.isShowing());
        assertEquals("true", lua("splashScreenFinish"));
    }

    @Test
    public void splashLoadedWhileStoppedClosesOnRestart() {
        Game game = GameSetup.startGame();
        Dialog splash = ShadowDialog.getLatestDialog();
        // Closing the start dialog while the activity is stopped is held back: the splash stays
        // and Lua hears nothing.
        host.callActivityOnPause(game);
        host.callActivityOnStop(game);
        luaCalls(game, Game.HANDLER_CLOSE_START_DIALOG, "");
        assertTrue(splash.isShowing());
        assertNull(lua("splashScreenFinish"));

        // Restart plus start applies the held close and calls splashScreenFinish exactly once, as
        // the count below checks.
        host.callActivityOnRestart(game);
        host.callActivityOnStart(game);
        idle();
        assertFalse(splash.isShowing());
        assertEquals(1, calls("splashScreenFinish"));
    }

    @Test
    public void luaCallReachesItsMessageCaseWithDataAndKeys() throws Exception {
        Game game = GameSetup.startGame();
        // callLuaEvent names the Lua function to answer. Message 1218 answers that function with
        // JSON that echoes the message id and the raw data string.
        String ask = "{\"callLuaEvent\":\"onAsk\",\"n\":7}";
        luaCalls(game, 1218, ask);
        JSONObject answer = new JSONObject(lua("onAsk"));
        assertEquals(1218, answer.getInt("id"));
        assertEquals(ask, answer.getString("data"));

        // Message 1209 passes its data on unchanged to getWeiChatCallback.
        luaCalls(game, 1209, "{\"isSuccess\":1,\"shareChannel\":\"wechat\"}");
        assertEquals("{\"isSuccess\":1,\"shareChannel\":\"wechat\"}", lua("getWeiChatCallback"));
    }

    @Test
    public void timerFiresOnceWithItsIdAndClearTimeoutCancels() {
        GameSetup.startGame();
        // Trace: id 1500 is due at 3 s and 1501 at 1 s, but 1501 is cleared. The
        // TIMEOUT_MSG_ID_END timer, also due at 1 s, brings no event, because the count is still 0
        // at 2 s.
        Game.SetTimeout(1500, 3000);
        Game.SetTimeout(1501, 1000);
        Game.SetTimeout(Game.TIMEOUT_MSG_ID_END, 1000);
        Game.ClearTimeout(1501);
        later(2);
        assertEquals(0, calls("event_system_timer"));
        // At 3 s only id 1500 fires, and its id is left in Dict under SystemTimer/Id.
        later(1);
        assertEquals(1, calls("event_system_timer"));
        assertEquals(1500, Dict.getInt("SystemTimer", "Id"));
        // Sixty more seconds add no event, so a timer fires once and does not repeat.
        later(60);
        assertEquals(1, calls("event_system_timer"));
    }

    @Test
    public void backAndMenuReachLua() throws Exception {
        Game game = GameSetup.startGame();
        // Back goes through dispatchKeyEvent and reaches the Java handler with the key code as its
        // id.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(KeyEvent.KEYCODE_BACK, new JSONObject(lua(JAVA_HANDLER)).getInt("id"));
        // The web view hands its keys to the GL view.
        game.mGLView.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // 82 is KEYCODE_MENU, and key events carry empty data.
        assertEquals("{\"id\":82,\"data\":\"\"}", lua(JAVA_HANDLER));
    }

    @Test
    public void pauseResumeNewIntentAndFocus() throws Exception {
        // The deep link's paramsStr query value becomes the call-app parameter.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lanveria://ddz/open?paramsStr=room42"));
        Game game = GameSetup.startGame(link);
        assertEquals("room42", Game.getCallAppParam());
        host.callActivityOnPause(game);
        // Pausing schedules the HANDLER_EXIT_APP message.
        assertTrue(Game.getGameHandler().hasMessages(Game.HANDLER_EXIT_APP));

        // Clearing the log makes the lookups below see only what happens after the new intent.
        ShadowLog.clear();
        link.setData(Uri.parse("lanveria://ddz/?paramsStr=table7"));
        // The new intent carries the second link as the subIntentUri extra, and Lua gets it under
        // data.extras in an onNewIntent event.
        host.callActivityOnNewIntent(game, new Intent(game, Game.class).putExtra("subIntentUri", link.toUri(0)));
        JSONObject newIntent = new JSONObject(lua(JAVA_HANDLER));
        assertEquals("onNewIntent", newIntent.getString("name"));
        assertEquals(link.toUri(0), newIntent.getJSONObject("data").getJSONObject("extras").getString("subIntentUri"));
        // The socket wake-up is not sent on a new intent alone; it waits for resume.
        assertNull(lua("java2lua_socketWakeUp"));

        // Resuming cancels the pending exit and sends the wake-up, and by then the parameter comes
        // from the second link.
        host.callActivityOnResume(game);
        assertFalse(Game.getGameHandler().hasMessages(Game.HANDLER_EXIT_APP));
        assertNotNull(lua("java2lua_socketWakeUp"));
        assertEquals("table7", Game.getCallAppParam());

        // Gaining focus calls the Lua function of the same name, with that name as its data.
        game.onWindowFocusChanged(true);
        assertEquals("onWindowFocusChanged", lua("onWindowFocusChanged"));
    }

    @Test
    public void exitMessagesEndTheProcessAndSdkQuitFinishes() {
        Game game = GameSetup.startGame();
        SecurityManager before = System.getSecurityManager();
        // This manager allows everything but exit, so System.exit throws a SecurityException that
        // carries the status instead of ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Both exit messages kill the process's own pid through Process and also call
            // System.exit(0).
            for (int what : new int[] {Game.HANDLER_EXIT_APP, Game.HANDLER_EXIT_APP_FORCE}) {
                // Clears the recorded kills so each message is checked on its own.
                ShadowProcess.clearKilledProcesses();
                try {
                    luaCalls(game, what, "");
                    fail("exit " + what);
                } catch (SecurityException e) {
                    assertEquals("exit 0", e.getMessage());
                }
                assertTrue(ShadowProcess.wasKilled(Process.myPid()));
            }
        } finally {
            // Restores the previous manager even when an assertion fails, so later tests can exit
            // normally.
            System.setSecurityManager(before);
        }
        // Neither exit message finishes the activity, but an SDK quit does.
        assertFalse(game.isFinishing());
        GodSDKHelper.getInstance().requestGodSDKQuit();
        assertTrue(game.isFinishing());
    }

    @Test
    public void loadingTipsSceneDialogsAndToasts() {
        Game game = GameSetup.startGame();
        // Message 1241 shows a loading dialog with msg, and displayTime in milliseconds sets when
        // it closes: 3000 means 3 s.
        luaCalls(game, 1241, "{\"msg\":\"Loading\",\"displayTime\":3000}");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("Loading", text(loading));
        // An empty msg neither replaces nor closes the open loading dialog.
        luaCalls(game, 1241, "{\"msg\":\"\"}");
        assertSame(loading, ShadowDialog.getLatestDialog());
        assertTrue(loading.isShowing());
        later(3);
        assertFalse(loading.isShowing());
        // After the timeout, a new 1241 opens a fresh dialog, and 1242 closes it at once.
        luaCalls(game, 1241, "{\"msg\":\"Again\"}");
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        luaCalls(game, 1242, "");
        assertFalse(again.isShowing());

        // The tips dialog has no timeout: it is still up after 30 s and only 1222 closes it.
        luaCalls(game, 1221, "{\"tips\":\"Wait\"}");
        Dialog tips = ShadowDialog.getLatestDialog();
        assertEquals("Wait", text(tips));
        later(30);
        assertTrue(tips.isShowing());
        luaCalls(game, 1222, "");
        assertFalse(tips.isShowing());

        luaCalls(game, 515, "{\"msg\":\"Scene\"}");
        Dialog scene = ShadowDialog.getLatestDialog();
        assertEquals("Scene", text(scene));
        // Message 516 does not close the scene dialog at once; it closes after a delay of at most
        // one second.
        luaCalls(game, 516, "");
        assertTrue(scene.isShowing());
        later(1);
        assertFalse(scene.isShowing());

        // A nonzero long flag gives LENGTH_LONG.
        luaCalls(game, 1243, "{\"msg\":\"Hi\",\"long\":1}");
        assertEquals("Hi", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        // Message 1306 uses its raw data, not JSON, as the toast text.
        luaCalls(game, 1306, "Plain");
        assertEquals("Plain", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orientationIsSetOnce() {
        Game game = GameSetup.startGame();
        // The once-only flag is static, so it is cleared first. After that the first 1275 sets
        // portrait and the second is ignored.
        Game.setIsSetScreenOrientation(false);
        luaCalls(game, 1275, "{\"isLandscapeState\":false}");
        luaCalls(game, 1275, "{\"isLandscapeState\":true}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
        assertFalse(Game.getIsLandscapeState());
        // Puts the static orientation state back, because static fields outlive one test in the
        // same JVM.
        Game.setIsSetScreenOrientation(false);
        Game.isLandscapeState = true;
    }

    @Test
    public void resultMessagesReachTheirLuaEvents() {
        GameSetup.startGame();
        String[] events = {"1215 closeTicket", "1118 sendFeedback", "1119 reSendFeedback",
            "1263 videoResultCallback", "1264 kImSdkResultCallBack", "1270 onCreateQRCallBack",
            "1271 onScanQRCallBack", "1279 onCustomerServiceCallBack"};
        // All messages are sent before any is checked, which shows that they do not overwrite one
        // another's Lua data.
        for (String event : events) {
            Game.getGameHandler().obtainMessage(Integer.parseInt(event.substring(0, 4)), event).sendToTarget();
        }
        for (String event : events) {
            assertEquals(event, lua(event.substring(5)));
        }
    }

    @Test
    public void deniedPermissionsAreToasted() {
        Game game = GameSetup.startGame();
        // Request 1307 toasts only the denied entries (grant -1). The text is the permission name
        // plus a fixed suffix, so one toast here.
        game.onRequestPermissionsResult(1307, new String[] {CAMERA, CALL_PHONE}, new int[] {0, -1});
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(CALL_PHONE + "权限被拒绝了，请在权限管理修改", ShadowToast.getTextOfLatestToast());
        // Empty arrays and a granted request 1302 add no toast, so the count stays at 1.
        game.onRequestPermissionsResult(1307, new String[0], new int[0]);
        game.onRequestPermissionsResult(1302, new String[] {CALL_PHONE}, new int[] {0});
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        // A denied storage request under 1301 shows a fixed message and kills the process.
        game.onRequestPermissionsResult(1301, new String[] {READ_EXTERNAL_STORAGE}, new int[] {-1});
        idle();
        assertEquals("存储权限被禁用，请在权限管理修改", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void vibrateAndStop() {
        Game game = GameSetup.startGame();
        long[] pattern = {0, 200, 100, 200};
        // A repeat of -1 plays the pattern once, and the vibrator shadow keeps the pattern it got.
        Game.vibrate(pattern, -1);
        org.robolectric.shadows.ShadowVibrator vibrator =
                shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE));
        assertTrue(vibrator.isVibrating());
        assertArrayEquals(pattern, vibrator.getPattern());
        Game.stopVibrate();
        assertTrue(vibrator.isCancelled());
    }

    @Test
    public void activityResultsGoToDeviceListenersAndElseHandler1225() throws Exception {
        Game game = GameSetup.startGame();
        final List<Integer> heard = new ArrayList<Integer>();
        Game.addOnActivityResultListener((requestCode, resultCode, data) -> heard.add(requestCode));
        // Request code 39321 is handled before both the listeners and Lua: neither of them sees
        // it.
        shadowOf(game).callOnActivityResult(39321, Activity.RESULT_OK, null);
        assertNull(lua(JAVA_HANDLER));
        assertTrue(heard.isEmpty());

        // Any other code reaches the listeners with its request code and reaches Lua as event
        // 1225.
        shadowOf(game).callOnActivityResult(777, Activity.RESULT_CANCELED,
                new Intent().putExtra("k", "v").putExtra("uri", Uri.parse("content://media/1")));
        JSONObject answer = new JSONObject(lua(JAVA_HANDLER));
        assertEquals(1225, answer.getInt("id"));
        JSONObject extras = answer.getJSONObject("data").getJSONObject("extras");
        // The extras hold the intent's own extras plus onRequestCode and onResultCode;
        // RESULT_CANCELED is 0, which gives "v 777 0".
        assertEquals("v 777 0", extras.get("k") + " " + extras.get("onRequestCode") + " " + extras.get("onResultCode"));
        // A Uri extra reaches Lua as its string form.
        assertEquals("content://media/1", extras.get("uri"));
        assertEquals("[777]", heard.toString());
    }
}

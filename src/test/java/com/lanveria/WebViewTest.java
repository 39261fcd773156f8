/*
 * Tests the web view that Lua opens and drives through numbered commands sent with luaCalls, and
 * the privacy page that Lua controls in the same way. The tests show command 1203 opening the
 * view, 1204 loading a URL, 1205 going back, 1206 deleting the view, 1261 and 1262 hiding and
 * showing it, and 1115, 2000 and 1116 showing, hiding and removing the privacy page. They also
 * drive the page's JavaScript bridge from a thread of its own, as a real page would, and the file
 * chooser through an activity result. Each test starts a fresh Game. EmbedWebView.instance is
 * static, so @After deletes its view to keep one test's view from reaching the next.
 */
package com.lanveria;

import static com.lanveria.GameSetup.idle;
import static com.lanveria.GameSetup.lua;
import static com.lanveria.GameSetup.luaCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.lanveria.app.EmbedWebView;
import com.lanveria.app.WebHandler;
import com.lanveria.engineynhongheqp.vivo.Game;
import com.lanveria.engineynhongheqp.vivo.LauncherActivity;
import com.lanveria.engineynhongheqp.vivo.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;

/** The embedded web view, its JS bridge and file chooser, and the privacy web view. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewTest.AttachedWebView.class)
public class WebViewTest {
    /** Robolectric's WebView has no engine, so getHandler() is null even when attached; a real one posts to main. */
    @Implements(WebView.class)
    public static class AttachedWebView extends ShadowWebView {
        @Implementation
        protected Handler getHandler() {
            // Each call returns a new Handler, but all of them use the main looper, so anything
            // posted through the web view runs in order when the looper is idled.
            return new Handler(Looper.getMainLooper());
        }
    }

    /**
     * The shared open command. The padding checks below show how x, y, w and h place the view:
     * left = x, top = y, right = screen width − (x + w), bottom = screen height − (y + h). "url"
     * is the first page loaded, "tip" is the text shown, and "mid" and "money" come back from
     * getData cmd 1001.
     */
    static final String RECT = "{\"x\":10,\"y\":20,\"w\":200,\"h\":100,\"bx\":5,\"by\":6,\"bw\":93,\"bh\":93,"
            + "\"url\":\"http://127.0.0.1/a\",\"tip\":\"wait\",\"mid\":7,\"money\":99}";
    Game game;
    /**
     * The activity's android.R.id.content frame: its child count and its last child show what the
     * commands added.
     */
    ViewGroup content;

    @Before
    public void start() {
        game = GameSetup.startGame();
        content = game.findViewById(android.R.id.content);
    }

    @After
    public void end() {
        EmbedWebView.instance.delView(null); // as Game.onDestroy
    }

    WebView open(String json) {
        // Sends the JSON as command 1203 and returns the web view the singleton holds afterwards.
        luaCalls(game, 1203, json);
        return EmbedWebView.instance.getWebView();
    }

    /** The page calls its JS interface on a thread of its own. */
    static void fromPage(Runnable call) throws InterruptedException {
        Thread t = new Thread(call);
        t.start();
        // join waits until the bridge call has finished off the main thread. idle() then runs
        // whatever it posted to the main looper, so its UI effects can be asserted.
        t.join();
        idle();
    }

    static List<Integer> padding(View v) {
        // The order is left, top, right, bottom. The padding of the web view's parent is what
        // places the web view on the screen.
        return Arrays.asList(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
    }

    @Test
    public void luaOpensLoadsHidesShowsGoesBackAndDeletes() {
        int views = content.getChildCount();
        // With "tip" left out, the command leaves the content frame's child count as it was.
        luaCalls(game, 1203, RECT.replace(",\"tip\":\"wait\"", ""));
        assertEquals(views, content.getChildCount());

        // The added "jsInterfaceName" is checked below: it registers a JavaScript interface under
        // the name "game".
        WebView web = open(RECT.replace("}", ",\"jsInterfaceName\":\"game\"}"));
        DisplayMetrics dm = new DisplayMetrics();
        // Real metrics give the full display size, and the right and bottom padding are measured
        // from that size.
        game.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        View box = (View) web.getParent();
        // With x = 10 and w = 200, the right padding is width − 210. With y = 20 and h = 100, the
        // bottom padding is height − 120.
        assertEquals(Arrays.asList(10, 20, dm.widthPixels - 210, dm.heightPixels - 120), padding(box));
        EmbedWebView.instance.changeWebViewPosAndSize(30, 40, 100, 50);
        // After the move to (30, 40) with size 100 × 50, the right padding is width − 130 and the
        // bottom padding is height − 90.
        assertEquals(Arrays.asList(30, 40, dm.widthPixels - 130, dm.heightPixels - 90), padding(box));
        // The back button starts invisible. Only the page's cmd 2000 with status 1 shows it, as
        // pageBridge checks.
        assertEquals(View.INVISIBLE, EmbedWebView.instance.getBackBtn().getVisibility());
        assertEquals("wait", ((TextView) game.findViewById(R.id.text)).getText().toString());
        assertEquals("http://127.0.0.1/a", shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getJavascriptInterface("game"));

        luaCalls(game, 1261, "{}");
        assertEquals(View.GONE, web.getVisibility());
        luaCalls(game, 1262, "{}");
        assertEquals(View.VISIBLE, web.getVisibility());
        luaCalls(game, 1204, "{\"url\":\"http://127.0.0.1/b\"}");
        assertEquals("http://127.0.0.1/b", shadowOf(web).getLastLoadedUrl());
        // When the view cannot go back, command 1205 reports {"State":0} to Lua's
        // GoBackWebViewUrl.
        shadowOf(web).setCanGoBack(false);
        luaCalls(game, 1205, "{}");
        assertEquals("{\"State\":0}", lua("GoBackWebViewUrl"));

        // Command 1206 detaches the view, removes the tip text and clears the singleton's view.
        luaCalls(game, 1206, "{}");
        assertNull(web.getParent());
        assertNull(game.findViewById(R.id.text));
        assertNull(EmbedWebView.instance.getWebView());
        // No assertion follows: resizing after the delete only has to pass without an exception.
        EmbedWebView.instance.changeWebViewPosAndSize(30, 40, 100, 50);
    }

    @Test
    public void pageStateAndUrlPolicy() {
        WebView web = open(RECT);
        // Robolectric loads no pages, so the client's callbacks are called directly.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // When the page finishes, the progress view is removed and Lua's onWebState gets state 1.
        // A load error then sends state 2.
        client.onPageFinished(web, "http://127.0.0.1/a");
        assertNull(game.findViewById(R.id.progress));
        assertEquals("{\"state\":1}", lua("onWebState"));
        client.onReceivedError(web, -2, "down", "http://127.0.0.1/a");
        assertEquals("{\"state\":2}", lua("onWebState"));

        // URLs that start with the app's own scheme prefix, and tel: URLs, give false. An http URL
        // gives true, and the client then loads that URL into the view itself.
        assertFalse(client.shouldOverrideUrlLoading(web, EmbedWebView.lanveriaSchemes + "x"));
        assertFalse(client.shouldOverrideUrlLoading(web, "tel:10086"));
        assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/c"));
        assertEquals("http://127.0.0.1/c", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pageBridge() throws Exception {
        // Sets a known device id and Wi-Fi MAC address, so that getData's reply can be compared
        // field by field.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:ff");
        shadowOf(game.getApplicationContext().getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        WebView web = open(RECT.replace("}", ",\"isNeedLoading\":0}"));
        // The bridge is found under the name df_interface even when no jsInterfaceName was given.
        WebHandler.JavaScriptInterface js =
                (WebHandler.JavaScriptInterface) shadowOf(web).getJavascriptInterface("df_interface");
        // A one-element array, so the lambda on the page thread can pass back the reply.
        String[] user = new String[1];

        // Until the user agrees in PrivacyDialog the MAC address is not read; after it is.
        game.getSharedPreferences("privacy", 0).edit().putBoolean("agreed", false).commit();
        // A new launcher with "agreed" set to false shows PrivacyDialog again. Its confirm button
        // is kept so consent can be given later in this test.
        Robolectric.buildActivity(LauncherActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn);
        fromPage(() -> user[0] = js.getData("{\"cmd\":1001}"));
        // Before consent, the reply carries macaddr as an empty string.
        assertEquals("", new JSONObject(user[0]).getString("macaddr"));
        confirm.performClick();
        // Two clicks, as in StartTest: the first opens the permission step and the second gives
        // consent.
        confirm.performClick();
        fromPage(() -> user[0] = js.getData("{\"cmd\":1001}"));
        JSONObject got = new JSONObject(user[0]);
        // Expected values: mid 7 and money 99 from RECT, device id "dev1", the MAC address set
        // above, and version 1, which is Game.versionCode. They are joined into one string so that
        // one failure shows every field.
        assertEquals("7 99 dev1 aa:bb:cc:dd:ee:ff 1", got.getInt("mid") + " " + got.getLong("money") + " "
                + got.getString("deviceid") + " " + got.getString("macaddr") + " " + got.getInt("version"));

        // cmd 1002 with an APK URL queues exactly one DownloadManager request.
        fromPage(() -> js.sendData("{\"cmd\":1002,\"url\":\"http://127.0.0.1/f.apk\"}"));
        DownloadManager downloads = game.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(downloads).getRequestCount());

        // cmd 1013 opens an input dialog filled with "value". The positive button sends the typed
        // text back as a call to cb_func in the page. That call is posted, so it needs idle()
        // before the URL is checked.
        fromPage(() -> js.sendData("{\"cmd\":1013,\"cb_func\":\"onInput\",\"value\":\"old\"}"));
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        EditText text = (EditText) shadowOf(input).getView();
        assertEquals("old", text.getText().toString());
        text.setText("new");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("javascript:onInput(\"new\")", shadowOf(web).getLastLoadedUrl());

        View back = EmbedWebView.instance.getBackBtn();
        fromPage(() -> js.sendData("{\"cmd\":2000,\"status\":1}"));
        // Showing the back button is delayed, so the clock is moved 1500 ms before checking.
        // Hiding it with status 0 needs only the idle() inside fromPage.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, back.getVisibility());
        fromPage(() -> js.sendData("{\"cmd\":2000,\"status\":0}"));
        assertEquals(View.INVISIBLE, back.getVisibility());

        fromPage(() -> js.sendData("{\"cmd\":3000,\"a\":1}"));
        // cmd 3000 reaches Lua's OnWebViewCall as the same JSON the page sent.
        assertEquals("{\"cmd\":3000,\"a\":1}", lua("OnWebViewCall"));
    }

    @Test
    public void fileChooserHandsThePickToThePage() {
        WebView web = open(RECT);
        Uri[][] got = new Uri[1][];
        Uri picked = Uri.parse("content://media/external/images/media/5");
        for (int result : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            // The value is reset to an empty array, so a null afterwards proves the callback was
            // called with null rather than not called at all.
            got[0] = new Uri[0];
            assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, v -> got[0] = v, null));
            ShadowActivity.IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK + " 1310 image/*", pick.intent.getAction() + " " + pick.requestCode
                    + " " + pick.intent.getType());
            // The result is sent back to Game. RESULT_OK hands the page an array holding the
            // picked Uri, and RESULT_CANCELED hands it null.
            shadowOf(game).receiveResult(pick.intent, result, new Intent().setData(picked));
            if (result == Activity.RESULT_OK) {
                assertEquals(Arrays.asList(picked), Arrays.asList(got[0]));
            } else {
                assertNull(got[0]);
            }
        }
    }

    @Test
    public void luaShowsHidesAndRemovesThePrivacyPage() {
        luaCalls(game, 1115, "{\"url\":\"http://127.0.0.1/privacy\"}");
        // Command 1115 adds the privacy page as the last child of the content frame.
        WebView page = (WebView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("http://127.0.0.1/privacy", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.getVisibility());
        // Command 2000 hides the privacy page (GONE), and command 1116 below removes it from its
        // parent.
        luaCalls(game, 2000, "{}");
        assertEquals(View.GONE, page.getVisibility());
        luaCalls(game, 1116, "{}");
        assertNull(page.getParent());
    }
}

/*
 * Checks the SDK glue from the game's side. Each test starts the game first so that SDK init has
 * run. It then drives the login handler and the SDK helper directly, reads their answers from Lua
 * function data through GameSetup.lua, and searches log tags to see which SDK calls went out. The
 * tests cover login, relogin, switch account and logout; payment; special and channel methods;
 * ads; init failure; customer service; the push client id; and the share results for request codes
 * 4100 and 4101.
 */
package com.lanveria;

import static com.lanveria.GameSetup.idle;
import static com.lanveria.GameSetup.lua;
import static com.lanveria.GameSetup.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanveria.engine.made.Dict;
import com.lanveria.engineynhongheqp.vivo.Game;
import com.lanveria.entity.godsdk.GodSDKHelper;
import com.lanveria.entity.godsdk.getui.GeTuiHelper;
import com.lanveria.entity.godsdk.thirdPartyLogin.ThirdPartyLoginHandler;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.core.GodSDK;
import com.lanveria.godsdk.core.GodSDKAccount;
import com.lanveria.godsdk.core.GodSDKIAP;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/** Sign-in, pay, special methods, channels, customer service, push, ads; share results 4100/4101. */
@RunWith(RobolectricTestRunner.class)
public class GodSDKTest {
    /**
     * These are the same singleton instances the game uses, so calls here act on the game's state.
     */
    private static final ThirdPartyLoginHandler LOGIN = ThirdPartyLoginHandler.getInstance();
    private static final GodSDKHelper SDK = GodSDKHelper.getInstance();

    /**
     * Parses the latest data given to the Lua function, or returns null when the function was not
     * called in this test.
     */
    private static JSONObject json(String fn) throws Exception {
        String data = lua(fn);
        return data == null ? null : new JSONObject(data);
    }

    /** All that a stand-in logged with this tag in this test. */
    private static String log(String tag) {
        // Joins every message of the tag, one per line, so tests can search with contains across
        // several calls.
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    private static JSONObject login(String tag) throws Exception {
        // The handler reads the login tag from Dict, so the tag has to be stored before the
        // request.
        Dict.setString(ThirdPartyLoginHandler.DICT_NAME, ThirdPartyLoginHandler.KEY_LOGINTAG, tag);
        LOGIN.requestThirdPartyLogin();
        return json("ThirdPartyLoginCallBack");
    }

    private static String channel(String name, String method, String param) throws Exception {
        // The inner param is stored as a JSON string, not an object, and it holds its own param
        // string, so the result is nested three levels deep, for example
        // {"channelName":"X","param":"{\"method\":\"m\",\"param\":\"{}\"}"}.
        return new JSONObject().put("channelName", name)
                .put("param", new JSONObject().put("method", method).put("param", param).toString()).toString();
    }

    @Test
    public void signInThroughVivoChannel() throws Exception {
        startGame();
        // Init success carried the channel's loginTag, so the channel's onInitSDK ran.
        assertTrue(log("GodSDKAccount").contains("callSpecialMethod setVivoPassPrivacy"));

        // A success has Flag 1 and a nonempty Token. ExtraParams is itself a JSON string that
        // holds the loginTag and a nonempty userId.
        JSONObject ok = login("vivo_online");
        assertEquals(1, ok.getInt("Flag"));
        assertEquals("vivo_online", ok.getString("LoginTag"));
        assertFalse(ok.getString("Token").isEmpty());
        JSONObject extra = new JSONObject(ok.getString("ExtraParams"));
        assertEquals("vivo_online", extra.getString("loginTag"));
        assertFalse(extra.getString("userId").isEmpty());
        // A token but no extra info for the tag still answers, as a failure.
        SDK.callChannelMethod(channel("Vivo_online", "getLoginExtraInfos", "{\"loginTag\":\"other\"}"));
        JSONObject noExtra = json("ThirdPartyLoginCallBack");
        assertEquals(0, noExtra.getInt("Flag"));
        assertEquals("other", noExtra.getString("LoginTag"));

        // A tag the channel does not support answers with Flag 0 and no Token.
        JSONObject failed = login("qq");
        assertEquals(0, failed.getInt("Flag"));
        assertEquals("qq", failed.getString("LoginTag"));
        assertFalse(failed.has("Token"));
    }

    @Test
    public void reloginLogsOutFirst() throws Exception {
        startGame();
        String token = login("vivo_online").getString("Token");
        // With logout true, the logout callback (flag 0) comes first, and then a new login
        // follows.
        SDK.requestLogin("{\"loginTag\":\"vivo_online\",\"logout\":true}");
        JSONObject logout = json("ThirdPartyLogoutCallBack");
        assertEquals(0, logout.getInt("flag"));
        assertEquals("vivo_online", logout.getString("loginTag"));
        JSONObject again = json("ThirdPartyLoginCallBack");
        // The new login can arrive after this returns, so the test polls every 50 ms for up to 5 s
        // until the token changes.
        for (long end = System.currentTimeMillis() + 5000;
                again.getString("Token").equals(token) && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            again = json("ThirdPartyLoginCallBack");
        }
        assertEquals(1, again.getInt("Flag"));
        assertNotEquals(token, again.getString("Token"));
    }

    @Test
    public void switchAccountSupportQueriesSdkEventsAndLogout() throws Exception {
        Game game = startGame();
        Dict.setString(ThirdPartyLoginHandler.DICT_NAME, ThirdPartyLoginHandler.KEY_LOGINTAG, "vivo_online");
        // With the channel's tag, switching accounts succeeds with a nonempty Token.
        LOGIN.requestThirdPartySwitchAccount();
        JSONObject sw = json("ThirdPartySwitchAccountCallBack");
        assertEquals(1, sw.getInt("Flag"));
        assertFalse(sw.getString("Token").isEmpty());

        LOGIN.isThirdPartySupportSwitchAccount();
        assertEquals(1, json("isThirdPartySupportSwitchAccount").getInt("isSupport"));
        // The logout-support query answers on isGodSDKSupportQuit, not on a function with its own
        // name, and it reports 0.
        LOGIN.isThirdPartySupportLogout();
        assertEquals(0, json("isGodSDKSupportQuit").getInt("isSupport"));

        // Answers the SDK starts itself.
        CallbackStatus status = new CallbackStatus(0, 0, "", null);
        // A logout started by the SDK reaches Lua as a logout callback with flag 0.
        GodSDKAccount.getInstance().getAccountListener().onSDKLogout(status, "vivo_online");
        assertEquals(0, json("ThirdPartyLogoutCallBack").getInt("flag"));
        GodSDKAccount.getInstance().getAccountListener().onSDKSwitchAccountSuccess(status, "vivo_online");
        JSONObject sdkSwitch = json("godsdkSDKSwitchAccount");
        assertEquals(1, sdkSwitch.getInt("flag"));
        // The userId of the SDK-started switch equals the Token from the earlier switch.
        assertEquals(sw.getString("Token"), sdkSwitch.getString("userId"));

        Dict.setString(ThirdPartyLoginHandler.DICT_NAME, ThirdPartyLoginHandler.KEY_LOGINTAG, "qq");
        LOGIN.requestThirdPartySwitchAccount();
        assertEquals(0, json("ThirdPartySwitchAccountCallBack").getInt("Flag"));

        // Logout quits the SDK, whose quit answer closes the game.
        LOGIN.requestThirdPartyLogout();
        // The quit answer is posted, so the idle lets the activity finish.
        idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void payAnswersUnpaidUnlessTheTestMakesItPay() throws Exception {
        // The result is blanked before start, so the check below proves that start writes "0".
        Dict.setString("_AlixCheckAccountResult", "result", "");
        startGame();
        assertEquals("0", Dict.getString("_AlixCheckAccountResult", "result"));
        assertEquals(new HashSet<>(Arrays.asList("889", "265")), SDK.getSupportingPmodesForLua());

        // With no paid flag, the answer is ret "1" and subStatus 20100.
        SDK.requestGodSDKPay("889", "{\"order\":\"o1\"}");
        JSONObject unpaid = json("payResult");
        assertEquals("1", unpaid.getString("ret"));
        assertEquals(20100, unpaid.getInt("subStatus"));
        // finally resets the flag, so a failing call cannot leave the shared instance paying in
        // later tests.
        GodSDKIAP.getInstance().setPaidForTest(true);
        try {
            SDK.requestGodSDKPay("889", "{\"order\":\"o2\"}");
        } finally {
            GodSDKIAP.getInstance().setPaidForTest(false);
        }
        JSONObject paid = json("payResult");
        // A paid answer has ret 0 and returns the order params unchanged.
        assertEquals(0, paid.getInt("ret"));
        assertEquals("{\"order\":\"o2\"}", paid.getString("params"));
    }

    @Test
    public void specialMethodsAndSdkInfo() throws Exception {
        Game game = startGame();
        // Empty JSON, a blank string and an unknown method all produce no Lua callback.
        SDK.callSpecialMethod("{}");
        SDK.callSpecialMethod("");
        SDK.callSpecialMethod("{\"method\":\"noSuchMethod\"}");
        assertNull(lua("godsdkSDKSpecialMethodCall"));
        // A known method answers godsdkSDKSpecialMethodCall and names the method.
        SDK.callSpecialMethod("{\"method\":\"getVivoAccessToken\"}");
        assertEquals("getVivoAccessToken", json("godsdkSDKSpecialMethodCall").getString("method"));

        assertEquals("vivo_online", SDK.getChannelSymbol(game));
        assertEquals(Collections.singleton("vivo_online"), SDK.getSupportLoginTagsForLua());
        assertEquals("vivo_online", SDK.getDefaultLoginTagsForLua());
    }

    @Test
    public void channelMethodsAdsAndInitFailure() throws Exception {
        startGame();
        // uid, nick and regionId map to roleId, roleName and serverId, level passes through, and
        // serverName falls back to "default"; the call returns true.
        assertTrue(SDK.callChannelMethod(channel("Vivo_online", "reportUserInfo",
                "{\"uid\":\"7\",\"nick\":\"Ann\",\"regionId\":\"3\",\"level\":5}")));
        String report = log("GodSDKAccount");
        for (String s : new String[] {"reportVivoUserInfo", "roleId=7", "roleName=Ann", "serverId=3",
                "serverName=default", "level=5"}) {
            assertTrue(s, report.contains(s));
        }

        // An unknown method on a known channel gives no callback.
        SDK.callChannelMethod(channel("Vivo_online", "noSuchMethod", "{}"));
        assertNull(lua("callChannelMethod"));
        // doCheckOrder answers with state 0, and its param carries the uid as userId.
        SDK.callChannelMethod(channel("Vivo_online", "doCheckOrder", "{\"uid\":\"42\"}"));
        JSONObject order = json("callChannelMethod");
        assertEquals(0, order.getInt("state"));
        assertEquals("doCheckOrder", order.getString("method"));
        assertEquals("42", new JSONObject(order.getString("param")).getString("userId"));
        // An unknown channel name returns false.
        assertFalse(SDK.callChannelMethod(channel("Nosuch", "doCheckOrder", "{}")));

        // The ads channel calls showAds only when showAds is true, and it logs the force value
        // with the full param.
        SDK.callChannelMethod(channel("CallAds", "notifyLuaDone", "{\"showAds\":false}"));
        assertFalse(log("GodSDKAds").contains("showAds"));
        SDK.callChannelMethod(channel("CallAds", "notifyLuaDone", "{\"showAds\":true,\"force\":true}"));
        assertTrue(log("GodSDKAds").contains("showAds force=true {\"showAds\":true,\"force\":true}"));

        // An init failure reaches ThirdPartyInitCallBack as method onInitSDK with errorCode -4,
        // not the SDK's status code 20002, and with the channel name.
        GodSDK.getInstance().getSDKListener().onInitFailed(new CallbackStatus(1, 20002, "failed", null));
        JSONObject init = json("ThirdPartyInitCallBack");
        assertEquals("onInitSDK", init.getString("method"));
        JSONObject param = new JSONObject(init.getString("param"));
        assertEquals(-4, param.getInt("errorCode"));
        assertEquals("vivo_online", param.getString("channel_name"));
    }

    @Test
    public void customerServiceFillsDefaults() throws Exception {
        startGame();
        // Only stationId is given, so gameId "10" and siteId "0" are filled in for the environment
        // params.
        SDK.enterKuFuSystem("{\"stationId\":\"99\"}");
        String log = log("GodSDKCService");
        assertTrue(log.contains("setEnvParams {\"gameId\":\"10\",\"siteId\":\"0\",\"stationId\":\"99\"}"));
        // Everything after "enterChat ", which is 10 characters, is the user JSON. Its userID
        // comes from stationId, and nickname, deviceType and permissionControl take fixed
        // defaults.
        String chat = log.substring(log.indexOf("enterChat ") + 10).trim();
        JSONObject user = new JSONObject(chat);
        assertEquals("99", user.getString("userID"));
        assertEquals("游客", user.getString("nickname"));
        assertEquals("Android", user.getString("deviceType"));
        assertTrue(user.getBoolean("permissionControl"));
    }

    @Test
    public void pushRegistrationReachesLua() throws Exception {
        Game game = startGame();
        // Start-up has already registered a nonempty client id.
        String id = GeTuiHelper.getCurrentClientId();
        assertFalse(id == null || id.isEmpty());
        GeTuiHelper.getCurrentGetuiClientIdForLua();
        JSONObject event = json("getGetuiClientIdForLua");
        assertEquals("getui", event.getString("pushName"));
        assertEquals(id, event.getString("clientId"));

        GeTuiHelper.setCurrentClientId("other");
        // Loading the last id brings back the start-up id in place of "other", so
        // setCurrentClientId did not change what loadLastClientId reads.
        GeTuiHelper.loadLastClientId(game);
        assertEquals(id, GeTuiHelper.getCurrentClientId());
    }

    @Test
    public void shareResultsReachLua() throws Exception {
        Game game = startGame();
        // The request code picks the shareChannel string, and the result code sets isSuccess:
        // cancel gives 0 and OK gives 1, with or without a data intent.
        shadowOf(game).callOnActivityResult(4100, Activity.RESULT_CANCELED, new Intent());
        JSONObject qq = json("openShareAppCallBack");
        assertEquals(0, qq.getInt("isSuccess"));
        assertEquals("qq", qq.getString("shareChannel"));
        shadowOf(game).callOnActivityResult(4101, Activity.RESULT_OK, null);
        JSONObject wechat = json("openShareAppCallBack");
        assertEquals(1, wechat.getInt("isSuccess"));
        assertEquals("wechat", wechat.getString("shareChannel"));
    }
}

/*
 * Connects the game's Lua layer to the GodSDK modules (core, account, payment, push, customer
 * service, share) and to ChannelManager through a single lazily created instance. init() must run
 * first: it reads this build's channel name, registers the listeners, sets debug mode on every
 * module and starts SDK initialisation, which later reports through mSDKListener. Lua-facing
 * methods pass login, payment, account-switch and special-method requests on to the SDK. Results
 * come back through the listeners, which build JSON maps and post them as Lua events on the Lua
 * thread through Game.mActivity. Activity lifecycle calls are passed on to ActivityAgent and
 * ChannelManager.
 */
package com.lanveria.entity.godsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanveria.app.common.ByConstants;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.debug.Log;
import com.lanveria.app.debug.ToastUtil;
import com.lanveria.engine.made.Dict;
import com.lanveria.engineynhongheqp.vivo.Game;
import com.lanveria.engineynhongheqp.vivo.GameActivity;
import com.lanveria.engineynhongheqp.vivo.R;
import com.lanveria.entity.godsdk.channel.ChannelManager;
import com.lanveria.entity.godsdk.getui.GeTuiHelper;
import com.lanveria.godsdk.callback.AccountListener;
import com.lanveria.godsdk.callback.CServiceListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.PushListener;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.ActivityAgent;
import com.lanveria.godsdk.core.GodSDK;
import com.lanveria.godsdk.core.GodSDKAccount;
import com.lanveria.godsdk.core.GodSDKCService;
import com.lanveria.godsdk.core.GodSDKIAP;
import com.lanveria.godsdk.core.GodSDKPush;
import com.lanveria.godsdk.core.GodSDKShare;
import com.lanveria.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类是一个单例类,它处理登录,以及初始化步骤,支付,切换账号,登出操作
 */
public class GodSDKHelper {
    private String TAG = "GodSDKHelper";
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static GodSDKHelper instance = null;
    /**
     * Read once from ByConstants.DEBUG when the instance is built. init passes it to initAds and
     * to setDebugMode on each SDK module.
     */
    private boolean mDebugSwitch = ByConstants.DEBUG;
    /**
     * Filled by checkIsQuitRequired during init. When true, quit() calls GodSDK quit and onDestroy
     * does not; when false, the reverse holds.
     */
    private boolean mIsQuitRequired = false;// 是否需要接入退出SDK
    /**
     * Filled by checkIsFloatViewRequired during init. When true, the float view is shown after
     * login and on resume, and hidden on pause.
     */
    private boolean mIsFloatViewRequired = false;// 是否需要开启悬浮框
    /**
     * Holds the loginTag from the latest requestLogin JSON, or "" if that JSON had none.
     * notifyLoginResult uses it when given an empty tag, and the delayed relogin thread reads it
     * only when it wakes.
     */
    private String curLoginType = "";
    /**
     * Stays "" until init reads the lanveria_channel_name resource. Init results are forwarded to
     * the channel only when their loginTag equals this value.
     */
    private String channel_name = "";
    /**
     * Becomes true in onInitSuccess and is never reset in this class.
     */
    private boolean sdkInited = false;

    /**
     * Private, so instances come only from initInstance.
     */
    @SuppressWarnings("unused")
    private GodSDKHelper() {
    }

    /**
     * Registered in init. Its callbacks only log and send nothing to Lua.
     */
    private CServiceListener mCServiceListener = new CServiceListener() {
        @Override
        public void onError(CallbackStatus status, String msg) {
            status.getMainStatus();
        }

        @Override
        public void onGetDynamicInfo(String dynamicInfo, String extras) {
            // A null dynamicInfo is logged as a failure; any non-null string, including an empty
            // one, counts as success.
            if (dynamicInfo != null) {
                GodSDK.getInstance().getDebugger().d("getDynamicInfo success! info: " + dynamicInfo);
            } else {
                GodSDK.getInstance().getDebugger().d("getDynamicInfo fail!");
            }
        }

        @Override
        public void onGetUnreadMsgNum(int unreadNum, String extras) {
            Log.d(TAG, "onGetUnreadMsgNum--");
        }
    };

    /**
     * Registered in init before initGodSdk runs, so the first init result reaches it. Both init
     * outcomes go through notifyChannelInitResult, with the flag telling them apart.
     */
    private SDKListener mSDKListener = new SDKListener() {

        @Override
        public void onInitFailed(CallbackStatus status) {
            Log.v(TAG, "godSdk onInitFailed" + status.toString());
            // A failure is always reported to Lua through reportInitFail, even when the status has
            // no extras for the channel forward.
            notifyChannelInitResult(status, false);
        }

        @Override
        public void onInitSuccess(CallbackStatus status) {
            Log.v(TAG, "godSdk onInitSuccess");
            sdkInited = true;
            notifyChannelInitResult(status, true);
        }

        @Override
        public void onQuitSuccess(CallbackStatus status) {
            Log.v(TAG, "SDKListener.onQuitSuccess = " + status.toString());
            // A confirmed quit finishes the game activity. onQuitCancel only logs.
            Game.mActivity.finish();
        }

        @Override
        public void onQuitCancel(CallbackStatus status) {
            Log.v(TAG, "godSdk onQuitCancel");
        }

    };
    /**
     * Each account outcome becomes one Lua event. Logout events carry flag 1 for
     * onSDKLogoutSuccess, -1 for onSDKLogoutFailed, and 0 for onLogoutSuccess and onSDKLogout. SDK
     * switch events use the same 1/0/-1 scale.
     */
    private final AccountListener mAccountListener = new AccountListener() {

        @Override
        public void onLogoutSuccess(CallbackStatus status,
                String loginTag) {
            godsdkSDKLogoutCallLuaBack(loginTag, 0);
        }

        @Override
        public void onLogoutFailed(CallbackStatus status,
                String loginTag) {
        }

        @Override
        public void onLoginSuccess(CallbackStatus status,
                String loginTag) {
            // Showing the view here means it appears as soon as login completes, without waiting
            // for the next onResume.
            if (mIsFloatViewRequired) {
                GodSDKAccount.getInstance().showFloatView(Game.mActivity);
            }

            // 登录成功
            String userId = GodSDKAccount.getInstance().getUserId(Game.mActivity, loginTag);
            // mapExt is never filled, so the success callback below sends ExtraParams as the
            // string "{}".
            Map<String, Object> mapExt = new HashMap<String, Object>();
            Log.d(TAG, "onLoginSuccess------loginTag="
                + loginTag
                + "---mg="
                + (status.getMsg() == null ? "" : status.getMsg()));
            // The channel message is nested and each level is a string:
            // {"channelName":"Wechat","param":"{\"method\":\"getLoginExtraInfos\",\"param\":\"{\\\"loginTag\\\":...,\\\"userId\\\":...}\"}"}.
            Map<String, Object> tempMap = new HashMap<String, Object>();
            // loginTag must be non-empty, since substring(0, 1) on "" throws. For example,
            // "wechat" becomes "Wechat", the capitalised form the channel layer receives as
            // channelName.
            String channelName = loginTag.substring(0, 1).toUpperCase()
                + loginTag.substring(1);
            tempMap.put("channelName", channelName);
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("loginTag", loginTag);
            paramMap.put("userId", userId);
            Map<String, Object> tempObj = new HashMap<String, Object>();
            tempObj.put("method", "getLoginExtraInfos");
            tempObj.put("param", new JsonUtil(paramMap).toString());
            tempMap.put("param", new JsonUtil(tempObj).toString());
            // When the channel layer returns true, no ThirdPartyLoginCallBack is posted from here.
            // Only a false return lets the Flag 1 callback below go out.
            if (callChannelMethod(new JsonUtil(tempMap).toString())) {
                return;
            }

            // The SDK user id travels in the Token field of the Lua payload.
            loginCallLuaBack(1, loginTag, userId,
                new JSONObject(mapExt).toString());
        }

        @Override
        public void onLoginFailed(CallbackStatus status,
                String loginTag) {
            // 登录失败
            Log.d(TAG, "CallbackStatus------loginTag=" + loginTag + "，msg=" + status.getMsg());
            // The failure details go to Lua as a JSON string under ExtraParams. A null extras map
            // is replaced by the literal string "null".
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("subStatus", status.getSubStatus());
            map.put("mainStatus", status.getMainStatus());
            map.put("msg", status.getMsg());
            map.put("extras", status.getExtras() == null ? "null" : status.getExtras());

            loginCallLuaBack(0, loginTag, null, new JSONObject(map)
                .toString());
        }

        // A successful switch goes to ThirdPartySwitchAccountCallBack with Flag 1 and the user id
        // as Token. A failed switch sends Flag 0 and no Token.
        @Override
        public void onSwitchAccountSuccess(CallbackStatus status,
                String loginTag) {
            // 切换账号成功
            String userId = GodSDKAccount.getInstance().getUserId(Game.mActivity, loginTag);
            switchAccountCallLuaback(1, loginTag, userId, null);
        }

        @Override
        public void onSwitchAccountFailed(CallbackStatus status,
                String loginTag) {
            // 切换账号失败
            switchAccountCallLuaback(0, loginTag, null, null);
        }

        // This callback and onSDKLogoutSuccess both raise ThirdPartyLogoutCallBack. Lua tells them
        // apart only by flag: 0 here, 1 there.
        @Override
        public void onSDKLogout(CallbackStatus status, String loginTag) {
            godsdkSDKLogoutCallLuaBack(loginTag, 0);
        }

        @Override
        public void onSDKSwitchAccount(CallbackStatus status,
                String loginTag) {
            godsdkSDKSwitchAccountCallLuaBack(loginTag, 0, null);
        }

        @Override
        public void onSDKLogoutSuccess(CallbackStatus status,
                String loginTag) {
            godsdkSDKLogoutCallLuaBack(loginTag, 1);
        }

        @Override
        public void onSDKLogoutFailed(CallbackStatus status,
                String loginTag) {
            godsdkSDKLogoutCallLuaBack(loginTag, -1);
        }

        @Override
        public void onSDKSwitchAccountFailed(CallbackStatus status,
                String loginTag) {
            godsdkSDKSwitchAccountCallLuaBack(loginTag, -1, null);
        }

        // Only the SDK switch success path adds a userId, and only when getUserId returns a
        // non-empty string.
        @Override
        public void onSDKSwitchAccountSuccess(CallbackStatus status,
                String loginTag) {
            String userId = GodSDKAccount.getInstance().getUserId(Game.mActivity, loginTag);
            godsdkSDKSwitchAccountCallLuaBack(loginTag, 1, userId);
        }
    };

    /**
     * Every handled pay result ends in a payResult Lua event whose JSON holds a "ret" key.
     */
    private IAPListener mIAPListener = new IAPListener() {

        @Override
        public void onPaySuccess(CallbackStatus status,
                String pmode) {
            // 支付成功
            Log.v(TAG, "godSdk onPaySuccess pmode = " + pmode + " status = " + status);
            try {
                // On success, ret is the integer 0 and the status extras are merged at top level.
                // Because putAll runs after put, an extras key named "ret" replaces the 0.
                Map<String, Object> payCallback = new HashMap<String, Object>();
                payCallback.put("ret", 0);
                Map<String, Object> extraParams = status.getExtras();
                if (extraParams != null) {
                    Log.v(TAG, "godSdk onPaySuccessextras = " + extraParams);
                    payCallback.putAll(extraParams);
                }
                payResultCallLua(new JsonUtil(payCallback).toString());
            } catch (Exception e) {
                // An exception while building the payload is printed and swallowed, so Lua gets no
                // payResult for that payment.
                e.printStackTrace();
            }
        }

        @Override
        public void onPayFailed(CallbackStatus status, String pmode) {
            // 支付失败
            Log.v(TAG, "godSdk onPayFailed pmode = " + pmode + " status = " + status);
            // On failure, ret is a string rather than a number. subStatus 20101 gives "2"; 20100
            // or any other code gives "1". Extras are nested as a JSON string under "extras"
            // instead of being merged.
            Map<String, Object> payCallback = new HashMap<String, Object>();
            payCallback.put("subStatus", status.getSubStatus());
            if (status.getExtras() != null) {
                payCallback.put("extras",
                    new JsonUtil(status.getExtras()).toString());
            }
            payCallback.put("msg", status.getMsg() == null ? "" :
                status.getMsg());
            // 1.游戏能兼容错误码1，
            if (status.getSubStatus() == 20100) {
                payCallback.put("ret", "1");
                // 2.游戏能兼容错误码2，
            } else if (status.getSubStatus() == 20101) {
                payCallback.put("ret", "2");
            } else {
                payCallback.put("ret", "1");
            }
            payResultCallLua(new JsonUtil(payCallback).toString());

        }

    };

    /**
     * Every push callback is empty, so tag and alias results never reach Lua.
     */
    private PushListener mPushListener = new PushListener() {

        @Override
        public void onSetTagsFailed(CallbackStatus status, String type) {

        }

        @Override
        public void onSetTagsSuccess(CallbackStatus status, String type) {

        }

        @Override
        public void onRemoveTagsFailed(CallbackStatus status, String type) {

        }

        @Override
        public void onRemoveTagsSuccess(CallbackStatus status, String type) {

        }

        @Override
        public void onAddAliasFailed(CallbackStatus status, String type) {

        }

        @Override
        public void onAddAliasSuccess(CallbackStatus status, String type) {

        }

        @Override
        public void onRemoveAliasFailed(CallbackStatus status, String type) {

        }

        @Override
        public void onRemoveAliasSuccess(CallbackStatus status, String type) {

        }

    };

    /**
     * Read once during init; later changes on the SDK side are not picked up.
     */
    private void checkIsFloatViewRequired() {
        mIsFloatViewRequired = GodSDKAccount.getInstance().isFloatViewRequired();
    }

    private void checkIsQuitRequired() {
        mIsQuitRequired = GodSDK.getInstance().isQuitRequired();
    }

    /**
     * The check outside the lock skips locking once the instance exists. initInstance repeats the
     * check under the class lock before creating it.
     */
    public static GodSDKHelper getInstance() {
        if (instance == null) {
            initInstance();
        }
        return instance;
    }

    // GodSDKAccount.logout
    private void godsdkSDKLogoutCallLuaBack(final String loginTag, int code) {

        // Sends {"loginTag":tag,"flag":code} as ThirdPartyLogoutCallBack. The map is final so the
        // Runnable can read it on the Lua thread.
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("loginTag", loginTag);
        map.put("flag", code);
        Game.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                HandlerManager.getHandlerManager().luaCallEvent("ThirdPartyLogoutCallBack", new JsonUtil(map).toString());
            }
        });
    }

    // GodSDKAccount.switchAccount
    private void godsdkSDKSwitchAccountCallLuaBack(
            final String loginTag, int code, String userId) {
        // Raises godsdkSDKSwitchAccount, which is a different event from the
        // ThirdPartySwitchAccountCallBack sent by switchAccountCallLuaback. userId is left out
        // when it is null or empty.
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("loginTag", loginTag);
        map.put("flag", code);
        if (!TextUtils.isEmpty(userId)) {
            map.put("userId", userId);
        }
        Game.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                HandlerManager.getHandlerManager().luaCallEvent("godsdkSDKSwitchAccount", new JsonUtil(map).toString());
            }
        });
    }

    /**
     * 初始化sdk#私有，外部禁止调用<br>
     * 迭代的状态码为20001到20100<br>
     **/
    private void initGodSdk() {
        // The returned boolean is only logged. The real outcome arrives later in mSDKListener.
        boolean b = GodSDK.getInstance().initSDK(Game.mActivity,
            new GodSDK.IGodSDKIterator<Integer>() {
                // next() pre-increments and hasNext stops at end, so the SDK receives 20001
                // through 20100, which is 100 values. Each call builds a new iterator, so the
                // re-init in requestLogin starts again at 20001.
                private int end = 20100, current = 20000;

                @Override
                public boolean hasNext() {
                    return current < end;
                }

                @Override
                public Integer next() {
                    return ++current;
                }
            }
            );
        Log.v(TAG, "initSDK b = " + b);
    }

    /**
     * Synchronized static, so it locks on the class while checking and creating.
     */
    private static synchronized void initInstance() {
        if (instance == null) {
            instance = new GodSDKHelper();
        }
    }

    /**
     * 登录的结果，到LUA
     */
    private void loginCallLuaBack(int code, String loginTag, String token,
            String extraParams) {
        // Keys are capitalised (Flag, LoginTag, Token, ExtraParams), unlike the lowercase logout
        // payload. Token is omitted when null or empty. ExtraParams is already a JSON string and
        // is nested as a string.
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("Flag", code);
        map.put("LoginTag", loginTag);
        if (!TextUtils.isEmpty(token)) {
            map.put("Token", token);
        }
        if (extraParams != null && !extraParams.isEmpty()) {
            map.put("ExtraParams", extraParams);
        }
        Game.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                HandlerManager.getHandlerManager().luaCallEvent("ThirdPartyLoginCallBack", new JsonUtil(map).toString());
            }
        });

    }

    /**
     * reportInitFail runs first on failure. The channel forward below then still needs non-null
     * extras and a matching loginTag.
     */
    private void notifyChannelInitResult(CallbackStatus status, boolean isSuc) {
        if (!isSuc) {
            reportInitFail(status);
        }
        Map<String, Object> ret = status.getExtras();
        if (ret == null) {
            Log.d(TAG, "notifyChannelInitResult  ret is null ");
            return;
        }

        String logintag = (String) ret.get("loginTag");
        // Only init results tagged with this build's own channel_name, read from the
        // lanveria_channel_name resource in init(), are forwarded. Results for other login tags, or
        // with no loginTag, are dropped after logging.
        if (logintag == null || !logintag.equals(channel_name)) {
            Log.d(TAG, "notifyChannelInitResult  channel_name is null " + logintag);
            return;
        }

        // The channel receives errorCode as the raw subStatus and result as the extras' "result"
        // entry, which may be null.
        int code = status.getSubStatus();
        String result = (String) ret.get("result");
        GodSDK.getInstance().getDebugger().i("logintag: " + logintag + " ; result:  " + result);
        Map<String, Object> tempMap = new HashMap<String, Object>();
        // logintag equals channel_name here, so this only upper-cases the first character; for
        // example "abc" becomes "Abc". channel_name must be non-empty at this point.
        tempMap.put("channelName", channel_name.substring(0, 1).toUpperCase() + logintag.substring(1));
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("errorCode", code);
        paramMap.put("result", result);
        Map<String, Object> tempObj = new HashMap<String, Object>();
        tempObj.put("method", "onInitSDK");
        tempObj.put("param", new JsonUtil(paramMap).toString());
        tempMap.put("param", new JsonUtil(tempObj).toString());

        Log.d(TAG, "notifyChannelInitResult  tempMap= " + tempMap.toString());
        // The boolean returned by the channel layer is not used for init messages.
        callChannelMethod(new JsonUtil(tempMap).toString());
    }

    /**
     * The string is passed to Lua unchanged under the payResult event.
     */
    private void payResultCallLua(final String ret) {
        Game.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                HandlerManager.getHandlerManager().luaCallEvent("payResult", ret);
            }
        });
    }

    /**
     * Shaped like the channel's onInitSDK message, but sent to Lua as ThirdPartyInitCallBack.
     * errorCode is the fixed -4 rather than the status code, and the full status text goes under
     * errorMsg.
     */
    private void reportInitFail(CallbackStatus status) {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("errorCode", -4);
        paramMap.put("result", "onFailure");
        paramMap.put("channel_name", channel_name == null ? "null" : channel_name);
        paramMap.put("errorMsg", status.toString());
        final Map<String, Object> _temp = new HashMap<String, Object>();
        _temp.put("method", "onInitSDK");
        _temp.put("param", new JsonUtil(paramMap).toString());
        Game.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                HandlerManager.getHandlerManager().luaCallEvent("ThirdPartyInitCallBack", new JsonUtil(_temp).toString());
            }
        });
    }

    private void switchAccountCallLuaback(int flag, String loginTag,
            String token, HashMap<String, Object> extraParams) {
        // Every caller in this class passes null extraParams, so ExtraParams never appears. A
        // non-empty map would be nested as a JSON string.
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("Flag", flag);
        map.put("LoginTag", loginTag);
        if (!TextUtils.isEmpty(token)) {
            map.put("Token", token);
        }
        if (extraParams != null && !extraParams.isEmpty()) {
            map.put("ExtraParams", new JSONObject(extraParams).toString());
        }
        Game.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                HandlerManager.getHandlerManager().luaCallEvent("ThirdPartySwitchAccountCallBack", new JsonUtil(map).toString());
            }
        });
    }

    /**
     * Runs only when the IAP module reports pmode "265" supports "checkAccount". The result is
     * written into the Dict entry _AlixCheckAccountResult.result on the Lua thread instead of
     * being sent as an event.
     */
    public void AlipaySimpleCheckAccount(Activity act) {
        try {
            if (GodSDKIAP.getInstance()
                    .isSupportMethod("265", "checkAccount")) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("activity", act);
                GodSDKIAP.getInstance().callSpecialMethod(
                    "265",
                    "checkAccount",
                    params,
                    new SpecialMethodListener() {

                        @Override
                        public void onCallFailed(CallbackStatus status,
                                Map<String, Object> extraParams) {
                        }

                        @Override
                        public void onCallSuccess(CallbackStatus status,
                                Map<String, Object> extraParams) {
                            try {
                                // A missing result makes the unboxing throw. The catch then
                                // returns, and nothing is written to Dict.
                                Boolean res = (Boolean) extraParams.get("result");
                                final String ret = res ? "1" : "0";
                                GameActivity.mActivity.runOnLuaThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Dict.setString("_AlixCheckAccountResult", "result", ret);
                                    }
                                });
                            } catch (Exception e) {
                                return;
                            }
                        }
                    });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns ChannelManager's answer; onLoginSuccess uses it to decide whether to skip its own
     * Lua callback.
     */
    public boolean callChannelMethod(String method) {
        return ChannelManager.getInstance().callChannelMethod(method);
    }

    /**
     * 调用具体渠道的方法
     */
    public void callSpecialMethod(String content) {

        // The SDK receives the activity and the raw content string. Only the "method" field is
        // parsed out here.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Activity", Game.mActivity);
        params.put("params", content);

        String methodName = "";
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);
                methodName = json.optString("method", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Empty content, invalid JSON or a missing "method" means no SDK call and no Lua event.
        if (!"".equals(methodName)) {
            GodSDKAccount.getInstance().callSpecialMethod(methodName, params, new SpecialMethodListener() {

                @Override
                public void onCallFailed(CallbackStatus stats, Map<String, Object> extraParams) {
                    // Both callbacks read the method name from extraParams, so the SDK must pass a
                    // non-null map. Only success is sent to Lua, as godsdkSDKSpecialMethodCall.
                    String methodName = (String) extraParams.get("method");
                    GodSDK.getInstance().getDebugger().d("---- godsdkHelper-------->callSpecialMethod failed content:;" + "methodName:" + methodName);
                }

                @Override
                public void onCallSuccess(CallbackStatus stats, final Map<String, Object> extraParams) {
                    String methodName = (String) extraParams.get("method");
                    GodSDK.getInstance().getDebugger().d("---- godsdkHelper---->callSpecialMethod suc content:;" + "methodName:" + methodName);
                    Game.mActivity.runOnLuaThread(new Runnable() {
                        @Override
                        public void run() {
                            HandlerManager.getHandlerManager().luaCallEvent("godsdkSDKSpecialMethodCall", new JsonUtil(extraParams).toString());
                        }
                    });
                }
            });
        }

    }

    /**
     * 进入客服系统
     */
    public void enterKuFuSystem(String paramResult) {
        // Invalid JSON prints the stack trace, and neither setEnvParams nor enterChat runs. The
        // environment parameters are set before enterChat opens the chat.
        try {
            JSONObject params = new JSONObject(paramResult);
            JSONObject msParams = new JSONObject();

            // Missing fields fall back to defaults: gameId "10", siteId and stationId "0".
            msParams.put("gameId", params.optString("gameId", "10"));
            msParams.put("siteId", params.optString("siteId", "0"));
            msParams.put("stationId", params.optString("stationId", "0"));
            // 设置客服环境参数
            GodSDKCService.getInstance().setEnvParams(Game.mActivity, msParams.toString(), "byCService");
            // Every field is read with optString, so a number in the input JSON is sent as its
            // string form.
            JSONObject userIdObj = new JSONObject();
            userIdObj.put("nickname", params.optString("nickName", "游客"));
            userIdObj.put("accountType", params.optString("accountType", "游客"));
            userIdObj.put("client", params.optString("gameName", "博雅游戏"));
            userIdObj.put("role", params.optString("role", "2"));
            userIdObj.put("vipLevel", params.optString("vipLevel", "0"));
            userIdObj.put("avatarUri", params.optString("avatarUri", ""));
            userIdObj.put("gameName", params.optString("gameName", ""));
            // stationId is sent again as the chat userID.
            userIdObj.put("userID", params.optString("stationId", "0"));
            userIdObj.put("deviceType", params.optString("deviceType", "Android"));
            userIdObj.put("connectivity", params.optString("connectivity", "wifi"));
            userIdObj.put("OSVersion", params.optString("OSVersion", ""));
            // permissionControl is always the boolean true, whatever the input says.
            userIdObj.put("permissionControl", true);
            GodSDKCService.getInstance().enterChat(Game.mActivity, userIdObj.toString(), "byCService");
            Log.d(TAG, "enterKuFuSystem---" + paramResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getChannelSymbol(Context context) {
        return GodSDK.getChannelSymbol(context);
    }

    /**
     * LUA调用该方法获取默认支持的四方登录渠道名
     *
     * @return 默认四方登录渠道名
     */
    public String getDefaultLoginTagsForLua() {
        return GodSDKAccount.getInstance().getDefaultLoginTag();
    }

    /**
     * LUA调用该方法获取支持的四方登录渠道名
     *
     * @return 一个Set<String>集合
     */
    public Set<String> getSupportLoginTagsForLua() {
        return GodSDKAccount.getInstance().getSupportLoginTags();
    }

    /**
     * LUA调用该方法获取当前支持的支付渠道名
     *
     * @return 一个Set<String>集合
     */
    public Set<String> getSupportingPmodesForLua() {
        return GodSDKIAP.getInstance().getSupportingPmodes();
    }

    /**
     * Order matters here. channel_name and the listeners must be in place before initGodSdk,
     * because init results are filtered by channel_name and delivered to mSDKListener.
     */
    public void init() {
        channel_name = Game.mActivity.getResources().getString(
            R.string.lanveria_channel_name);
        Log.d(TAG, "channel_name=" + channel_name);
        // 初始化
        GodSDK.getInstance().setSDKListener(mSDKListener);
        GodSDKIAP.getInstance().setIAPListener(mIAPListener);
        GodSDKAccount.getInstance().setAccountListener(mAccountListener);
        GodSDKPush.getInstance().setPushListener(mPushListener);
        // Ads are set up with the same debug switch before the SDK modules' debug modes are set.
        GodSDKAdsHelper.getInstance().initAds(mDebugSwitch);
        GodSDKCService.getInstance().setCServiceListener(mCServiceListener);

        // 设置GodSDK日志打印
        GodSDK.getInstance().setDebugMode(mDebugSwitch);
        GodSDKIAP.getInstance().setDebugMode(mDebugSwitch);
        GodSDKAccount.getInstance().setDebugMode(mDebugSwitch);
        GodSDKPush.getInstance().setDebugMode(mDebugSwitch);
        GodSDKShare.getInstance().setDebugMode(mDebugSwitch);
        GodSDKCService.getInstance().setDebugMode(mDebugSwitch);

        // 初始化GodSDK
        initGodSdk();
        // Both flags are read right after the init request is issued.
        checkIsQuitRequired();
        checkIsFloatViewRequired();

        // Loads the last saved push client id before turning push on.
        GeTuiHelper.loadLastClientId(Game.mActivity);
        GodSDKPush.getInstance().turnOnPush(Game.mActivity);
    }

    public boolean isQuitRequired() {
        return mIsQuitRequired;
    }

    /*
     * 是否支持退出SDK
     */
    public void isSupportQuitForLua() {
        // Unlike the listener callbacks, this calls luaCallEvent directly on the calling thread,
        // without runOnLuaThread. The payload is {"isSupport":1} or {"isSupport":0}.
        boolean isSupport = isQuitRequired();
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("isSupport", isSupport ? 1 : 0);
        HandlerManager.getHandlerManager().luaCallEvent("isGodSDKSupportQuit", new JsonUtil(map).toString());
    }

    /**
     * Asks the account module about the given login type and answers on the calling thread with
     * isThirdPartySupportSwitchAccount.
     */
    public void isSupportSwitchAccountForLua(String loginType) {
        boolean isSupport = GodSDKAccount.getInstance().isSupportSwitchAccount(loginType);
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("isSupport", isSupport ? 1 : 0);
        Log.v(TAG, "isSupportSwitchAccountForLua = " + (isSupport ? "true" : "false"));
        HandlerManager.getHandlerManager().luaCallEvent("isThirdPartySupportSwitchAccount", new JsonUtil(map).toString());
    }

    /**
     * 其他渠道登录结果在该方法回调，loginTagTemp为空时使用当前登录类型
     */
    public void notifyLoginResult(int code, String loginTag, String token,
            String extraParams) {
        // loginTag must be non-null. An empty string falls back to curLoginType, the tag of
        // the last requestLogin.
        loginCallLuaBack(code, loginTag.isEmpty() ? curLoginType
            : loginTag, token, extraParams);

    }

    /**
     * Passes the activity result to the SDK's ActivityAgent for Game.mActivity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityAgent.onActivityResult(Game.mActivity, requestCode, resultCode,
            data);
    }

    public void onCreate() {
        ActivityAgent.onCreate(Game.mActivity);
    }

    /**
     * When no quit flow is required, the SDK quit happens here instead of in quit(). Release runs
     * last, after the agent and the channel layer have been torn down.
     */
    public void onDestroy() {
        if (!mIsQuitRequired) {
            GodSDK.getInstance().quit(Game.mActivity);
        }

        ActivityAgent.onDestroy(Game.mActivity);
        ChannelManager.getInstance().onDestroy();
        GodSDK.getInstance().release(Game.mActivity);
    }

    /**
     * 其他退出
     */
    public boolean onExit() {
        // Returns ChannelManager's onExit result unchanged.
        return ChannelManager.getInstance().onExit();
    }

    public void onNewIntent(Intent intent) {
        ActivityAgent.onNewIntent(Game.mActivity, intent);
    }

    /**
     * The agent is paused first, then the float view is hidden, then the channels and ads are
     * paused.
     */
    public void onPause() {
        ActivityAgent.onPause(Game.mActivity);
        if (mIsFloatViewRequired) {
            GodSDKAccount.getInstance().hideFloatView(Game.mActivity);
        }
        // 其他渠道暂停
        ChannelManager.getInstance().onPause();
        GodSDKAdsHelper.getInstance().onPause();
    }

    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        ActivityAgent.onRequestPermissionsResult(Game.mActivity, requestCode,
            permissions, grantResults);
    }

    public void onRestart() {
        ActivityAgent.onRestart(Game.mActivity);
        ChannelManager.getInstance().onRestart();
    }

    /**
     * Mirrors onPause: agent, float view, channels, then ads.
     */
    public void onResume() {
        ActivityAgent.onResume(Game.mActivity);
        if (mIsFloatViewRequired) {
            GodSDKAccount.getInstance().showFloatView(Game.mActivity);
        }
        // 其他渠道继续
        ChannelManager.getInstance().onResume();
        GodSDKAdsHelper.getInstance().onResume();
    }

    public void onStart() {
        ActivityAgent.onStart(Game.mActivity);
        // 其他渠道开始
        ChannelManager.getInstance().onStart();
    }

    public void onStop() {
        ActivityAgent.onStop(Game.mActivity);
        // 其他渠道停止
        ChannelManager.getInstance().onStop();
    }

    /**
     * Does nothing when mIsQuitRequired is false. requestGodSDKQuit quits unconditionally.
     */
    public void quit() {
        if (mIsQuitRequired) {
            GodSDK.getInstance().quit(Game.mActivity);
        }
    }

    /**
     * 支付
     */
    public void requestGodSDKPay(String pmode, String paramStr) {
        // The result comes back through mIAPListener as a payResult event.
        GodSDKIAP.getInstance().requestPay(Game.mActivity, pmode, paramStr);
    }

    /**
     * Ignores mIsQuitRequired. A confirmed quit finishes the activity in onQuitSuccess.
     */
    public void requestGodSDKQuit() {
        GodSDK.getInstance().quit(Game.mActivity);
    }

    /*
     * paramResult = JSON，字段有loginTag、logout和lifecycle 示例：{"loginTag":"sina",
     * "lifecycle":false}
     */
    public void requestLogin(String paramResult) {
        // If init has not succeeded, the user sees a toast and initialisation restarts. Lua gets
        // no login callback for this request.
        if (!GodSDK.getInstance().isInitSuccess()) {
            // 本次请求握手没有成功，禁止登录，重新初始化sdk
            ToastUtil.getInstance().show(Game.mActivity,
                "正在初始化，请稍后再试... ",
                Toast.LENGTH_LONG);
            initGodSdk();
            return;
        }
        try {
            // An input such as {"loginTag":"sina","logout":true} sets curLoginType to "sina" and
            // takes the relogin path.
            JSONObject json = new JSONObject(paramResult);
            curLoginType = json.optString("loginTag", "");
            boolean relogin = json.optBoolean("logout", false);
            json.optBoolean("lifecycle", false);

            Log.d(TAG, "requestLogin===" + paramResult);
            // The logout runs at once, and the login follows on a worker thread after 500 ms.
            // curLoginType is read only when the thread wakes, so a requestLogin made within those
            // 500 ms changes the tag used. An interrupted sleep still goes on to log in.
            if (relogin) {
                GodSDKAccount.getInstance().requestLogout(Game.mActivity);
                Log.d(TAG, "requestLogin-----------logout");
                (new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                            Log.d(TAG, "requestLogin-----------1");
                            GodSDKAccount.getInstance().requestLogin(Game.mActivity, curLoginType);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Log.d(TAG, "requestLogin-----------2");
                            // 确保能走到login
                            GodSDKAccount.getInstance().requestLogin(Game.mActivity, curLoginType);
                        }
                    }
                }).start();
            } else {
                GodSDKAccount.getInstance().requestLogin(Game.mActivity, curLoginType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Invalid JSON sends Flag 0, with the whole raw input string as LoginTag.
            loginCallLuaBack(0, paramResult, null, null);
        }
    }

    public void requestSwitchAccount(String loginTag) {
        // The result returns through onSwitchAccountSuccess or onSwitchAccountFailed as
        // ThirdPartySwitchAccountCallBack.
        GodSDKAccount.getInstance().requestSwitchAccount(Game.mActivity, loginTag);
    }
}

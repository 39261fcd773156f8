/*
 * Dispatches Vivo channel commands that arrive as JSON with "method" and "param".
 * callChannelMethod picks one of five private handlers by name and passes param, defaulting to
 * "{}", as a string. The handlers call the GodSDK account or IAP objects. Login results return
 * through GodSDKHelper.notifyLoginResult. Order-check results arrive asynchronously and go to
 * notifyResult, which builds a state/method/param map and raises it in Lua as a callChannelMethod
 * event on the Lua thread. Several handlers read the shared Game.mActivity.
 */
package com.lanveria.entity.godsdk.channel;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.engineynhongheqp.vivo.Game;
import com.lanveria.entity.godsdk.GodSDKHelper;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.GodSDKAccount;
import com.lanveria.godsdk.core.GodSDKIAP;
import com.lanveria.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Vivo_onlineHelper {
	private final String TAG = "Vivo_onlineHelper";
	public static Vivo_onlineHelper instance;

	public static Vivo_onlineHelper getInstance() {
		if (instance == null) {
			initInstance();
		}
		return instance;
	}

	private static synchronized void initInstance() {
		if (instance == null) {
			instance = new Vivo_onlineHelper();
		}
	}

	/**
	 * Unknown method names fall through every branch and are ignored without any reply.
	 */
	public void callChannelMethod(String str) {
		try {
			JSONObject jsObj = new JSONObject(str);
			String method = jsObj.optString("method", "");
			String paramStr = jsObj.optString("param", "{}");
			if (method.equals("getLoginExtraInfos")) {
				getLoginExtraInfos(paramStr);
			} else if (method.equals("reportUserInfo")) {
				reportUserInfo(paramStr);
			} else if (method.equals("doCheckOrder")) {
				doCheckOrder(paramStr);
			} else if (method.equals("notifyConsume")) {
				notifyConsume(paramStr);
			}else if (method.equals("onInitSDK")) {
				initSuccess(paramStr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getLoginExtraInfos(String str) {
		try {
			// The token is fetched before the param is parsed. A null token is turned into an
			// empty string, so it fails the same check as a missing loginTag and is reported with
			// code 0.
			String token = (String) GodSDKAccount.getInstance().callSpecialMethod("getVivoAccessToken", null, null);
			JSONObject jsObj = new JSONObject(str);
			if(token == null) {
				token = "";
			}
			String loginTag = jsObj.optString("loginTag", "");
			if(token.isEmpty() || loginTag.isEmpty()) {
				GodSDKHelper.getInstance().notifyLoginResult(0, loginTag, null, null);
				return;
			}
			Map<String, Object> extraInfo = GodSDKAccount.getInstance().getLoginExtraInfos(Game.mActivity, loginTag);
			// A null extraInfo reports failure, as a missing token does.
			if (extraInfo != null) {
				GodSDKHelper.getInstance().notifyLoginResult(1, loginTag, token, new JSONObject(extraInfo).toString());
			} else {
				GodSDKHelper.getInstance().notifyLoginResult(0, loginTag, null, null);
			}
			return;
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception. The tag parsed inside the try is out of scope here, so
		// failure is reported with an empty tag.
		GodSDKHelper.getInstance().notifyLoginResult(0, "", null, null);
	}

	private void reportUserInfo(String str) {
		// When the account object says vivo_online lacks reportVivoUserInfo, nothing is sent and
		// nothing is reported back.
		if(GodSDKAccount.getInstance().isSupportMethod("vivo_online", "reportVivoUserInfo")){
			try {
				JSONObject jsObj = new JSONObject(str);
				Map<String, Object> userInfo = new HashMap<String, Object>();
				// Game keys are renamed to the SDK's: uid to roleId, nick to roleName, regionName
				// to serverName and regionId to serverId. level defaults to 0 and each string
				// defaults to "default".
				userInfo.put("level", jsObj.optInt("level", 0));
				userInfo.put("roleId", jsObj.optString("uid", "default"));
				userInfo.put("roleName", jsObj.optString("nick", "default"));
				userInfo.put("serverName", jsObj.optString("regionName", "default"));
				userInfo.put("serverId", jsObj.optString("regionId", "default"));
				GodSDKAccount.getInstance().callSpecialMethod("vivo_online", "reportVivoUserInfo", userInfo, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void notifyConsume(String str) {
		try {
			JSONObject jsObj = new JSONObject(str);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("transNo", jsObj.optString("transNo", ""));
			// orderState defaults to 1 when absent. Both listener callbacks are empty, so the
			// result of notifyVivoServer is not passed on.
			params.put("orderState", jsObj.optInt("orderState", 1));
			GodSDKIAP.getInstance().callSpecialMethod("889", "notifyVivoServer", params,new SpecialMethodListener() {
				@Override
				public void onCallSuccess(CallbackStatus status, Map params) {
				}

				@Override
				public void onCallFailed(CallbackStatus status, Map params) {
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs for the onInitSDK command and hands the current activity to the account's
	 * setVivoPassPrivacy special method, with no listener.
	 */
	private void initSuccess(String str){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("activity", Game.mActivity);
		GodSDKAccount.getInstance().callSpecialMethod("vivo_online", "setVivoPassPrivacy", params, null);
	}

	private void doCheckOrder(String str) {
		try {
			JSONObject jsObj = new JSONObject(str);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("activity", Game.mActivity);
			params.put("userId", jsObj.optString("uid", "0"));
			// A missing uid is sent as "0". Lua hears state 0 on success with non-null extras, and
			// state 1 with the SDK's message on failure.
			GodSDKIAP.getInstance().callSpecialMethod("889", "checkVivoOrder", params, new SpecialMethodListener() {
				@Override
				public void onCallSuccess(CallbackStatus status, Map params) {
					Map param =status.getExtras();
					if(param != null){
						notifyResult(0, "doCheckOrder", new JsonUtil(param).toString());
					}
				}
				
				@Override
				public void onCallFailed(CallbackStatus status, Map params) {
					notifyResult(1, "doCheckOrder", status.getMsg());
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The map is filled on the calling thread, which may be an SDK callback thread. Only the
	 * serialisation and the luaCallEvent run inside the Runnable on the Lua thread.
	 */
	private void notifyResult(final int state,final String method,final String param){
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("state", state);
		params.put("method", method);
		params.put("param", param);
		Game.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandlerManager.getHandlerManager().luaCallEvent (
						"callChannelMethod", new JsonUtil(params).toString());
			}
		});
	}
}

/*
 * Bridges login-related requests to GodSDKHelper. The login tag is read from the ThirdPartyLogin
 * dict under LoginTag at call time, on the calling thread. Login, logout and switch-account
 * requests are posted to the game handler, while the two support queries call GodSDKHelper
 * directly. The public constants name the dict, its keys and the callback events.
 */
package com.lanveria.entity.godsdk.thirdPartyLogin;

import com.lanveria.engine.made.Dict;
import com.lanveria.engineynhongheqp.vivo.Game;
import com.lanveria.entity.godsdk.GodSDKHelper;

import org.json.JSONObject;

public class ThirdPartyLoginHandler {
	public static final String DICT_NAME = "ThirdPartyLogin";
	//Login Setting
	public static final String KEY_LOGINTAG = "LoginTag"; //loginTag 参数
	public static final String KEY_FLAG = "Flag";
	
	//Callback names
	public static final String LOGIN_CALLBACK = "ThirdPartyLoginCallBack";
	public static final String LOGOUT_CALLBACK = "ThirdPartyLogoutCallBack";
	public static final String SWITCH_ACCOUNT_CALLBACK = "ThirdPartySwitchAccountCallBack";
	public static final String kCallChannelMethodBack = "ThirdPartySpecialCallBack";
	public static final String INIT_CALLBACK = "ThirdPartyInitCallBack";
	public static final String KEY_TOKEN = "Token";
	public static final String Key_PARAMS = "ExtraParams";
	
	private static ThirdPartyLoginHandler s_instance;

	private ThirdPartyLoginHandler() {}

	public static ThirdPartyLoginHandler getInstance() {
		if (s_instance == null) {
			s_instance = new ThirdPartyLoginHandler();
		}
		return s_instance;
	}

	private void postInMainThread(Runnable runner) {
		// The Runnable runs later on the handler's thread, so each request method returns before
		// the SDK request starts.
		Game.getGameHandler().post(runner);
	}
	
	/**
	 * Asks whether logout is supported
	 */
	public void isThirdPartySupportLogout() {
		GodSDKHelper.getInstance().isSupportQuitForLua();
	}
	
	/**
	 * Asks whether switching account is supported for the stored login tag
	 */
	public void isThirdPartySupportSwitchAccount() {
		final String loginTag = Dict.getString(DICT_NAME, KEY_LOGINTAG);
		GodSDKHelper.getInstance().isSupportSwitchAccountForLua(loginTag);
	}
	
	/**
	 * Requests the real login 
	 */
	public void requestThirdPartyLogin() {
		// The tag is read before posting, so a change to the dict after this call does not affect
		// the queued login.
		final String loginTag = Dict.getString(DICT_NAME, KEY_LOGINTAG);
		postInMainThread(new Runnable() {
			@Override
			public void run() {
				// requestLogin takes its JSON form, {"loginTag": ...}.
				GodSDKHelper.getInstance().requestLogin("{\"loginTag\":" + JSONObject.quote(loginTag) + "}");
			}
		});
	}
	
	/**
	 * Requests the real logout
	 */
	public void requestThirdPartyLogout() {
		postInMainThread(new Runnable() {
			@Override
			public void run() {
				GodSDKHelper.getInstance().requestGodSDKQuit();
			}
		});
	}
	
	/**
	 * Requests switching account
	 */
	public void requestThirdPartySwitchAccount() {
		// Unlike login, the tag is passed to requestSwitchAccount as a raw string rather than
		// wrapped in JSON.
		final String loginTag = Dict.getString(DICT_NAME, KEY_LOGINTAG);
		postInMainThread(new Runnable() {
			@Override
			public void run() {
				GodSDKHelper.getInstance().requestSwitchAccount(loginTag);
			}
		});
	}
}

/*
 * Keeps push client ids in static state. currentClientID holds the latest registration id, is
 * guarded by a lock on PREFERENCE_NAME and is mirrored in a private SharedPreferences file, so
 * loadLastClientId can restore it after a restart. clientIdMap holds one id per push channel name
 * and feeds Lua events posted to the Lua thread. Every setter ignores empty ids, so a stored id is
 * never cleared.
 */
package com.lanveria.entity.godsdk.getui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.engineynhongheqp.vivo.Game;
import com.lanveria.godsdk.core.GodSDK;
import com.lanveria.util.JsonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GeTuiHelper {

	/**
	 * The preference file is named by the lowercased simple class name. This same String object
	 * also serves as the monitor for currentClientID.
	 */
	private static final String PREFERENCE_NAME = GeTuiHelper.class.getSimpleName().toLowerCase();
	private static final String KEY_CLIENT_ID = "last_client_id";
	
	private static String currentClientID = null;
	/**
	 * Keyed by push channel name, so a later id for the same name replaces the earlier one.
	 */
	private static Map<String, String> clientIdMap = new HashMap<String, String>();

	public static void saveLastClientId(Context context, String clientId) {
		if (TextUtils.isEmpty(clientId)) return;

		try {
			SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(KEY_CLIENT_ID, clientId);
			// commit writes synchronously. Any failure, including one from a null context, is
			// swallowed.
			editor.commit();
		}
		catch (Exception e) {}
	}

	public static void setCurrentClientId(String clientId) {
		synchronized (PREFERENCE_NAME) {
			if (TextUtils.isEmpty(clientId)) return;
			GeTuiHelper.currentClientID = clientId;
		}
	}

	public static void loadLastClientId(Context context) {
		SharedPreferences preference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		String clientId = preference.getString(KEY_CLIENT_ID, "");
		if (TextUtils.isEmpty(clientId)) return;
		setCurrentClientId(clientId);
	}

	public static String getCurrentClientId() {
		synchronized (PREFERENCE_NAME) {
			return GeTuiHelper.currentClientID;
		}
	}
	/**
	 * Remembers the client id of a push channel and, if callLua is set,
	 * passes pushName and clientId to Lua.
	 *
	 * @param pushName
	 * @param clientId
	 * @param callLua
	 */
	public static void getGetuiClientIdForLua(final String pushName, final String clientId, boolean callLua){
		GodSDK.getInstance().getDebugger().i("----->godsdkHelper pushName:"+pushName+"clientId "+clientId);
		// Returns when either value is empty, so an empty id never replaces a channel's id.
		if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(pushName)) {
			GodSDK.getInstance().getDebugger().i("----->luan_pao");
			return;
		}

		clientIdMap.put(pushName, clientId);
		if (!callLua) return;

		try {
			// The params are built inside the Runnable from the captured final arguments. An
			// exception while posting is swallowed, and by then the map has already been updated.
			Game.mActivity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("pushName", pushName);
					params.put("clientId", clientId);
					HandlerManager.getHandlerManager().luaCallEvent("getGetuiClientIdForLua", new JsonUtil(params).toString());
					GodSDK.getInstance().getDebugger().i("----->godsdkHelper getGetuiClientIdForLua");
				}
			});
		}
		catch (Exception e) {}
	}
	/**
	 * Passes every remembered push client id to Lua.
	 */
	public static void getCurrentGetuiClientIdForLua(){
		// Each entry is re-sent with callLua true. The put inside getGetuiClientIdForLua writes
		// the same value back under an existing key, so the map's set of keys does not change
		// while it is being iterated.
		Iterator<Map.Entry<String, String>> iterator = clientIdMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			getGetuiClientIdForLua(entry.getKey(), entry.getValue(), true);
		}
	}
}

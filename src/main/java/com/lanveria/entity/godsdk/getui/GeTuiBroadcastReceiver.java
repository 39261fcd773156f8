/*
 * Receives push SDK broadcasts and acts on two actions. For raw data it only logs the payload. For
 * a registration id it records the id under its push name in GeTuiHelper, makes it the current id
 * and persists it to shared preferences. Broadcasts are dropped when the context's package differs
 * from the game activity's package, and any exception is printed and swallowed.
 */
package com.lanveria.entity.godsdk.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanveria.engineynhongheqp.vivo.GameActivity;
import com.lanveria.godsdk.core.GodSDK;

public class GeTuiBroadcastReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		if (context == null || intent == null || intent.getAction() == null) {
			return;
		}

		try {
			String packageName = context.getPackageName();
			GodSDK.getInstance().getDebugger().i("godsdkHelper packageName"+packageName);
			if (!packageName.equals(GameActivity.mActivity.getPackageName())) {
				return;
			}

			String broadcastAction = intent.getAction();
			GodSDK.getInstance().getDebugger().i("----->godsdkHelper onReceive: broadcastAction=" + broadcastAction);

			Bundle extras = intent.getExtras();
			if ("com.lanveria.godsdk.action.GodSDKPush.RECEIVE_RAW_DATA".equals(broadcastAction)) {
				String rawData = extras.getString("rawData");
				GodSDK.getInstance().getDebugger().i("----->godsdkHelper onReceive: rawData=" + rawData);
			}
			else if ("com.lanveria.godsdk.action.GodSDKPush.RECEIVE_REGISTRATION_ID".equals(broadcastAction)) {
				String pushName = extras.getString("pushName");
				String clientId = extras.getString("registrationId");
				GodSDK.getInstance().getDebugger().i("----->godsdkHelper onReceive: getuiClientId= " + clientId+",pushName:"+pushName);
				// callLua is false, so Lua is not told here. getCurrentGetuiClientIdForLua later
				// replays the remembered ids to it.
				GeTuiHelper.getGetuiClientIdForLua(pushName, clientId, false);
				GeTuiHelper.setCurrentClientId(clientId);
				GeTuiHelper.saveLastClientId(context, clientId);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Routes JSON command strings to ad handling. callChannelMethod reads "method" and "param" and
 * recognises only notifyLuaDone, which parses param and forwards it with its force flag to
 * GodSDKAdsHelper when showAds is true. Other method names are ignored, and malformed JSON only
 * prints a stack trace.
 */
package com.lanveria.entity.godsdk.channel;

import com.lanveria.app.debug.Log;
import com.lanveria.entity.godsdk.GodSDKAdsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CallAdsHelper {
	private final String TAG = "CallAdsHelper";
	public static CallAdsHelper instance;

	public static CallAdsHelper getInstance() {
		if (instance == null) {
			initInstance();
		}
		return instance;
	}

	private static synchronized void initInstance() {
		if (instance == null) {
			instance = new CallAdsHelper();
		}
	}
	
	private void notifyLuaDone(String str){
		JSONObject jsObj;
		try {
			jsObj = new JSONObject(str);
			boolean showAds = jsObj.optBoolean("showAds", false);
			boolean force = jsObj.optBoolean("force", false);
			if(showAds){
				Log.d(TAG, "notifyLuaDone--1-str=" + str);
				GodSDKAdsHelper.getInstance().notifyLuaDone(str,force);
			}else{
				Log.d(TAG, "notifyLuaDone--2-str=" + str);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void callChannelMethod(String str){
		JSONObject jsObj;
		try {
			Log.d(TAG, "callChannelMethod---str=" + str);
			jsObj = new JSONObject(str);
			String method = jsObj.optString("method", "");
			// A missing param becomes "{}", which notifyLuaDone reads as showAds false, so only a
			// log line results.
			String paramStr = jsObj.optString("param", "{}");
			if(method.equals("notifyLuaDone")){
				notifyLuaDone(paramStr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

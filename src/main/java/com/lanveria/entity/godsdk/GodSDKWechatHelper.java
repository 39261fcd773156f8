/*
 * Reports whether the wechat share app opened, through the shared 1210 message with channel
 * "wechat".
 */
package com.lanveria.entity.godsdk;

public class GodSDKWechatHelper {
    public static void onOpenWeiXinResult(boolean success) {
        GodSDKShareHelper.sendOpenShareAppResult(success, "wechat");
    }
}

/*
 * Part of the GodSDK stand-in (stubs/): the maker's SDK for sign-in, pay, push, share, ads and
 * customer service is not rebuilt here. Answers of a channel's special method.
 */
package com.lanveria.godsdk.callback;

import java.util.Map;

public interface SpecialMethodListener {
    void onCallSuccess(CallbackStatus status, Map<String, Object> extraParams);

    void onCallFailed(CallbackStatus status, Map<String, Object> extraParams);
}

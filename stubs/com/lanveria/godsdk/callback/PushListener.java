/*
 * Part of the GodSDK stand-in (stubs/): the maker's SDK for sign-in, pay, push, share, ads and
 * customer service is not rebuilt here. Answers of push tag and alias requests.
 */
package com.lanveria.godsdk.callback;

public interface PushListener {
    void onSetTagsSuccess(CallbackStatus status, String type);

    void onSetTagsFailed(CallbackStatus status, String type);

    void onRemoveTagsSuccess(CallbackStatus status, String type);

    void onRemoveTagsFailed(CallbackStatus status, String type);

    void onAddAliasSuccess(CallbackStatus status, String type);

    void onAddAliasFailed(CallbackStatus status, String type);

    void onRemoveAliasSuccess(CallbackStatus status, String type);

    void onRemoveAliasFailed(CallbackStatus status, String type);
}

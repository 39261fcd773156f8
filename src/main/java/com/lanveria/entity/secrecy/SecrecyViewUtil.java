/*
 * Shows a privacy page in a WebView laid over the game and keeps that view for reuse. init shows,
 * hideWebView hides and delView removes it. All three touch views, so they must run on the main
 * thread.
 */
package com.lanveria.entity.secrecy;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanveria.engineynhongheqp.vivo.GameActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The privacy (secrecy) page, shown in a web view over the game: init shows the "url" of its JSON,
 * hideWebView hides it, delView removes it.
 */
public class SecrecyViewUtil {
    private static final SecrecyViewUtil instance = new SecrecyViewUtil();
    private WebView webView;

    public static SecrecyViewUtil getInstance() {
        return instance;
    }

    public void init(String data) {
        String url;
        try {
            // Bad JSON or a missing "url" key returns early and leaves any shown view as it was.
            url = new JSONObject(data).getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // A new view is built when none exists or the activity was recreated, since the old view
        // belongs to the old activity's window.
        if (webView == null || webView.getContext() != GameActivity.mActivity) {
            webView = new WebView(GameActivity.mActivity);
            // A plain WebViewClient keeps link clicks inside this view instead of handing them to
            // a browser.
            webView.setWebViewClient(new WebViewClient());
            // Added on top of the game's content, filling the window.
            GameActivity.mActivity.addContentView(webView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // A reused view may have been hidden by hideWebView.
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    public void hideWebView() {
        if (webView != null) {
            // GONE keeps the view and its page, so the next init only shows and reloads.
            webView.setVisibility(View.GONE);
        }
    }

    public void delView() {
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            // Cleared after destroy, so the next init builds and attaches a fresh view.
            webView = null;
        }
    }
}

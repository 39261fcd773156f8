/*
 * Shows a web page embedded over the game screen, placed and sized from JSON sent by the game's
 * Lua side, and reports the page's state back to Lua. newWebView parses the request, may show a
 * loading overlay, builds a configured WebView, wraps it in a padded FrameLayout with a back
 * button, and loads the URL. The view's clients then hide the overlay and post onWebState events
 * to the Lua thread. The WebView, the screen size and the pending file-chooser callback are
 * static, so one embedded page is tracked at a time and later calls act on it only while it
 * exists. Image picks from the page leave with request code 1310 and return through the result
 * listener registered in the constructor.
 */
package com.lanveria.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.debug.Log;
import com.lanveria.app.debug.ToastUtil;
import com.lanveria.engine.made.AppActivity;
import com.lanveria.engineynhongheqp.vivo.Game;
import com.lanveria.engineynhongheqp.vivo.GameActivity;
import com.lanveria.engineynhongheqp.vivo.R;
import com.lanveria.util.JsonUtil;
import com.lanveria.util.NetworkUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内嵌的WebView
 */
public class EmbedWebView {

    //用来存放图片的回调接口
    public static ValueCallback<Uri[]> filePathCallback;
    /**
     * Built when the class first loads, so the constructor runs at that point. That constructor
     * registers the result listener and resets the shared WebView, so GameActivity.mActivity must
     * already be set.
     */
    public static EmbedWebView instance = new EmbedWebView();
    /**
     * Real display size from regetScreenSize, including system bars; the padding that places the
     * view is measured against it.
     */
    public static int mScreenWidth;
    public static int mScreenHeight;
    /**
     * Static and shared, so the most recent view built by createWebview replaces any earlier
     * reference; delView sets it back to null.
     */
    private static WebView mWebView = null;
    private final String TAG = "EmbedWebView";
    private FrameLayout mInnerlayout;
    /**
     * Navigations whose URL starts with this prefix are not intercepted and are left for the
     * WebView to handle.
     */
    public static String lanveriaSchemes = "lanveria://ddz/";
    private WebHandler mWebHandler;
    /**
     * Values sent to Lua as the "state" field of onWebState by setWebState.
     */
    public static int STATE_FINISHED = 1;
    public static int STATE_ERROR = 2;
    /**
     * True when the last goBackWebView call had history to go back to.
     */
    boolean flag;
    View mLoadingView;
    /**
     * 1 shows the loading overlay when a page starts and when newWebView begins; newWebView sets
     * it from JSON, and it defaults to 1 when the key is absent.
     */
    int isNeedLoading;

    private static PreferenceManager.OnActivityResultListener onActivityResultListener;
    private ImageButton btn;

    public EmbedWebView() {
        // Completes the page's file-chooser request. Only request code 1310, the code used by
        // onShowFileChooser, is handled; any other code returns false untouched.
        onActivityResultListener = new PreferenceManager.OnActivityResultListener() {
            @Override
            public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
                // On RESULT_OK with a data string, that single Uri goes to the page and true is
                // returned. Otherwise, or when no callback is pending, null is sent so the page's
                // chooser is released, and false is returned.
                if (requestCode == 1310) {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        final String pathData = data.getDataString();
                        ClipData clipData = data.getClipData();
                        if (clipData != null) {
                            Uri[] uris = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                Uri uri = item.getUri();
                                Bitmap bitmap = EmbedWebView.this.ImageSizeCompress(uri);
                                if (bitmap != null) {
                                    Bitmap bitmap1 = EmbedWebView.this.ImageMassCompress(bitmap);
                                    bitmap.recycle();
                                    bitmap1.recycle();
                                }
                                uris[i] = item.getUri();
                            }
                        }
                        // When pathData is null or no callback is pending, control falls through
                        // to the null delivery below.
                        if (pathData == null || filePathCallback == null) {
                        } else {
                            Uri[] uris = {Uri.parse(pathData)};
                            try {
                                filePathCallback.onReceiveValue(uris);
                            } catch (RuntimeException e) {
                            }
                            // Cleared after delivery so a later result cannot reach a callback
                            // that has already been answered.
                            filePathCallback = null;
                            return true;
                        }
                    }
                    // A missing callback throws NullPointerException here, a RuntimeException, so
                    // it is swallowed by this catch.
                    try {
                        filePathCallback.onReceiveValue(null);
                    } catch (RuntimeException e) {
                    }
                    filePathCallback = null;
                }
                return false;
            }
        };
        // Adds this listener to the set that Game forwards activity results to; without it the
        // picked image would never reach the page.
        Game.addOnActivityResultListener(onActivityResultListener);
        init(GameActivity.mActivity);
    }

    /**
     * Re-encodes the bitmap as JPEG. Quality steps down from 100 by 10 until the encoded size is
     * at most 100 KB, and the result is decoded back into a new Bitmap.
     */
    private Bitmap ImageMassCompress(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // Size is checked in whole kilobytes by integer division, so 102,399 bytes counts as 99 KB
        // and ends the loop.
        while (baos.toByteArray().length / 1024 > 100) {  //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        if (options < 0) options = 50;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        return BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
    }

    /**
     * Decodes the image twice. The first pass reads only its bounds, and the second decodes it
     * with a sample size chosen so that both sides roughly fit the screen values read below.
     * Returns null if opening or decoding throws.
     */
    private Bitmap ImageSizeCompress(Uri uri) {
        Bitmap make = null;
        InputStream input = null;
        InputStream input2 = null;
        try {
            input = GameActivity.mActivity.getContentResolver().openInputStream(uri);
            BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
            onlyBoundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, onlyBoundsOptions);

            DisplayMetrics displayMetrics = mWebView.getResources().getDisplayMetrics();
            int width = displayMetrics.heightPixels;
            int height = displayMetrics.widthPixels;

            //按屏幕尺寸计算采样率
            int outH = onlyBoundsOptions.outHeight;
            int outW = onlyBoundsOptions.outWidth;

            // Each image side is divided by one screen value and rounded up. With width 2340,
            // height 1080, outH 3000 and outW 4000, hh = ceil(1.28) = 2 and wh = ceil(3.70) = 4,
            // so target is 4.
            int hh = (int) Math.ceil((float) outH / (float) width);
            int wh = (int) Math.ceil((float) outW / (float) height);

            int target = Math.max(hh, wh);
            // A target of 1 or less keeps full resolution.
            if (target > 1) {
                onlyBoundsOptions.inSampleSize = target;
            }

            //第二次decode拿到真正的bitmap
            onlyBoundsOptions.inJustDecodeBounds = false;
            // A second stream is opened because the first one was consumed by the bounds pass.
            input2 = GameActivity.mActivity.getContentResolver().openInputStream(uri);
            make = BitmapFactory.decodeStream(input2, null, onlyBoundsOptions);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both streams are closed here on success and on failure; a close error is only
            // logged.
            try {
                if (input != null) {
                    input.close();
                }
                if (input2 != null) {
                    input2.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return make;
    }

    //创建WebView
    @SuppressWarnings("deprecation")
    private void createWebview() {
        // Refreshes the static screen size before each new view, so the padding in newWebView and
        // changeWebViewPosAndSize uses current metrics.
        regetScreenSize(GameActivity.mActivity);

        mWebView = new WebView(GameActivity.mActivity) {
            long lastTime = 0;

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {

                // 返回键交给游戏界面处理
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    // While the game's GL view exists, the back key goes to it and the WebView
                    // never sees it, so the page's own history is navigated only through
                    // goBackWebView.
                    if (GameActivity.mActivity.mGLView != null) {
                        GameActivity.mActivity.mGLView.onKeyDown(keyCode, event);
                        return true;
                    }
                }

                return super.onKeyDown(keyCode, event);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // 500ms内的重复按下忽略
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long currentTime = System.currentTimeMillis();
                    // A touch-down within 500 ms of the last accepted one returns false without
                    // reaching the WebView. lastTime moves only on accepted downs, so downs at 0,
                    // 300 and 600 ms let through the first and the third.
                    if ((currentTime - lastTime) < 500) {
                        return false;
                    } else {
                        lastTime = currentTime;
                    }
                }

                return super.onTouchEvent(event);
            }
        };
        mWebView.getSettings().setDomStorageEnabled(true);
        String appCachePath = GameActivity.mActivity.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        mWebView.getSettings().setAppCachePath(appCachePath);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.setHorizontalScrollBarEnabled(false);
        // Transparent, so the game shows through wherever the page draws no background.
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        // 不允许页面滚动才能的滚动事件分发到WebView中
        try {
            Method method = mWebView.getClass().getMethod("setOverScrollMode", Integer.TYPE);
            method.invoke(mWebView, WebView.OVER_SCROLL_NEVER);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 支持web设置的基本类，如：对javaScript的支持或者web视图缓存文件的可用性。
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);// 设置是否支持缩放
        webSettings.setUseWideViewPort(true);

        // setup the network state
        if (NetworkUtil.isNetworkAvailable(GameActivity.mActivity)) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        mWebView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.d(TAG, "shouldOverrideUrlLoading---1---" + request.toString());
                // On Lollipop and later the request's URL is routed into the String overload
                // below, so there is one set of routing rules.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return shouldOverrideUrlLoading(view, request.getUrl().toString());
                } else {
                    return super.shouldOverrideUrlLoading(view, request);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "webview shouldOverrideUrlLoading---2----" + url);
                // Returning false lets the WebView handle the game's own scheme and any URL
                // starting with "tel".
                if (url.indexOf(lanveriaSchemes) == 0) {
                    return false;
                } else if (url.indexOf("tel") == 0) {
                    return false;
                } else if (url.indexOf("mqqopensdkapi://") == 0) {
                    // QQ links are handed to another app through an Intent, and the WebView steps
                    // back in its history. A toast appears when no app accepts the Intent.
                    boolean deeplink = deeplink(url);
                    goBackWebView();
                    if (!deeplink) {
                        ToastUtil.getInstance().show(GameActivity.mActivity, "未安装QQ或安装的版本不支持");
                    }
                    return false;
                } else {
                    // Any other URL is loaded explicitly in this same view; returning true stops
                    // the original navigation, so it is not loaded twice.
                    view.loadUrl(url);
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Lua is told the page finished only after the overlay is removed and focus is
                // given back to a visible view.
                hideLoading();
                if (view.getVisibility() == View.VISIBLE) {
                    view.requestFocus();
                }
                Log.v(TAG, "webview onPageFinished succes--url=" + url);
                setWebState(STATE_FINISHED);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The overlay comes back on every page start, including in-page navigations, when
                // loading is enabled; showLoading ignores repeat calls while one is shown.
                if (isNeedLoading == 1)
                    showLoading(null);
            }

            @Override
            public void onReceivedError(WebView view, int error, String description, String failingUrl) {
                // On a load error the overlay is removed, the view is given an empty URL, and Lua
                // receives STATE_ERROR.
                hideLoading();
                mWebView.loadUrl("");
                Log.v(TAG, "webview onReceivedError------error--failingUrl--" + failingUrl);
                setWebState(STATE_ERROR);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.d(TAG, "webview onReceivedSslError-------" + error.toString());
                // 证书无效时不继续加载
                handler.cancel();
            }

            @Override
            public void onFormResubmission(final WebView view, final Message dontResend, final Message resend) {
                // A form resubmission is always sent again without asking the user.
                resend.sendToTarget();
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Log.d(TAG, "onShowFileChooser");
                final String type = "image/*";
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, type);
                AppActivity.getInstance().startActivityForResult(intent, 1310);
                EmbedWebView.filePathCallback = filePathCallback;
                return true;
            }
        });
    }

    /**
     * getRealMetrics reports the full display, including areas covered by system bars.
     */
    private void regetScreenSize(AppActivity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
    }

    @SuppressWarnings("unused")
    public static void setLayerType(WebView webView) {
        try {
            Method method = WebView.class.getMethod("setLayerType", int.class, Paint.class);
            if (method != null) {
                method.invoke(webView, View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False when no view exists, for example after delView or before newWebView.
     */
    public boolean canGoBackWebView() {
        if (mWebView == null) {
            return false;
        } else {
            return mWebView.canGoBack();
        }
    }

    //修改位置和尺寸
    public void changeWebViewPosAndSize(int x, int y, int w, int h) {
        Log.d("changeWebViewPosAndSize", "Morgan: changeWebViewPosAndSize");
        // The same insets as newWebView: the rectangle x, y, w, h inside the screen. After delView
        // there is no layout to move.
        if (mInnerlayout != null) {
            // Uses the same formula as newWebView, so the view can be moved and resized without
            // being rebuilt.
            mInnerlayout.setPadding(x, y, mScreenWidth - (x + w), mScreenHeight - (y + h));
        }
    }

    /**
     * Starts whatever app claims the URI and reports success. Returns false when startActivity
     * throws, for example when no app handles the scheme.
     */
    public boolean deeplink(String schemeUri) {

        Intent intent = new Intent();
        intent.setData(Uri.parse(schemeUri));
        try {
            Game.mActivity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void delView(String info) {
        Log.v("Emweb", "delView");
        hideLoading();
        // Teardown runs only when both objects exist, but both references are cleared either way,
        // so a second delView does nothing.
        if (mInnerlayout != null && mWebView != null) {
            mInnerlayout.removeAllViews();
            ((ViewGroup) mInnerlayout.getParent()).removeView(mInnerlayout);
            // The view is hidden and detached before destroy, so destroy runs on a view that is no
            // longer in the layout.
            mWebView.setVisibility(View.GONE);
            mWebView.destroy();
        }
        mWebView = null;
        mInnerlayout = null;
    }

    public ImageButton getBackBtn() {
        return btn;
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void goBackWebView() {
        if (canGoBackWebView()) {
            mWebView.goBack();
            flag = true;
        } else {
            flag = false;
        }
        // The Lua thread reads this call's own copy of flag. Lua gets GoBackWebViewUrl with State 0
        // only when there was no history, so the game can close the view.
        final boolean wentBack = flag;
        // Posted to the Lua thread because luaCallEvent is used from that thread here and in
        // setWebState.
        GameActivity.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                if (!wentBack) {
                    TreeMap map = new TreeMap();
                    map.put("State", 0);
                    String json = new JsonUtil(map).toString();
                    HandlerManager.getHandlerManager().luaCallEvent("GoBackWebViewUrl", json);
                }
            }
        });
    }

    /**
     * Removes the overlay from the parent that showLoading attached it to, then clears the field
     * so a later showLoading can build a new one.
     */
    public void hideLoading() {
        if (mLoadingView != null) {
            ViewGroup viewGroup = (ViewGroup) mLoadingView.getParent();
            viewGroup.removeView(mLoadingView);
        }
        mLoadingView = null;
    }

    public void hideView() {
        if (mWebView != null) {
            Log.v("Emweb", "hide");
            mWebView.setVisibility(View.GONE);
        }
    }

    /**
     * Called from the constructor; it clears the static view reference without destroying any
     * view.
     */
    public void init(AppActivity activity) {
        regetScreenSize(activity);
        mWebView = null;
    }

    // 新建WebView
    public void newWebView(String json) {

        // 控件位置和尺寸相关属性
        int x, y, w, h;
        // 返回按钮位置尺寸相关属性
        int bx, by;
        // 加载的url
        String url, tip;
        // mid and money are passed to the WebHandler that serves the page's JavaScript interface.
        int mid;
        long money;
        String jsInterfaceName = "";
        Log.v("WebView", "newWebView-------:" + json);
        // Every key read in this outer block is required. A missing or mistyped one ends
        // newWebView before any view is created, and the loading overlay is not shown either.
        try {
            JSONObject object = new JSONObject(json);
            x = object.getInt("x");
            y = object.getInt("y");
            w = object.getInt("w");
            h = object.getInt("h");
            // 返回按钮的坐标相对于UIWebView控件的坐标
            bx = object.getInt("bx");
            by = object.getInt("by");
            // 返回按钮的宽高固定
            object.getInt("bw");
            // bw and bh are read only so that a request without them is rejected; the button size
            // is fixed below.
            object.getInt("bh");
            url = object.getString("url");
            tip = object.getString("tip");
            mid = object.getInt("mid");
            money = object.getLong("money");
            // jsInterfaceName is optional. When absent it stays "", which addJSInterface skips
            // according to the note below.
            try {
                jsInterfaceName = object.getString("jsInterfaceName");
                //jsInterfaceName为""时，不调用注册
                Log.v("WebView", "newWebView---jsInterfaceName----" + jsInterfaceName);
            } catch (JSONException e) {
                Log.v("WebView", "newWebView-error------" + e.toString());
                e.printStackTrace();
            }
            try {
                isNeedLoading = object.getInt("isNeedLoading");
            } catch (JSONException e) {
                e.printStackTrace();
                //默认开启加载
                isNeedLoading = 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // The overlay appears before the view is built, so it covers the whole build and the first
        // load.
        if (isNeedLoading == 1) {
            showLoading(tip);
        }
        createWebview();

        // A new handler is created for each view; it receives this object and the values parsed
        // above.
        mWebHandler = new WebHandler(GameActivity.mActivity, this);
        mWebHandler.setMid(mid);
        mWebHandler.setMoney(money);
        //jsInterfaceName为""时，不调用注册
        mWebHandler.addJSInterface(jsInterfaceName);
        mInnerlayout = new FrameLayout(GameActivity.mActivity);
        mInnerlayout.addView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Padding insets the full-screen layout so the WebView fills only the rectangle x, y, w,
        // h. On a 1920x1080 screen with x 100, y 50, w 800 and h 600, the padding is left 100, top
        // 50, right 1020 and bottom 430.
        mInnerlayout.setPadding(x, y, mScreenWidth - (x + w), mScreenHeight - (y + h));
        RelativeLayout.LayoutParams paramsRelative = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        GameActivity.mActivity.addContentView(mInnerlayout, paramsRelative);

        // 创建返回按钮
        btn = new ImageButton(GameActivity.mActivity);
        // Fixed 93x93 pixel button, placed by leftMargin bx and topMargin by inside the layout, so
        // it is offset by the padding like the WebView.
        FrameLayout.LayoutParams button = new FrameLayout.LayoutParams(93, 93);
        button.leftMargin = bx;
        button.topMargin = by;
        btn.setBackgroundResource(R.drawable.back_btn);
        // Built invisible; getBackBtn exposes it so the caller can decide when to show it.
        btn.setVisibility(View.INVISIBLE);
        mInnerlayout.addView(btn, button);

        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBackWebView();
            }
        });

        if (isNeedLoading == 1) {
            mWebView.setVisibility(View.VISIBLE);
        }
        Log.d(TAG, "webview setWebChromeClient------网活动页1：" + url);
        mWebView.loadUrl(url);

    }

    /**
     * 通知lua页面状态
     *
     * @param state STATE_FINISHED web页面加载完成
     *              STATE_ERROR web页面加载失败
     */
    public void setWebState(final int state) {
        // Posts {"state": state} to Lua as an onWebState event. state is STATE_FINISHED or
        // STATE_ERROR.
        GameActivity.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                TreeMap map = new TreeMap();
                map.put("state", state);
                String json = new JsonUtil(map).toString();
                HandlerManager.getHandlerManager().luaCallEvent("onWebState", json);
            }
        });
    }

    // 加载URL
    public void setWebViewUrl(String json) {

        // 加载的url
        String url = null;
        try {
            JSONObject object = new JSONObject(json);
            url = object.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A call before newWebView or after delView does nothing, even when the JSON is valid.
        if (mWebView == null) {
            return;
        }
        // The view is made visible before loading, so a view hidden by hideView reappears with the
        // new page.
        mWebView.setVisibility(View.VISIBLE);
        mWebView.loadUrl(url);
    }

    public void showLoading(String tip) {
        // Returns early while an overlay is shown, so repeated page starts never stack overlays.
        if (mLoadingView != null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(GameActivity.mActivity);
        RelativeLayout.LayoutParams paramsRelative = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        paramsRelative.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        //加载view
        mLoadingView = inflater.inflate(R.layout.dfqp_loading_dialog, null);
        TextView textView = mLoadingView.findViewById(R.id.text);
        //设置显示文字
        textView.setText(tip == null || tip.trim().isEmpty() ? "加载中" : tip);
        //在界面上显示
        GameActivity.mActivity.addContentView(mLoadingView, paramsRelative);
        WindowManager wm = (WindowManager) GameActivity.mActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm);
        int height = dm.heightPixels;
        // Sizes scale from an 800-pixel-high design. At a real height of 1080, the progress bar is
        // 75 px, the padding 43 px, the margin 21 px, the text offset 54 px, and the text size 43
        // px, after integer division.
        int progressHeight = 56 * height / 800;
        int defaultP = 32 * height / 800;
        int defaultMargin = 16 * height / 800;
        int textPaddingLeft = 40 * height / 800;
        View linearlayout = mLoadingView.findViewById(R.id.main);
        ProgressBar progressBar = mLoadingView.findViewById(R.id.progress);
        // The right padding reuses the progress bar size, not the left padding.
        linearlayout.setPadding(defaultP, defaultMargin, progressHeight, defaultMargin);
        //设置进度条大小
        LinearLayout.LayoutParams progressLP = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
        progressLP.width = progressHeight;
        progressLP.height = progressHeight;
        progressBar.setLayoutParams(progressLP);
        LinearLayout.LayoutParams textLP = (LinearLayout.LayoutParams) textView.getLayoutParams();

        textLP.setMargins(textPaddingLeft, 0, 0, 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultP);
    }

    public void showView() {
        Log.v("Emweb", "showView");
        // Only visibility changes; the page and its history are kept from before hideView.
        if (mWebView != null) {
            mWebView.setVisibility(View.VISIBLE);
        }
    }
}

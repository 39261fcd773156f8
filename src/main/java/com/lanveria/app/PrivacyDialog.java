/*
 * Shows a consent dialog that cannot be cancelled. It pages through agreement, child-policy and
 * privacy documents in a WebView, then a permission page, and reports the user's final choice
 * through OnWidgetClickListener. show() opens the agreement tab, and every tab or page change goes
 * through showWebView. showWebView posts SHOW_LOADING to PrivacyHandler, and the WebViewClient
 * posts HIDE_LOADING when a page finishes or fails, so the loading overlay is always added and
 * removed from the handler's queue. The confirm button works in two steps keyed on
 * permissionShown. HookUtil.hookMacAddress runs in onCreate, and HookUtil.closeHookMacAddress runs
 * only on the second confirm press.
 */
package com.lanveria.app;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.app.debug.Log;
import com.lanveria.engineynhongheqp.vivo.LauncherActivity;
import com.lanveria.engineynhongheqp.vivo.R;
import com.lanveria.util.DensityUtil;
import com.lanveria.util.HookUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class PrivacyDialog extends AlertDialog {

    private final String TAG = "PrivacyDialog";

    /**
     * Message codes understood only by PrivacyHandler.handleMessage; any other code is ignored
     * there.
     */
    private static final int SHOW_LOADING = 1;
    private static final int HIDE_LOADING = 2;

    enum TabType {
        AGREEMENT,
        PRIVACY,
        CHILDPOLICY,
    }

    public interface OnWidgetClickListener {
        void onClick(boolean confirm);
    }

    private LauncherActivity activity;
    private PrivacyHandler mHandler;
    private OnWidgetClickListener onWidgetClickListener;
    private WebView webView;
    private View mLoadingView;
    private View tabLeftSelect;
    private View tabCenterSelect;
    private View tabRightSelect;
    private Button btnLeft;
    private Button btnCenter;
    private Button btnRight;
    /**
     * False while a document tab is showing; set by showPermission, after which the next confirm
     * press reports true instead of swapping pages.
     */
    private boolean permissionShown = false;

    /**
     * With no listener set the click is dropped; nothing here dismisses the dialog, so closing it
     * is up to the listener.
     */
    public void onBtnClick(boolean confirm) {
        if(null != onWidgetClickListener) {
            onWidgetClickListener.onClick(confirm);
        }
    }

    public PrivacyDialog(LauncherActivity activity) {
        super(activity, R.style.lanveria_privacy_dialog);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initWebView because the WebViewClient callbacks and showWebView post to
        // mHandler.
        mHandler = new PrivacyHandler(this);
        // Called on both the application context and the activity; the matching
        // HookUtil.closeHookMacAddress happens only in the confirm handler after the permission
        // page.
        HookUtil.hookMacAddress(activity.getApplicationContext());
        HookUtil.hookMacAddress(activity);
        setContentView(LayoutInflater.from(activity).inflate(R.layout.dfqp_privacy_dialog, null));
        // Back and outside touches cannot dismiss the dialog, so the two buttons are the only
        // exits.
        setCancelable(false);
        initWebView();
        initButton();
    }
    
    private void initWebView() {
        webView = findViewById(R.id.webView);
        // Stays hidden until showWebView has a non-empty URL to load.
        webView.setVisibility(View.INVISIBLE);
        webView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        webView.setBackgroundColor(Color.TRANSPARENT); // 背景颜色透明
        webView.setVerticalScrollBarEnabled(false); // 垂直不显示小方块

        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(false);
        webSetting.setSupportZoom(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setBuiltInZoomControls(false); // 隐藏原生的缩放控件

        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        // Over-scroll is turned off through reflection; if the lookup or call fails, the stack
        // trace is printed and the WebView keeps its default over-scroll.
        try {
            Method setOverScrollMode = webView.getClass().getMethod("setOverScrollMode", int.class);
            setOverScrollMode.invoke(webView, View.OVER_SCROLL_NEVER);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The 100 ms delay keeps the overlay up briefly after the page reports finished.
                mHandler.sendEmptyMessageDelayed(HIDE_LOADING, 100);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Errors also hide the overlay, so a failed load does not leave the spinner on
                // screen.
                mHandler.sendEmptyMessageDelayed(HIDE_LOADING, 100);
            }
        });
    }

    private void initButton() {
        Button confirmBtn = findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First press: swap to the permission page. Second press: close the hook and
                // report true.
                if (permissionShown) {
                    HookUtil.closeHookMacAddress();
                    onBtnClick(true);
                } else {
                    showPermission();
                }
            }
        });

        Button cancelBtn = findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnClick(false);
            }
        });

        tabLeftSelect = findViewById(R.id.tabLeftSelect);
        tabCenterSelect = findViewById(R.id.tabCenterSelect);
        tabRightSelect = findViewById(R.id.tabRightSelect);

        btnLeft = findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The center button opens CHILDPOLICY and the right button opens PRIVACY, so the
                // buttons do not follow the enum order.
                showTabView(TabType.AGREEMENT);
            }
        });

        btnCenter = findViewById(R.id.btnCenter);
        btnCenter.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTabView(TabType.CHILDPOLICY);
            }
        });

        btnRight = findViewById(R.id.btnRight);
        btnRight.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTabView(TabType.PRIVACY);
            }
        });
    }

    private void showTabView(TabType e) {
        tabLeftSelect = findViewById(R.id.tabLeftSelect);
        tabCenterSelect = findViewById(R.id.tabCenterSelect);
        tabRightSelect = findViewById(R.id.tabRightSelect);

        // Each branch shows the indicator of the chosen tab and hides that tab's own button, so
        // the current tab cannot be pressed again. For example, AGREEMENT shows tabLeftSelect and
        // hides btnLeft.
        if (e == TabType.AGREEMENT) {
            tabRightSelect.setVisibility(View.INVISIBLE);
            tabCenterSelect.setVisibility(View.INVISIBLE);
            tabLeftSelect.setVisibility(View.VISIBLE);

            btnLeft.setVisibility(View.INVISIBLE);
            btnCenter.setVisibility(View.VISIBLE);
            btnRight.setVisibility(View.VISIBLE);
            showWebView(activity.getResources().getString(R.string.lanveria_agreement));
        } else if (e == TabType.PRIVACY) {
            tabLeftSelect.setVisibility(View.INVISIBLE);
            tabCenterSelect.setVisibility(View.INVISIBLE);
            tabRightSelect.setVisibility(View.VISIBLE);

            btnLeft.setVisibility(View.VISIBLE);
            btnCenter.setVisibility(View.VISIBLE);
            btnRight.setVisibility(View.INVISIBLE);
            showWebView(activity.getResources().getString(R.string.lanveria_privacy));
        } else if (e == TabType.CHILDPOLICY) {
            tabLeftSelect.setVisibility(View.INVISIBLE);
            tabCenterSelect.setVisibility(View.VISIBLE);
            tabRightSelect.setVisibility(View.INVISIBLE);

            btnLeft.setVisibility(View.VISIBLE);
            btnCenter.setVisibility(View.INVISIBLE);
            btnRight.setVisibility(View.VISIBLE);
            showWebView(activity.getResources().getString(R.string.lanveria_child_privacy));
        }
    }


    private void showPermission() {
        TextView tv = findViewById(R.id.textView);
        tv.setText(R.string.lanveria_permission_title);
        findViewById(R.id.tabView).setVisibility(View.INVISIBLE);
        findViewById(R.id.cancelBtn).setVisibility(View.INVISIBLE);
        Button confirmBtn = findViewById(R.id.confirmBtn);
        // The cancel button is hidden, so any horizontal offset on confirm is reset to zero.
        confirmBtn.setTranslationX(0);
        confirmBtn.setText(R.string.lanveria_btn_ok);
        RelativeLayout content = findViewById(R.id.content);
        // The content area is lifted by 10 dp and fixed at 240 dp high, both converted to pixels
        // through DensityUtil.
        int bottom = DensityUtil.getInstance().dip2px(activity, -10);
        content.setTranslationY(bottom);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) content.getLayoutParams();
        lp.height = DensityUtil.getInstance().dip2px(activity, 240);
        content.setLayoutParams(lp);
        String defaultUrl = activity.getResources().getString(R.string.lanveria_permission_url);
        String url = activity.getResources().getString(R.string.lanveria_permission);
        // An empty permission string falls back to the permission_url resource. Otherwise "_appid"
        // becomes "&appid", so a URL such as "a?x=1_appid=5" is loaded as "a?x=1&appid=5".
        if (!url.isEmpty()) {
            if (url.contains("_appid")) {
                url = url.replace("_appid","&appid");
            }
        } else {
            url = defaultUrl;
        }
        showWebView(url);
        // Set after the load starts, so the next confirm press takes the other branch even if this
        // page fails.
        permissionShown = true;
    }

    private void showWebView(String url) {
        // The previous page is cleared and hidden before the new one loads, so old content does
        // not flash during the switch.
        webView.clearView();
        dismissWebView();

        // An empty URL leaves the WebView hidden and posts no loading message, so no overlay
        // appears.
        if (url.isEmpty()) {
            return;
        }

        Log.d(TAG, "showWebView url="+url);

        // The overlay is shown through the handler rather than directly, so it is queued in order
        // with HIDE_LOADING messages from the WebViewClient.
        Message msg = new Message();
        msg.what = SHOW_LOADING;
        msg.obj = activity.getString(R.string.lanveria_loading);
        mHandler.sendMessage(msg);

        webView.loadUrl(url);
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void show() {
        // The window is added while not focusable, and focus is restored right after super.show()
        // so the buttons still take input.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Runs after super.show() because onCreate, which finds the views and the WebView, runs
        // during the first show.
        showTabView(TabType.AGREEMENT);
    }

    public void setOnWidgetClickListener(OnWidgetClickListener onWidgetClickListener) {
        this.onWidgetClickListener = onWidgetClickListener;
    }

    private void dismissWebView() {
        Log.d(TAG, "dismissWebView");
        webView.setVisibility(View.INVISIBLE);
    }

    public void showLoading(String message) {
        // Removes any existing overlay first, so at most one loading view is attached.
        hideLoading();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        mLoadingView = LayoutInflater.from(activity).inflate(R.layout.dfqp_loading_dialog, null);
        TextView vTvNotice = mLoadingView.findViewById(androidx.loader.R.id.text);
        // A null or blank message falls back to the built-in loading text.
        if (message == null || message.trim().equals("")) {
            message = "努力加载中...";
        }
        vTvNotice.setText(message);
        // Added on top of the existing content, filling it and centered.
        this.addContentView(mLoadingView, params);
        // sizes scale with the screen height (800px reference)
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        int height = metrics.heightPixels;
        // On a 1600 px tall screen this gives progressSize 112, text_padding 64, main_padding 32
        // and text_left 80. Multiplying before dividing keeps the integer result exact to the
        // pixel.
        int progressSize = 56 * height / 800;
        int text_padding = 32 * height / 800;
        int main_padding = 16 * height / 800;
        int text_left = 40 * height / 800;

        View main = mLoadingView.findViewById(R.id.main);
        main.setPadding(text_padding, main_padding, progressSize, main_padding);
        ProgressBar pb = mLoadingView.findViewById(R.id.progress);
        LinearLayout.LayoutParams lpb = (LinearLayout.LayoutParams) pb.getLayoutParams();
        lpb.width = progressSize;
        lpb.height = progressSize;
        pb.setLayoutParams(lpb);
        // Shifts the loading box 80 dp upward from center.
        int bottom = DensityUtil.getInstance().dip2px(activity, -80);
        main.setTranslationY(bottom);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vTvNotice.getLayoutParams();
        lp.setMargins(text_left, 0, 0, 0);
        // The text size in pixels equals text_padding, so it scales with screen height too.
        vTvNotice.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_padding);
    }

    public void hideLoading() {
        // Does nothing when no overlay is attached, so it is safe to call repeatedly.
        if (mLoadingView != null) {
            ViewGroup viewGroup = (ViewGroup) mLoadingView.getParent();
            viewGroup.removeView(mLoadingView);
        }
        mLoadingView = null;
    }

    private static class PrivacyHandler extends Handler {
        /**
         * A weak reference, so pending delayed messages do not keep a discarded dialog alive.
         */
        private final WeakReference<PrivacyDialog> mDialog;

        PrivacyHandler(PrivacyDialog dialog) {
            mDialog = new WeakReference<PrivacyDialog>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the dialog was already collected, the message is dropped.
            PrivacyDialog dialog = mDialog.get();
            if (dialog == null) {
                return;
            }
            switch (msg.what) {
                case SHOW_LOADING:
                    dialog.hideLoading();
                    dialog.showLoading((String) msg.obj);
                    break;
                case HIDE_LOADING:
                    dialog.hideLoading();
                    break;
            }
        }
    }

}

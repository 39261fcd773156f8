/*
 * Connects an embedded WebView page to the game. An instance of the inner JavaScriptInterface is
 * registered on the page, and its calls arrive as JSON strings carrying a "cmd" number. getData
 * answers synchronously. sendData dispatches to downloads, an input dialog, back navigation and
 * back-button visibility, and every other command goes to Lua as the OnWebViewCall event on the
 * Lua thread. In the other direction, doJsFunction and adJsFunction run script in the page through
 * javascript: URLs. mid and money should be set before the page asks for user data, since
 * getUserData reads them as they stand.
 */
package com.lanveria.app;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.debug.Log;
import com.lanveria.app.download.DownloadHandler;
import com.lanveria.app.sys.GameSystemInfo;
import com.lanveria.app.web.WebInputDialog;
import com.lanveria.engineynhongheqp.vivo.GameActivity;
import com.lanveria.util.SimUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WebHandler {

    private Context mContext;
    private EmbedWebView mEmbedWebView;
    /**
     * Command numbers carried in the page's "cmd" field. 1001 is read by getData; the rest are
     * read by sendData.
     */
    public static final int CMD_GET_USERDATA = 1001;
    public static final int CMD_SEND_DOWNLOAD = 1002;
    public static final int CMD_SEND_WEB_INPUT = 1013;
    public static final int CMD_WEB_GO_BACK = 1014;
    public static final int CMD_GET_SHOWBACKBTN = 2000;
    public static final String INTERFACE_TAG = "df_interface";

    /**
     * Created lazily and then shared, so getJSInterface and addJSInterface(String) hand the same
     * object to the page.
     */
    public JavaScriptInterface mJs;
    private long money;

    public void setMoney(long money) {
        this.money = money;
    }

    private int mid;

    public void setMid(int mid) {
        this.mid = mid;
    }
    private DownloadHandler mDownloadHandler;

    public WebHandler(Context context, EmbedWebView web){
        mContext = context;
        mEmbedWebView = web;
    }

    public class JavaScriptInterface {
        /**
         * Answers only command 1001, with the user data JSON. Any other command, or text that is
         * not JSON, yields null.
         */
        @JavascriptInterface
        public String getData(String str){
            String resStr = null;
            try {
                JSONObject jsonObject = new JSONObject(str);
                int cmd = jsonObject.optInt("cmd");
                if(cmd == CMD_GET_USERDATA){
                    resStr = getUserData();
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
            return resStr;
        }

        /**
         * WebView calls this on its own bridge thread, not the main thread, which is why view work
         * below goes through runOnUiThread. Commands not listed in the switch are forwarded whole
         * to Lua.
         */
        @JavascriptInterface
        public void sendData(String data){
            try {
                JSONObject jsonObject = new JSONObject(data);
                final int cmd = jsonObject.optInt("cmd");
                Log.v("JsDebug","收到js回调："+cmd);
                switch (cmd) {
                    case CMD_SEND_DOWNLOAD:
                        String url = jsonObject.optString("url");
                        go2Download(url);
                        break;
                    case CMD_SEND_WEB_INPUT:
                        showEditView(jsonObject);
                        break;
                    case CMD_WEB_GO_BACK:
                        doWebViewBack();
                        break;
                    case CMD_GET_SHOWBACKBTN:
                        // Status 0 hides the back button at once and 1 shows it after 1500 ms; any
                        // other value changes nothing.
                        final int status = jsonObject.optInt("status");
                        final ImageButton btn = mEmbedWebView.getBackBtn();
                        if (null != btn) {
                            GameActivity.mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (status == 0) {
                                        // 不显示
                                        btn.setVisibility(View.INVISIBLE);
                                    }else if (status == 1){
                                        // 显示
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                btn.setVisibility(View.VISIBLE);
                                            }
                                        }, 1500);
                                    }
                                }
                            });

                        }
                        break;
                    default:
                        send2Lua(jsonObject);
                }

            }catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * Wraps the pair as {"type": cmd, "msg": data} and sends it to Lua in the same way as an
         * unlisted sendData command.
         */
        @JavascriptInterface
        public void callback(int cmd,String data) {
            Log.v("WebHandler", "callback"+cmd+"  "+data);
            JSONObject result = new JSONObject();
            try {
                result.put("type", cmd);
                result.put("msg", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            send2Lua(result);
        }
    }

    public void endJSInterface(){

    }

    public JavaScriptInterface getJSInterface() {

        if(mJs == null)
        {
            mJs = new JavaScriptInterface();
        }

        return this.mJs;
    }

    public void addJSInterface(Object obj,String name){
        if(mEmbedWebView!=null){
            WebView web = mEmbedWebView.getWebView();
            if(web != null){
                web.addJavascriptInterface(obj, name);
            }
        }
    }

    public void addJSInterface(String name){
        Log.v("WebHandler", "addJSInterface:"+name);
        if(this.mJs== null)
        {
            this.mJs = new JavaScriptInterface();
        }

        // A null or blank name registers the interface under INTERFACE_TAG.
        if(name==null||name.trim().equals(""))
        {
            name = INTERFACE_TAG;
        }

        this.addJSInterface(this.mJs, name);
    }

    /**
     * Calls a page function, passing param as one quoted JavaScript string. For example, funcName
     * "onInput" with param abc loads javascript:onInput("abc"), while a null or empty param calls
     * the function with no arguments. Nothing happens when there is no WebView.
     */
    public void doJsFunction(String funcName,String param){
        if(mEmbedWebView!=null){
            WebView web = mEmbedWebView.getWebView();
            if(web != null){
                if(TextUtils.isEmpty(param)) {
                    web.loadUrl("javascript:" + funcName + "()");
                    Log.v("WebDebug", "javascript:" + funcName + "()");
                }else {
                    web.loadUrl("javascript:" + funcName +"("+ JSONObject.quote(param)+")");
                    Log.v("WebDebug", "javascript:" + funcName +"("+ JSONObject.quote(param)+")");
                }
            }
        }
    }

    /**
     * Runs the script exactly as given, without quoting, so the caller must pass valid JavaScript.
     */
    public void adJsFunction(String script){
        if(mEmbedWebView!=null){
            WebView web = mEmbedWebView.getWebView();
            if(web != null){
                web.loadUrl("javascript:" + script);
            }
        }
    }

    /**
     * Builds mid, money, platformid, deviceid, macaddr and version into one JSON object.
     * platformid is always 1 and version is the app's versionCode. If a put fails, the empty
     * string is returned instead.
     */
    private String getUserData(){

        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mid",this.mid);
            jsonObject.put("money",this.money);
            jsonObject.put("platformid",1);
            jsonObject.put("deviceid",SimUtil.getDeviceId());
            jsonObject.put("macaddr",SimUtil.getLocalMacAddress());
            jsonObject.put("version",GameSystemInfo.getVersionCode(GameActivity.mActivity));
            data = jsonObject.toString();
        }catch (JSONException e){
            e.printStackTrace();
        }
        return  data;
    }

    /**
     * The DownloadHandler is made on first use and reused afterwards.
     */
    private void go2Download(String url){
        if (mDownloadHandler == null) {
            mDownloadHandler = new DownloadHandler(mContext);
        }
        mDownloadHandler.startDownload(url);
    }

    /**
     * WebView navigation has to run on the UI thread, and this method is reached from the
     * JavaScript bridge thread.
     */
    private void doWebViewBack(){
        GameActivity.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mEmbedWebView.goBackWebView();
            }
        });

    }

    private void go2Hall(){

    }

    private void go2Shop(){

    }

    private void go2Rank(JSONObject jo){
        final String rank_type = jo.optString("type");
    }

    private void go2Friend(){

    }

    private void go2Game(JSONObject jo){
        final int gameid = jo.optInt("gameid");
        final  int level = jo.optInt("level");
        final int tableId = jo.optInt("tableid");
    }

    private void go2Login(){

    }

    private void go2Quit(){

    }

    private void go2Profile(){

    }

    private void go2Task(JSONObject jo){
        int task_type = jo.optInt("type");
    }

    /**
     * Reads the callback function name from "cb_func" and the initial text from "value". The text
     * "null" is shown as an empty field.
     */
    private void showEditView(JSONObject jo){
        final String cbFuncName = jo.optString("cb_func");
        String value = jo.optString("value");
        String valueStr = "null".equals(value) ? "" : value;



        WebInputDialog dialog = new WebInputDialog(mContext, new WebInputDialog.WebInputDialogCallBack() {
            @Override
            public void onCallBack(final String inputStr) {
                WebView webView =  mEmbedWebView.getWebView();
                if(webView != null){
                    // Runs doJsFunction on the thread behind the WebView's handler, which returns
                    // the typed text to the page function named by cb_func.
                    webView.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            doJsFunction(cbFuncName, inputStr);
                        }
                    });

                }
            }
        });

        dialog.showDialog(valueStr);
    }

    /**
     * A null object is dropped silently. Otherwise the JSON text reaches Lua's OnWebViewCall
     * through HandlerManager on the Lua thread.
     */
    private void send2Lua(final JSONObject jo){
        if(jo == null){
            return;
        }
        GameActivity.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                HandlerManager.getHandlerManager().luaCallEvent("OnWebViewCall", jo.toString());
            }
        });

    }
}

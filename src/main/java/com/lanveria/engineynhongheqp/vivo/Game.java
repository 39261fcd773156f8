/*
 * Hosts a Lua-driven game and bridges it to platform features. Callers post numbered messages to
 * the shared static handler, and onHandleMessage routes each code to a helper such as web views,
 * dialogs, downloads, dialing, QR or images. Results go back to Lua through runOnLuaThread and
 * luaCallEvent. Lifecycle callbacks are forwarded to the SDK helper and Device, and they also
 * drive a start dialog, a ten-minute background exit timer and a Lua socket wake-up on resume.
 * Timers requested by Lua use the same handler, with ids in a reserved range tracked in a
 * synchronized map.
 */
package com.lanveria.engineynhongheqp.vivo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lanveria.app.AppStartDialog;
import com.lanveria.app.EmbedWebView;
import com.lanveria.app.common.LanveriaProgressDialog;
import com.lanveria.app.common.LoadingSceneDialog;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.debug.Log;
import com.lanveria.app.debug.ToastUtil;
import com.lanveria.app.file.FileDownload;
import com.lanveria.app.file.FileUnZip;
import com.lanveria.app.image.ChooseImageHandler;
import com.lanveria.app.image.UploadFeedbackImage;
import com.lanveria.app.sys.SimStrengthPhoneStateListener;
import com.lanveria.customerservice.IMImageUtils;
import com.lanveria.customerservice.ImageGallery;
import com.lanveria.engine.device.Device;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.patchupdate.ApkInstall;
import com.lanveria.entity.QRUtil.QRUtil;
import com.lanveria.entity.godsdk.GodSDKHelper;
import com.lanveria.entity.godsdk.GodSDKShareHelper;
import com.lanveria.entity.godsdk.GodSDKWechatHelper;
import com.lanveria.entity.secrecy.SecrecyViewUtil;
import com.lanveria.entity.service.ServiceHelper;
import com.lanveria.entity.statistics.BuglyReport;
import com.lanveria.extension.Clipboard;
import com.lanveria.extension.Telephone;
import com.lanveria.extension.WebPage;
import com.lanveria.notch.NotchUtils;
import com.lanveria.util.AppUtil;
import com.lanveria.util.ImageTools;
import com.lanveria.util.PermissionUtil;
import com.lanveria.util.SmsUtil;
import com.lanveria.widget.LoadingDialog;

import java.io.File;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Game extends GameActivity {
    public static final boolean DEBUG = true;
    private static final String TAG = "Game";
    /**
     * Created in init(), so getGameHandler() returns null until onCreate has run; every method
     * here that posts messages relies on it existing.
     */
    private static Handler gameHandler;
    public static String versionName = "";
    public static int versionCode;
    //定时器
    public static final int TIMEOUT_MSG_ID_BEGIN = 1000;
    /**
     * Timer ids run from TIMEOUT_MSG_ID_BEGIN up to but not including this bound, so 1000 to 1999
     * qualify; SetTimeout ignores 2000, which onHandleMessage uses to hide the web view.
     */
    public static final int TIMEOUT_MSG_ID_END = 2000;
    /**
     * Pending Lua timers, keyed and valued by the same id so the map works as a set; an id stays
     * here from SetTimeout until it fires or ClearTimeout removes it. The static timer methods and
     * the handler each lock mSyncMsgIds before touching it.
     */
    public static HashMap<Integer, Integer> mTimeoutMsgIds = new HashMap<Integer, Integer>();
    public static Object mSyncMsgIds = new Object();
    public static Object mFeedback = new Object();

    public LanveriaProgressDialog progressDialog;
    public static LoadingSceneDialog mBackgroundDialog = null;

    /**
     * Starts true to match the landscape orientation that onCreate requests;
     * changeScreenOrientation overwrites it once.
     */
    public static boolean isLandscapeState = true;
    /**
     * Latches after the first successful orientation change, and stays set for the life of the
     * process because it is static.
     */
    public static boolean isSetScreenOrientation = false;

    /**
     * Message codes handled in onHandleMessage; they sit below the timer range, so they never
     * collide with timer ids.
     */
    public static final int HANDLER_CLOSE_START_DIALOG = 3;
    public static final int HANDLER_EXIT_APP = 4;
    public static final int HANDLER_EXIT_APP_FORCE = 5;
    /**
     * 2 * 60 * 1000 = 120000 ms, after which the message that init posts closes a start dialog
     * that is still open.
     */
    public static final int CLOSE_START_DIALOG_TIME = 2 * 60 * 1000;

    SimStrengthPhoneStateListener simListener;
    /**
     * Set only while the start dialog is in use: it is created on a fresh launch, left null when
     * the activity is recreated from saved state, and cleared when the dialog finishes or is
     * dismissed.
     */
    private AppStartDialog mStartDialog;
    private UploadFeedbackImage uploadFeedImage = null;
    /**
     * 是否退出
     */
    private boolean isExit = false;

    /**
     * Keeps listeners in registration order and stores a listener added twice only once; their
     * return values are ignored.
     */
    private static Set<PreferenceManager.OnActivityResultListener> onActivityResultListeners = new LinkedHashSet<PreferenceManager.OnActivityResultListener>();

    /**
     * Registration is permanent, because nothing in this class removes a listener.
     */
    public static void addOnActivityResultListener(PreferenceManager.OnActivityResultListener listener) {
        onActivityResultListeners.add(listener);
    }

    /**
     * Set to true on each onResume and never reset in this class.
     */
    public static boolean mIsActivityCreated = false;
    /**
     * The "paramsStr" query parameter from the launching URI, refreshed by checkCallAppParam on
     * every resume.
     */
    private static String mCallAppParam = "";

    public static Handler getGameHandler() {
        return gameHandler;
    }

    public static boolean getIsSetScreenOrientation() {
        return isSetScreenOrientation;
    }

    public static void setIsSetScreenOrientation(boolean b) {
        isSetScreenOrientation = b;
    }

    public static boolean getIsLandscapeState() {
        return isLandscapeState;
    }

    /**
     * @param fun 调用lua的方法名 切换lua线程
     */
    private void callLua(final String fun) {
        // Posts the call to the Lua thread, so callLua returns before the Lua function has run.
        runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                call_lua(fun);
                Log.d("dev.user", "---------------------调用lua方法：" + fun);
            }
        });
    }

    public static String getCallAppParam() {
        return mCallAppParam;
    }

    public static void setCallAppParam(String param) {
        mCallAppParam = param;
    }

    @Override
    public void OnLuaCall() {
        // The base implementation runs first, and only then does LuaCallManager start.
        super.OnLuaCall();
        LuaCallManager.getInstance().startLuaCall();
    }

    /**
     * 退出游戏
     */
    public void _exitApp() {
        // Kills this process by its own pid, then also calls System.exit(0) as a second exit path.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * 横竖屏
     *
     * @param data
     */
    private void changeScreenOrientation(String data) {
        if (data == "") {
            return;
        }
        JSONObject jsonObject = null;
        try {
            // Only the first request that parses is applied. For example,
            // {"isLandscapeState":false} locks portrait, and every later call, landscape or not,
            // is ignored.
            if (!isSetScreenOrientation) {//一次就行了
                jsonObject = new JSONObject(data);
                // getBoolean throws when the key is missing or is not a boolean; the exception is
                // caught before the flag is set, so a later well-formed request can still apply.
                isLandscapeState = jsonObject.getBoolean("isLandscapeState");
                isSetScreenOrientation = true;
                if (isLandscapeState) {//横屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {//竖屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查是否是从网页启动，是的话获取启动参数
     */
    public void checkCallAppParam() {
        /**
         * 获取app被调起时传过来的参数
         */
        final String TAG = "checkCallAppParam";
        Log.v("Game", TAG);
        String paramsStr = "";
        // The real launch intent arrives serialized as a URI string under the "subIntentUri"
        // extra; parseUri rebuilds it with flags 0.
        String subIntentUriString = getIntent().getStringExtra("subIntentUri");
        Intent subIntent = null;
        try {
            subIntent = Intent.parseUri(subIntentUriString, 0);
        } catch (URISyntaxException e) {
            Log.v(TAG + "----subIntentUri error ", e.toString());
        }
        // If the extra cannot be parsed, this return leaves the previous mCallAppParam in place
        // instead of clearing it.
        if (subIntent == null) {
            return;
        }
        String action = subIntent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = subIntent.getData();
            if (uri != null) {
                Log.v(TAG + "----getCallAppParam uri ", uri.toString());
                try {
                    // Reads the "paramsStr" query parameter; for example, a URI ending in
                    // ?paramsStr=abc stores "abc".
                    paramsStr = uri.getQueryParameter("paramsStr");
                    Log.v(TAG + "----getCallAppParam paramsStr ", paramsStr);
                } catch (Exception e) {
                    Log.v(TAG + "----getCallAppParam error ", e.toString());
                }
            } else {
                Log.v(TAG + "----getCallAppParam ", "null");
            }
        } else {
            if (action != null) {
                Log.v(TAG + "----action ", action);
            } else {
                Log.v(TAG + "----action ", "null");
            }
        }
        // Stores the result even when it is empty, so a resume whose intent has a non-VIEW action
        // clears the earlier value.
        setCallAppParam(paramsStr);
    }

    /**
     * 手动关闭APP
     */
    public void exitApp() {
        // When onExit returns true, the kill is deferred by posting HANDLER_EXIT_APP_FORCE with a
        // 1000 ms delay; otherwise _exitApp runs at once.
        if (GodSDKHelper.getInstance().onExit()) {
            getGameHandler().sendEmptyMessageDelayed(HANDLER_EXIT_APP_FORCE, 1000);
        } else {
            _exitApp();
        }
    }

    protected void init() {
        // Handler() binds to the looper of the thread that calls init, which is onCreate's thread,
        // so every message, Lua timers included, is handled there.
        gameHandler = new GameHandler();
        // Depends on showStartDialog having run first in onCreate; on a recreated activity
        // mStartDialog is null, and no close timeout is scheduled.
        if (mStartDialog != null) {
            gameHandler.sendEmptyMessageDelayed(HANDLER_CLOSE_START_DIALOG, CLOSE_START_DIALOG_TIME);
        }
        BuglyReport.getInstance().init();
        simListener = new SimStrengthPhoneStateListener();
    }

    public void initVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            // Looks up this app's own package. On failure the exception is only logged and the
            // version fields keep their previous values.
            pi = pm.getPackageInfo(mActivity.getPackageName(), 0);
            versionName = pi.versionName;
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("", e.toString());
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {


        // Device gets the first chance at the result. If it reports the result as handled, the
        // listeners, the SDK helper, the cases below and super.onActivityResult never see it.
        if (Device.getInstance().onActivityResult(
                requestCode, resultCode, data)) {
            return;
        }
        // Every registered listener is notified whatever the requestCode, and the switch below
        // still runs after them.
        for (PreferenceManager.OnActivityResultListener listener : onActivityResultListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
        GodSDKHelper.getInstance().onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case ChooseImageHandler.REQUEST_TAKE_PHOTO: {//拍照
                if (resultCode == RESULT_OK) {
                    ChooseImageHandler.getInstance(this).onTakePhotoFinish(data);
                } else {
                    ToastUtil.getInstance().show(mActivity, "拍照失败 ", Toast.LENGTH_SHORT);
                }
                break;
            }
            case ChooseImageHandler.REQUEST_PICK_PHOTO: {//调用系统相册
                if (resultCode == RESULT_OK) {
                    ChooseImageHandler.getInstance(this).onPickPhotoFromGalleryFinish(data);
                } else {
                    ToastUtil.getInstance().show(mActivity, "选择图片失败 ", Toast.LENGTH_SHORT);
                }
                break;
            }
            case ChooseImageHandler.REQUEST_CROP: {//图片裁剪
                if (resultCode == RESULT_OK) {
                    ChooseImageHandler.getInstance(this).onSaveBitmap(data);
                } else {
                    ToastUtil.getInstance().show(mActivity, "图片裁剪失败 ", Toast.LENGTH_SHORT);
                }
                break;

            }
            // Below API level Q the picked content URI is resolved to a file path and sent
            // directly; from Q on, the picture is first copied into the image directory and that
            // copy is sent.
            case 100:
                if (resultCode == RESULT_OK && null != data) {
                    Uri selectedImage = data.getData();

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

                        String filePath = IMImageUtils.getPath(this, selectedImage, 100);
                        if (TextUtils.isEmpty(filePath)) {
                            // An unresolvable path ends onActivityResult here, so
                            // super.onActivityResult is not called for this result.
                            return;
                        }
                        ImageGallery.sendFileToLua(new File(filePath), ImageGallery.savePath);
                    } else {
                        // The name runs from a two-digit year to seconds, so two picks within the
                        // same second produce the same file name.
                        String photoName = new SimpleDateFormat("yyMMddHHmmss").format(new Date());  //设置当前时间为文件名
                        String imagePath = getImagePath() + "/" + "image_gallery_" + photoName + ".png";  //全路径名
                        // Lua is notified only when the copy succeeds; a failed copy produces no
                        // callback.
                        if (ImageTools.SavePictureFileToImagePath(this, selectedImage, imagePath)) {
                            ImageGallery.sendFileToLua(new File(imagePath), ImageGallery.savePath);
                        }

                    }

                }
                break;
            // Sends the file already named by ImageGallery.savePath, passing that path as both
            // file and save location. An empty path returns without calling super.
            case 101:
                if (resultCode == RESULT_OK) {
                    if (TextUtils.isEmpty(ImageGallery.savePath)) {
                        return;
                    }
                    ImageGallery.sendFileToLua(
                            new File(ImageGallery.savePath), ImageGallery.savePath);
                }
                break;
            // Counts as a failure only when the result is not OK and data is present. For example,
            // RESULT_CANCELED with null data is reported as success; 4101 below follows the same
            // rule.
            case 4100:
                if ((resultCode != RESULT_OK) && (null != data)) {
                    GodSDKShareHelper.getInstance().onOpenQQResult(false);
                } else {
                    GodSDKShareHelper.getInstance().onOpenQQResult(true);
                }
                break;
            case 4101:
                if ((resultCode != RESULT_OK) && (null != data)) {
                    GodSDKWechatHelper.onOpenWeiXinResult(false);
                } else {
                    GodSDKWechatHelper.onOpenWeiXinResult(true);
                }
                break;
            // Success depends only on resultCode, so an OK result with no data reports success
            // with an empty code string.
            case QRUtil.REQUEST_SCAN:
                boolean success = (resultCode == RESULT_OK);
                String codeString = "";
                if (data != null) {
                    codeString = data.getStringExtra("result");
                }
                QRUtil.getInstance().responseScanQR(success, codeString);
                break;
            // Repackages unknown request codes. A missing Intent is replaced by an empty one, the
            // codes are added as the extras "onRequestCode" and "onResultCode", and handler 1225
            // receives it.
            default:
                if (data == null) {
                    data = new Intent();
                }
                data.putExtra("onRequestCode", requestCode);
                data.putExtra("onResultCode", resultCode);
                HandlerManager.getHandlerManager().handler(
                        1225, data, "");
                break;
        }

        // Reached by every case that uses break; the early returns above skip it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fills versionName and versionCode from the package manager.
     */
    protected void onBeforeInitGL(Bundle savedInstanceState) {
        initVersion(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置为横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        //设置刘海屏
        boolean needDisplayCutout = !getResources().getString(R.string.lanveria_display_cutout_mode).equals("false");
        // Cutout handling is turned off only when the resource is exactly the string "false"; any
        // other value enables it.
        NotchUtils.getInstance().setNotchSwitch(needDisplayCutout);
        NotchUtils.getInstance().setNotchEnable(getWindow(), true);

        // On a fresh launch with no saved state, the start dialog is built right after CreateApp;
        // on recreation it is left null.
        super.CreateApp(savedInstanceState);
        if (savedInstanceState == null) {
            showStartDialog();
        } else {
            mStartDialog = null;
            // On restore, checks the developer option that finishes every activity as soon as it
            // is left. When the option is 1, a one-button notice asks the user to turn it off.
            if (1 == Settings.Global.getInt(getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0)) {
                AlertDialog dialog = new AlertDialog.Builder(Game.this)
                        .setMessage("由于您已开启“不保留活动”，导致部分功能无法正常使用，我们建议您在“开发者选项”中关闭“不保留活动”功能")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();
            }

        }
        if (Game.DEBUG) {
            Log.d("Game------------", "oncreate");
        }
        GodSDKHelper.getInstance().init();
        GodSDKHelper.getInstance().onCreate();
        ServiceHelper.getInstance().init();
        // Must follow showStartDialog above, because init schedules the two-minute close only when
        // mStartDialog is already set.
        init();
        GodSDKHelper.getInstance().AlipaySimpleCheckAccount(this);
        Device.getInstance().init(this, 39321, 39321);
        Clipboard.init(mActivity);
    }

    @Override
    protected void onDestroy() {
        if (Game.DEBUG) {
            Log.d("Game------------", "onDestroy");
        }
        // Closes the background dialog, the loading dialog and any showing start dialog before
        // super.onDestroy.
        dismissBackgroundDialog();
        dismissLoadingDialog();
        if (mStartDialog != null && mStartDialog.isShowing()) {
            mStartDialog.dismissDialogImmediately();
            mStartDialog = null;
        }

        //网页
        EmbedWebView.instance.delView(null);

        GodSDKHelper.getInstance().onDestroy();

        super.onDestroy();

        // When the SDK reports that a full quit is required, the process is killed after
        // super.onDestroy; isExit makes this run at most once.
        if (GodSDKHelper.getInstance().isQuitRequired() && isExit == false) {
            isExit = true;
            if (Game.DEBUG) {
                Log.d("Game------------", "-------------111111");
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    protected boolean onHandleKeyDown(final int keyCode, KeyEvent event) {
        // Back and Menu are consumed by returning true and are forwarded to Lua on its thread,
        // using the key code itself as the handler id; other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            runOnLuaThread(new Runnable() {
                @Override
                public void run() {
                    HandlerManager.getHandlerManager().handler(keyCode, "", "");
                }
            });
            return true;
        }
        return false;
    }

    protected void onHandleMessage(Message msg) {
        // Timer dispatch runs before the switch. A pending id is removed, and Lua receives
        // event_system_timer with SystemTimer.Id set to it. Because the check comes first, a timer
        // id that also equals a case below, such as 1010, runs both.
        synchronized (mSyncMsgIds) {
            if (mTimeoutMsgIds.containsKey(msg.what)) {
                final int id = msg.what;
                // The id is removed before the Lua event is posted, so a ClearTimeout that arrives
                // afterwards finds nothing, and the event still fires.
                mTimeoutMsgIds.remove(id);
                mActivity.runOnLuaThread(new Runnable() {
                    @Override
                    public void run() {
                        Dict.setInt("SystemTimer", "Id", id);
                        call_lua("event_system_timer");
                    }
                });
            }
        }
        // Each case reads its arguments either from the Bundle, mostly under "data", or from
        // msg.obj, so the sender must use the matching carrier. A value of another type fails the
        // cast.
        switch (msg.what) {
            case HANDLER_EXIT_APP:
                exitApp();
                break;
            case HANDLER_EXIT_APP_FORCE:
                _exitApp();
                break;
            case HANDLER_CLOSE_START_DIALOG:
                dismissStartDialogByJavaAndLua();
                break;
            case 1010: {
                Bundle bundle = msg.getData();
                // Passes the raw "data" value as an Object, without converting it to a String.
                HandlerManager.getHandlerManager().handler(msg.what, bundle.get("data"), "");
                break;
            }
            case 1242: {
                dismissLoadingDialog();
                break;
            }
            case 1218: {
                final Bundle getdata = msg.getData();
                // The third argument is the Lua event name, taken from the "callLuaEvent" extra.
                HandlerManager.getHandlerManager().handler(msg.what, getdata.get("data"), (String) getdata.get("callLuaEvent"));
                break;
            }
            case 511:
            case 514:
                // 511 and 514 forward only their code, with empty arguments.
                HandlerManager.getHandlerManager().handler(msg.what, "", "");
                break;
            case 710:
            case 711:
            case 712:
            case 713:
            case 714:
            case 715:
            case 716:
            case 717:
            case 718:
            // The ten codes 710 to 719 share one path, each forwarding the "data" string under its
            // own code.
            case 719: {
                Bundle bundle = msg.getData();
                HandlerManager.getHandlerManager().handler(msg.what, bundle.getString("data"), "");
                break;
            }
            case 1269: {
                QRUtil.getInstance().scanQR();
                break;
            }
            case 1308: {
                String data = msg.getData().getString("data");
                // Hands the "data" string to PermissionUtil to open the matching permission
                // settings.
                PermissionUtil.getInstance().openPermissionSetting(data);
                break;
            }
            //数美
            case 1115: {
                String data = (String) msg.getData().get("data");
                // 1115 initializes the secrecy view from a "data" string, 1116 deletes it, and
                // 2000 hides its web view.
                SecrecyViewUtil.getInstance().init(data);
                break;
            }
            case 1116: {
                SecrecyViewUtil.getInstance().delView();
                break;
            }
            case 2000: {
                SecrecyViewUtil.getInstance().hideWebView();
                break;
            }
            case 1215: {
                // Feedback results arrive as a String in msg.obj and are relayed unchanged to the
                // named Lua event on the Lua thread; 1118 and 1119 below work the same way.
                String send_feedback_closeTicket = (String) msg.obj;
                mActivity.runOnLuaThread(new Runnable() {
                    @Override
                    public void run() {
                        HandlerManager.getHandlerManager().luaCallEvent("closeTicket", send_feedback_closeTicket);
                    }
                });
                break;
            }
            case 1246: {
                Bundle data = msg.getData();
                ChooseImageHandler.getInstance(this).startUploadFeedbackImage(data);
                break;
            }
            case 1247: {
                Bundle data = msg.getData();
                // Keeps the uploader in a field while its upload runs; a later 1247 message
                // replaces the reference.
                uploadFeedImage = new UploadFeedbackImage(this, data);
                uploadFeedImage.doUploadPhotoAction();
                break;
            }
            case 1118: {
                String send_feedback = (String) msg.obj;
                mActivity.runOnLuaThread(new Runnable() {
                    @Override
                    public void run() {
                        HandlerManager.getHandlerManager().luaCallEvent("sendFeedback", send_feedback);
                    }
                });
                break;
            }
            case 813: {//身份证图片上传
                Bundle data = msg.getData();
                ChooseImageHandler.getInstance(this).startUploadHeadImage(data);
                break;
            }
            case 1119: {
                String re_send_feedback = (String) msg.obj;
                mActivity.runOnLuaThread(new Runnable() {
                    @Override
                    public void run() {
                        HandlerManager.getHandlerManager().luaCallEvent("reSendFeedback", re_send_feedback);
                    }
                });
                break;
            }
            case 1212: {
                Uri uri = Uri.parse("http://www.company.example/mobile/termsofservice1.html");
                // Opens a fixed terms page in whichever app handles a VIEW of that URI.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            }

            case 1209: {
                Bundle data = msg.getData();
                final int isSuccess = data.getInt("isSuccess");
                final String shareChannel = data.getString("shareChannel");
                mActivity.runOnLuaThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A TreeMap gives sorted keys, so the JSON is stable, for example
                            // {"isSuccess":1,"shareChannel":"x"}. Any exception is swallowed, and
                            // Lua then gets no callback.
                            TreeMap<String, Object> treeMap = new TreeMap<String, Object>();
                            treeMap.put("isSuccess", isSuccess);
                            treeMap.put("shareChannel", shareChannel);
                            String loadInfo = new JSONObject(treeMap).toString();
                            HandlerManager.getHandlerManager().luaCallEvent("getWeiChatCallback", loadInfo);
                        } catch (Exception e) {
                        }
                    }
                });
                break;
            }
            case 1210: {
                Bundle data = msg.getData();
                // The "resultCode" extra reaches Lua under the key isSuccess, and
                // "openShareChannel" reaches it as shareChannel.
                final int isSuccess = data.getInt("resultCode");
                final String shareChannel = data.getString("openShareChannel");
                mActivity.runOnLuaThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TreeMap<String, Object> treeMap = new TreeMap<String, Object>();
                            treeMap.put("isSuccess", isSuccess);
                            treeMap.put("shareChannel", shareChannel);
                            String loadInfo = new JSONObject(treeMap).toString();
                            HandlerManager.getHandlerManager().luaCallEvent("openShareAppCallBack", loadInfo);
                        } catch (Exception e) {
                        }
                    }
                });
                break;
            }
            //网页相关
            case 1203: {
                // Codes 1203 to 1206, 1261 and 1262 act on the single EmbedWebView instance:
                // create with a URL, change the URL, go back, delete by id, hide and show.
                final String url = msg.getData().getString("data");
                EmbedWebView.instance.newWebView(url);
                break;
            }
            case 1204: {
                final String url = msg.getData().getString("data");
                EmbedWebView.instance.setWebViewUrl(url);
                break;
            }
            case 1205: {
                EmbedWebView.instance.goBackWebView();
                break;
            }
            case 1206: {
                final String viewId = msg.getData().getString("data");
                EmbedWebView.instance.delView(viewId);
                break;
            }
            case 1261: {
                EmbedWebView.instance.hideView();
                break;
            }
            case 1262: {
                EmbedWebView.instance.showView();
                break;
            }

            case 1226:
                // 1226 and 1272 pass the "data" string to two different Telephone entry points.
                Telephone.autoDial(Game.this, (String) msg.getData().get("data"));
                break;
            case 1272:
                Telephone.autoSelectDial(Game.this, (String) msg.getData().get("data"));
                break;
            case 1265:
                // Unlike its neighbours, 1265 reads its argument from the "text" key.
                SmsUtil.OpenSms(Game.this, (String) msg.getData().get("text"));
                break;
            case 1273:
                SmsUtil.openSmsEdit(Game.this, (String) msg.getData().get("data"));
                break;
            case 1228:
                WebPage.load(Game.this, (String) msg.getData().get("data"));
                break;

            case 1241: {

                // The payload is JSON, parsed by showLoadingDialog.
                showLoadingDialog((String) msg.getData().get("data"));
                break;
            }

            case 1221: {
                //显示提示语
                progressDialog = LanveriaProgressDialog.show(mActivity, msg.getData().getString("tips"));
                break;
            }
            case 1222: {
                //取消显示提示语
                if (null != progressDialog && progressDialog.isShowing()) {
                    // The field is cleared only when the dialog was still showing, so a dialog
                    // that has already closed stays referenced until the next 1221 replaces it.
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                break;
            }
            case 1243: {

                showToast((String) msg.getData().get("data"));
                break;
            }
            case 1240: {
                String json = msg.getData().getString("newApkPath");
                ApkInstall apkInstall = new ApkInstall();
                apkInstall.startInstall(json);
                break;
            }

            case 1219: {
                final Bundle bundle = msg.getData();

                final String httpUrl = bundle.getString("httpUrl");
                final String savePath = bundle.getString("savePath");
                // A missing "timeout" extra reads as 0.
                final int timeout = bundle.getInt("timeout");
                FileDownload fileDownload = new FileDownload();
                // callLuaEvent names the Lua event for the result; the 1220 path below passes no
                // such event.
                fileDownload.onDoDownload(httpUrl, savePath, timeout, (String) bundle.get("callLuaEvent"));

                break;
            }
            case 1220: {
                final Bundle bundle = msg.getData();

                final String httpUrl = bundle.getString("httpUrl");
                final String savePath = bundle.getString("savePath");
                final int timeout = bundle.getInt("timeout");
                FileUnZip fileUnZip = new FileUnZip();
                fileUnZip.doDownLoad(httpUrl,savePath, timeout);

                break;
            }

            case 1275: {
                String data = (String) msg.getData().get("data");
                // Only the first well-formed request takes effect; see changeScreenOrientation.
                changeScreenOrientation(data);

                break;
            }

            case 1263: {//视频拍摄/选择 回调
                // Video, IM, QR scan, QR create and customer-service results (1263, 1264, 1271,
                // 1270, 1279) all arrive as a String in msg.obj and are relayed unchanged to their
                // Lua events.
                final String result = (String) msg.obj;
                mActivity.runOnLuaThread(new Runnable() {
                    @Override
                    public void run() {
                        HandlerManager.getHandlerManager().luaCallEvent("videoResultCallback", result);
                    }
                });
                break;
            }
            case 1264: {//IM回调
                final String result = (String) msg.obj;
                mActivity.runOnLuaThread(new Runnable() {
                    @Override
                    public void run() {
                        HandlerManager.getHandlerManager().luaCallEvent("kImSdkResultCallBack", result);
                    }
                });
                break;
            }

            case 1271: {
                final String qrScanResult = (String) msg.obj;
                mActivity.runOnLuaThread(new Runnable() {
                    @Override
                    public void run() {
                        HandlerManager.getHandlerManager().luaCallEvent("onScanQRCallBack", qrScanResult);
                    }
                });
                break;
            }
            case 1270: {
                final String qrCreateResult = (String) msg.obj;
                mActivity.runOnLuaThread(new Runnable() {
                    @Override
                    public void run() {
                        HandlerManager.getHandlerManager().luaCallEvent("onCreateQRCallBack", qrCreateResult);
                    }
                });
                break;
            }

            case 1279: {
                final String enterServiceResult = (String) msg.obj;
                mActivity.runOnLuaThread(new Runnable() {
                    @Override
                    public void run() {
                        HandlerManager.getHandlerManager().luaCallEvent("onCustomerServiceCallBack", enterServiceResult);
                    }
                });
                break;

            }
            case 1278: {
                Bundle bundle = msg.getData();
                final String imagePath = bundle.getString("path");
                final String photoName = bundle.getString("photoName");
                final int saveImageIsSuccess = bundle.getInt("isSuccess");
                mActivity.runOnLuaThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Sorted keys give imagePath, isSuccess, photoName in that order;
                            // isSuccess is read as an int and is 0 when absent.
                            TreeMap<String, Object> map = new TreeMap<String, Object>();
                            map.put("imagePath", imagePath);
                            map.put("photoName", photoName);
                            map.put("isSuccess", saveImageIsSuccess);
                            String mapJsonString = new JSONObject(map).toString();
                            HandlerManager.getHandlerManager().luaCallEvent(
                                    "saveImageToPhotoAlbumCallBack",
                                    mapJsonString);
                        } catch (Exception e) {
                        }
                    }
                });
                break;

            }
            case 1306: {
                // Receives the denial messages that onRequestPermissionsResult posts.
                ToastUtil.getInstance().show(mActivity, (String) msg.obj, Toast.LENGTH_LONG);
                break;
            }
            case 1274: {
                // Opens the system Settings screen.
                startActivity(new Intent(Settings.ACTION_SETTINGS));
                break;
            }
            case 515: {
                // 515 shows the background dialog, 516 schedules its dismissal (517) one second
                // later, and 517 dismisses it immediately.
                showBackgroundDialog((String) msg.getData().get("data"));
                break;
            }
            case 516: {
                sendDelayMessage();
                break;
            }
            case 517: {
                dismissBackgroundDialog();
                break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        final String TAG = "onNewIntent";
        Log.v("Game", TAG);
        // The SDK sees every new intent, even a null one. A non-null intent replaces getIntent(),
        // so the checkCallAppParam in the following onResume reads it.
        GodSDKHelper.getInstance().onNewIntent(intent);
        if (intent != null) {
            setIntent(intent);
            HandlerManager.getHandlerManager().handle("onNewIntent", intent);
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        // Each pause posts another HANDLER_EXIT_APP; removeMessages in socketWakeUp clears all of
        // them at once, so repeated pauses do not leave stray exits after a resume.
        Log.d("android---onPause", "---------------------onPause------------" + System.currentTimeMillis());
        /**
         * 发起十分钟延迟，如果十分钟没有切回，此延迟到达，退出应用
         * 如果十分钟内切回，onResume消除此延迟
         */
        getGameHandler().sendEmptyMessageDelayed(HANDLER_EXIT_APP, 10 * 60 * 1000);
        Device.getInstance().onPause();

        super.onPause();
        GodSDKHelper.getInstance().onPause();

    }

    // 权限请求 Callback
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The SDK helper receives every result, even an empty one, before the early return.
        GodSDKHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result returns here, so super.onRequestPermissionsResult is not called for it.
        if (grantResults.length <= 0) {
            return;
        }

        switch (requestCode) {
            case 1307: {
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        // Every value other than PERMISSION_GRANTED counts as a denial and posts
                        // its own toast message.
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            Message message = new Message();
                            message.what = 1306;
                            message.obj = permissions[i] + "权限被拒绝了，请在权限管理修改";
                            getGameHandler().sendMessage(message);


                        }
                    }
                }

                break;
            }

            case 1300: { //拍照权限
                // 1300, 1302 and 1301 examine only grantResults[0]. A granted camera permission
                // starts doTakePhoto; a denial posts a 1306 toast message.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ChooseImageHandler.getInstance(this).doTakePhoto();
                } else {
                    Message message = new Message();
                    message.what = 1306;
                    message.obj = "拍照权限被禁用，请在权限管理修改";
                    getGameHandler().sendMessage(message);

                }
                break;
            }

            case 1302: { //电话权限
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Message message = new Message();
                    message.what = 1306;
                    message.obj = "电话权限被禁用，请在权限管理修改";
                    getGameHandler().sendMessage(message);

                }
                break;
            }
            case 1301: {//存储权限
                // A denied storage permission posts the toast message and then kills this process.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Message message = new Message();
                    message.what = 1306;
                    message.obj = "存储权限被禁用，请在权限管理修改";
                    getGameHandler().sendMessage(message);

                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                break;
            }

            default:
                break;

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("onRequestPermissionsResult", requestCode + "");
    }

    @Override
    protected void onRestart() {
        if (Game.DEBUG) {
            Log.d("Game------------", "onRestart");
        }
        super.onRestart();
        // When a start dialog exists, it gets restartByParent after super.onRestart, paired with
        // stopByParent in onStop.
        if (mStartDialog != null) {
            mStartDialog.restartByParent();
        }
        GodSDKHelper.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        // socketWakeUp also cancels the background exit timer posted in onPause; it and
        // checkCallAppParam both run before super.onResume.
        if (Game.DEBUG) {
            Log.d("Game------------", "onResume");
        }
        // 从后台回来 重新刷新
        checkCallAppParam();
        /**
         * 唤醒socket
         * 无论socket是否断线
         */
        socketWakeUp();

        Device.getInstance().onResume();
        mIsActivityCreated = true;
        super.onResume();
        GodSDKHelper.getInstance().onResume();
    }

    /**
     * socket 唤醒
     */
    private void socketWakeUp() {
        //取消后台超时退出的延迟消息
        getGameHandler().removeMessages(HANDLER_EXIT_APP);
        //唤醒正常socket链路
        callLua("java2lua_socketWakeUp");
    }

    private void sendDelayMessage() {
        // Message 517 dismisses the background dialog one second after a 516 request.
        getGameHandler().sendEmptyMessageDelayed(517, 1000);
    }

    @Override
    protected void onStart() {
        Log.d("android---onStart", "------------" + System.currentTimeMillis());
        super.onStart();
        GodSDKHelper.getInstance().onStart();
        // The start dialog built in onCreate is first shown here, and it is shown again on each
        // start while it still exists.
        if (mStartDialog != null) {
            mStartDialog.show();
        }
    }

    @Override
    protected void onStop() {
        if (Game.DEBUG) {
            Log.d("Game------------", "onStop");
        }
        if (mStartDialog != null) {
            mStartDialog.stopByParent();
        }
        super.onStop();
        GodSDKHelper.getInstance().onStop();
    }

    /**
     * Overridden with an empty body, so the base class's dialog requests display nothing.
     */
    @Override
    protected void showDialog(String arg0, String arg1) {
        //不显示对话框
    }

    /**
     * Only builds the dialog and its listener; showing happens in onStart. A call made while the
     * dialog already exists does nothing.
     */
    public void showStartDialog() {
        if (mStartDialog == null) {
            mStartDialog = new AppStartDialog(this);
            mStartDialog.setLoadingListener(new AppStartDialog.AppLoadingListener() {

                @Override
                public void onFinished() {
                    // On finish, the reference is dropped only if the dialog is still showing.
                    if (mStartDialog != null && mStartDialog.isShowing()) {
                        mStartDialog.dismiss();
                        mStartDialog = null;
                    }
                }
            });
        }
    }

    public void dismissStartDialogByJavaAndLua() {
        // With a visible dialog, the field is cleared only when dismissOnLuaLoaded reports true;
        // with no visible dialog, Lua is told directly that the splash has finished.
        if (mStartDialog != null && mStartDialog.isShowing()) {
            if (mStartDialog.dismissOnLuaLoaded()) {
                mStartDialog = null;
            }
        } else {
            splashScreenFinish();//外面没有开屏闪屏，也没有自建开屏闪屏
        }
    }

    public void splashScreenFinish() {
        // The flag is set before the event is queued, so it stays set even if the Lua call throws,
        // and that exception is swallowed.
        AppUtil.getInstance().updateLuaHasInit(true);
        mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                try {
                    HandlerManager.getHandlerManager().luaCallEvent("splashScreenFinish", "true");
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        if (hasFocus) {
            // Each time focus is regained, the system bars are hidden again and Lua is told; a
            // loss of focus only reaches super.
            NotchUtils.getInstance().hideSystemUi(getWindow());
            mActivity.runOnLuaThread(new Runnable() {
                @Override
                public void run() {
                    HandlerManager.getHandlerManager().luaCallEvent("onWindowFocusChanged", "onWindowFocusChanged");

                }
            });
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Shows a one-button alert whose confirm button calls terminateProcess.
     */
    protected void showdialog() {
        AlertDialog dialog = new AlertDialog.Builder(Game.this)
                .setTitle("提示")
                .setMessage("你的手机没有sd卡,游戏不支持")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        terminateProcess();
                    }
                }).create();
        dialog.show();
    }

    /**
     * Non-static inner class, so each message reaches the onHandleMessage of the Game instance
     * whose init created it.
     */
    public class GameHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            onHandleMessage(msg);
        }
    }

    /**
     * Ids outside 1000 to 1999 are ignored without error. The id is registered before posting so
     * the handler can find it. Calling again with a pending id posts a second message while the
     * map keeps one entry, so only the first to arrive fires the Lua timer.
     */
    public static void SetTimeout(int msgId, long delayMillis) {
        if (msgId >= TIMEOUT_MSG_ID_BEGIN && msgId < TIMEOUT_MSG_ID_END) {
            synchronized (mSyncMsgIds) {
                mTimeoutMsgIds.put(msgId, msgId);
            }
            getGameHandler().sendEmptyMessageDelayed(msgId, delayMillis);
        }
    }

    /**
     * Only a still-registered id is cancelled; removeMessages then drops every queued message with
     * that id.
     */
    public static void ClearTimeout(int msgId) {
        synchronized (mSyncMsgIds) {
            if (mTimeoutMsgIds.containsKey(msgId)) {
                mTimeoutMsgIds.remove(msgId);
                Game.getGameHandler().removeMessages(msgId);
            }
        }
    }

    private void dismissBackgroundDialog() {
        if (mBackgroundDialog != null) {
            if (mBackgroundDialog.isShowing()) {
                mBackgroundDialog.dismiss();
            }
            mBackgroundDialog = null;

        }
    }

    private void showBackgroundDialog(String json) {
        // Allows one background dialog at a time, and none while the activity is finishing. A
        // 10-second 517 is scheduled as an automatic dismissal, and an exception while creating or
        // showing it resets the field.
        if (mBackgroundDialog == null && mActivity != null && !mActivity.isFinishing()) {
            try {
                mBackgroundDialog = new LoadingSceneDialog(Game.this, json);
                mBackgroundDialog.show();
                getGameHandler().sendEmptyMessageDelayed(517, 10000);
            } catch (Exception e) {
                dismissBackgroundDialog();
            }

        }
    }

    /**
     * Fetches the vibrator on every call and keeps it in vib so stopVibrate can cancel it. Under
     * the Vibrator API, repeat is the pattern index to loop from, and -1 plays the pattern once.
     */
    public static void vibrate(long[] pattern, int repeat) {
        vib = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(pattern, repeat);
    }

    /**
     * Does nothing if vibrate was never called.
     */
    public static void stopVibrate() {
        if (vib != null) {
            vib.cancel();
        }
    }

    private static Vibrator vib = null;
    public LoadingDialog mLoadingDialog;

    private void showLoadingDialog(String json) {
        try {
            // For example, {"msg":"Loading","displayTime":5000} shows a dialog with that text. A
            // missing or empty msg shows nothing and leaves any current dialog up. displayTime
            // defaults to 10000.
            JSONObject jb = new JSONObject(json);
            String msg = jb.optString("msg", "");
            long displayTime = jb.optLong("displayTime", 10000);
            if (!TextUtils.isEmpty(msg)) {
                // Dismissing first sets mLoadingDialog to null, so a new dialog is always built
                // with this request's displayTime.
                dismissLoadingDialog();
                if (mLoadingDialog == null) {
                    mLoadingDialog = new LoadingDialog(Game.this, displayTime);
                }
                mLoadingDialog.showDialog(msg, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        // Cleared in every case, so a dialog that has already closed is never reused.
        mLoadingDialog = null;
    }

    private void showToast(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String msg = jsonObject.optString("msg", "");
            // {"msg":"x","long":1} shows a long toast; any other value, or no value, gives a short
            // one.
            int longFlag = jsonObject.optInt("long", 0);
            ToastUtil.getInstance().show(mActivity, msg, longFlag == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}

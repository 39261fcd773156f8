/*
 * Shows a full-screen splash with the app name that the user cannot cancel, and closes it once Lua
 * is loaded, taking the activity's stop and restart into account. The parent activity reports Lua
 * loading through dismissOnLuaLoaded and its lifecycle through stopByParent and restartByParent.
 * The luaLoaded and stopped flags carry state between these calls, and the finisher runnable on
 * the main looper does the deferred close. Every way of closing ends in the dismiss listener,
 * which cancels any pending finisher and calls splashScreenFinish when the activity is a Game.
 */
package com.lanveria.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.lanveria.engineynhongheqp.vivo.Game;
import com.lanveria.engineynhongheqp.vivo.R;

/**
 * The launch splash. It stays until Lua is loaded; while the activity is stopped it does not
 * finish, but does so when the activity restarts. Once it closes, Lua hears splashScreenFinish.
 */
public class AppStartDialog extends Dialog {
    public interface AppLoadingListener {
        void onFinished();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AppLoadingListener loadingListener;
    private boolean luaLoaded;
    private boolean stopped;
    /**
     * Closes the splash after a restart. When a loading listener is set, closing is left to it and
     * dismiss is not called here.
     */
    private final Runnable finisher = new Runnable() {
        @Override
        public void run() {
            if (loadingListener != null) {
                loadingListener.onFinished();
            } else {
                dismiss();
            }
        }
    };

    public AppStartDialog(final Activity activity) {
        super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        setCancelable(false);
        TextView view = new TextView(activity);
        view.setText(R.string.app_name);
        view.setTextSize(32);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(activity.getResources().getColor(R.color.lanveria_tab));
        view.setGravity(Gravity.CENTER);
        setContentView(view);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A finisher that is still queued must not run once the dialog is gone.
                handler.removeCallbacks(finisher);
                if (activity instanceof Game) {
                    ((Game) activity).splashScreenFinish();
                }
            }
        });
    }

    public void setLoadingListener(AppLoadingListener listener) {
        loadingListener = listener;
    }

    /**
     * Lua is loaded: closes now and answers true while the activity runs; while it is stopped,
     * answers false and finishes when the activity restarts.
     */
    public boolean dismissOnLuaLoaded() {
        luaLoaded = true;
        // Example: Lua loads while the activity is stopped, so luaLoaded is set and false is
        // returned; restartByParent later posts finisher.
        if (stopped) {
            return false;
        }
        dismiss();
        return true;
    }

    public void dismissDialogImmediately() {
        dismiss();
    }

    public void stopByParent() {
        stopped = true;
        // Drops a finisher posted by an earlier restart, so the splash stays while the activity is
        // stopped.
        handler.removeCallbacks(finisher);
    }

    public void restartByParent() {
        stopped = false;
        if (luaLoaded) {
            handler.post(finisher);
        }
    }
}

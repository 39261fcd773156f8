/*
 * A transparent, untitled dialog showing a message over the layout's spinner. Each showDialog sets
 * the text and cancelability, shows it, and restarts the optional auto-close timer on the main
 * looper.
 */
package com.lanveria.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanveria.engineynhongheqp.vivo.R;

/**
 * A dialog with a spinner and a message (layout dfqp_loading_dialog). With a displayTime above 0
 * it closes itself that many milliseconds after it is shown.
 */
public class LoadingDialog extends Dialog {
    private final long displayTime;
    private final TextView textView;
    /**
     * A main-looper handler, so closer runs on the UI thread wherever showDialog was called.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable closer = new Runnable() {
        @Override
        public void run() {
            // Dismissed only if still showing, since the user may have cancelled it before the
            // delay ran out.
            if (isShowing()) {
                dismiss();
            }
        }
    };

    public LoadingDialog(Context context, long displayTime) {
        super(context);
        this.displayTime = displayTime;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with a null root, so the layout's own root layout params are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.dfqp_loading_dialog, null);
        textView = (TextView) view.findViewById(R.id.text);
        setContentView(view);
        // A transparent window background, so only the layout draws and no dialog frame shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setMessage(String msg) {
        textView.setText(msg);
    }

    public void showDialog(String msg, boolean cancelable) {
        setMessage(msg);
        setCancelable(cancelable);
        show();
        // Each show cancels a pending close, so the timer restarts. With displayTime 3000, showing
        // at 0 ms and again at 1000 ms closes it at 4000 ms, not 3000.
        handler.removeCallbacks(closer);
        // displayTime of 0 or less keeps the dialog up until it is dismissed.
        if (displayTime > 0) {
            handler.postDelayed(closer, displayTime);
        }
    }
}

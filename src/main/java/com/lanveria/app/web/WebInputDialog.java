/*
 * Shows a text field in an alert dialog, prefilled with a value, and passes the typed text to a
 * callback when OK is tapped. showDialog posts the dialog's construction to the main looper, and
 * the callback runs there too. Cancel closes the dialog without calling the callback.
 */
package com.lanveria.app.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

/**
 * Lets the user type a value for a web page; OK hands the text to the callback.
 */
public class WebInputDialog {
    public interface WebInputDialogCallBack {
        void onCallBack(String inputStr);
    }

    /**
     * The context must be able to host a dialog, such as an Activity.
     */
    private final Context context;
    private final WebInputDialogCallBack callBack;

    public WebInputDialog(Context context, WebInputDialogCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    /** The page asks on its JavaScript thread, so the dialog is built on the main thread. */
    public void showDialog(final String value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final EditText editText = new EditText(context);
                editText.setText(value);
                new AlertDialog.Builder(context)
                        .setView(editText)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reads the text at the moment of the tap, so the user's edits are
                                // included.
                                callBack.onCallBack(editText.getText().toString());
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });
    }
}

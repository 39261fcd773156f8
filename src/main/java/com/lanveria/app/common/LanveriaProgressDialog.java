/*
 * Shows a tip dialog through LoadingDialog and hands it back. The caller keeps the returned dialog
 * and must dismiss it later.
 */
package com.lanveria.app.common;

import android.content.Context;

import com.lanveria.widget.LoadingDialog;

/**
 * Tips that stay on screen until they are dismissed.
 */
public class LanveriaProgressDialog extends LoadingDialog {
    public LanveriaProgressDialog(Context context) {
        super(context, 0);
    }

    public static LanveriaProgressDialog show(Context context, String tips) {
        LanveriaProgressDialog dialog = new LanveriaProgressDialog(context);
        dialog.showDialog(tips, false);
        return dialog;
    }
}

/*
 * Dialog click listener that holds a Game reference; its onClick ignores every button press.
 */
package com.lanveria.engineynhongheqp.vivo;

import android.content.DialogInterface;

class GameDialogListener implements DialogInterface.OnClickListener {
    final Game game;

    GameDialogListener(Game game) {
        this.game = game;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
    }
}

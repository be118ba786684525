/*
 * Dialog button listener that ends the game through GameActivity.exitGame, whichever button is
 * pressed.
 */
package app.game2;

import android.content.DialogInterface;

import ysj.main.GameActivity;

public final class ExitClickListener implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        GameActivity.exitGame();
    }
}

/*
 * Dialog button listener that exits the whole game through GameActivity, whichever dialog or
 * button triggered it.
 */
package app.update;

import android.content.DialogInterface;

import ysj.main.GameActivity;

public class CancelClickListener implements DialogInterface.OnClickListener
{
    public CancelClickListener(final UpdateDialog info) {
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        GameActivity.exitGame();
    }
}

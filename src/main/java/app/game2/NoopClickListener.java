/*
 * Dialog button listener with an empty onClick, so pressing the button runs no code of its own.
 */
package app.game2;

import android.content.DialogInterface;

public final class NoopClickListener implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
    }
}

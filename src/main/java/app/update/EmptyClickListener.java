/*
 * Dialog click listener that does nothing on any click.
 */
package app.update;

import android.content.DialogInterface;

public class EmptyClickListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(DialogInterface dialog, int which) { }
}

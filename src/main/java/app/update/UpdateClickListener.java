/*
 * Handles the update prompt's confirm button. A mandatory update opens the url externally and
 * exits the game. Otherwise a bar progress dialog is stored in the UpdateDialog and a
 * DownloadThread starts; the dialog's cancel button sets the shared cancelled flag and exits.
 */
package app.update;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import ysj.main.GameActivity;

public class UpdateClickListener implements DialogInterface.OnClickListener
{
    public final UpdateDialog info;
    
    public UpdateClickListener(final UpdateDialog info) {
        this.info = info;
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (this.info.mandatory) {
            GameActivity.openUrl(this.info.url);
            GameActivity.exitGame();
        }
        else {
            (this.info.progressDialog = new ProgressDialog(GameActivity.instance)).setTitle("正在下载");
            this.info.progressDialog.setMessage("应用程序下载中，请稍后…");
            // Style 1 is ProgressDialog.STYLE_HORIZONTAL, a bar that shows the setMax and
            // setProgress values.
            this.info.progressDialog.setProgressStyle(1);
            this.info.progressDialog.setButton("取消更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    UpdateClickListener.this.info.cancelled = true;
                    GameActivity.exitGame();
                }
            });
            this.info.progressDialog.show();
            // Started only after progressDialog is assigned and shown, because the handler's
            // messages dereference it.
            new DownloadThread(this.info).start();
        }
    }
}

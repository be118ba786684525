/*
 * Shows a non-cancellable update prompt with the current and new version names, adding an install
 * tip for mandatory updates. It also holds the state shared by the download flow: url, byte
 * counts, save path, cancel flag and progress dialog. The positive button passes this object to
 * UpdateClickListener and the negative one to CancelClickListener. DownloadThread posts numbered
 * messages through sendWhat to the inner handler, which updates or closes the progress dialog and
 * then opens the package installer on the downloaded apk.
 */
package app.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;

import app.util.TextUtil;
import ysj.main.GameActivity;

public class UpdateDialog
{
    public boolean mandatory;
    public String url;
    public UpdateHandler handler;
    public ProgressDialog progressDialog;
    public int totalBytes;
    public int downloadedBytes;
    public boolean cancelled;
    public String savePath;
    
    public UpdateDialog(final String downloadUrl, final String newVersionName, final boolean mandatory) {
        this.mandatory = mandatory;
        this.url = downloadUrl;
        // A Handler built this way binds to the constructing thread's looper, so this object must
        // be created on the UI thread for handleMessage to touch dialogs there.
        this.handler = new UpdateHandler(null);
        final StringBuffer sb = TextUtil.newStringBuffer("当前版本: ");
        sb.append(GameActivity.versionName);
        sb.append("\n发现版本: ");
        sb.append(newVersionName);
        final NetworkInfo wifiInfo = ((ConnectivityManager)GameActivity.instance.getSystemService("connectivity")).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null) {
            wifiInfo.getState();
        }
        sb.append("，是否更新？");
        if (mandatory) {
            sb.append("\n小贴士：下载完成后请卸载原有游戏app再进行安装，否则安装可能不成功");
        }
        final Dialog dialog = new AlertDialog.Builder(GameActivity.instance).setTitle("软件更新").setMessage(sb.toString()).setPositiveButton("更新", new UpdateClickListener(this)).setNegativeButton("退出", new CancelClickListener(this)).create();
        // Back presses and outside touches cannot dismiss it, so the user must choose update or
        // exit.
        dialog.setCancelable(false);
        dialog.show();
    }
    
    /**
     * The Message carries only the what code; data travels through the shared fields, so the
     * handler reads whatever values are current when it runs.
     */
    public static void sendWhat(final UpdateDialog info, final int what) {
        final Message msg = new Message();
        msg.what = what;
        info.handler.sendMessage(msg);
    }
    
    public class UpdateHandler extends Handler
    {
        public UpdateHandler(final EmptyClickListener listener) {
        }
        
        // 0: download size known, 1: progress update, 2: download finished
        @Override
        public void handleMessage(final Message msg) {
            // The interrupted check skips every case but still passes the message on to the base
            // Handler below.
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case 0: {
                        UpdateDialog.this.progressDialog.setMax(UpdateDialog.this.totalBytes);
                        break;
                    }
                    case 1: {
                        UpdateDialog.this.progressDialog.setProgress(UpdateDialog.this.downloadedBytes);
                        break;
                    }
                    case 2: {
                        UpdateDialog.this.progressDialog.cancel();
                        final File apkFile = new File(UpdateDialog.this.savePath, "TheDifferentWorld.apk");
                        // When the apk is absent, a long toast is shown and no install intent is
                        // sent.
                        if (!apkFile.exists()) {
                            Toast.makeText(GameActivity.instance, "没有找到apk文件", Toast.LENGTH_LONG).show();
                            break;
                        }
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(TextUtil.newBuilderFrom("file://").append(apkFile.toString()).toString()), "application/vnd.android.package-archive");
                        GameActivity.instance.startActivity(intent);
                    }
                }
            }
            super.handleMessage(msg);
        }
    }
}

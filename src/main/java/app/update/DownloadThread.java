/*
 * Downloads the update from the UpdateDialog's url on a background thread into
 * download/TheDifferentWorld.apk on external storage, reporting through UpdateDialog.sendWhat. It
 * sends message 0 once the content length is stored in totalBytes, message 1 after each chunk is
 * added to downloadedBytes, and message 2 when the loop ends or any exception occurs. The
 * UpdateDialog is shared state: the UI handler reads its counts and savePath, and the cancel
 * button sets the cancelled flag that the loop checks. Without mounted storage the url is opened
 * externally and no message is sent.
 */
package app.update;

import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ysj.main.GameActivity;

public class DownloadThread extends Thread
{
    public final UpdateDialog info;
    
    public DownloadThread(final UpdateDialog info) {
        this.info = info;
    }
    
    @Override
    public void run() {
        try {
            if (Environment.getExternalStorageState().equals("mounted")) {
                // Set before any network work, so both the exception handler and the finish
                // message can build the apk path from it.
                this.info.savePath = Environment.getExternalStorageDirectory() + "/" + "download";
                final HttpURLConnection conn = (HttpURLConnection)new URL(this.info.url).openConnection();
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    conn.connect();
                    // getContentLength gives -1 when the server sends no length, and that value
                    // becomes the progress bar maximum.
                    this.info.totalBytes = conn.getContentLength();
                    UpdateDialog.sendWhat(this.info, 0);
                    is = conn.getInputStream();
                    final File file = new File(this.info.savePath);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    final File apkFile = new File(this.info.savePath, "TheDifferentWorld.apk");
                    fos = new FileOutputStream(apkFile);
                    final byte[] buf = new byte[1024];
                    while (true) {
                        final int ch = is.read(buf);
                        if (ch == -1) {
                            break;
                        }
                        fos.write(buf, 0, ch);
                        this.info.downloadedBytes += ch;
                        UpdateDialog.sendWhat(this.info, 1);
                        // Checked only after a chunk is written, so one more read of up to 1024
                        // bytes can finish before stopping; message 2 still follows.
                        if (this.info.cancelled) {
                            break;
                        }
                    }
                    UpdateDialog.sendWhat(this.info, 2);
                }
                finally {
                    closeQuietly(fos);
                    closeQuietly(is);
                    conn.disconnect();
                }
            }
            else {
                GameActivity.openUrl(this.info.url);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // A failed download leaves no partial apk for the finish message to install.
            new File(this.info.savePath, "TheDifferentWorld.apk").delete();
            UpdateDialog.sendWhat(this.info, 2);
        }
    }
    
    private static void closeQuietly(final Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}

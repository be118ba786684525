/*
 * Runnable that reads a stored SDK int from preferences into the shared api object. It then counts
 * down the latch so a thread waiting on it can read api.sdkInt.
 */
package app.wxapi;

import java.util.concurrent.CountDownLatch;

import lib.sdk.util.ColorFilter;

public class SdkIntLoader implements Runnable {
    public final CountDownLatch latch;
    public final WxApiBase api;

    @Override
    public void run() {
        try {
            final SdkPrefs prefs = new SdkPrefs(this.api.context);
            // Reads 0 when the key is absent; if an exception is thrown, sdkInt keeps its earlier
            // value.
            this.api.sdkInt = prefs.getInt("_build_info_sdk_int_", 0);
        }
        catch (Exception ex) {
            ColorFilter.logError("MicroMsg.SDK.WXApiImplV10", ex.getMessage());
        }
        // Always release the waiting thread, even if reading failed
        this.latch.countDown();
    }

    public SdkIntLoader(final WxApiBase api, final CountDownLatch latch) {
        this.api = api;
        this.latch = latch;
    }
}

/*
 * Concrete final subclass that passes the context, app id and signature-check flag to WxApiBase.
 */
package app.wxapi;

import android.content.Context;

public final class WxApiImpl extends WxApiBase {

    public WxApiImpl(final Context context, final String appId, final boolean isCheckSignature) {
        super(context, appId, isCheckSignature);
    }
}

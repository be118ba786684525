/*
 * Turns a server reply into a WeChat Pay request once a connection completes. It registers the app
 * and fills a PayReq from the first two response parts, a fresh nonce and a timestamp in seconds.
 * It signs those six fields with HMAC-SHA256 and sends the request to the WeChat client.
 */
package app.pay;

import android.app.Activity;
import android.content.Context;

import app.network.ConnectTask;
import app.network.ServerEntry;
import com.tencent.mm.opensdk.modelpay.PayReq;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.HashMap;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxPayHandler extends ConnectTask {
    @Override
    public void onConnect(final ServerEntry response, final Activity activity) {
        final IWXAPI msgApi = WXAPIFactory.createWXAPI((Context)activity, null, true);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        final PayReq req = new PayReq();
        req.appId = "YOUR_WECHAT_APP_ID";
        // response.parts needs at least two entries: the partner id first, then the prepay id.
        req.partnerId = response.parts[0];
        req.prepayId = response.parts[1];
        req.nonceStr = SignUtil.createNonce();
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000L);
        req.packageValue = "Sign=WXPay";
        // These keys name the fields the signature covers. A req field changed without updating
        // its entry here is signed with its old value.
        final HashMap<String, String> signParams = new HashMap<String, String>();
        signParams.put("appid", req.appId);
        signParams.put("noncestr", req.nonceStr);
        signParams.put("package", req.packageValue);
        signParams.put("partnerid", req.partnerId);
        signParams.put("prepayid", req.prepayId);
        signParams.put("timestamp", req.timeStamp);
        try {
            req.sign = SignUtil.sign(signParams, "YOUR_WECHAT_PAY_API_KEY", "HMAC-SHA256");
        }
        catch (Exception ex) {
            // If signing throws, the stack trace is printed and the request is still sent without
            // a sign set here.
            ex.printStackTrace();
        }
        msgApi.sendReq(req);
    }
}

/*
 * Login screen block. initLoginView reads the request, adds PKCE authorization-code fields, then
 * tries cloud login through a bound service, otherwise ChatDialog login, and web login if anything
 * throws. Results reaching the activity become its result before it closes.
 */
package app.block.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taptap.sdk.LoginRequest;
import com.taptap.sdk.tracker.TapTapLoginTrackerHelper;
import com.taptap.sdk.ui.CloudGameHandler;

import app.login.LayoutIds;
import app.login.SdkConfig;
import app.util.crypto.ColorFilter;

public class LoginBlock extends Block {
    public CloudLoginController controller = null;

    /**
     * 初始化Block的UI，返回一个View对象
     */
    @Override
    public View createBlockView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(LayoutIds.fragment_login, container, false);
    }

    /**
     * 解除云游戏的绑定
     */
    @Override
    public void unbindCloudService() {
        // The null checks let this run before initLoginView has built the controller.
        if (controller != null && controller.cloudHandler != null && controller.cloudHandler.serviceConnection != null) {
            activity.unbindService(controller.cloudHandler.serviceConnection);
        }
    }

    /**
     * 处理指定的登录结果
     */
    @Override
    public void handleLoginResult(int requestCode, int resultCode, Intent data) {
        // A canceled result is not forwarded, and the activity closes in every case.
        if (resultCode != Activity.RESULT_CANCELED) {
            activity.setResult(resultCode, data);
        }
        TapTapLoginTrackerHelper.authorizationBack();
        activity.finish();
    }

    @Override
    public void initLoginView(View view) {
        // Arguments must hold a LoginRequest under "request". These setters run outside the try,
        // so a missing request escapes the fallback below.
        LoginRequest loginRequest = arguments.getParcelable("request");
        this.controller = new CloudLoginController(new BlockHostRef(this));
        // The verifier stays in SdkConfig.clientSecret; only its S256 challenge goes on the
        // request.
        SdkConfig.clientSecret = ColorFilter.generateCodeVerifier(128);
        loginRequest.setLoginVersion("1");
        loginRequest.setResponseType("code");
        loginRequest.setRedirectUri("tapoauth://authorize");
        loginRequest.setCodeChallenge(ColorFilter.createCodeChallenge(SdkConfig.clientSecret));
        loginRequest.setCodeChallengeMethod("S256");
        controller.request = loginRequest;
        try {
            CloudGameHandler cloudHandler = controller.cloudHandler;
            if (cloudHandler != null) {
                // 尝试绑定云游戏守护服务，成功后走云游戏登录
                boolean bound;
                BlockHostRef hostRef = cloudHandler.hostRef;
                if (hostRef != null && hostRef.block != null && hostRef.block.activity != null) {
                    Intent intent = new Intent("com.cloud.taptap.gaming.daemon");
                    intent.setPackage("com.cloud.taptap.gaming");
                    bound = hostRef.block.activity.bindService(intent, cloudHandler.serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    bound = false;
                }
                // A true bindService result only means binding started. The cloud request is then
                // sent and the other paths are skipped.
                if (bound) {
                    cloudHandler.requestCloudLogin(loginRequest);
                    return;
                }
            }
            controller.browserLogin.startLogin(loginRequest);
        } catch (Exception e) {
            TapTapLoginTrackerHelper.authorizationBack();
            controller.webLauncher.launchWebLogin(loginRequest);
        }
    }

}

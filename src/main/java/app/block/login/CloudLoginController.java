/*
 * Holds one login request and three login paths built on the same BlockHostRef, so repointing that
 * ref moves all of them. It listens to the cloud handler and falls back to web login when cloud
 * login fails.
 */
package app.block.login;

import com.taptap.sdk.LoginRequest;
import com.taptap.sdk.tracker.TapTapLoginTrackerHelper;
import com.taptap.sdk.ui.CloudGameHandler;

/**
 * LoginBlock 控制器
 */
public class CloudLoginController implements CloudGameHandler.OnCloudGameLoginResult {
    public LoginRequest request;
    public CloudGameHandler cloudHandler;
    public ChatDialog browserLogin;
    public LoginWebBlockLauncher webLauncher;

    public CloudLoginController(BlockHostRef hostRef) {
        this.cloudHandler = new CloudGameHandler(hostRef);
        this.browserLogin = new ChatDialog(hostRef);
        this.webLauncher = new LoginWebBlockLauncher(hostRef);

        this.cloudHandler.loginResultListener = this;
    }

    @Override
    public void onLoginFailed() {
        TapTapLoginTrackerHelper.authorizationBack();
        // With no request stored yet, there is nothing to retry.
        if (webLauncher == null || request == null) return;
        webLauncher.launchWebLogin(request);
    }

}

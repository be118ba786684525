/*
 * Routes a code-login response. A non-empty error message ends the flow as a cancel when it equals
 * "access_denied" and as an IllegalArgumentException otherwise. With no error, the response goes
 * to TapLoginManager, which stores the token and fetches the profile.
 */
package app.login;

import android.text.TextUtils;

import com.taptap.sdk.LoginResponse;
import com.taptap.sdk.TapLoginWithCode;
import com.taptap.sdk.TapTapLoginCallback;

/**
 * TapTap 登录回调
 */
public class LoginResultHandler implements TapLoginWithCode.LoginResultCallBack {

    public final TapTapLoginCallback callback;
    public final TapLoginManager loginManager;

    public LoginResultHandler(TapLoginManager loginManager, TapTapLoginCallback callback) {
        this.loginManager = loginManager;
        this.callback = callback;
    }

    @Override
    public void onLoginResult(LoginResponse loginResponse) {
        // TextUtils.isEmpty treats a null message and "" alike, so both count as success.
        if (!TextUtils.isEmpty(loginResponse.errorMessage)) {
            if (TextUtils.equals(loginResponse.errorMessage, "access_denied")) {
                callback.onCancel();
            } else {
                callback.onError(new IllegalArgumentException(loginResponse.errorMessage));
            }
        } else {
            this.loginManager.handleLoginResponse(loginResponse, callback);
        }

    }

}

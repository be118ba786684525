/*
 * Receives TapTap login results. On success it reads the current profile and posts a welcome
 * message naming the player to the game activity; cancel and error do nothing.
 */
package app.pay;

import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;

import ysj.main.GameActivity;

public class LoginResultHandler implements TapLoginHelper.TapLoginResultCallback {
    public LoginResultHandler(final WxPayHandler handler) {
    }

    @Override
    public void onLoginSuccess(final AccessToken accessToken) {
        // The profile comes from the helper rather than the token and can be null, in which case
        // no message is posted.
        final Profile profile = TapLoginHelper.getCurrentProfile();
        if (profile != null) {
            final String message = "尊敬的【" + profile.getName() + "】，欢迎您的到来";
            GameActivity.postMessage(0, "message", message);
        }
    }

    @Override
    public void onLoginCancel() {
    }

    @Override
    public void onLoginError(final AccountGlobalError accountGlobalError) {
    }
}

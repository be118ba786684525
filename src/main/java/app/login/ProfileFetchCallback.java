/*
 * Finishes a login after the profile request. A failed fetch goes to the caller's error callback.
 * A successful fetch reports the original LoginResponse, or a cancel if no current access token
 * exists by then.
 */
package app.login;

import com.taptap.sdk.AccessToken;
import com.taptap.sdk.LoginResponse;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapTapLoginCallback;
import com.taptap.sdk.net.Api;

public class ProfileFetchCallback implements Api.ApiCallback {

    public final TapTapLoginCallback callback;
    public final LoginResponse response;

    public ProfileFetchCallback(TapLoginManager loginManager, TapTapLoginCallback callback, LoginResponse loginResponse) {
        this.callback = callback;
        this.response = loginResponse;
    }

    @Override
    public void onError(Throwable t) {
        callback.onError(t);
    }

    @Override
    public void onSuccess(Object o) {
        Profile profile = (Profile) o;
        // The token is checked again because it may have been cleared, for example by logout,
        // while the fetch was running.
        if (AccessToken.getCurrentAccessToken() == null) {
            callback.onCancel();
        } else {
            callback.onSuccess(response);
        }
    }
}

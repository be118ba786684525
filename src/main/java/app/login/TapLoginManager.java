/*
 * A lazily created singleton that logs out by clearing the current access token and profile. It
 * completes a login by installing the response token and then fetching the profile, and
 * ProfileFetchCallback reports the outcome.
 */
package app.login;

import com.taptap.sdk.AccessToken;
import com.taptap.sdk.LoginRequest;
import com.taptap.sdk.LoginResponse;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapTapLoginCallback;

public class TapLoginManager {
    public LoginRequest loginRequest;
    public static TapLoginManager instance;

    public static TapLoginManager getInstance() {
        if (instance == null) {
            synchronized (TapLoginManager.class) {
                if (instance == null) {
                    instance = new TapLoginManager();
                }
            }
        }
        return instance;
    }

    public void logout() {
        Preconditions.checkInitialized();
        if (AccessToken.getCurrentAccessToken() != null) {
            AccessToken.clear();
        }
        if (Profile.getCurrentProfile() != null) {
            Profile.getCurrentProfile().clear();
        }
    }

    public final void handleLoginResponse(LoginResponse loginResponse, TapTapLoginCallback<LoginResponse> callback) {
        // The token must be set first because the profile is fetched for the current access token,
        // and ProfileFetchCallback checks that token to choose between success and cancel.
        AccessToken.setCurrentToken(loginResponse.token);
        Profile.fetchProfileForCurrentAccessToken(new ProfileFetchCallback(this, callback, loginResponse));
    }

}

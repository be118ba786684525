// Stand-in for the outside TapTap login SDK, which is not available to this build. It never signs
// in: there is no access token or profile, and a login attempt reports a cancel.
package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;

import java.util.Vector;

public class TapLoginHelper {
    private static final Vector<TapLoginResultCallback> callbacks = new Vector<TapLoginResultCallback>();

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken accessToken);

        void onLoginCancel();

        void onLoginError(AccountGlobalError accountGlobalError);
    }

    public static void init(Context context, String clientId) {
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public static Profile getCurrentProfile() {
        return null;
    }

    public static void registerLoginCallback(TapLoginResultCallback callback) {
        callbacks.addElement(callback);
    }

    public static void startTapLogin(Activity activity, String... permissions) {
        for (int i = 0; i < callbacks.size(); i++) {
            callbacks.elementAt(i).onLoginCancel();
        }
    }
}

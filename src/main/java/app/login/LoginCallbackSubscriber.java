/*
 * Turns TapLoginHelper login results into a reactor Subscriber. Cancel and error each send
 * onError, while success emits an Intent carrying the token as JSON. Every branch then calls
 * onCompleted and removes the login callback registered under the service's tag.
 */
package app.login;

import android.content.Intent;

import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.IscTapLoginService$a;
import com.taptap.sdk.TapLoginHelper;
import com.tds.common.reactor.Subscriber;

public class LoginCallbackSubscriber implements TapLoginHelper.TapLoginResultCallback {
    public final Subscriber subscriber;
    public final IscTapLoginService$a service;

    public LoginCallbackSubscriber(IscTapLoginService$a service, Subscriber subscriber) {
        this.service = service;
        this.subscriber = subscriber;
    }

    @Override
    public void onLoginCancel() {
        // Once the subscriber has unsubscribed, the callback does nothing, and the tagged
        // registration is not removed here either.
        if (!subscriber.isUnsubscribed()) {
            subscriber.onError(new Throwable("Login cancel"));
            subscriber.onCompleted();
            TapLoginHelper.removeLoginResultCallbackByTag(service.val$a);
        }
    }

    @Override
    public void onLoginError(AccountGlobalError error) {
        if (!subscriber.isUnsubscribed()) {
            subscriber.onError(error);
            subscriber.onCompleted();
            TapLoginHelper.removeLoginResultCallbackByTag(service.val$a);
        }
    }

    @Override
    public void onLoginSuccess(AccessToken result) {
        if (!subscriber.isUnsubscribed()) {
            Intent data = new Intent();
            // A null token still adds the "token" extra, with a null value.
            data.putExtra("token", result == null ? null : result.toJsonString());
            subscriber.onNext(data);
            subscriber.onCompleted();
            TapLoginHelper.removeLoginResultCallbackByTag(service.val$a);
        }
    }
}

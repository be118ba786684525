/*
 * Bridges an Api.ApiCallback to a reactor Subscriber: an error is passed on as onError, and a
 * success result is cast to Boolean, emitted once and followed by onCompleted.
 */
package app.login;

import com.taptap.sdk.IscTapLoginService$b;
import com.taptap.sdk.net.Api;
import com.tds.common.reactor.Subscriber;

public class BooleanApiCallback implements Api.ApiCallback {
    public final Subscriber subscriber;

    public BooleanApiCallback(IscTapLoginService$b service, Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onError(Throwable error) {
        subscriber.onError(error);
    }

    @Override
    public void onSuccess(Object result) {
        // The result must be a Boolean (or null); any other type throws ClassCastException here
        // before the subscriber sees anything.
        Boolean newResult = (Boolean) result;
        subscriber.onNext(newResult);
        subscriber.onCompleted();
    }
}

/*
 * Runnable that, when run, passes its stored Throwable to the callback's onError; callback must be
 * non-null.
 */
package app.auth.task;

import com.taptap.sdk.net.Api;

public final class ErrorCallbackTask implements Runnable {
    public final Api.ApiCallback callback;
    public final Throwable error;

    public ErrorCallbackTask(Api.ApiCallback callback, Throwable error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        this.callback.onError(error);
    }

}

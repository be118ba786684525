/*
 * Runnable that calls ColorFilter.requestToken with its url, token and callback on the thread that
 * runs it. Any exception that call throws is caught and delivered as onError through
 * ThreadUtils.postToMainThread. When the call returns normally, the task does nothing more.
 */
package app.auth.task;

import com.taptap.sdk.AccessToken;
import com.taptap.sdk.net.Api;

import app.login.ThreadUtils;
import lib.net.http.ColorFilter;

public final class TokenRequestTask implements Runnable {
    public final String url;
    public final AccessToken token;
    public final Api.ApiCallback callback;

    public TokenRequestTask(String url, AccessToken token, Api.ApiCallback callback) {
        this.url = url;
        this.token = token;
        this.callback = callback;
    }

    @Override
    public void run() {
        Exception exception;
        String strUrl = url;

        {
            try {
                ColorFilter.requestToken(strUrl, token, callback);

            } catch (Exception e) {
                exception = e;
                final Exception error = exception;
                ThreadUtils.postToMainThread(new Runnable() {
                    public final void run() {
                        TokenRequestTask.this.callback.onError(error);
                    }
                });
            }
        }
    }
}

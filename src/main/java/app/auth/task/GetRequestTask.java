/*
 * Performs a signed HTTP GET on the thread that runs it and reports the outcome to an
 * Api.ApiCallback. run first merges queryParams into the URL, then sets User-Agent, an
 * Authorization value computed by ColorFilter from the url, method and token, and any extra
 * headers. A 200–399 reply body is parsed as JSON and handed to a SuccessCallbackTask via
 * ThreadUtils.postToMainThread. Other statuses become a ServerError passed to
 * ColorFilter.reportError, and any exception inside the try is posted as onError.
 */
package app.auth.task;

import android.net.Uri;
import android.text.TextUtils;

import com.taptap.sdk.AccessToken;
import com.taptap.sdk.exceptions.ServerError;
import com.taptap.sdk.net.Api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import app.login.ThreadUtils;
import lib.net.http.ColorFilter;

import org.json.JSONObject;

public final class GetRequestTask implements Runnable {
    public final String url;
    public final Map queryParams;  // get 参数
    public final AccessToken token;
    public final Map headers;  //http 头
    public final Api.ApiCallback callback;

    public GetRequestTask(String url, Map queryParams, AccessToken token, Map headers, Api.ApiCallback callback) {
        this.url = url;
        this.queryParams = queryParams;
        this.token = token;
        this.headers = headers;
        this.callback = callback;
    }

    @Override
    public void run() {
        Exception exception;
        String strUrl = url;
        Uri uri = Uri.parse(strUrl);

        if (queryParams != null) {
            Uri.Builder builder = uri.buildUpon();

            for (Map.Entry<String, String> entry : ((Map<String, String>) queryParams).entrySet()) {
                // Entries are read as String keys and values; a null or empty key is dropped.
                if (!TextUtils.isEmpty((CharSequence) entry.getKey())) {
                    builder.appendQueryParameter((String) entry.getKey(), (String) entry.getValue());
                }
            }

            uri = builder.build();
        }
        strUrl = uri.toString();

        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            URL targetUrl = new URL(strUrl);
            connection = (HttpURLConnection) targetUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.addRequestProperty("User-Agent", ColorFilter.getUserAgent());
            // Signs with the original url, not strUrl with the query parameters; token must be
            // non-null, otherwise the NullPointerException ends in onError.
            connection.addRequestProperty("Authorization", ColorFilter.createAuthorization(url, "GET", token.kid, token.mac_key));

            // Extra headers are added after the fixed ones, so a header with the same name adds
            // another value instead of replacing it.
            if (headers != null) {
                for (Map.Entry<String, String> entry : ((Map<String, String>) headers).entrySet()) {
                    if (!TextUtils.isEmpty((CharSequence) entry.getKey())) {
                        connection.addRequestProperty((String) entry.getKey(), (String) entry.getValue());
                    }
                }
            }

            // getResponseCode sends the request and blocks until the status arrives; an I/O
            // failure here goes to the catch.
            int status = connection.getResponseCode();
            StringBuilder reply = new StringBuilder();
            // Any status from 200 to 399 counts as success, so a 204 with an empty body reaches
            // JSONObject parsing, throws, and ends in onError.
            if (status >= 200 && status < 400) {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line = reader.readLine();
                while (line != null) {
                    reply.append(line);
                    // Line breaks are restored as "\n"; JSON parsing ignores them.
                    reply.append("\n");
                    line = reader.readLine();
                }
                JSONObject response = new JSONObject(reply.toString());
                ThreadUtils.postToMainThread(new SuccessCallbackTask(callback, response));
            } else {
                // Error bodies come from getErrorStream, e.g. a 404 with body "x" builds
                // ServerError("x\n", 404).
                reader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                String line = reader.readLine();
                while (line != null) {
                    reply.append(line);
                    reply.append("\n");
                    line = reader.readLine();
                }
                ServerError error = new ServerError(reply.toString(), status);
                ColorFilter.reportError(this.callback, (Throwable) error);
            }
        } catch (Exception e) {
            exception = e;
            // Copied into a final local so the anonymous Runnable can capture it; onError is
            // posted rather than called on this thread.
            final Exception error = exception;
            ThreadUtils.postToMainThread(new Runnable() {
                public final void run() {
                    GetRequestTask.this.callback.onError(error);
                }
            });
        } finally {
            // Only the reader is closed; it is null when the failure happened before a response
            // stream was opened.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}

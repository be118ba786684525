/*
 * Sends an HTTP POST whose body is params encoded as form text, on the thread that runs it, and
 * reports the result to an Api.ApiCallback. run opens the connection, sets User-Agent, writes the
 * body, then reads the status. A 200–399 body is parsed as JSON and posted as a
 * SuccessCallbackTask, other statuses become a ServerError for ColorFilter.reportError, and any
 * exception is posted as onError. Unlike the GET task, no Authorization header is added.
 */
package app.auth.task;

import android.net.Uri;

import com.taptap.sdk.exceptions.ServerError;
import com.taptap.sdk.net.Api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import app.login.ThreadUtils;
import lib.net.http.ColorFilter;

import org.json.JSONObject;

public final class PostRequestTask implements Runnable {
    public final String url;
    /**
     * Read as String keys and values; a non-String entry throws ClassCastException inside the try
     * and reaches onError.
     */
    public final HashMap params;  //post 参数
    public final Api.ApiCallback callback;

    public PostRequestTask(String url, HashMap params, Api.ApiCallback callback) {
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        Exception exception;
        String strUrl = url;

        OutputStream os = null;
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        {
            try {
                URL targetUrl = new URL(strUrl);
                connection = (HttpURLConnection) targetUrl.openConnection();

                // Must be set before getOutputStream, which throws ProtocolException when output
                // is disabled.
                connection.setDoOutput(true);

                connection.setRequestMethod("POST");
                connection.addRequestProperty("User-Agent", ColorFilter.getUserAgent());

                // No cached response is used for this request.
                connection.setUseCaches(false);
                // 发送请求参数
                os = connection.getOutputStream();

                // post 参数处理
                if (params != null && params.size() > 0) {

                    // Builds "k1=v1&k2=v2" with keys written as they are and values passed through
                    // Uri.encode, e.g. {"name":"a b"} gives "name=a%20b"; order follows HashMap
                    // iteration. With null or empty params the stream is still opened but nothing
                    // is written.
                    StringBuilder sb = new StringBuilder();
                    for (Map.Entry<String, String> entry : ((Map<String, String>) params).entrySet()) {
                        if (sb.length() != 0)
                            sb.append("&");
                        sb.append((String) entry.getKey() + "=" + Uri.encode((String) entry.getValue()));
                    }
                    os.write(sb.toString().getBytes("UTF-8"));
                    os.flush();

                }

                // Reading the status completes the request; 200–399 takes the success path,
                // anything else the error-stream path.
                int status = connection.getResponseCode();
                StringBuilder reply = new StringBuilder();
                if (status >= 200 && status < 400) {
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                    String line = reader.readLine();
                    while (line != null) {
                        reply.append(line);
                        reply.append("\n");
                        line = reader.readLine();
                    }

                    JSONObject response = new JSONObject(reply.toString());
                    ThreadUtils.postToMainThread(new SuccessCallbackTask(callback, response));

                    // Returns before the error-stream branch; the finally block still closes
                    // reader and os.
                    return;
                }


                // A failed status such as 500 with body "e" yields ServerError("e\n", 500), passed
                // to ColorFilter.reportError rather than posted here.
                reader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                String line = reader.readLine();
                while (line != null) {
                    reply.append(line);
                    reply.append("\n");
                    line = reader.readLine();
                }

                ServerError error = new ServerError(reply.toString(), status);
                ColorFilter.reportError(callback, error);

            } catch (Exception e) {
                exception = e;
                // Final copy for capture by the Runnable, which delivers onError through
                // ThreadUtils.postToMainThread.
                final Exception error = exception;
                ThreadUtils.postToMainThread(new Runnable() {
                    public final void run() {
                        PostRequestTask.this.callback.onError(error);
                    }
                });
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                // os is closed here, not right after writing, so it is also released when writing
                // or reading the reply throws.
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                }
            }
        }

    }
}

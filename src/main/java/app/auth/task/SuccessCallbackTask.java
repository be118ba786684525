/*
 * Runnable that, when run, passes its stored JSONObject to the callback's onSuccess; the network
 * tasks post it after parsing a 200–399 reply.
 */
package app.auth.task;

import com.taptap.sdk.net.Api;

import org.json.JSONObject;

public final class SuccessCallbackTask implements Runnable {
  public final Api.ApiCallback callback;
  public final JSONObject response;
  
  public SuccessCallbackTask(Api.ApiCallback callback, JSONObject response) {
    this.callback = callback;
    this.response = response;
  }
  
  @Override
  public void run() {
    this.callback.onSuccess(response);
  }
  
}

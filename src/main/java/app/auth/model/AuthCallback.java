/*
 * Copies code, state, cancel and error from a JSON object into a new AuthCallback; absent keys
 * give empty strings and false, and a null argument gives null strings after the printed
 * exception.
 */
package app.auth.model;

import org.json.JSONObject;

public class AuthCallback {

    public String code;
    public String state;
    public boolean cancel;
    public String error;

    public static AuthCallback fromJson(JSONObject jsonObject){

        AuthCallback callback = new AuthCallback();

        try {

            callback.code = jsonObject.optString("code");
            callback.state = jsonObject.optString("state");
            callback.cancel = jsonObject.optBoolean("cancel");
            callback.error = jsonObject.optString("error");


        }catch (Exception e){
            e.printStackTrace();

        }

        return callback;

    }

}

/*
 * Holds parsed login data: LoginData.fromJson reads the nested "CGPN" object and stores its
 * "login" string in an Account. A null input returns LoginData with a null account, while a
 * missing "CGPN" still yields an Account whose login is null.
 */
package app.auth.model;

import org.json.JSONObject;

public class LoginResponse2 {

    public LoginData data;

    public static class LoginData{
        public Account account;

        /**
         * Never returns null; exceptions are printed and whatever was filled in so far is
         * returned.
         */
        public static LoginData fromJson(JSONObject jsonObject){
            LoginData loginData = new LoginData();

            if(jsonObject != null) {
                try {
                    jsonObject.optString("XUA");
                    JSONObject jsonObject_acc = jsonObject.optJSONObject("CGPN");
                    Account account = new Account();
                    if (jsonObject_acc != null) {
                        try {
                            account.login = jsonObject_acc.optString("login");
                            jsonObject_acc.optString("pay");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    loginData.account = account;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return loginData;
        }
    }


    public static class Account {
        public String login;


    }


}

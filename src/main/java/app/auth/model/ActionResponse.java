/*
 * Builds an ActionResponse from a JSON reply, copying success and message_id from its nested
 * "data" object into an ActionResult. Parse failures are printed and never thrown to the caller.
 */
package app.auth.model;

import org.json.JSONObject;

public class ActionResponse {


    public ActionResult result ; //应答数据携带数据


    public static ActionResponse fromJson(JSONObject jsonObj){

        ActionResponse response = new ActionResponse();
        try {
            jsonObj.optString("type"); //应答类型
            jsonObj.optString("message_id"); //消息标志 id

            JSONObject data = jsonObj.optJSONObject("data");
            ActionResult result = new ActionResult();
            try {
                // If "data" is missing, data is null and this call throws; the catch then leaves
                // success false and messageId null.
                result.success = data.optBoolean("success");
                result.messageId = data.optString("message_id");


            }catch (Exception e){
                e.printStackTrace();
            }
            response.result = result;

        }catch (Exception e){
            e.printStackTrace();
        }

        return response;
    }
}

package app.auth.model;

/**
 * Filled by ActionResponse.fromJson; stays false and null when parsing fails.
 */
public class ActionResult {
    public boolean success; //是否成功
    public String messageId; //消息 ID
}

/*
 * Plain holder for one session's account, login and avatar data, shared through the static
 * instance.
 */
package app.game2;

public class SessionInfo {
    public static SessionInfo instance;
    public String account;
    public String nickname;
    public String password;
    public String sessionId;
    public byte state;
    public String avatar;
}

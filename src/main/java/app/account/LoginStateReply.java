/*
 * Connection callback that posts a "login" state to its LoginDialog so the login can proceed.
 */
package app.account;

import HD.connect.EventConnect;

public class LoginStateReply implements EventConnect
{
	public final LoginDialog dialog;
	
	public LoginStateReply(LoginDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public void action()
	{
		dialog.sendState("state", "login");
	}
}

/*
 * Submits the register form's account for an existence check. A RegisterDialog.AccountExistsReuest
 * built from the typed account and password is registered under its own key before the account
 * alone is sent as packet 6.
 */
package app.account;

import HD.connect.EventConnect;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.loading.GameMain;
import game.ui.UiHelper;
import app.io.PrefixedDataOutput;
import app.util.TextUtil;

public class RegisterSubmitTask implements EventConnect
{
	public final RegisterDialog dialog;
	
	public RegisterSubmitTask(RegisterDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public void action()
	{
		RegisterDialog context = dialog;
		String account = TextUtil.readText(context.userNameEditText);
		// The password is trimmed directly here rather than read through TextUtil.readText.
		String password = context.passWordEditText.getText().toString().trim();
		context.postMessage("state", "lock");
		RegisterDialog.AccountExistsReuest request = context.new AccountExistsReuest(account, password);
		try
		{
			UiHelper.showLoading();
			GameMain.engineBridge.handlers.put(request.getKey(), request);
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			DataOutputStream output = new PrefixedDataOutput(data);
			output.writeUTF(request.account);
			try
			{
				byte[] buffer = data.toByteArray();
				GameMain.engineBridge.sendPacket((byte) 6, buffer);
				data.close();
				output.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				UiHelper.closeLoading();
				context.postMessage("state", "unlock");
			}
		}
		catch (Exception e)
		{
			// Both failure paths close the loading indicator and unlock the dialog, so the form
			// can be used again.
			e.printStackTrace();
			UiHelper.closeLoading();
			context.postMessage("state", "unlock");
		}
	}
}

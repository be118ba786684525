/*
 * Builds and sends the change-password request once a connection is ready. action registers the
 * dialog's ChangePasswordReply under key 14. It then writes account, old password and new password
 * as three writeUTF strings in that order and sends them as packet 14 through
 * GameMain.engineBridge.
 */
package app.account;

import HD.connect.EventConnect;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.net.SocketClient;
import netPack.NetReply;

public class ChangePasswordEvent implements EventConnect {
	public final ChangePasswordDialog owner;
	public final String account;
	public final String oldPassword;
	public final String newPassword;

	public ChangePasswordEvent(ChangePasswordDialog owner, String account,
			String oldPassword, String newPassword) {
		this.owner = owner;
		this.account = account;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	@Override
	public void action() {
		try {
			SocketClient engine = GameMain.engineBridge;
			// ChangePasswordReply is an inner class, so it is created through owner and posts to
			// that dialog's handler.
			NetReply changePasswordReply = owner.new ChangePasswordReply();
			engine.handlers.put(changePasswordReply.getKey(),
					changePasswordReply);

			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream dos = new PrefixedDataOutput(buffer);
			dos.writeUTF(account);// 账号
			dos.writeUTF(oldPassword);// 旧密码
			dos.writeUTF(newPassword);// 新密码

			try {
				byte[] bytes = buffer.toByteArray();
				GameMain.engineBridge.sendPacket((byte) 14, bytes);
				buffer.close();
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Sends the password reset request once a connection is ready. action registers the dialog's
 * ForgetPasswordReply under key 214. It then writes function byte 3 followed by name, identity
 * document, account and new password as writeUTF strings, and sends them as packet -42, the signed
 * byte form of 214.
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

public class ForgetPasswordEvent implements EventConnect {
	public final ForgetPasswordDialog owner;
	public final String name;
	public final String idCard;
	public final String account;
	public final String password;

	public ForgetPasswordEvent(ForgetPasswordDialog owner, String name,
			String idCard, String account, String password) {
		this.owner = owner;
		this.name = name;
		this.idCard = idCard;
		this.account = account;
		this.password = password;
	}

	@Override
	public void action() {
		try {
			SocketClient engine = GameMain.engineBridge;
			// Created through owner, so the reply posts to that dialog's handler.
			NetReply forgetPasswordReply = owner.new ForgetPasswordReply();
			engine.handlers.put(forgetPasswordReply.getKey(),
					forgetPasswordReply);

			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream dos = new PrefixedDataOutput(buffer);
			// ForgetPasswordReply parses a reply only when it starts with this same function byte
			// 3.
			dos.writeByte(3);
			dos.writeUTF(name);// 姓名
			dos.writeUTF(idCard);// 身份证
			dos.writeUTF(account);// 账号
			dos.writeUTF(password);// 密码

			try {
				byte[] bytes = buffer.toByteArray();
				GameMain.engineBridge.sendPacket((byte) -42, bytes);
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

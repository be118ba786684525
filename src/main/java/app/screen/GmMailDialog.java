/*
 * Builds and immediately shows an Android dialog with subject and content fields, then sends the
 * message over the shared socket client. On confirm, GmSendListener registers a one-shot
 * GmMailReply under key "134" (0x86). It then encodes a recipient, the subject, the content and an
 * empty int array, and sends the packet. The reply handler posts a success or failure message and
 * then removes itself.
 */
package app.screen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.method.ScrollingMovementMethod;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import netPack.NetReply;

import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.net.SocketClient;

import ysj.main.GameActivity;

public class GmMailDialog {

	public AlertDialog.Builder dialog;

	public GmMailDialog() {
		LinearLayout layout = new LinearLayout(GameActivity.instance);
		layout.setOrientation(LinearLayout.VERTICAL);
		EditText subjectInput = new EditText(GameActivity.instance);
		subjectInput.setHint("主题");
		subjectInput.setWidth(480);
		subjectInput.setHeight(160);
		subjectInput.setSingleLine();
		// The subject is capped at 8 characters by this filter; the content field below is capped
		// at 75.
		subjectInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		layout.addView(subjectInput);
		EditText contentInput = new EditText(GameActivity.instance);
		contentInput.setHint("内容");
		contentInput.setWidth(480);
		contentInput.setHeight(160);
		contentInput.setLines(4);
		contentInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(75) });
		contentInput.setMovementMethod(new ScrollingMovementMethod());
		layout.addView(contentInput);

		AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.instance);
		builder.setCancelable(false);
		builder.setTitle("联系GM");
		builder.setPositiveButton("确定", new GmSendListener(subjectInput, contentInput));
		builder.setNeutralButton("放弃", new GmCancelListener());
		builder.setView(layout);

		dialog = builder;
		dialog.show();
	}

	public class GmSendListener implements DialogInterface.OnClickListener {
		public EditText subjectInput;
		public EditText contentInput;

		/**
		 * GM邮件构造方法
		 * @param subjectInput 主题的输入框
		 * @param contentInput 内容的输入框
		 */
		public GmSendListener(EditText subjectInput, EditText contentInput) {
			this.subjectInput = subjectInput;
			this.contentInput = contentInput;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String subject = subjectInput.getText().toString();
			String content = contentInput.getText().toString();
			System.out.println(subject + "," + content);
			// Empty content sends nothing. The dialog still closes, since AlertDialog dismisses
			// itself on any button click.
			if (!content.equals("")) {
				try {
					NetReply reply = new GmMailReply();
					SocketClient engineBridge = GameMain.engineBridge;
					// The handler is registered before sending so the reply has a receiver. On
					// failure below it is removed by the same key, String.valueOf(0x86) = "134".
					engineBridge.handlers.put(reply.getKey(), reply);
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					PrefixedDataOutput dos = new PrefixedDataOutput(os);
					dos.writeUTF("Master");
					// An empty subject is replaced with a fixed placeholder, so a non-empty
					// subject string is always written.
					dos.writeUTF(subject.equals("") ? "无主题" : subject);
					dos.writeUTF(content);
					dos.writeIntArray(new int[0]);
					dos.close();
					byte[] data = os.toByteArray();
					GameMain.engineBridge.sendPacket((byte) 0x86, data);
				} catch (Exception e) {
					e.printStackTrace();
					if (GameMain.engineBridge != null) {
						GameMain.engineBridge.handlers.remove(String.valueOf(0x86));
					}
					GameActivity.postMessage(0, "message", "发送失败");
				}
			}
		}
	}

	public class GmCancelListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}

	}

	public class GmMailReply implements NetReply {

		@Override
		public String getKey() {
			return String.valueOf(0x86);
		}

		@Override
		public void readData(ByteArrayInputStream bais) {
			try {
				DataInputStream dis = new PrefixedDataInput(bais);
				byte result = dis.readByte();
				// A result of zero means success, and any other byte is reported as a failure.
				if (result != 0x0) {
					GameActivity.postMessage(0, "message", "发送失败");
				} else {
					GameActivity.postMessage(0, "message", "发送成功！");
				}
				dis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This runs after success, failure or a decode error alike, so the handler serves one
			// reply and must be registered again for the next send.
			SocketClient engineBridge = GameMain.engineBridge;
			engineBridge.handlers.remove(String.valueOf(0x86));
		}
	}
}

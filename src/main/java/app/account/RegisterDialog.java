/*
 * Drives the account registration form: it checks the two password fields, reconnects the engine
 * bridge and passes the form to a RegisterSubmitTask once the connect reply arrives. Network
 * replies are NetReply objects stored in GameMain.engineBridge.handlers under string keys ("214",
 * "6" and "5"). Replies never touch views directly; they call postMessage, which sends a Bundle to
 * UiHandler, so spinners, toasts and dialog switches run on the handler's thread. A 0 from
 * AccountExistsReuest sends a RegisterRequest, and a successful register reply returns the user to
 * the login dialog with the new credentials filled in.
 */
package app.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import netPack.NetReply;

import app.data.SettingStore;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.lobby.MainScene;
import app.loading.GameMain;
import app.loading.NetworkListener;
import app.render.PlayerPainter;
import app.res.LayoutIds;
import app.res.StyleIds;
import app.res.ViewIds;
import app.util.TextUtil;
import game.net.reply.ConnectResultReply;
import game.ui.UiHelper;

import ysj.main.CertificationActivity;
import ysj.main.GameActivity;

public class RegisterDialog implements View.OnClickListener {
    public Activity activity;
    public Button backButton;
    public Dialog dialog;
    public LayoutInflater layoutInflater;
    public LoginDialog loginDialog;
    public EditText passWordEditText;
    public EditText passWordSecondEditText;
    /**
     * Created on the first "lock" and reused by later locks.
     */
    public ProgressDialog progressDialog;
    public Button registerButton;
    public EditText userNameEditText;
    public View view;
    /**
     * Created in the constructor, so it is bound to the Looper of the thread that builds the
     * dialog, and every postMessage is handled there.
     */
    public Handler handler;
    /**
     * Set by IconCheckReply: true when the server's state byte is 0, false for any other value.
     */
    public boolean iconrightflag;

    public RegisterDialog(Activity activity, LoginDialog loginDialog) {
        this.activity = activity;
        this.loginDialog = loginDialog;
        this.layoutInflater = LayoutInflater.from(activity);
        this.handler = new UiHandler();
        // Registered before the form is shown, so a "214" reply that arrives while the form is
        // open can update iconrightflag.
        NetReply reply = new IconCheckReply();
        GameMain.engineBridge.handlers.put(reply.getKey(), reply);
        showDialog();
    }

    /**
     * Reads one selector byte first. For 4, the next byte is a state byte: 0 means right and
     * anything else means error. For 5, the next byte is read only to log when it is 0. Any other
     * selector is read and ignored.
     */
    public class IconCheckReply implements NetReply {
        public IconCheckReply() {
        }

        @Override // netPack.NetReply
        public void readData(ByteArrayInputStream input) {
            try {
                DataInputStream dataInput = new PrefixedDataInput(input);
                byte icon = dataInput.readByte();
                if (icon == 4) {
                    byte iconState = dataInput.readByte();
                    if (iconState != 0) {
                        RegisterDialog.this.iconrightflag = false;
                        RegisterDialog.this.postMessage("state", "icon error");
                    } else {
                        RegisterDialog.this.iconrightflag = true;
                        RegisterDialog.this.postMessage("state", "icon right");
                    }
                } else if (icon == 5 && dataInput.readByte() == 0) {
                    Log.i("moveber", "邀请人确定");
                }
                dataInput.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override // netPack.NetReply
        public String getKey() {
            return String.valueOf(214);
        }
    }

    /**
     * Puts one key/value pair in a Bundle. UiHandler reads "state" and "message" independently, so
     * a message carrying either key is enough. Handler.sendMessage only queues the message, which
     * lets network callbacks call this.
     */
    public void postMessage(String key, String value) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        msg.setData(bundle);
        this.handler.sendMessage(msg);
    }

    public class UiHandler extends Handler {
        public UiHandler() {
        }

        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String action = data.getString("state");
            // Messages without a "state" entry skip straight to the toast check, and unknown state
            // values do nothing.
            if (action != null) {
                if (action.equals("lock")) {
                    // A lock shows the saved spinner, so repeated lock/unlock pairs never stack
                    // progress dialogs.
                    if (RegisterDialog.this.progressDialog == null) {
                        RegisterDialog.this.progressDialog = ProgressDialog.show(RegisterDialog.this.activity, "", "请稍后…");
                    } else {
                        RegisterDialog.this.progressDialog.show();
                    }
                } else if (action.equals("unlock")) {
                    if (RegisterDialog.this.progressDialog != null) {
                        RegisterDialog.this.progressDialog.dismiss();
                    }
                } else if (action.equals("login")) {
                    if (RegisterDialog.this.progressDialog != null) {
                        // Dismissing the spinner and calling showDialog builds a fresh form,
                        // because showDialog replaces view, fields and dialog. This happens only
                        // when a spinner was ever created.
                        RegisterDialog.this.progressDialog.dismiss();
                        RegisterDialog.this.showDialog();
                    }
                } else if (action.equals("exit")) {
                    // Closes this form and reopens the dialog held by LoginDialog.loginDialog, the
                    // same switch the return button makes.
                    RegisterDialog.this.dialog.dismiss();
                    RegisterDialog.this.loginDialog.loginDialog.show();
                } else if (action.equals("shiming")) {
                    Intent intent = new Intent(GameActivity.instance, CertificationActivity.class);
                    // The certification flag travels as an Intent extra to CertificationActivity,
                    // started from the GameActivity instance rather than from this dialog's
                    // activity.
                    intent.putExtra("certification", true);
                    GameActivity.instance.startActivity(intent);
                }
            }
            String msgString = data.getString("message");
            if (msgString != null) {
                Toast.makeText(RegisterDialog.this.activity, msgString, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (v == this.registerButton) {
            String userName = TextUtil.readText(this.userNameEditText);
            String passWord1 = TextUtil.readText(this.passWordEditText);
            String passWord2 = TextUtil.readText(this.passWordSecondEditText);
            // Checks run in order (account, passwords, match), and each failure posts a toast and
            // returns before any network work.
            if (userName == null || userName.equals("")) {
                postMessage("message", "账号不能为空");
                return;
            }
            if (passWord1 == null || passWord1.equals("") || passWord2 == null || passWord2.equals("")) {
                postMessage("message", "密码不能为空");
                return;
            }
            // Reached only when both fields are non-empty. For example, "abc" and "abd" stop here
            // with the mismatch toast.
            if (!passWord1.equals(passWord2)) {
                postMessage("message", "两次密码不一致");
                return;
            }
            // Locking before reconnecting lets the spinner cover the whole connect-and-submit
            // round trip.
            postMessage("state", "lock");
            // Closes any current connection and clears every registered reply, including the "214"
            // reply added by the constructor.
            if (GameMain.engineBridge != null) {
                PlayerPainter.useFixed = true;
                GameMain.engineBridge.close();
                GameMain.engineBridge.handlers.clear();
            }
            new NetworkListener();
            // The connect result goes to RegisterSubmitTask, which gets this dialog. The reply is
            // registered before connect so it has a handler when it arrives.
            NetReply reply = new ConnectResultReply(new RegisterSubmitTask(this));
            GameMain.engineBridge.handlers.put(reply.getKey(), reply);
            GameMain.engineBridge.connect(MainScene.serverPort, MainScene.channelName);
            return;
        }
        // Going back dismisses the form and shows the login dialog without touching the network.
        if (v == this.backButton) {
            this.dialog.dismiss();
            this.loginDialog.loginDialog.show();
        }
    }

    /**
     * Builds a new view and Dialog on every call and rebinds both buttons to this listener. The
     * dialog is not cancelable, so the back key leaves it open; the return button or an "exit"
     * state closes it.
     */
    public void showDialog() {
        this.view = this.layoutInflater.inflate(LayoutIds.registered, null);
        this.userNameEditText = (EditText) this.view.findViewById(ViewIds.registered_et_username);
        this.passWordEditText = (EditText) this.view.findViewById(ViewIds.registered_et_password);
        this.passWordSecondEditText = (EditText) this.view.findViewById(ViewIds.registered_et_password_again);
        this.registerButton = (Button) this.view.findViewById(ViewIds.registered_btn_registered);
        this.registerButton.setOnClickListener(this);
        this.backButton = (Button) this.view.findViewById(ViewIds.registered_btn_return);
        this.backButton.setOnClickListener(this);
        this.dialog = new Dialog(this.activity, StyleIds.mydialog);
        this.dialog.setCancelable(false);
        this.dialog.setContentView(this.view);
        this.dialog.show();
    }

    /**
     * Reply for key "6": it unregisters itself and closes loading before parsing. A 0 means the
     * account is free and sends a RegisterRequest with the same account and sessionId. A 1 shows
     * the exists toast and unlocks.
     */
    public class AccountExistsReuest implements NetReply {
        public String account;
        public String sessionId;

        public AccountExistsReuest(String account, String sessionId) {
            this.account = account;
            this.sessionId = sessionId;
        }

        @Override // netPack.NetReply
        public void readData(ByteArrayInputStream input) {
            GameMain.engineBridge.handlers.remove(String.valueOf(6));
            UiHelper.closeLoading();
            try {
                DataInputStream dataInput = new PrefixedDataInput(input);
                byte value = dataInput.readByte();
                switch (value) {
                    case 0:
                        // Loading was closed above, so it is shown again for the second round
                        // trip.
                        UiHelper.showLoading();
                        new RegisterRequest(this.account, this.sessionId).sendRegister();
                        break;
                    case 1:
                        RegisterDialog.this.postMessage("message", "该账号已经存在");
                        RegisterDialog.this.postMessage("state", "unlock");
                        break;
                }
                dataInput.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override // netPack.NetReply
        public String getKey() {
            return String.valueOf(6);
        }
    }

    /**
     * The constructor's second argument is stored in password and is sent as the password field.
     */
    public class RegisterRequest implements NetReply {
        public String account;
        public String password;

        public RegisterRequest(String account, String sessionId) {
            this.account = account;
            this.password = sessionId;
        }

        public void sendRegister() {
            try {
                // Registers itself under "5" before sending, so the reply has a handler when it
                // comes back.
                GameMain.engineBridge.handlers.put(getKey(), this);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream output = new PrefixedDataOutput(byteArrayOutputStream);
                // Payload order: account, password, two empty UTF strings, a zero byte, then one
                // more empty string, all sent with type byte 5.
                output.writeUTF(this.account);
                output.writeUTF(this.password);
                output.writeUTF("");
                output.writeUTF("");
                // When GameActivity.game is null, nothing is sent: the thrown exception reaches
                // the outer catch, which closes loading and unlocks the form.
                if (GameActivity.game == null) {
                    throw new NullPointerException();
                }
                output.writeByte(0);
                output.writeUTF("");
                try {
                    byte[] dataToSend = byteArrayOutputStream.toByteArray();
                    GameMain.engineBridge.sendPacket((byte) 5, dataToSend);
                    byteArrayOutputStream.close();
                    output.close();
                } catch (IOException e) {
                    // A failed send or close releases the UI in the same way as the outer catch.
                    e.printStackTrace();
                    UiHelper.closeLoading();
                    RegisterDialog.this.postMessage("state", "unlock");
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                UiHelper.closeLoading();
                RegisterDialog.this.postMessage("state", "unlock");
            }
        }

        @Override // netPack.NetReply
        public void readData(ByteArrayInputStream input) {
            // Loading is closed and the form unlocked before parsing, so any reply, even one that
            // fails to parse, releases the UI.
            UiHelper.closeLoading();
            RegisterDialog.this.postMessage("state", "unlock");
            GameMain.engineBridge.handlers.remove(String.valueOf(5));
            try {
                DataInputStream dataInput = new PrefixedDataInput(input);
                byte value = dataInput.readByte();
                switch (value) {
                    case 0:
                        RegisterDialog.this.postMessage("message", "注册成功");
                        // On success the "exit" state closes this form and reopens login. The
                        // account and password are kept in MainScene and in SettingStore slots 1
                        // and 2 of "accountNormal".
                        RegisterDialog.this.postMessage("state", "exit");
                        MainScene.statusText = this.account;
                        MainScene.errorText = this.password;
                        SettingStore.putString("accountNormal", this.account, 1);
                        SettingStore.putString("accountNormal", this.password, 2);
                        // This reply runs on the game thread; the login fields are filled on the UI thread.
                        RegisterDialog.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                RegisterDialog.this.loginDialog.accountInput.setText(RegisterRequest.this.account);
                                RegisterDialog.this.loginDialog.passwordInput.setText(RegisterRequest.this.password);
                            }
                        });
                        break;
                    // Codes 1 to 3 each map to one toast; any other code gets only the unlock
                    // posted above.
                    case 1:
                        RegisterDialog.this.postMessage("message", "该账号已被注册");
                        RegisterDialog.this.postMessage("state", "unlock");
                        break;
                    case 2:
                        RegisterDialog.this.postMessage("message", "信息包含非法字符");
                        RegisterDialog.this.postMessage("state", "unlock");
                        break;
                    case 3:
                        RegisterDialog.this.postMessage("message", "验证码错误");
                        RegisterDialog.this.postMessage("state", "unlock");
                        break;
                }
                dataInput.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override // netPack.NetReply
        public String getKey() {
            return String.valueOf(5);
        }
    }
}

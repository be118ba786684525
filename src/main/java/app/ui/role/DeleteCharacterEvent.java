/*
 * Sends a delete request for one character once the player types the exact word "DELETE" into a
 * confirmation dialog. Any other input only shows an error tip. Before sending packet 11, it
 * registers a DeleteReply in the socket client's handler map under the key "11". The packet body
 * holds the character name and a second UTF string. The deleting flag blocks repeat sends until
 * the reply arrives. The reply then clears the flag, closes the loading indicator, acts on the
 * status byte and unregisters itself.
 */
package app.ui.role;

import A.others.Event;
import AndroidInput.InputAction;
import android.widget.EditText;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.lobby.MainScene;
import app.loading.GameMain;
import app.net.SocketClient;
import app.resources.ResourceHelper;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.UiHelper;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import netPack.NetReply;
import ui.input.InputDialog;

public class DeleteCharacterEvent implements Event {
    // 关联的角色名
    public String characterName;
    // 是否正在删除
    public boolean deleting;
    public MainScene screen;

    public DeleteCharacterEvent(String characterName, MainScene screen) {
        this.characterName = characterName;
        this.screen = screen;
    }

    @Override
    public void event() {
        SoundEffects.play((byte) 4, 1);
        new InputDialog("正确输入\"DELETE\"即可删除角色", 6, new InputAction() {
            @Override
            public void action(EditText editText) {
                if (editText.getText().toString().equals("DELETE")) {
                    // Set only after the packet is sent and cleared only in DeleteReply.readData,
                    // so a second confirmation during a pending request does nothing.
                    if (!deleting) {
                        UiHelper.showLoadingWith("删除角色");
                        SoundEffects.play((byte) 4, 1);
                        try {
                            SocketClient socketClient = GameMain.engineBridge;
                            DeleteReply deleteReply = new DeleteReply();
                            // Registered before sending so the handler is already in place by the
                            // time a reply can come back.
                            socketClient.handlers.put(deleteReply.getKey(), deleteReply);
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            DataOutputStream dos = new PrefixedDataOutput(byteArrayOutputStream);
                            dos.writeUTF(characterName);
                            dos.writeUTF("");
                            // The body is taken from the byte buffer after both strings are
                            // written; closing the streams afterwards does not change the captured
                            // array.
                            byte[] body = byteArrayOutputStream.toByteArray();
                            dos.close();
                            byteArrayOutputStream.close();
                            GameMain.engineBridge.sendPacket((byte) 11, body);
                            deleting = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            UiHelper.closeLoading();
                            if (GameMain.engineBridge != null) {
                                // Uses the same key that DeleteReply.getKey returns, so a failed
                                // send does not leave the handler registered.
                                GameMain.engineBridge.handlers.remove(String.valueOf(11));
                            }
                        }
                    }
                } else {
                    TipManager.getInstance().showTip(null, "输入错误");
                }
            }
        });
    }

    // 删除回复
    public class DeleteReply implements NetReply {
        @Override
        public void readData(ByteArrayInputStream data) {
            deleting = false;
            UiHelper.closeLoading();
            try {
                PrefixedDataInput dis = new PrefixedDataInput(data);
                // Status 1 shows a notice and 0 enters the role creation module; any other value
                // just falls through to the cleanup.
                switch (dis.readByte()) {
                    case 1: // 删除失败
                        ResourceHelper.showNotice("删除密码错误，请重新输入！");
                        break;
                    case 0: // 删除成功，跳转创建模块
                        new RoleCreateModule(screen).enter(screen.beginModule);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Outside the try, so the handler is removed whatever the status was, even if reading
            // the byte throws.
            GameMain.engineBridge.handlers.remove(getKey());
        }

        @Override
        public String getKey() {
            return String.valueOf(11);
        }
    }
}

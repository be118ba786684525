/*
 * Lets the player enter a guild name and introduction, then asks the server to create the guild.
 * GuildCreateScreen forwards pointer events to a GuildPanel, whose InfoPanel holds two fields;
 * each field opens an input dialog, checks the text and stores it in the shared GuildInfo. The
 * confirm button requires a name and then pushes a ConfirmCreateDialog. Confirming that dialog
 * registers a CreateReplyHandler under key "178" and then sends packet -78 with the player's
 * level, the name and the intro. The handler unregisters itself on the reply, shows a tip chosen
 * by a status byte, and on success closes the screen and runs onCreated.
 */
package app.guild;

import AndroidInput.InputAction;

import HD.connect.EventConnect;

import android.widget.EditText;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.loading.WordFilter;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.screen.PanelScreen;
import ui.frame.Widget;
import app.util.TextUtil;

import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import game.ui.UiTextUtil;
import game.unit.Unit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import netPack.NetReply;

import game.GameCanvas;
import game.ScreenManager;
import game.Screen2;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;
import ui.input.InputDialog;

public class GuildCreateScreen extends Screen2 {
    /** 创建成功后回调 */
    public EventConnect onCreated;

    /**
     * Only its levelValue is used: it is the first int written into the create packet.
     */
    public Unit player;

    /**
     * The fields write this object, and ConfirmButton and ConfirmCreateDialog.confirm read it, so
     * every dialog and button sees the same name and intro.
     */
    public GuildInfo info;

    public GuildPanel panel;

    public GuildCreateScreen(Unit host) {
        this.player = host;
        this.info = new GuildInfo();
        this.panel = new GuildPanel(320);
    }

    @Override
    public void onPaint(BitmapGraphics g) {
        this.panel.paint(g);
    }

    @Override
    public void onPointerPressed(int x, int y) {
        // Only presses inside the panel are routed to it. Releases and drags are always forwarded,
        // wherever the pointer is.
        if (this.panel.contains(x, y)) this.panel.pointerPressed(x, y);
    }

    @Override
    public void onPointerReleased(int x, int y) {
        this.panel.pointerReleased(x, y);
    }

    @Override
    public void onPointerDragged(int x, int y) {
        this.panel.pointerDragged(x, y);
    }

    public class GuildInfo {
        public String name;
        public String intro;

        public GuildInfo() {
            // The intro starts as an empty string so confirm can write it even if it was never
            // edited. The name stays null, which ConfirmButton rejects.
            this.intro = "";
        }

    }

    public class GuildPanel extends ItemPanel {
        public GuildPanel(int a) {
            // The panel is centred by halving the screen size, e.g. a 1280x720 screen gives
            // 640,360. The width argument passed in is forwarded as the third value.
            super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, a, 3);
            this.sideButton = new GuildPanel.CreateButton();
            this.footerWidget = new GuildPanel.InfoPanel();
            this.addButton(new GuildPanel.CloseButton());
            this.addButton(new GuildPanel.ConfirmButton());
        }
        
        public class InfoPanel extends Widget {
            public GuildPanel.InfoPanel.NameField nameField;
            public GuildPanel.InfoPanel.IntroField introField;

            public InfoPanel() {
                // The footer is 96 narrower than the panel and 200 tall; posX, posY and anchor are
                // inherited fields.
                this.setBounds(posX, posY, GuildPanel.this.width3 - 96, 200, anchor);
                this.nameField = new GuildPanel.InfoPanel.NameField();
                this.introField = new GuildPanel.InfoPanel.IntroField();
            }

            @Override
            public void paint(BitmapGraphics g) {
                // Both fields are repositioned on every paint from the footer's current left/top
                // and left/bottom edges, so they follow the footer wherever it is laid out.
                this.nameField.position(this.getLeft(), this.getTop(), 20);
                this.nameField.paint(g);
                this.introField.position(this.getLeft(), this.getBottom(), 36);
                this.introField.paint(g);
            }

            @Override
            public void pointerPressed(int x, int y) {
                // At most one field is marked pressed per press; if both contain the point, the
                // name field wins.
                if (this.nameField.contains(x, y)) this.nameField.pressed = true;
                else if (this.introField.contains(x, y)) this.introField.pressed = true;

            }

            @Override
            public void pointerReleased(int x, int y) {
                // A field acts only when it received the press and the release also lands inside
                // it. Both flags are then cleared, so sliding off a field cancels its action.
                if(nameField.pressed && this.nameField.contains(x, y)){
                    this.nameField.action();
                }else if(introField.pressed && this.introField.contains(x, y)) {
                    this.introField.action();
                }
                this.nameField.pressed = false;
                this.introField.pressed = false;

            }

            public class NameField extends ActionButton {
                public TransformedImageItem titleImage = new TransformedImageItem(this.loadImage("word_title_guildname.png", 7));
                public TransformedImageItem divider = new TransformedImageItem(this.loadImage("line11.png", 5));
                public RichText label;

                public NameField() {
                    this.label = new RichText(UiHelper.font18Plain, "点此输入公会名称");
                    this.label.baseColor = 12632256;
                    this.setBounds(posX, posY, 560, 32, anchor);
                }

                @Override
                public void action() {
                    SoundEffects.play((byte)4, 1);
                    // The callback trims the text and ignores empty input. It rejects a display
                    // width above 10 or blocked words, each with a tip. Only then does it set
                    // info.name and swap the placeholder label for one showing the name.
                    InputAction onInput = new InputAction() {
                        @Override
                        public void action(EditText t) {
                            String str = t.getText().toString();
                            if (str == null) return;
                            str = str.trim();
                            if(str.equals("")) return;
                            int w = UiTextUtil.countDisplayWidth(str);
                            if (10 < w) {
                                TipManager.getInstance().showTip(null, "公会名称至多5个汉字或10个英文字母");
                                return;
                            }
                            if (WordFilter.containsBlocked(str)) {
                                TipManager.getInstance().showTip(null, "输入的内容含有非法字符");
                                return;
                            }
                            info.name = str;
                            // This assigns NameField's label field, so the next paint shows the
                            // entered name instead of the placeholder.
                            label = new RichText(UiHelper.font20Plain, str);
                            label.baseColor = 16777215;
                        }
                    };
                    // The dialog object is not kept; the entered text comes back only through
                    // onInput.
                    InputDialog dialog = new InputDialog("请输入公会名称，最多5个汉字或10个英文字母", 10, onInput);

                }

                @Override
                public void paint(BitmapGraphics g) {
                    this.titleImage.position(getLeft(), getMiddleY() + 2, 6);
                    this.titleImage.paint(g);
                    this.divider.position(getRight(), getBottom(), 40);
                    this.divider.paint(g);
                    // The label is placed relative to the divider, 24 in from its left end and 2
                    // above it, so it sits on the drawn line.
                    this.label.position(this.divider.getLeft() + 24, this.divider.getTop() - 2, 36);
                    this.label.paint(g);
                }

            }

            public class IntroField extends ActionButton {
                public TransformedImageItem titleImage;
                public TransformedImageItem divider;
                public String intro;
                public RichText label;

                public IntroField() {
                    this.setBounds(posX, posY, 560, 160, anchor);
                    this.titleImage = new TransformedImageItem(this.loadImage("word_title_guildintroduction.png", 7));
                    this.divider = new TransformedImageItem(this.loadImage("line11.png", 5));
                    // The placeholder wraps to the panel width minus 120, the same width used when
                    // the entered intro replaces it.
                    this.label = new RichText(UiHelper.font18Plain, "点此输入公会简介", width3 - 120, 12);
                    this.label.baseColor = 12632256;
                }

                @Override
                public void action() {
                    SoundEffects.play((byte)4, 1);
                    // Same checks as the name field but with a width limit of 200. Accepted text
                    // also keeps the raw input for the next time the dialog opens.
                    InputAction onInput = new InputAction() {
                        @Override
                        public void action(EditText t) {
                            String str = t.getText().toString();
                            if (str == null) return;
                            str = str.trim();
                            if(str.equals("")) return;
                            int w = UiTextUtil.countDisplayWidth(str);
                            if (200 < w) {
                                TipManager.getInstance().showTip(null, "公会简介最多100个汉字");
                                return;
                            }
                            if (WordFilter.containsBlocked(str)) {
                                // Blocked text is still kept in IntroField.intro, but not in
                                // info.intro, so the next dialog opens prefilled with it while the
                                // packet keeps the last accepted intro.
                                IntroField.this.intro = str;
                                TipManager.getInstance().showTip(null, "输入的内容含有非法字符");
                                return;
                            }
                            // The intro sent to the server keeps its line breaks; only the copy
                            // shown in the label has "\n" and "\r" removed.
                            intro = str;
                            info.intro = str;
                            str = str.replaceAll("\n", "");
                            str = str.replaceAll("\r", "");
                            label = new RichText(UiHelper.font20Plain, str, width3 - 120, 12);
                            label.baseColor = 16777215;
                        }
                    };
                    // The dialog is prefilled with the last entered intro, or an empty string
                    // before the first entry.
                    InputDialog dialog = new InputDialog(intro==null?"":intro, "请输入公会简介，最多100个汉字", 100, onInput);
                    dialog.editText.setSingleLine(false);

                }

                @Override
                public void paint(BitmapGraphics g) {
                    this.titleImage.position(getLeft(), getTop() + 7, 20);
                    this.titleImage.paint(g);

                    // Five ruled lines are drawn 32 apart, upward from the bottom edge (offsets 0
                    // to 128). After the loop the divider is left at the top line.
                    for(int i = 0; i < 5; ++i) {
                        this.divider.position(getRight(), getBottom() - 32 * i, 40);
                        this.divider.paint(g);
                    }

                    // Because the divider ends at the topmost line, the wrapped label starts one
                    // font height plus 4 above that line and flows down over the ruled lines.
                    this.label.position(this.divider.getLeft() + 24, this.divider.getTop() - 4 - UiHelper.font18Plain.height, 20);
                    this.label.paint(g);
                }
            }
        }

        public class CreateButton extends Widget {
            public TransformedImageItem icon = new TransformedImageItem(this.loadImage("thumbtack.png", 6));
            public RichText label;

            public CreateButton() {
                this.label = new RichText(UiHelper.font28Style3, "创建公会");
                this.label.baseColor = 16777215;
                // The width is the icon, a 16 gap and the label side by side; the height is the
                // label's height.
                this.setBounds(posX, posY, this.icon.width3 + 16 + this.label.width3, this.label.height3, anchor);
            }

            @Override
            public void paint(BitmapGraphics g) {
                this.icon.position(this.getLeft(), this.getMiddleY() + 4, 36);
                this.icon.paint(g);
                this.label.position(this.getRight(), this.getMiddleY(), 10);
                this.label.paint(g);
            }
        }

        public class CloseButton extends FrameButton {
            @Override
            public void action() {
                SoundEffects.play((byte)3, 1);
                // Closing removes the whole create screen, not only the panel.
                ScreenManager.removeScreen(GuildCreateScreen.this);
            }

            @Override
            public GameImage createIcon() {
                return this.loadImage("word_close.png", 7);
            }
        }

        public class ConfirmButton extends FrameButton {
            @Override
            public void action() {
                SoundEffects.play((byte)3, 1);
                // Only the name is required; an unset intro is sent as the empty string it starts
                // with.
                if(info.name == null || info.name.equals("")){
                    TipManager.getInstance().showTip(null, "请先决定公会名称");
                }else{
                    ScreenManager.pushScreen(new ConfirmCreateDialog(info.name));
                }
            }

            @Override
            public GameImage createIcon() {
                return this.loadImage("word_confirm.png", 7);
            }
        }

    }

    public class ConfirmCreateDialog extends PanelScreen {
        public String guildName;

        public ConfirmCreateDialog(String name) {
            this.guildName = name;
            // The confirmation panel is centred on the screen in the same way as GuildPanel.
            this.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        }

        @Override
        public void cancel() {
            ScreenManager.removeScreen(this);
        }

        @Override
        public void confirm() {
            // The dialog closes before the send, so a failed send shows a tip over the create
            // screen.
            ScreenManager.removeScreen(this);

            try {
                NetReply cmd = new CreateReplyHandler();
                // The handler is registered before sending so a reply that arrives right after the
                // send finds it.
                GameMain.engineBridge.handlers.put(cmd.getKey(), cmd);
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                DataOutputStream dos = new PrefixedDataOutput(bo);
                // Packet body order: player level as an int, then the name, then the intro, each
                // written with writeUTF.
                dos.writeInt(GuildCreateScreen.this.player.levelValue);
                // 名称及简介
                dos.writeUTF(info.name);
                dos.writeUTF(info.intro);
                byte[] bs = bo.toByteArray();
                bo.close();
                dos.close();
                // As a byte, -78 has the same bits as 178 read unsigned, which is the key the
                // reply handler registers under.
                GameMain.engineBridge.sendPacket((byte)-78, bs);
            } catch (Exception e) {
                e.printStackTrace();
                // getKey always returns "178", so a fresh handler gives the key needed to remove
                // the one registered above.
                GameMain.engineBridge.handlers.remove(new CreateReplyHandler().getKey());
                TipManager.getInstance().showTip(null, "创建公会失败");
            }

        }

        @Override
        public String getMessage() {
            // The guild name sits between two ¤-prefixed tokens inside the 『』 brackets of the
            // question.
            return TextUtil.concatToBuffer("创建公会『", "¤33A1C9").append(guildName).append("¤FFFFFF").append("』，确定这么做吗？").toString();
        }
    }

    public class CreateReplyHandler implements NetReply {
        @Override
        public String getKey() {
            return String.valueOf(178);
        }

        @Override
        public void readData(ByteArrayInputStream bi) {
            // Removing itself first makes the handler one-shot: it is unregistered even if reading
            // the status byte throws.
            GameMain.engineBridge.handlers.remove(this.getKey());

            try {
                DataInputStream inp = new PrefixedDataInput(bi);
                // The status byte selects the outcome: 0 is success, 1 to 4 each show a specific
                // failure tip, and any other value shows a generic error.
                byte b = inp.readByte();
                switch(b) {
                    case 0:
                        // 创建成功：关闭并回调
                        ScreenManager.removeScreen(GuildCreateScreen.this);
                        TipManager.getInstance().showTip(null, "公会创建成功！");
                        if (GuildCreateScreen.this.onCreated != null) {
                            GuildCreateScreen.this.onCreated.action();
                        }
                        break;
                    case 1:
                        TipManager.getInstance().showTip(null, "你还未获得“盟约之石”");
                        break;
                    case 2:
                        TipManager.getInstance().showTip(null, "你已经有公会了");
                        break;
                    case 3:
                        TipManager.getInstance().showTip(null, "创建公会失败");
                        break;
                    case 4:
                        TipManager.getInstance().showTip(null, "公会名称已经存在");
                        break;
                    default:
                        TipManager.getInstance().showTip(null, "创建公会出现未知错误");
                }

                // The stream is closed only when the switch finishes; if reading fails, the
                // exception is printed and no tip is shown.
                inp.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}

/*
 * Shows the result of a reforge and lets the player reforge again. The constructor fills an
 * ImmolatePanel with the given units. The reforge button checks the gem count, ConfirmDialog asks,
 * and a ProgressScreen runs; on finish, ImmolateConfirmConnect registers ImmolateReply and sends
 * requiredTreasure to the server. A success reply replaces this screen with a new one holding the
 * returned item and the next cost, while failure codes show a tip or the funds screen. ready is
 * cleared while a request is pending and hides the panel until a reply or a cancel sets it again.
 */
package app.ui.immolate.screen;

import HD.connect.EventConnect;
import HD.connect.PropShellConnect;

import app.loading.GameMain;
import app.graphics.BitmapGraphics;
import app.iteminfo.connect.ItemInfoInspectRequest;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.prop.ui.Divider;
import app.prop.ui.SelectableItemPanel;
import app.reward.InsufficientFundsScreen;
import app.reward.ProgressScreen;
import app.resources.ResourceHelper;
import app.screen.PanelScreen;
import app.ui.paged.PropSlot;
import app.ui.paged.PropView;
import app.util.TextUtil;
import game.effect.BoomEffect;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;
import game.unit.UnitData;
import netPack.NetReply;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.button.state.StateButton;
import ui.button.state.SwitchButton;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoScreen;
import ui.widget.GemLabel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class ImmolateScreen extends Screen2 {

    /**
     * Sent to the server with each reforge request and carried unchanged into the screen built
     * from a success reply.
     */
    public int requiredTreasure;
    public ImmolatePanel panel;
    public boolean ready = true;

    public class ImmolateReply implements NetReply {

        public String getKey() {
            return String.valueOf(252);
        }

        public void readData(ByteArrayInputStream bai) {
            // The handler is removed before parsing, so it serves exactly one reply and each new
            // request must register it again.
            GameMain.engineBridge.handlers.remove(getKey());
            UiHelper.closeLoading();
            try {
                DataInputStream dis = new PrefixedDataInput(bai);
                SoundEffects.play((byte) 10, 1);
                // The first byte is read and skipped; the second selects the outcome.
                dis.readByte();
                switch (dis.readByte()) {
                    // On success this screen is removed, and the returned item is read as
                    // levelValue, name, spriteOffset and rank2 in that order, which must match the
                    // reply layout.
                    case 0:
                        ResourceHelper.resetState();
                        ScreenManager.removeScreen(ImmolateScreen.this);
                        Unit item = new UnitData();
                        item.levelValue = dis.readInt();
                        item.name = dis.readUTF();
                        item.spriteOffset = dis.readInt();
                        item.rank2 = dis.readByte();
                        item.updateImage();
                        // The trailing int becomes the cost on the new screen's reforge button,
                        // while requiredTreasure passes through unchanged.
                        int immolate = dis.readInt();
                        Vector v = new Vector();
                        v.addElement(item);
                        ScreenManager.pushScreen(new ImmolateScreen(ImmolateScreen.this.requiredTreasure, v, immolate));
                        break;
                    case 1:
                        // Codes 1 to 4 show a tip and the panel again: NPC missing, too far away,
                        // no reforge function, item can no longer be reforged.
                        ImmolateScreen.this.ready = true;
                        TipManager.getInstance().showTip(null, "NPC不存在");
                        break;
                    case 2:
                        ImmolateScreen.this.ready = true;
                        TipManager.getInstance().showTip(null, "你离的太远了");
                        break;
                    case 3:
                        ImmolateScreen.this.ready = true;
                        TipManager.getInstance().showTip(null, "没有献祭功能");
                        break;
                    case 4:
                        ImmolateScreen.this.ready = true;
                        TipManager.getInstance().showTip(null, "这件装备已经不能重铸了");
                        break;
                    case 5:
                        ImmolateScreen.this.ready = true;
                        // Code 5 shows the insufficient-funds screen instead of a tip.
                        ScreenManager.pushScreen(new InsufficientFundsScreen(1));
                        break;
                }
                dis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class ImmolateConfirmConnect implements EventConnect {

        public void action() {
            UiHelper.closeLoading();
            try {
                NetReply reply = new ImmolateReply();
                // The handler is stored under its key before the packet goes out, so a reply that
                // arrives quickly still finds it.
                GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new PrefixedDataOutput(bos);
                // Payload: one byte with value 1, followed by requiredTreasure as an int.
                dos.writeByte(1);
                dos.writeInt(ImmolateScreen.this.requiredTreasure);
                byte[] ids = bos.toByteArray();
                bos.close();
                dos.close();
                GameMain.engineBridge.sendPacket((byte) -4, ids);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class CancelConnect implements EventConnect {

        public void action() {
            // Runs from the progress screen's onClose and makes the panel visible again.
            ImmolateScreen.this.ready = true;
        }
    }

    public class ConfirmDialog extends PanelScreen {
        public int treasureCount;

        /**
         * immolate is the gem count quoted in the message; the dialog is positioned at the screen
         * centre.
         */
        public ConfirmDialog(int immolate) {
            this.treasureCount = immolate;
            layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        }

        public String getMessage() {
            // Reads as "reforging needs N gems, are you sure?", with markup segments around the
            // word and the count; a treasureCount of 20 yields the text 20宝石.
            return "进行『¤ffff00" + "重铸" + "¤ffffff" + "』需『¤6666cc" + (this.treasureCount + "宝石") + "¤ffffff" + "』，确定这样做吗？";
        }

        public void confirm() {
            // ready goes false before the progress screen appears, hiding the panel until
            // ImmolateReply or CancelConnect sets it back.
            ImmolateScreen.this.ready = false;
            ScreenManager.removeScreen(this);
            ProgressScreen progress = new ProgressScreen("重铸中...", GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            progress.onFinish = new ImmolateConfirmConnect();
            progress.onClose = new CancelConnect();
            ScreenManager.pushScreen(progress);
        }

        public void cancel() {
            ScreenManager.removeScreen(this);
        }
    }

    public class ImmolatePanel extends Widget {
        public Divider backdrop = new Divider(360);
        public TransformedImageItem lineImage = new TransformedImageItem(loadImage("line9.png", 5));
        public TransformedImageItem titleImage = new TransformedImageItem(loadImage("word_title_immolate_success.png", 7));
        public TransformedImageItem rewardImage = new TransformedImageItem(loadImage("word_get_item.png", 7));
        /**
         * paint places this list under the line image on every call, so this starting position
         * only holds until the first paint.
         */
        public ImmolateItemView itemList = new ImmolateItemView(getMiddleX(), getMiddleY(), this.backdrop.width3 - 188, 144, 3);
        public ConfirmButton confirmButton = new ConfirmButton();
        public ImmolateButton immolateButton;
        public BoomEffect effect;

        public ImmolatePanel(int immolate) {
            this.immolateButton = new ImmolateButton(immolate);
            this.effect = new BoomEffect();
            // The effect is set playing at once, so it runs behind the panel from the first paint.
            this.effect.playing = true;
            // The panel takes the backdrop's size, so contains matches the drawn backdrop.
            setBounds(this.posX, this.posY, this.backdrop.width3, this.backdrop.height3, this.anchor);
        }

        public void pointerDragged(int x, int y) {
            this.itemList.pointerDragged(x, y);
        }

        public void paint(BitmapGraphics g) {
            this.backdrop.position(getMiddleX(), getMiddleY(), 3);
            this.backdrop.paint(g);
            this.effect.position(this.backdrop.getMiddleX(), this.backdrop.getMiddleY(), 3);
            this.effect.paint(g);
            this.titleImage.position(this.backdrop.getMiddleX(), this.backdrop.getTop() + 56, 3);
            this.titleImage.paint(g);
            this.lineImage.position(this.backdrop.getMiddleX(), this.backdrop.getTop() + 120, 33);
            this.lineImage.paint(g);
            TextUtil.placeAtTop(this.lineImage, -4, this.rewardImage, this.lineImage.getLeft() + 32, 36);
            this.rewardImage.paint(g);
            this.itemList.position(this.lineImage.getMiddleX(), this.lineImage.getBottom() + 8, 17);
            this.itemList.paint(g);
            this.confirmButton.position(this.backdrop.getMiddleX() - 32, this.backdrop.getBottom() - 24, 40);
            this.confirmButton.paint(g);
            this.immolateButton.position(this.backdrop.getMiddleX() + 32, this.backdrop.getBottom() - 24, 36);
            this.immolateButton.paint(g);
        }

        public void pointerPressed(int x, int y) {
            // A press goes to the first of confirm, reforge or the list that contains it; buttons
            // only record pressed here and act on release.
            if (this.confirmButton.contains(x, y)) {
                this.confirmButton.pressed = true;
            } else if (this.immolateButton.contains(x, y)) {
                this.immolateButton.pressed = true;
            } else if (this.itemList.contains(x, y)) {
                this.itemList.pointerPressed(x, y);
            }
        }

        public void pointerReleased(int x, int y) {
            // A button acts only if it was pressed and the release is still inside it, so sliding
            // off cancels the action. The list sees every release, and both flags are reset
            // afterwards.
            if (this.confirmButton.pressed && this.confirmButton.contains(x, y)) {
                this.confirmButton.action();
            } else if (this.immolateButton.pressed && this.immolateButton.contains(x, y)) {
                this.immolateButton.action();
            }
            this.itemList.pointerReleased(x, y);
            this.confirmButton.pressed = false;
            this.immolateButton.pressed = false;
        }
    }

    public class ImmolateButton extends StateButton {
        /**
         * The gem cost of one reforge, compared with ResourceHelper.count when the button is
         * pressed.
         */
        public int level;

        public class ImmolateButtonView extends Widget {
            public RichText labelText = new RichText(UiHelper.font20Plain, "重铸");
            public GemLabel countView;

            public ImmolateButtonView(int immolate) {
                this.labelText.baseColor = 16777215;
                this.countView = new GemLabel(immolate);
                // Toggles the label's mirrored flag, inverting whatever GemLabel set.
                this.countView.mirrored ^= true;
                // The width is the label, an 8-pixel gap and the gem count; paint puts the label
                // at the left edge and the count at the right edge.
                setBounds(this.posX, this.posY, this.labelText.width3 + 8 + this.countView.width3, 20, this.anchor);
            }

            public void paint(BitmapGraphics g) {
                this.labelText.position(getLeft(), getMiddleY(), 6);
                this.labelText.paint(g);
                this.countView.position(getRight(), getMiddleY(), 10);
                this.countView.paint(g);
            }
        }

        public ImmolateButton(int immolate) {
            this.level = immolate;
            this.content = new ImmolateButtonView(immolate);
        }

        public void action() {
            SoundEffects.play((byte) 4, 1);
            // An equal count passes: with a count of 20 and a level of 20 the confirm dialog
            // opens, while with 19 the funds screen opens and nothing is sent.
            if (ResourceHelper.count >= this.level) {
                ScreenManager.pushScreen(new ConfirmDialog(this.level));
            } else {
                ScreenManager.pushScreen(new InsufficientFundsScreen(1));
            }
        }
    }

    public class ConfirmButton extends SwitchButton {
        public ConfirmButton() {
            this.label.setText("确定");
        }

        public void action() {
            SoundEffects.play((byte) 4, 1);
            // Closes the result screen without sending any request.
            ScreenManager.removeScreen(ImmolateScreen.this);
        }
    }

    public class ImmolateItemView extends SelectableItemPanel {
        public ImmolateItemView(int w, int h, int d, int count, int m) {
            super(w, h, d, count, m);
            this.columnGap = 8;
            this.rowGap = 12;
        }

        public void onItemSelected(PropShellConnect item) {
            SoundEffects.play((byte) 4, 1);
            // A slot with no prop only plays the sound; otherwise the item's info screen is
            // requested by its levelValue.
            if (item.getProp() != null) {
                ScreenManager.pushScreen(new ItemInfoScreen(new ItemInfoInspectRequest(item.getProp().levelValue)));
            }
        }
    }

    public ImmolateScreen(int immolate, Vector v, int count) {
        this.requiredTreasure = immolate;
        this.panel = new ImmolatePanel(count);
        // Every element of v must be a Unit. Each is wrapped in a PropView inside a PropSlot and
        // added to the list in order, and an empty vector leaves the list empty.
        for (int i = 0; i < v.size(); i++) {
            Unit item = (Unit) v.elementAt(i);
            ImmolatePanel immolatePanel = this.panel;
            PropSlot cell = new PropSlot();
            PropView shell = new PropView(item);
            shell.setValue(true);
            cell.propView = shell;
            immolatePanel.itemList.addChild(cell);
        }
    }

    public void onPaint(BitmapGraphics g) {
        // Nothing is drawn while a request is pending, though the pointer handlers below still
        // reach the panel.
        if (this.ready) {
            this.panel.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            this.panel.paint(g);
        }
    }

    public void onPointerPressed(int x, int y) {
        if (this.panel.contains(x, y)) {
            this.panel.pointerPressed(x, y);
        }
    }

    public void onPointerReleased(int x, int y) {
        this.panel.pointerReleased(x, y);
    }

    public void onPointerDragged(int x, int y) {
        // Drags skip the panel's bounds check and go straight to the list.
        this.panel.itemList.pointerDragged(x, y);
    }
}

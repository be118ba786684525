/*
 * Runs a menu panel with a top strip of buttons and a bottom strip of switches, backed by a bit
 * set of settings held by the server. Construction registers a StateReply and sends request 71
 * with mode 0; a reply of kind 0 loads the flags, copies them to savedFlags and builds both
 * strips. setFlag and clearFlag edit the flags, and exit sends mode 1 with them only when they
 * differ from the copy, then releases both strips and pushes a null screen. paint lays out, chains
 * and clips each strip, so buildLayout must have run first.
 */
package app.ui.mainmenu;

import battle.menu.ui.MenuRow;
import game.ui.UiHelper;
import app.ui.mainmenu.button.GiftButton;
import app.ui.mainmenu.button.GmButton;
import app.ui.mainmenu.button.HelpButton;
import app.ui.mainmenu.button.MainButton;
import app.ui.mainmenu.button.RechargeButton;
import app.ui.mainmenu.button.ReturnCityButton;
import app.ui.mainmenu.item.FriendSwitch;
import app.ui.mainmenu.item.MusicSwitch;
import app.ui.mainmenu.item.ResolutionSetting;
import app.ui.mainmenu.item.RockerSwitch;
import app.ui.mainmenu.item.TeamSwitch;
import app.ui.mainmenu.item.TradeSwitch;

import app.loading.GameMain;

import app.graphics.BitmapGraphics;

import ui.frame.Widget;

import game.GameCanvas;
import game.ScreenManager;

import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;

import netPack.NetReply;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class MainMenu extends Widget {

    /**
     * Bit flags edited by setFlag and clearFlag. exit compares them with savedFlags to decide
     * whether to send them back.
     */
    public int flags;

    /**
     * Flags as last received from the server; exit sends only when flags differs from this.
     */
    public int savedFlags;

    /**
     * Set once a state reply has been read without an exception.
     */
    public boolean ready;

    /**
     * When false, exit returns at once.
     */
    public boolean active = true;

    public ItemStrip leftPanel;

    public ItemStrip rightPanel;

    public MainMenu(int posX, int width, int posY, int height) {
        if (true) {
            leftPanel = new ItemStrip(posX, posY);
            // The right strip starts at a fixed x taken from a char literal rather than posX; both
            // strips share posY until buildLayout and paint move them.
            rightPanel = new ItemStrip('\\', posY);
            // The strips stay empty here; buildLayout runs later, from the reply to this request.
            requestState((byte) 0);
        } else {
            leftPanel = new ItemStrip(posX, posY);
            rightPanel = new ItemStrip('\\', posY);
            buildLayout();
        }
    }

    public final void requestState(byte mode) {
        try {
            // Each call puts a fresh reply handler under the same key 71.
            NetReply netReply = new StateReply();
            GameMain.engineBridge.handlers.put(netReply.getKey(), netReply);
            if (mode == 0) {
                // Mode 0 sends only the mode byte; a mode other than 0 or 1 registers the handler
                // but sends nothing.
                GameMain.engineBridge.sendByteValue((byte) 71, mode);
            } else if (mode == 1) {
                // Case 1 sends the byte followed by the flags as a four-byte int.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new PrefixedDataOutput(bytes);
                out.writeByte(mode);
                out.writeInt(flags);
                GameMain.engineBridge.sendPacket((byte) 71, bytes.toByteArray());
                out.close();
                bytes.close();
            }
        } catch (Exception exception) {
            // Failures are only printed; the caller is not told.
            exception.printStackTrace();
        }
    }

    public void exit() {
        if (!active) {
            return;
        }
        // Unchanged flags need no message to the server.
        if (flags == savedFlags) {
            leftPanel.onLoaded();
            rightPanel.onLoaded();
            ScreenManager.pushScreen(null);
        } else {
            // Sends mode 1 with the current flags, then drops the handler that call registered, so
            // a reply to this send is not routed to StateReply.
            requestState((byte) 1);
            GameMain.engineBridge.handlers.remove(String.valueOf(71));
            leftPanel.onLoaded();
            rightPanel.onLoaded();
            ScreenManager.pushScreen(null);
        }
    }

    public void setFlag(int bit) {
        // Example: flags 0b0001 and setFlag(3) give 0b1001; setting a bit twice changes nothing.
        flags |= 1 << bit;
    }

    public void clearFlag(int bit) {
        int mask = 1 << bit;
        // XOR runs only when the bit is already set, so clearing a clear bit leaves flags
        // unchanged: flags 0b1001 and clearFlag(3) give 0b0001.
        if ((flags & mask) > 0) {
            flags ^= mask;
        }
    }

    public int hasFlag(int bit) {
        // Shift binds tighter than &, so this returns the masked bit, not a boolean: flags 0b1001
        // gives 8 for bit 3 and 0 for bit 1.
        return flags & 1 << bit;
    }

    @Override
    public void paint(BitmapGraphics graphics) {
        // Both strips are re-anchored to this widget's bounds each frame, the lower one 10 pixels
        // above the bottom edge.
        leftPanel.setLayout(getLeft(), getTop(), 20);
        rightPanel.setLayout(getLeft(), getBottom() - 10, 36);
        // run moves the entries only after setLayout has set the slots they start from.
        leftPanel.run();
        rightPanel.run();
        int clipX = leftPanel.current.getLeft();
        int clipY = leftPanel.current.getTop();
        int clipWidth = leftPanel.current.width3;
        int clipHeight = leftPanel.current.height3;
        // Each strip is clipped to its current row's box, so entries chained outside it are cut
        // off.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        leftPanel.paint(graphics);
        clipX = rightPanel.current.getLeft();
        clipY = rightPanel.current.getTop();
        clipWidth = rightPanel.current.width3;
        clipHeight = rightPanel.current.height3;
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        rightPanel.paint(graphics);
        UiHelper.fillScreen(graphics);
    }

    @Override
    public void pointerDragged(int x, int y) {
        // Dragging releases entries of either strip that are no longer under the pointer.
        leftPanel.updateHover(x, y);
        rightPanel.updateHover(x, y);
    }

    @Override
    public void pointerPressed(int x, int y) {
        // Both strips get every event; each passes it only to its current row.
        leftPanel.pointerPressed(x, y);
        rightPanel.pointerPressed(x, y);
    }

    @Override
    public void pointerReleased(int x, int y) {
        leftPanel.pointerReleased(x, y);
        rightPanel.pointerReleased(x, y);
    }

    public final void buildLayout() {
        // Buttons start at x screenWidth; paint's setLayout and run place them later.
        leftPanel.addItem(new RechargeButton(this, GameCanvas.screenWidth, leftPanel.getMiddleY(), 6));
        leftPanel.addItem(new GiftButton(this, GameCanvas.screenWidth, leftPanel.getMiddleY(), 6));
        leftPanel.addItem(new GmButton(GameCanvas.screenWidth, leftPanel.getMiddleY(), 6));
        leftPanel.addItem(new ReturnCityButton(this, GameCanvas.screenWidth, leftPanel.getMiddleY(), 6));
        leftPanel.addItem(new MainButton(GameCanvas.screenWidth, leftPanel.getMiddleY(), 6));
        UiHelper.isReady();
        leftPanel.addItem(new HelpButton(this, GameCanvas.screenWidth, leftPanel.getMiddleY(), 6));
        // All six addItem calls land in one row, the last and only element.
        MenuRow leftRow = (MenuRow) leftPanel.items.lastElement();
        leftRow.layoutCentered();
        leftRow.phase = 1;
        // Slot 1 at the strip's left and slot 2 one row width to the right match what setLayout
        // sets each frame.
        leftRow.setSlot(leftPanel.getLeft(), 1);
        leftRow.setSlot(leftPanel.getLeft() + leftRow.width3, 2);
        leftRow.position(leftPanel.getLeft(), leftPanel.getMiddleY(), 6);
        // The strip takes the row's size so paint's clip and this widget's height follow it.
        leftPanel.setBounds(leftPanel.posX, leftPanel.posY, leftRow.width3, leftRow.height3, leftPanel.anchor);
        // Six inserts stay under the seven-entry limit, so the front row never lays itself out and
        // is laid out below instead.
        rightPanel.insertItem(new MusicSwitch(0, rightPanel.getMiddleY(), 6));
        rightPanel.insertItem(new TradeSwitch(this, 0, rightPanel.getMiddleY(), 6));
        rightPanel.insertItem(new FriendSwitch(this, 0, rightPanel.getMiddleY(), 6));
        rightPanel.insertItem(new TeamSwitch(this, 0, rightPanel.getMiddleY(), 6));
        rightPanel.insertItem(new RockerSwitch(0, rightPanel.getMiddleY(), 6));
        rightPanel.insertItem(new ResolutionSetting(0, rightPanel.getMiddleY(), 6));
        MenuRow rightRow = (MenuRow) rightPanel.items.firstElement();
        rightRow.layoutCentered();
        // Phase 2 makes run chain the switches right to left from slot 2.
        rightRow.phase = 2;
        rightRow.prepareAnimation();
        rightPanel.setBounds(rightPanel.posX, rightPanel.posY, rightRow.width3, rightRow.height3, rightPanel.anchor);
        // Height is both strips plus 75 pixels between them; width follows the top strip.
        setBounds(posX, posY, leftPanel.width3, leftPanel.height3 + rightPanel.height3 + 75, anchor);
    }


    /**
     * Handler for the reply to request 71, stored by requestState under its own key.
     */
    public class StateReply implements NetReply {


        @Override
        public String getKey() {
            return String.valueOf(71);
        }

        @Override
        public void readData(ByteArrayInputStream stream) {
            DataInputStream in = new PrefixedDataInput(stream);
            try {
                byte kind = in.readByte();
                switch (kind) {
                    case 0:
                        // Kind 0 carries the server's flags; the copy in savedFlags lets exit
                        // detect edits.
                        flags = in.readInt();
                        savedFlags = flags;
                        buildLayout();
                        break;

                    case 1:
                        // Kind 1 closes the loading view, releases both strips and leaves the
                        // menu.
                        UiHelper.closeLoading();
                        leftPanel.onLoaded();
                        rightPanel.onLoaded();
                        ScreenManager.pushScreen(null);
                        break;
                }
                in.close();
                // Reached for any kind, including ones the switch ignores, but not after an
                // exception.
                ready = true;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // The handler removes itself after every reply, read or failed, so each request needs
            // a new one.
            GameMain.engineBridge.handlers.remove(String.valueOf(71));
        }
    }
}

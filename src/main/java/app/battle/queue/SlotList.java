/*
 * Modal screen for arranging the battle order. It dims the game, shows a panel wrapping a
 * BattleTeamScreen, and on confirm serialises each seated member's order and sends it as a packet.
 * A loading animation covers the screen and swallows every pointer event until the
 * BattleTeamScreen reports ready, and then onUpdate drops it. The panel's inner classes reach the
 * outer screen's fields directly: battleQueue is created inside the panel's footer widget during
 * construction, and the static pending list holds the sent code and site pairs whenever the game
 * data has a squad.
 */
package app.battle.queue;

import battle2.BattleScene;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.loading.GameMain;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.data.SettingStore;
import game.effect2.LoadingAnimation;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import game.Screen2;
import game.ScreenManager;
import game.GameCanvas;
import ui.frame.Widget;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class SlotList
extends Screen2 {
    /**
     * Shared by every SlotList instance and created only once; confirm empties and refills it
     * while a squad exists.
     */
    public static Vector pending;
    public BattleTeamScreen battleQueue;
    public QueuePanel view;
    public LoadingAnimation popup;

    public SlotList() {
        if (pending == null) {
            pending = new Vector();
        }
        // The panel is centred on the screen, and building it also creates battleQueue through the
        // footer widget.
        this.view = new QueuePanel(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        this.popup = new LoadingAnimation();
    }

    @Override
    public void onPaint(BitmapGraphics c) {
        UiHelper.drawDimBackground(c);
        this.view.paint(c);
        LoadingAnimation loadingAnimation = this.popup;
        if (loadingAnimation != null) {
            loadingAnimation.paint(c);
        }
    }

    @Override
    public void onPointerPressed(int x, int y) {
        if (this.popup != null) {
            return;
        }
        // Presses outside the panel are ignored, while drags and releases are always forwarded so
        // a gesture can end outside it.
        if (this.view.contains(x, y)) {
            this.view.pointerPressed(x, y);
        }
    }

    @Override
    public void onUpdate() {
        // Once cleared, the popup is not set again in this screen instance.
        if (this.popup != null && this.battleQueue.ready) {
            this.popup = null;
        }
    }

    @Override
    public void onRemoved() {
        QueuePanel queuePanel = this.view;
        if (queuePanel != null) {
            queuePanel.onLoaded();
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        if (this.popup != null) {
            return;
        }
        this.view.pointerReleased(x, y);
    }

    @Override
    public void onPointerDragged(int x, int y) {
        if (this.popup != null) {
            return;
        }
        this.view.pointerDragged(x, y);
    }

    public class QueuePanel extends ItemPanel {
        public QueuePanel self;
        public RichText hintLabel;

        public QueuePanel(int x, int y, int z) {
            super(x, y, 380, z);
            // self is assigned before the footer widget is built because that widget's constructor
            // passes QueuePanel.this.self to BattleTeamScreen; building the widget first would
            // hand it null.
            this.self = this;
            super.setMainBox(loadImage("rect13.png", 5));
            RichText tabHeader = new RichText(UiHelper.font24Plain, "\u25cf \u8bbe\u7f6e\u6218\u6597\u5e8f\u5217");
            tabHeader.baseColor = 16777215;
            this.sideButton = tabHeader;
            this.hintLabel = new RichText(UiHelper.font24Plain, "");
            this.footerWidget = new QueueWidget();
            this.hintLabel.baseColor = 16777215;
            super.setInfoWidget(this.hintLabel);
            super.addButton(new ReturnButton());
            super.addButton(new ConfirmButton());
        }

        public class ReturnButton extends FrameButton {
            public ReturnButton() {
            }

            @Override
            public void action() {
                // Sound 3 on return and sound 4 on confirm match the refused and accepted paths of
                // the battle menu tiles.
                SoundEffects.play((byte) 3, 1);
                ScreenManager.pushScreen(null);
            }

            @Override
            public GameImage createIcon() {
                return loadImage("word_return.png", 7);
            }
        }

        public class ConfirmButton extends FrameButton {
            public ConfirmButton() {
            }

            @Override
            public void action() {
                SoundEffects.play((byte) 4, 1);
                BattleTeamScreen battleTeamScreen = SlotList.this.battleQueue;
                if (battleTeamScreen == null) {
                    // throw null raises a NullPointerException, which ends the confirm before
                    // anything is sent.
                    throw null;
                }
                // send the chosen order (member code and site) to the server
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                // With a squad, pending is emptied first so that it ends up holding exactly the
                // pairs sent in this packet.
                if (BattleScene.gameData.squad != null) {
                    SlotList.pending.removeAllElements();
                }
                int found = 0;
                // The count byte covers every seat that has a card, while the entries below are
                // written only for cards whose owner has a role.
                try {
                    for (int index = 0; index < battleTeamScreen.seats.length; index++) {
                        if (battleTeamScreen.seats[index].info != null) {
                            found++;
                            found = (byte) found;
                        }
                    }
                    // Packet layout is a leading 2, the count, then for each member a 4-byte code
                    // and its site plus 1; two members with codes 1001 and 1002 at sites 0 and 2
                    // give 2, 2, 1001, 1, 1002, 3, twelve bytes in all.
                    dos.writeByte(2);
                    dos.writeByte(found);
                    for (int index = 0; index < battleTeamScreen.seats.length; index++) {
                        if (battleTeamScreen.seats[index].info != null &&
                                battleTeamScreen.seats[index].info.owner.role != null) {
                            BattleTeamScreen.TeamMember member =
                                    (BattleTeamScreen.TeamMember) battleTeamScreen.seats[index].info.owner.role;
                            dos.writeInt(member.code);
                            dos.writeByte(member.site + 1);
                            if (BattleScene.gameData.squad != null) {
                                System.out.println(member.code + " " + (int) member.site);
                                SlotList.pending.addElement(
                                        battleTeamScreen.new SeatInfo(member.code, member.site));
                            }
                        }
                    }
                    byte[] data = bos.toByteArray();
                    // The packet is sent whether or not a squad exists; only the pending
                    // bookkeeping depends on the squad.
                    GameMain.engineBridge.sendPacket((byte) -72, data);
                    bos.close();
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                battleTeamScreen = SlotList.this.battleQueue;
                if (battleTeamScreen == null) {
                    throw null;
                }
                // without a session the order (slot and site) goes to the local record store
                if (BattleScene.gameData.squad == null) {
                    // The record follows the packet's layout but starts with 3 and stores each
                    // member's slot byte in place of the code, so two members take six bytes.
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                    int count = 0;
                    try {
                        for (int index = 0; index < battleTeamScreen.seats.length; index++) {
                            if (battleTeamScreen.seats[index].info != null) {
                                count++;
                                count = (byte) count;
                            }
                        }
                        dataOutputStream.writeByte(3);
                        dataOutputStream.writeByte(count);
                        for (int index = 0; index < battleTeamScreen.seats.length; index++) {
                            if (battleTeamScreen.seats[index].info != null &&
                                    battleTeamScreen.seats[index].info.owner.role != null) {
                                BattleTeamScreen.TeamMember member =
                                        (BattleTeamScreen.TeamMember) battleTeamScreen.seats[index].info.owner.role;
                                dataOutputStream.writeByte(member.slot);
                                dataOutputStream.writeByte(member.site + 1);
                            }
                        }
                        SettingStore.saveRecord("BattleQue", byteArrayOutputStream.toByteArray(), 1);
                        byteArrayOutputStream.close();
                        dataOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public GameImage createIcon() {
                return loadImage("word_confirm.png", 7);
            }
        }

        public class QueueWidget extends Widget {
            public QueueWidget() {
                // The footer spans the panel's width at a fixed height of 250, and
                // BattleTeamScreen is sized from these bounds, so setBounds must run first.
                this.setBounds(this.posX, this.posY, QueuePanel.this.width3, 250, this.anchor);
                SlotList.this.battleQueue = new BattleTeamScreen(this.width3, this.height3, QueuePanel.this.self);
            }

            @Override
            public void paint(BitmapGraphics c) {
                // The queue is re-anchored to the footer's top left on every frame, so it follows
                // the panel wherever the panel is placed.
                SlotList.this.battleQueue.position(this.getLeft(), this.getTop(), 20);
                SlotList.this.battleQueue.paint(c);
            }

            @Override
            public void pointerDragged(int x, int y) {
                if (SlotList.this.popup != null) {
                    return;
                }
                SlotList.this.battleQueue.pointerDragged(x, y);
            }

            @Override
            public void pointerPressed(int x, int y) {
                if (SlotList.this.popup != null) {
                    return;
                }
                // Presses outside the queue are dropped, but drags and releases always reach it so
                // a drag can finish outside its bounds.
                if (SlotList.this.battleQueue.contains(x, y)) {
                    SlotList.this.battleQueue.pointerPressed(x, y);
                }
            }

            @Override
            public void pointerReleased(int x, int y) {
                if (SlotList.this.popup != null) {
                    return;
                }
                SlotList.this.battleQueue.pointerReleased(x, y);
            }
        }
    }
}

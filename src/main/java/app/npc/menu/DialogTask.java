/*
 * Screen that shows the action buttons for a tapped NPC and decides what a tap leads to. The
 * constructor turns set bits of opType into NpcActionMenu buttons laid out in a row, and hides the
 * NPC until onRemoved. Each onUpdate either sends a challenge request, whose one-shot
 * ChallengeReply reports failures as system text, or calls selectOption. selectOption runs a lone
 * button at once, or, on its first call with several buttons, records selectTime and stops touch
 * input. Paint and pointer handlers forward to the ButtonList.
 */
package app.npc.menu;

import dialog.ui.DialogBox;
import battle2.BattleScene;
import game.newhand.NewHandState;
import d.r.newhand.task.TaskFlow;
import d.r.e.c.talk.TalkTask;
import app.chat.ChatMessage;
import app.minimap.TeamHud;
import app.loading.GameMain;
import app.graphics.BitmapGraphics;
import game.Screen2;
import game.ScreenManager;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import netPack.NetReply;
import game.battle2.RoleSprite;
import game.battle2.SceneController;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import ui.frame.Widget;

public class DialogTask extends Screen2 {

    public RoleSprite npc;
    public ButtonList items;

    public int opType;

    /**
     * Set when bit 16 of opType produced a button. Together with sameGuild it turns the screen
     * from a menu into a direct challenge request.
     */
    public boolean hasPkOption = false;

    public boolean sameGuild = false;

    /**
     * Set to 1 by a press, so onPointerReleased only acts on releases that follow a press on this
     * screen.
     */
    public byte pressState;

    /**
     * Zero until selectOption first sees several buttons. The non-zero time then keeps that branch
     * from running again.
     */
    public long selectTime = 0;

    public SceneController controller;

    /**
     * With exactly one button it calls pushScreen(null). Unless opType is exactly 1, it then stops
     * touch, clears dialog state and resets the fight panel. Last, it runs the first button's
     * function.
     */
    public void selectOption() {
        if (this.items.count() == 1) {
            ScreenManager.pushScreen(null);
            if (this.opType != 1) {
                this.controller.stopTouch();
                this.controller.clearDialogState();
                if (this.controller.fightPanel != null) {
                    this.controller.fightPanel.reset();
                }
            }
            ((NpcActionMenu) this.items.buttons.firstElement()).function.action();
        } else if (this.selectTime == 0) {
            this.selectTime = System.currentTimeMillis();
            this.controller.stopTouch();
            this.controller.clearDialogState();
            if (this.controller.fightPanel != null) {
                this.controller.fightPanel.pointerReleased(0, 0);
            }
        }
    }

    public class ChallengeReply implements NetReply {
        @Override
        public String getKey() {
            // The value "212" is both the key this reply is registered under before sending and
            // the key it removes itself by after reading.
            return String.valueOf(212);
        }

        @Override
        public void readData(ByteArrayInputStream is) {
            DataInputStream in = new PrefixedDataInput(is);
            try {
                // The single status byte picks one message for codes 1 to 9. Any other value shows
                // nothing, and the handler is removed in every case unless reading throws.
                switch (in.readByte()) {
                    case 1:
                        TeamHud.sharedBadge.addSystemText("", "对方不存在。");
                        break;
                    case 2:
                        TeamHud.sharedBadge.addSystemText("", "对方PK功能未开启。");
                        break;
                    case 3:
                        TeamHud.sharedBadge.addSystemText("", "对象不在身边。");
                        break;
                    case 4:
                        TeamHud.sharedBadge.addSystemText("", "对象不在空闲状态。");
                        break;
                    case 5:
                        TeamHud.sharedBadge.addSystemText("", "队员不能PK！");
                        break;
                    case 6:
                        TeamHud.sharedBadge.addSystemText("", "对象在保护时间内！");
                        break;
                    case 7:
                        TeamHud.sharedBadge.addSystemText("", "对象爵位等级不够！");
                        break;
                    case 8:
                        TeamHud.sharedBadge.addSystemText("", "这附近守卫森严，还是出城再说吧！");
                        break;
                    case 9:
                        TeamHud.sharedBadge.addSystemText("", "男爵爵位以上才能开启此功能！");
                        break;
                }
                GameMain.engineBridge.handlers.remove(getKey());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public DialogTask(SceneController controller, RoleSprite npc, int opType, int posX, int posY, int align) {
        this.npc = npc;
        this.opType = opType;
        this.items = new ButtonList(posX, posY, align);
        this.controller = controller;
        // Same guild means the player's guild item list contains the NPC's guild name. Any missing
        // guild info leaves the flag false.
        if (this.npc != null && this.npc.guildInfo != null && BattleScene.gameData.guildInfo != null && BattleScene.gameData.guildInfo.items.indexOf(this.npc.guildInfo.name) != -1) {
            this.sameGuild = true;
        }
        // Bit 17 (value 131072) is passed to every button as its talk flag.
        boolean canTalk = (this.opType & 131072) > 0;
        for (int i = 0; i < 32; i++) {
            // Buttons are added in rising bit order, and each gets its position in the list. For
            // example, opType 0b101 yields buttons for bits 0 and 2, with indexes 0 and 1.
            boolean bitSet = ((1 << i) & this.opType) != 0;
            // only these option bits get a button
            boolean shown = i == 0 || i == 1 || i == 2 || i == 3 || i == 5 || i == 6 || i == 8 || i == 9
                    || (i >= 11 && i <= 16) || i == 21 || (i >= 25 && i <= 29) || i == 31;
            if (bitSet && shown) {
                if (i == 16) {
                    this.hasPkOption = true;
                }
                this.items.buttons.addElement(new NpcActionMenu(this.controller, this.npc, i, 0, 0, 0, this.items.count(), canTalk));
            }
        }
        // An NPC with evoLevel 4 gets one extra button with option 32, which no bit of the int can
        // carry.
        if (this.npc.evoLevel == 4) {
            this.items.buttons.addElement(new NpcActionMenu(this.controller, this.npc, 32, 0, 0, 0, this.items.count(), canTalk));
        }
        ButtonList buttonList = this.items;
        int gap = 0;
        if (!buttonList.buttons.isEmpty()) {
            Widget nom = (NpcActionMenu) buttonList.buttons.firstElement();
            // The step between buttons is the first button's width minus 20, and the list is sized
            // to count times that step. With three buttons 60 px wide, the step is 40, the list is
            // 120 wide, and the lefts run left, left+40 and left+80.
            gap = nom.width3 - 20;
            buttonList.setBounds(buttonList.originX, buttonList.originY, buttonList.buttons.size() * gap, nom.height3, buttonList.align);
        }
        ActionButton previous = null;
        for (int index = 0; index < buttonList.buttons.size(); index++) {
            NpcActionMenu dialog = (NpcActionMenu) buttonList.buttons.elementAt(index);
            if (index == 0) {
                // The inner RectButton is placed along with the widget because ActionButton hit
                // tests through the RectButton's bounds.
                dialog.button.position(buttonList.getLeft(), buttonList.getTop(), 20);
                dialog.setPosition(buttonList.getLeft(), buttonList.getTop(), 20);
            } else {
                dialog.button.position(previous.button.getLeft() + gap, buttonList.getTop(), 20);
                dialog.setPosition(previous.button.getLeft() + gap, buttonList.getTop(), 20);
            }
            previous = dialog;
        }
        if (npc != null) {
            // Marked busy and hidden while this screen exists. onRemoved clears only hidden.
            npc.busy = true;
            npc.hidden = true;
        }
        // The condition holds only when the list exists and is empty. The menu is then skipped,
        // and the NPC greets the player in a dialog box and in a chat line tagged with its
        // roleCode.
        if (!(this.items == null || this.items.count() > 1 || this.items.count() != 0)) {
            ScreenManager.pushScreen(null);
            DialogBox dialog = new DialogBox("你好！", npc);
            controller.addDialog(dialog);
            // Any existing NPC dialog is told to end before the new one replaces it.
            if (npc.npcDialog != null) {
                npc.npcDialog.willend();
            }
            npc.npcDialog = dialog;
            ChatMessage msg = new ChatMessage(128, npc.name, "你好！");
            msg.addValue(npc.roleCode);
            TeamHud.sharedBadge.addChatMessage(msg);
        }
    }

    @Override
    public void onPaint(BitmapGraphics g) {
        // No menu is drawn in the direct challenge case or when there is exactly one button.
        // Otherwise the list is re-anchored 20 px above the NPC on each paint.
        if (!this.sameGuild || !this.hasPkOption) {
            if (this.items.count() != 1) {
                this.items.position(this.npc.drawX, this.npc.pixelY - 20, 33);
                this.items.paint(g);
                // Starts a TalkTask on this screen only when tutorial state is active, blocked on
                // stage 0, at flow step 1, and the NPC's tagNo is 54.
                if (NewHandState.isActive() && NewHandState.isBlocked((byte) 0) && TaskFlow.step == 1 && this.npc.tagNo == 54) {
                    TaskFlow.start(new TalkTask(this));
                }
            }
        }
    }

    @Override
    public void onPointerPressed(int x, int y) {
        this.items.pointerPressed(x, y);
        this.pressState = (byte) 1;
    }

    @Override
    public void onUpdate() {
        // Removes this screen and registers ChallengeReply before sending, so the reply already
        // has a handler when it arrives. Then it sends the NPC's roleCode through writeInt.
        if (this.sameGuild && this.hasPkOption) {
            ScreenManager.removeScreen(this);
            try {
                NetReply reply = new ChallengeReply();
                GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                ByteArrayOutputStream qb = new ByteArrayOutputStream();
                DataOutputStream qd = new PrefixedDataOutput(qb);
                try {
                    qd.writeInt(this.npc.roleCode);
                } catch (Exception exx) {
                }
                GameMain.engineBridge.sendPacket((byte) -44, qb.toByteArray());
            } catch (IOException exy) {
                exy.printStackTrace();
            }
        } else if (BattleScene.gameData.robbed) {
            ScreenManager.pushScreen(null);
            if (this.npc != null && (short) this.npc.roleType == 0) {
                try {
                    NetReply reply = new ChallengeReply();
                    GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                    ByteArrayOutputStream bp = new ByteArrayOutputStream();
                    DataOutputStream od = new PrefixedDataOutput(bp);
                    try {
                        od.writeInt(this.npc.roleCode);
                    } catch (Exception exx2) {
                    }
                    GameMain.engineBridge.sendPacket((byte) -44, bp.toByteArray());
                } catch (IOException ey) {
                    ey.printStackTrace();
                }
            } else {
                selectOption();
            }
        } else {
            selectOption();
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        this.items.pointerReleased(x, y);
        // A release after a press on this screen that triggered no button calls pushScreen(null).
        if (!this.items.actionTriggered && this.pressState == (byte) 1) {
            ScreenManager.pushScreen(null);
        }
    }

    @Override
    public void onRemoved() {
        // Makes the NPC visible again and calls release on every button.
        if (this.npc != null) {
            this.npc.hidden = false;
        }
        this.items.release();
    }
}

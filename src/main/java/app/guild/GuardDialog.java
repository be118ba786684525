/*
 * Confirmation dialog that sends a target to guard a guild building, withdraws it, or removes it
 * from the guard queue, chosen by mode 0, 1 or 2. The constructor builds the coloured prompt and
 * three buttons, then registers a GuardResultReply with the engine bridge. onPaint lays everything
 * out around a centred panel, and a pointer release triggers a button's action. Confirm and Detail
 * close the dialog, show the loading indicator and send a packet of type -24 holding a sub-command
 * byte (1, 2 or 5 for the three modes, 4 for details), the target id and the building id. The
 * reply handler reads that sub-command back with a result code and shows a tip, calling onDone on
 * success; for sub-command 4 it decodes a full record and opens an InfoScreen.
 */
package app.guild;

import HD.connect.EventConnect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import netPack.NetReply;

import game.Screen2;
import game.GameCanvas;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.ShapeWidget;
import app.loading.GameMain;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.prop.ui.Divider;
import app.prop.ui.FrameButton;
import app.resources.ResourceHelper;
import app.reward.InfoScreen;
import game.effect2.TipManager;
import game.mail.ItemAttribute;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import guild.depot.ui.GuildDepotPanel;
import guild.depot.ui.TimedWidget;

/**
 * Screen holding the prompt and the three buttons. The inner button and reply classes reach its
 * fields through GuardDialog.this, so each one acts on the dialog instance that created it.
 */
public class GuardDialog extends Screen2
{
    /**
     * Record named in the prompt. Its id is sent as the second int of every request, and in mode 0
     * the Detail button shows it directly.
     */
    public TimedWidget building;
    public Divider panel;
    public GuildDepotPanel info;
    public ActionButton[] buttons;
    public ShapeWidget tip;
    public RichText label;
    /**
     * Sent as the first int after the sub-command byte in both Confirm and Detail requests.
     */
    public int targetId;
    /**
     * Expected to be 0, 1 or 2. It picks the prompt text, the Confirm sub-command (1, 2 or 5) and
     * whether Detail opens the local record or asks the server.
     */
    public int mode;
    /**
     * Optional callback run by the reply handler after result code 0 for sub-commands 1, 2 and 5.
     * It stays null unless a caller assigns it.
     */
    public EventConnect onDone;
    
    public GuardDialog(final int creature, final TimedWidget building, final int mode) {
        this.targetId = creature;
        this.building = building;
        this.mode = mode;
        (this.info = new GuildDepotPanel()).bind(building);
        this.panel = new Divider(168);
        (this.buttons = new ActionButton[3])[0] = new DetailButton();
        this.buttons[1] = new ConfirmButton();
        this.buttons[2] = new CancelButton();
        final StringBuffer buf = new StringBuffer();
        // The prompt is built from three appends: a verb, the building name, then the rest of the
        // sentence. Each coloured segment starts with ¤ and a hex colour, taken from building.type
        // for the name and FFFFFF for the trailing text. A mode outside 0 to 2 leaves the buffer
        // empty, which gives a blank label.
        switch (mode) {
            case 0: {
                buf.append("派遣");
                buf.append("¤" + ResourceHelper.getHexColorById(building.type) + building.name);
                buf.append("¤FFFFFF守卫此处，确定这样做吗？");
                break;
            }
            case 1: {
                buf.append("将");
                buf.append("¤" + ResourceHelper.getHexColorById(building.type) + building.name);
                buf.append("¤FFFFFF撤离此处，确定这样做吗？");
                break;
            }
            case 2: {
                buf.append("将");
                buf.append("¤" + ResourceHelper.getHexColorById(building.type) + building.name);
                buf.append("¤FFFFFF移出守卫队列，确定这样做吗？");
                break;
            }
        }
        // Wrap width is 14/16 of the panel width. Together with onPaint's left offset of width3/16
        // this leaves equal margins on both sides; for example, width3 of 320 gives 280-wide text
        // starting 20 in.
        this.label = new RichText(UiHelper.font22Plain, buf.toString(), (this.panel.width3 * 14) / 16, 4);
        // 16777215 is 0xFFFFFF, the same colour the trailing segment asks for.
        this.label.baseColor = 16777215;
        // Height follows the wrapped label plus 24, so this must come after the label has been
        // created and measured.
        this.tip = new ShapeWidget(this.panel.width3, this.label.height3 + 24, -452984832);
        // Registering here, before any request can be sent, lets the answer to Confirm or Detail
        // be handled. The handler keeps a reference to this dialog, so it can still read onDone
        // after the dialog has been removed from the screen manager.
        final GuardResultReply reply = new GuardResultReply();
        GameMain.engineBridge.handlers.put(reply.getKey(), reply);
    }
    
    @Override
    public void onPaint(final BitmapGraphics g) {
        // The panel is re-centred on every paint, so it follows changes in screen size.
        this.panel.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        this.panel.paint(g);
        for (int i = 0; i < this.buttons.length; ++i) {
            // Buttons are 96 apart and centred on the panel, giving x = midX - 144 + 48 + 96i.
            // With midX 400 they land at 304, 400 and 496. Each button's bottom sits 8 above the
            // panel bottom.
            this.buttons[i].position(i * 96 + (this.panel.getMiddleX() - (this.buttons.length * 96 >> 1)) + 48, this.panel.getBottom() - 8, 33);
            this.buttons[i].paint(g);
        }
        // This must run after the button loop, because getButtonY reads buttons[0].getTop(), which
        // is only current once that button has been positioned for this frame.
        this.tip.position(this.panel.getMiddleX(), this.getButtonY(), 3);
        this.tip.paint(g);
        // The left edge is width3/16 in, matching the wrap width set in the constructor.
        // Vertically the label sits 8 below the tip's reference point.
        this.label.position(this.panel.getLeft() + (this.panel.width3 >> 4), this.getButtonY() + 8, 6);
        this.label.paint(g);
    }
    
    @Override
    public void onPointerPressed(final int x, final int y) {
        // Only the first button under the pointer is marked pressed; the break stops overlapping
        // buttons from both showing pressed.
        for (int i = 0; i < this.buttons.length; ++i) {
            if (this.buttons[i].contains(x, y)) {
                this.buttons[i].push(true);
                break;
            }
        }
    }
    
    @Override
    public void onPointerReleased(final int x, final int y) {
        // Every button whose bounds contain the release point runs its action, and every button is
        // then un-pressed wherever it is. So pressing one button and releasing over another
        // triggers the second.
        for (int i = 0; i < this.buttons.length; ++i) {
            if (this.buttons[i].contains(x, y)) {
                this.buttons[i].action();
            }
            // This runs after action, so a button is reset even when its action has already closed
            // the dialog.
            this.buttons[i].push(false);
        }
    }
    
    /**
     * Returns the midpoint between the panel top and the top of the first button. For example, top
     * 100 and button top 300 give 100 + (200 >> 1) = 200. Subtraction binds tighter than >>, so
     * the difference is halved, not the button top alone.
     */
    public int getButtonY() {
        return this.panel.getTop() + (this.buttons[0].getTop() - this.panel.getTop() >> 1);
    }
    
    @Override
    public void onRemoved() {
        // Calls onLoaded on the panel, the tip and each button when the dialog leaves the screen
        // stack; the label and info are not passed to it. The null checks let this run even if
        // construction stopped partway.
        if (this.panel != null) {
            this.panel.onLoaded();
        }
        if (this.tip != null) {
            this.tip.onLoaded();
        }
        if (this.buttons != null) {
            for (int i = 0; i < this.buttons.length; ++i) {
                this.buttons[i].onLoaded();
            }
        }
    }
    
    /**
     * Static helper used by all three buttons. Confirm and Detail call it before any packet is
     * sent, so the dialog is already gone while the loading indicator shows.
     */
    public static void closeDialog(final GuardDialog dialog) {
        ScreenManager.removeScreen(dialog);
    }
    
    public class DetailButton extends FrameButton
    {
        @Override
        public void action() {
            SoundEffects.play((byte)4, 1);
            // Closing first means the InfoScreen or the loading indicator appears over whatever
            // lay under the dialog.
            closeDialog(GuardDialog.this);
            switch (GuardDialog.this.mode) {
                case 0: {
                    // Mode 0 shows the locally held record without asking the server.
                    ScreenManager.pushScreen(new InfoScreen(GuardDialog.this.building));
                    break;
                }
                case 1:
                case 2: {
                    // Modes 1 and 2 fetch fresh data with sub-command 4 plus the target and
                    // building ids. The reply's case 4 decodes the answer and pushes the
                    // InfoScreen, and the reply handler, not this method, closes the loading
                    // indicator.
                    UiHelper.showLoading();
                    try {
                        final ByteArrayOutputStream bao = new ByteArrayOutputStream();
                        final DataOutputStream out = new PrefixedDataOutput(bao);
                        out.writeByte(4);
                        out.writeInt(GuardDialog.this.targetId);
                        out.writeInt(GuardDialog.this.building.id);
                        // The bytes are taken before closing. Closing a ByteArrayOutputStream does
                        // not affect an array already returned.
                        final byte[] result = bao.toByteArray();
                        bao.close();
                        out.close();
                        // Packet type -24 is 232 when read as an unsigned byte, the same number
                        // GuardResultReply returns from getKey.
                        GameMain.engineBridge.sendPacket((byte)(-24), result);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                    break;
                }
            }
        }
        
        @Override
        public GameImage createIcon() {
            return this.loadImage("word_detailed.png", 7);
        }
    }
    
    public class ConfirmButton extends FrameButton
    {
        @Override
        public void action() {
            closeDialog(GuardDialog.this);
            SoundEffects.play((byte)4, 1);
            UiHelper.showLoading();
            try {
                final ByteArrayOutputStream bao = new ByteArrayOutputStream();
                final DataOutputStream out = new PrefixedDataOutput(bao);
                // The sub-command comes from mode: 0 gives 1 (dispatch), 1 gives 2 (withdraw), 2
                // gives 5 (remove from queue), and the reply handler switches on these same
                // values. For any other mode this switch writes nothing, yet the packet is still
                // sent.
                switch (GuardDialog.this.mode) {
                    case 0: {
                        out.writeByte(1);
                        out.writeInt(GuardDialog.this.targetId);
                        out.writeInt(GuardDialog.this.building.id);
                        break;
                    }
                    case 1: {
                        out.writeByte(2);
                        out.writeInt(GuardDialog.this.targetId);
                        out.writeInt(GuardDialog.this.building.id);
                        break;
                    }
                    case 2: {
                        out.writeByte(5);
                        out.writeInt(GuardDialog.this.targetId);
                        out.writeInt(GuardDialog.this.building.id);
                        break;
                    }
                }
                final byte[] result = bao.toByteArray();
                out.close();
                bao.close();
                GameMain.engineBridge.sendPacket((byte)(-24), result);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        @Override
        public GameImage createIcon() {
            return this.loadImage("word_confirm.png", 7);
        }
    }
    
    public class CancelButton extends FrameButton
    {
        @Override
        public void action() {
            // Cancel only closes the dialog, with a different sound id from the other two buttons.
            // It sends no packet and shows no loading indicator.
            SoundEffects.play((byte)3, 1);
            closeDialog(GuardDialog.this);
        }
        
        @Override
        public GameImage createIcon() {
            return this.loadImage("word_cancel.png", 7);
        }
    }
    
    public class GuardResultReply implements NetReply
    {
        @Override
        public String getKey() {
            // The string "232" is the key the constructor registers this handler under.
            return String.valueOf(232);
        }
        
        @Override
        public void readData(final ByteArrayInputStream bais) {
            // Closed first so the indicator goes away for every outcome, including a parse failure
            // below.
            UiHelper.closeLoading();
            try {
                final DataInputStream in = new PrefixedDataInput(bais);
                // The first byte echoes the request's sub-command (1, 2, 4 or 5) and selects the
                // message table. The second byte is the result code, where 0 means success.
                final byte be = in.readByte();
                final byte result = in.readByte();
                switch (be) {
                    // Dispatch result. Code 0 plays a sound, shows a success tip and runs onDone;
                    // codes 1 to 7 each show a specific failure, and anything else shows a generic
                    // one.
                    case 1: {
                        switch (result) {
                            case 0: {
                                SoundEffects.play((byte)6, 1);
                                TipManager.getInstance().showTip(null, "添加成功");
                                // onDone is read from the dialog that registered this handler,
                                // even though that dialog has already been removed.
                                if (GuardDialog.this.onDone != null) {
                                    GuardDialog.this.onDone.action();
                                    break;
                                }
                                break;
                            }
                            case 1: {
                                TipManager.getInstance().showTip(null, "没有公会建筑");
                                break;
                            }
                            case 2: {
                                TipManager.getInstance().showTip(null, "建筑物没有该功能");
                                break;
                            }
                            case 3: {
                                TipManager.getInstance().showTip(null, "不是自己公会的建筑");
                                break;
                            }
                            case 4: {
                                TipManager.getInstance().showTip(null, "佣兵键值错误");
                                break;
                            }
                            case 5: {
                                TipManager.getInstance().showTip(null, "公会佣兵仓库已达上限");
                                break;
                            }
                            case 6: {
                                TipManager.getInstance().showTip(null, "没有公会");
                                break;
                            }
                            case 7: {
                                TipManager.getInstance().showTip(null, "此区域没有公会领地");
                                break;
                            }
                            default: {
                                TipManager.getInstance().showTip(null, "添加守卫失败");
                                break;
                            }
                        }
                        break;
                    }
                    // Withdraw result. The codes differ from the dispatch table; for example, 4
                    // here reports a full mercenary roster rather than a bad key, so the tables
                    // cannot be shared by code.
                    case 2: {
                        switch (result) {
                            case 0: {
                                SoundEffects.play((byte)6, 1);
                                TipManager.getInstance().showTip(null, "撤离成功");
                                if (GuardDialog.this.onDone != null) {
                                    GuardDialog.this.onDone.action();
                                    break;
                                }
                                break;
                            }
                            case 1: {
                                TipManager.getInstance().showTip(null, "没有公会建筑");
                                break;
                            }
                            case 2: {
                                TipManager.getInstance().showTip(null, "建筑物没有该功能");
                                break;
                            }
                            case 3: {
                                TipManager.getInstance().showTip(null, "不是自己公会的建筑");
                                break;
                            }
                            case 4: {
                                TipManager.getInstance().showTip(null, "您的佣兵已经满了，请扩充您的佣兵队列！");
                                break;
                            }
                            case 5: {
                                TipManager.getInstance().showTip(null, "您还没有公会");
                                break;
                            }
                            case 6: {
                                TipManager.getInstance().showTip(null, "没有可回收的佣兵");
                                break;
                            }
                            case 7: {
                                TipManager.getInstance().showTip(null, "这个佣兵不属于你");
                                break;
                            }
                            case 8: {
                                TipManager.getInstance().showTip(null, "此区域没有公会领地");
                                break;
                            }
                            case 9: {
                                TipManager.getInstance().showTip(null, "回收佣兵失败");
                                break;
                            }
                            default: {
                                TipManager.getInstance().showTip(null, "回收佣兵发生未知错误");
                                break;
                            }
                        }
                        break;
                    }
                    // Remove-from-queue result. Code 7 has no entry here and falls to the default
                    // unknown-error tip.
                    case 5: {
                        switch (result) {
                            case 0: {
                                SoundEffects.play((byte)6, 1);
                                TipManager.getInstance().showTip(null, "移出守卫成功");
                                if (GuardDialog.this.onDone != null) {
                                    GuardDialog.this.onDone.action();
                                    break;
                                }
                                break;
                            }
                            case 1: {
                                TipManager.getInstance().showTip(null, "没有公会建筑");
                                break;
                            }
                            case 2: {
                                TipManager.getInstance().showTip(null, "建筑物没有该功能");
                                break;
                            }
                            case 3: {
                                TipManager.getInstance().showTip(null, "不是自己公会的建筑");
                                break;
                            }
                            case 4: {
                                TipManager.getInstance().showTip(null, "您还没有公会");
                                break;
                            }
                            case 5: {
                                TipManager.getInstance().showTip(null, "没有可回收的佣兵");
                                break;
                            }
                            case 6: {
                                TipManager.getInstance().showTip(null, "您的权限不足");
                                break;
                            }
                            case 8: {
                                TipManager.getInstance().showTip(null, "移除守卫失败");
                                break;
                            }
                            default: {
                                TipManager.getInstance().showTip(null, "移除守卫发生未知错误");
                                break;
                            }
                        }
                        break;
                    }
                    // Detail result. On code 0 the rest of the packet is a full record read field
                    // by field in a fixed order with no tags. Any field added or resized by the
                    // sender must be matched here, or every later read is shifted.
                    case 4: {
                        switch (result) {
                            case 0: {
                                // A fresh object is filled and shown, not the dialog's own
                                // building field.
                                final TimedWidget building = new TimedWidget();
                                building.id = in.readInt();
                                building.ownerName = in.readUTF();
                                // skipped field
                                in.readUTF();
                                building.time = in.readLong();
                                building.maxHp = in.readInt();
                                // selected is true only for maxHp from 10000 up to 14999: 12000
                                // gives true, 15000 gives false.
                                building.selected = (building.maxHp >= 10000 && building.maxHp < 15000);
                                building.name = in.readUTF();
                                // readByte is signed, so a count above 127 arrives negative. new
                                // int[] then throws, which lands in the catch below with the rest
                                // of the packet unread.
                                final byte skills = in.readByte();
                                final int[] buildingSkills = new int[skills];
                                for (int i = 0; i < skills; ++i) {
                                    buildingSkills[i] = in.readInt();
                                }
                                building.values = buildingSkills;
                                building.strength = in.readShort();
                                building.agility = in.readShort();
                                building.vitality = in.readShort();
                                building.intellect = in.readShort();
                                building.dexterity = in.readShort();
                                building.wisdom = in.readShort();
                                building.title = in.readUTF();
                                // The type arrives as a profession name and is stored as the id
                                // ResourceHelper maps it to. This is the same field the
                                // constructor uses to colour the name.
                                building.type = ResourceHelper.professionNameToId(in.readUTF());
                                building.quality = in.readByte();
                                building.rank = in.readByte();
                                building.weight = in.readInt();
                                building.volume = in.readInt();
                                building.attack = in.readShort();
                                building.defense = in.readShort();
                                building.baseStrength = in.readShort();
                                building.baseAgility = in.readShort();
                                building.baseIntellect = in.readShort();
                                building.baseVitality = in.readShort();
                                building.baseSpirit = in.readShort();
                                building.baseLuck = in.readShort();
                                building.hpBonus = in.readShort();
                                building.mpBonus = in.readShort();
                                building.dodgeBonus = in.readShort();
                                // These values arrive as ints but are stored as shorts, keeping
                                // only the low 16 bits; for example, 70000 becomes 4464.
                                building.critBonus = (short)in.readInt();
                                building.fireRes = (short)in.readInt();
                                building.waterRes = (short)in.readInt();
                                building.windRes = (short)in.readInt();
                                building.earthRes = (short)in.readInt();
                                building.holyRes = (short)in.readInt();
                                building.darkRes = (short)in.readInt();
                                building.poisonRes = (short)in.readInt();
                                building.stunRes = (short)in.readInt();
                                // This count is signed too; a negative value makes the loop run
                                // zero times.
                                final byte attrCount = in.readByte();
                                for (int j = 0; j < attrCount; ++j) {
                                    final ItemAttribute attr = new ItemAttribute();
                                    attr.id = in.readShort();
                                    attr.value = in.readUTF();
                                    attr.kind = in.readByte();
                                    attr.cost = in.readShort();
                                    attr.rank = in.readByte();
                                    // weight is not in the packet and is fixed to 1 for every
                                    // attribute.
                                    attr.weight = 1;
                                    building.skills.addElement(attr);
                                }
                                building.baseArmor = in.readShort();
                                building.baseResist = in.readShort();
                                building.baseCrit = in.readShort();
                                building.baseDodge = in.readShort();
                                building.baseSpeed = in.readShort();
                                building.baseHit = in.readShort();
                                building.level = in.readByte();
                                building.reqLevel = in.readInt();
                                building.reqStrength = in.readInt();
                                building.reqAgility = in.readInt();
                                building.reqIntellect = in.readInt();
                                // Shown directly; no onDone callback runs for sub-command 4.
                                ScreenManager.pushScreen(new InfoScreen(building));
                                break;
                            }
                            case 1: {
                                TipManager.getInstance().showTip(null, "没有公会建筑");
                                break;
                            }
                            case 2: {
                                TipManager.getInstance().showTip(null, "建筑物没有该功能");
                                break;
                            }
                            case 3: {
                                TipManager.getInstance().showTip(null, "不是自己公会的建筑");
                                break;
                            }
                            case 4: {
                                TipManager.getInstance().showTip(null, "您还没有公会");
                                break;
                            }
                            case 5: {
                                TipManager.getInstance().showTip(null, "佣兵对象不存在");
                                break;
                            }
                            default: {
                                TipManager.getInstance().showTip(null, "查看守卫信息发生未知错误");
                                break;
                            }
                        }
                        break;
                    }
                }
                // An unknown sub-command reaches here having consumed only the two header bytes.
                in.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Represents one character on a grid of 48-pixel cells. It keeps the cell position and walks
 * between cells by per-frame pixel steps, draws an animated avatar with layered overlays, reads
 * its profile from a network stream and sends request packets. layout() turns a view origin into
 * the anchors (drawX/drawY, pixelX/pixelY, screenX/screenY) that paint() and the overlays read.
 * run() advances the timed effects: the action queue, the reveal and dissolve offsets, the chat
 * bubble and the buff animations. paint() moves the sprite one step, then draws with the values
 * that run() and layout() left. beginMove() and followMove() start walks for a lone role or make
 * party members trail the leader cell by cell.
 */
package game.battle2;

import HD.battle.connect.RoleConnect;

import Object.ShowConnect;

import app.sprites.Animator;

import app.resources.ResourceHelper;

import effect.anim.EffectAnimation;

import battle.effect.EffectConnect;

import sprite.AnimFrame;
import sprite.AnimSet;

import game.GameCanvas;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

import game.battle4.FrameAnimation;

import game.unit2.Unit;
import game.unit2.UnitSlot;

import app.eat.EatHolder;
import battle.automove.AutoBattleController;
import app.asset.LogImageLoader;
import app.asset.LogImageState;
import app.asset.SelectArrow;
import app.tutorial.HandTutorial;
import game.party.MemberRoster;
import game.party.PartyRoster;
import game.data.RawRecord;
import game.effect.ReincarnationLightEffect;
import game.effect.ReincarnationRingEffect;
import game.ui.ImageCache;
import game.ui.UiHelper;
import game.ui.UiTextUtil;

import torleNia.FlipConnect;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import app.loading.GameMain;

import map.ViewConnect;

import menu.list.function.dialog.NpcDialogConnect;

import battle2.BattleScene;

import app.util.TextUtil;

import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;

/**
 * Most state is in public fields that other classes read and write directly. Many overlays are
 * created lazily in paint and dropped there when they report they are finished.
 */
public class RoleSprite implements ShowConnect, ViewConnect, RoleConnect {
    /**
     * Pixel offsets for the emote bubble. Only index 0 (15) is read. The second literal narrows to
     * the byte -22.
     */
    public byte[] nameOffsetXY;
    public short blinkAlpha;
    /**
     * Selects the drawing and readState branches: 0 gets rank and guild bar colours, above 0 gets
     * a title banner, and 9 is the value isMer tests for and the last constructor sets.
     */
    public byte roleType;
    /**
     * Banded by applyTagColor and paint: below 10000, 10000 to 19999 (also creates a buffEffect),
     * and 20000 and up.
     */
    public short tagNo;
    public int roleCode;
    /**
     * Facing, 1 to 8. Directions n and n+4 share the same layout shifts; promote adds 4 and
     * readState subtracts 4 for roles with roleType above 0.
     */
    public byte dir;
    public int col;
    public int row;
    public byte jobIcon;
    public EffectAnimation avatar;
    public byte level;
    public byte reincarnation;
    /**
     * Per-direction pixel shifts used by layout. Group 1 serves directions 1 and 5, group 2 serves
     * 2 and 6, group 3 serves 3 and 7, group 4 serves 4 and 8.
     */
    public byte offsetXGroup2;
    public byte offsetXGroup3;
    public byte offsetXGroup4;
    public byte offsetXGroup1;
    public byte offsetYGroup2;
    public byte offsetYGroup3;
    public byte offsetYGroup4;
    public byte offsetYGroup1;
    public byte baseDrawX;
    public byte baseDrawY;
    /**
     * Walk steps per cell are 48 / cellSize, so the default 12 gives 4 paint frames per cell. A
     * cellSize of zero would make that division throw.
     */
    public byte cellSizeDefault;
    public byte cellSize;
    /**
     * Pixel position: cell times 48 while standing, moved by stepX/stepY on each paint during a
     * walk.
     */
    public int objX;
    public int objY;
    /**
     * objX/objY minus the view origin, computed in layout and passed to each entry of effectsList.
     */
    public int screenX;
    public int screenY;
    /**
     * Cell the role left when beginMove last ran. followMove sends the next team member here.
     */
    public int lastCol;
    public int lastRow;
    public byte lastState;
    public boolean moving;
    /**
     * Holds int[] {row, col} targets added by moveTo.
     */
    public Vector moveQueue;
    public ActorPath moveTarget;
    public boolean busy;
    /**
     * Row snapshot taken at the end of readState. getmaxy reports one less while walking in
     * direction 1.
     */
    public int baseRow;
    /**
     * Anchor for the name, title, chat bubble and carried item: baseDrawX/baseDrawY plus the
     * layout origin.
     */
    public int drawX;
    public int drawY;
    /**
     * Pixels still to cover before reaching the new cell. Zero on both axes means standing
     * (isStopped). getoffsetx/getoffsety return it negated.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Added to offsetX and objX on every paint while offsetX is non-zero, so offsetX moves toward
     * zero.
     */
    public int stepX;
    public int stepY;
    /**
     * Avatar origin from layout. Copied into the avatar whenever it is rebuilt so the new
     * animation stays in place.
     */
    public int pixelX;
    public int pixelY;
    public boolean hidden;
    public boolean selected;
    public boolean idle;
    /** Playing a one-off action (gathering): the walk pose runs for one cycle, then the role stands again. */
    public boolean dirty;
    /** Set to have the scene re-align the role with the view on its next tick. */
    public boolean isException;
    public byte spare;
    /**
     * Blink state for effectionMode 3. blinkFrame throttles, blinkCounter counts alpha changes,
     * and blinkToggle picks the direction.
     */
    public byte faceDir;
    public byte blinkFrame;
    public byte blinkCounter;
    public boolean blinkToggle;
    /**
     * Value 3 makes paint draw the avatar with a slowly pulsing alpha.
     */
    public byte effectionMode;
    /**
     * Objects that are both EffectConnect and ShowConnect. They are run and painted after the
     * avatar, newest index first.
     */
    public Vector effectsList;
    public AnimFrame bubble;
    /**
     * FIFO of ActionWrapper actions. Only the head is ticked in run. The vector is set to null
     * once empty and recreated by addEffect.
     */
    public Vector effectQueue;
    public SelectArrow chatBubble;
    /**
     * Only one of hitEffect and dieEffect is animated at a time; hitEffect wins in both paint and
     * run.
     */
    public LogImageState hitEffect;
    public LogImageLoader dieEffect;
    public EatHolder statusEffect;
    public EatHolder buffEffect;
    public Animator flyingItem;
    public FrameAnimation endEffect;
    public NameBanner infoEffect;
    public NameBanner titleEffect;
    /**
     * Image beside the name. It is shared by the robbed flag, red names and job icons, so
     * setRobbed(false) or setRedName(false) clears any of them.
     */
    public GameImage robImage;
    public GameImage pkImage;
    public GameImage auraImage;
    public boolean redName;
    public boolean robbed;
    public String name;
    /**
     * Sum of character widths from measureName. nameOffset is half of it plus 2 and is used to
     * place robImage or pkImage left of the name.
     */
    public short nameWidth;
    public short nameOffset;
    public int nameColor;
    public byte sex;
    /**
     * Stored as signed shorts from the stream. The getters mask with 65535, so a stored -1 reads
     * as 65535.
     */
    public short hp;
    public short hpMax;
    public short mp;
    public short mpMax;
    public byte evoLevel;
    /**
     * Chooses the name colour and pk icon in paint (10 and up, 1 to 9, or 0) and the bar colour in
     * readState.
     */
    public int rank;
    public AutoBattleController pathHolder;
    public ItemList guildInfo;
    public int barColor;
    public HandTutorial skillEffect;
    public HandTutorial.PulseSprite shadowEffect;
    public boolean shadowOn;
    public ReincarnationRingEffect levelEffect;
    public ReincarnationLightEffect hairEffect;
    /**
     * Stats array passed to EffectAnimation to build the avatar. getHair returns index 2. The
     * debug overlay reads indexes 1, 2, 4, 5 and 6 and shows 0 when an index is missing.
     */
    public int[] stats;
    public PartyRoster squad;
    public MemberRoster teamList;
    /**
     * Bar colour table. readState, applyTagColor and refreshRedName copy an entry into barColor by
     * band: 0 for low tags or rank 0, 1 for job icons and the last constructor, 3 for rank 1 to
     * 10, 4 for higher rank, hostile guilds or tags from 20000, and 5 for tags 10000 to 19999.
     */
    public int[] levelColors;
    public int[] levelAlphas;
    public NpcDialogConnect npcDialog;
    /**
     * The name "Master" cycles through masterColorsTable. masterColorTick counts paints between
     * steps and masterColorIndex wraps at the table end.
     */
    public byte masterColorTick;
    public int masterColorIndex;
    public int[] masterColorsTable;
    /**
     * -1 without a flying item and 0 while one is held. setFlyingItem increments it only when a
     * slot was empty and decrements it only when clearing.
     */
    public byte targetCount;
    public Vector attachments;
    public UnitSlot effectPlayer;

    /**
     * Builds a role at a grid cell and asks the server for its data. A direction below 1 becomes
     * 5. No avatar exists until readState or setStats, so paint and run return early until then.
     */
    public RoleSprite(int code, int row, int col, byte dir) {
        this.levelColors = new int[]{39168, 13527044, 3381759, 6710886, 13369344, 16766720};
        this.levelAlphas = new int[]{16777164, 11711411, 15726591, 13421772, 0xFFFFFF, 16777164};
        this.stats = new int[]{1, 0, 0, 0, 0, 0, 0};
        this.offsetXGroup2 = 6;
        this.offsetXGroup3 = 2;
        this.offsetXGroup4 = -4;
        this.offsetXGroup1 = -4;
        this.offsetYGroup2 = 2;
        this.offsetYGroup3 = 2;
        this.offsetYGroup4 = 2;
        this.offsetYGroup1 = 2;
        this.name = "";
        this.cellSize = 12;
        this.cellSizeDefault = 12;
        this.baseDrawX = 24;
        this.baseDrawY = 24;
        this.blinkAlpha = 100;
        this.nameColor = 2003199;
        this.nameOffsetXY = new byte[]{15, 0xFFFFFFEA};
        this.masterColorsTable = new int[]{0xFF0000, 16744448, 16776960, 65280, 0xFFFF, 0xFF, 8388863};
        this.targetCount = -1;
        this.roleCode = code;
        this.row = row;
        this.col = col;
        this.dir = dir;
        // Only this constructor normalises the direction; the noRequest constructor keeps a zero
        // or negative dir as given.
        if(dir < 1) {
            this.dir = 5;
        }
        this.moveQueue = new Vector();
        this.objX = this.col * 48;
        this.objY = this.row * 48;
        this.requestRoleInfo(this.roleCode);
    }

    /**
     * Builds an off-grid sprite straight from stats. The avatar is created at once, but objX/objY
     * stay 0 and no request is sent.
     */
    public RoleSprite(int[] stats, byte dir) {
        this.levelColors = new int[]{39168, 13527044, 3381759, 6710886, 13369344, 16766720};
        this.levelAlphas = new int[]{16777164, 11711411, 15726591, 13421772, 0xFFFFFF, 16777164};
        this.stats = new int[]{1, 0, 0, 0, 0, 0, 0};
        this.offsetXGroup2 = 6;
        this.offsetXGroup3 = 2;
        this.offsetXGroup4 = -4;
        this.offsetXGroup1 = -4;
        this.offsetYGroup2 = 2;
        this.offsetYGroup3 = 2;
        this.offsetYGroup4 = 2;
        this.offsetYGroup1 = 2;
        this.name = "";
        this.cellSize = 12;
        this.cellSizeDefault = 12;
        this.baseDrawX = 24;
        this.baseDrawY = 24;
        this.blinkAlpha = 100;
        this.nameColor = 2003199;
        this.nameOffsetXY = new byte[]{15, 0xFFFFFFEA};
        this.masterColorsTable = new int[]{0xFF0000, 16744448, 16776960, 65280, 0xFFFF, 0xFF, 8388863};
        this.targetCount = -1;
        this.stats = stats;
        this.moveQueue = new Vector();
        this.dir = dir;
        this.avatar = new EffectAnimation(stats, dir);
    }

    /**
     * Same as the first constructor minus the network request and the direction fix. Data must
     * arrive by other means before the avatar exists.
     */
    public RoleSprite(int code, int row, int col, byte dir, boolean noRequest) {
        this.levelColors = new int[]{39168, 13527044, 3381759, 6710886, 13369344, 16766720};
        this.levelAlphas = new int[]{16777164, 11711411, 15726591, 13421772, 0xFFFFFF, 16777164};
        this.stats = new int[]{1, 0, 0, 0, 0, 0, 0};
        this.offsetXGroup2 = 6;
        this.offsetXGroup3 = 2;
        this.offsetXGroup4 = -4;
        this.offsetXGroup1 = -4;
        this.offsetYGroup2 = 2;
        this.offsetYGroup3 = 2;
        this.offsetYGroup4 = 2;
        this.offsetYGroup1 = 2;
        this.name = "";
        this.cellSize = 12;
        this.cellSizeDefault = 12;
        this.baseDrawX = 24;
        this.baseDrawY = 24;
        this.blinkAlpha = 100;
        this.nameColor = 2003199;
        this.nameOffsetXY = new byte[]{15, 0xFFFFFFEA};
        this.masterColorsTable = new int[]{0xFF0000, 16744448, 16776960, 65280, 0xFFFF, 0xFF, 8388863};
        this.targetCount = -1;
        this.roleCode = code;
        this.row = row;
        this.col = col;
        this.dir = dir;
        this.moveQueue = new Vector();
        this.objX = this.col * 48;
        this.objY = this.row * 48;
    }

    /**
     * Builds a fully described role with roleType 9, an avatar already made, and bar colour
     * levelColors[1]. Nothing is sent to the server.
     */
    public RoleSprite(int code, String name, byte dir, int row, int col, int[] stats) {
        this.levelColors = new int[]{39168, 13527044, 3381759, 6710886, 13369344, 16766720};
        this.levelAlphas = new int[]{16777164, 11711411, 15726591, 13421772, 0xFFFFFF, 16777164};
        this.stats = new int[]{1, 0, 0, 0, 0, 0, 0};
        this.offsetXGroup2 = 6;
        this.offsetXGroup3 = 2;
        this.offsetXGroup4 = -4;
        this.offsetXGroup1 = -4;
        this.offsetYGroup2 = 2;
        this.offsetYGroup3 = 2;
        this.offsetYGroup4 = 2;
        this.offsetYGroup1 = 2;
        this.name = "";
        this.cellSize = 12;
        this.cellSizeDefault = 12;
        this.baseDrawX = 24;
        this.baseDrawY = 24;
        this.blinkAlpha = 100;
        this.nameColor = 2003199;
        this.nameOffsetXY = new byte[]{15, 0xFFFFFFEA};
        this.masterColorsTable = new int[]{0xFF0000, 16744448, 16776960, 65280, 0xFFFF, 0xFF, 8388863};
        this.targetCount = -1;
        this.roleCode = code;
        this.dir = dir;
        this.row = row;
        this.col = col;
        this.name = name;
        this.stats = stats;
        this.moveQueue = new Vector();
        this.objX = col * 48;
        this.objY = row * 48;
        this.barColor = this.levelColors[1];
        int nameAlpha = this.levelAlphas[1];
        this.avatar = new EffectAnimation(stats, dir);
        this.roleType = 9;
    }

    /**
     * A holder whose sprite is null counts as a clear. Replacing a held item just swaps
     * references; only clearing calls onLoaded on the old sprite. Example: the first set takes
     * targetCount from -1 to 0, a second set keeps 0, and set(null) returns it to -1.
     */
    public void setFlyingItem(Animator item) {
        if(item != null && item.sprite == null) {
            item = null;
        }

        if(item != null) {
            if(this.flyingItem == null) {
                this.flyingItem = item;
                ++this.targetCount;
                return;
            }

            this.flyingItem = null;
            this.flyingItem = item;
            return;
        }

        if(this.flyingItem != null) {
            --this.targetCount;
            this.flyingItem.sprite.onLoaded();
            this.flyingItem = null;
        }
    }

    /**
     * Payload: byte 1, int 1, then the role code, written through PrefixedDataOutput and sent with
     * packet id -66. A failed write is only printed and nothing is sent.
     */
    public void requestRoleInfo(int code) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new PrefixedDataOutput(stream);
            out.writeByte(1);
            out.writeInt(1);
            out.writeInt(code);
            byte[] bytes = stream.toByteArray();
            GameMain.engineBridge.sendPacket((byte) -66, bytes);
        }
        catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite the name, the value is a direction. The avatar is rebuilt only when it differs, so
     * repeating the same value costs nothing.
     */
    public void setState(int state) {
        if(this.dir != state) {
            this.dir = ((byte)state);
            this.rebuildAvatar();
        }
    }

    public void setNameColor(int color) {
        this.nameColor = color;
    }

    public void clearInfoEffect() {
        this.infoEffect = null;
    }

    public void ensureSkillEffect() {
        if(this.skillEffect == null) {
            this.skillEffect = new HandTutorial();
        }
    }

    /**
     * Returns the number of walk steps per cell: 48 / 12 = 4 with the default size.
     */
    public int resetCellSize() {
        this.cellSize = this.cellSizeDefault;
        return 48 / this.cellSize;
    }

    @Override
    public Vector<RawRecord> getBuffVec() {
        return new Vector<>();
    }

    @Override
    public int getCode() {
        return this.roleCode;
    }

    @Override
    public int getCol() {
        return this.col;
    }

    /**
     * Falls back to 0, after printing the exception, when stats is null or shorter than three
     * entries.
     */
    @Override
    public int getHair() {
        try {
            return this.stats[2];
        }
        catch(Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Masking turns the signed short back into its 0 to 65535 value.
     */
    @Override
    public int getHp() {
        return this.hp & 65535;
    }

    @Override
    public int getHpMax() {
        return this.hpMax & 65535;
    }

    @Override
    public String getKey() {
        return TextUtil.appendIntString(new StringBuilder(), this.roleCode, "");
    }

    @Override
    public byte getLevel() {
        return this.level;
    }

    @Override
    public int getMp() {
        return this.mp & 65535;
    }

    @Override
    public int getMpMax() {
        return this.mpMax & 65535;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public int getReincarnationLevel() {
        return ((int)this.reincarnation);
    }

    @Override
    public int getRow() {
        return this.row;
    }

    /**
     * While a walk is in progress in direction 1 the role already reports the row above baseRow.
     */
    @Override
    public int getmaxy() {
        if(!this.isStopped() && this.dir == 1) {
            return this.baseRow - 1;
        }
        return this.baseRow;
    }

    @Override
    public int getobjx() {
        return this.objX;
    }

    @Override
    public int getobjy() {
        return this.objY;
    }

    @Override
    public int getoffsetx() {
        return -this.offsetX;
    }

    @Override
    public int getoffsety() {
        return -this.offsetY;
    }

    public boolean isStopped() {
        return this.offsetX == 0 && this.offsetY == 0;
    }

    public ItemList getGuildInfo() {
        return this.guildInfo;
    }

    @Override
    public boolean isMer() {
        return this.roleType == 9;
    }

    /**
     * One queued target gives 48 / cellSize (4 by default), more than three gives 1, and zero, two
     * or three give 3.
     */
    public final int computeSpread() {
        return moveQueue.size() == 1 ? 48 / this.cellSize : moveQueue.size() > 3 ? 1 : 3;
    }

    @Override
    public int jobicon() {
        return this.jobIcon;
    }

    /**
     * The role leads when it is entry 0 of its roster, compared by roleCode. A null or empty
     * roster means not leader.
     */
    public boolean isLeaderSquad() {
        return this.squad != null && this.squad.size() > 0 && this.squad.getMember(0).roleCode == this.roleCode;
    }

    public boolean isLeaderTeam() {
        return this.teamList != null && this.teamList.size() > 0 && this.teamList.memberAt(0).roleCode == this.roleCode;
    }

    /**
     * The new avatar gets the current pixelX/pixelY so it draws where layout last placed the old
     * one.
     */
    public void rebuildAvatar() {
        this.avatar = null;
        EffectAnimation animation = new EffectAnimation(this.stats, this.dir);
        this.avatar = animation;
        this.avatar.offsetX = this.pixelX;
        this.avatar.offsetY = this.pixelY;
    }

    /**
     * Only roles of type 0 or 9 with dir below 5 move to the upper direction set (1 becomes 5, and
     * so on), and their avatar is rebuilt.
     */
    public void promote() {
        if(this.dir < 5 && (this.roleType == 0 || this.roleType == 9)) {
            this.dir += 4;
            this.rebuildAvatar();
        }
    }

    /**
     * Movement advances here, before any null check, so a walk still completes while no avatar
     * exists. Example: a step from column 5 to 6 over 4 steps sets offsetX -48 and stepX 12, so
     * offsetX goes -36, -24, -12, 0 while objX goes from 240 to 288. The offset lands exactly on
     * zero only when steps divides 48.
     */
    @Override
    public void paint(BitmapGraphics graphics) {
        if(this.offsetX != 0) {
            this.offsetX += this.stepX;
            this.objX += this.stepX;
        }

        if(this.offsetY != 0) {
            this.offsetY += this.stepY;
            this.objY += this.stepY;
        }

        if(this.avatar == null) {
            return;
        }

        // Reveal effect: the avatar is clipped to a band state.offset tall that starts at the top
        // of the image. run grows that band by 15 per tick, and the image is then drawn over it.
        if(this.hitEffect != null) {
            LogImageState state = this.hitEffect;
            graphics.setClip(this.drawX - state.logImage.width / 2, this.drawY - state.logImage.height, state.logImage.width, state.offset);
            if(this.avatar != null) {
                this.avatar.paint(graphics);
            }

            // The clip must be restored to the full screen before anything else draws, or later
            // layers would be cut to the band.
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            state.logImage.draw(graphics, this.drawX, this.drawY, 33);
        }
        else if(this.dieEffect != null) {
            LogImageLoader loader = this.dieEffect;
            graphics.setClip(this.drawX - loader.logImage.width / 2, this.drawY - loader.speed + 10, loader.logImage.width, loader.speed - loader.offset);
            if(loader.offset < loader.speed && this.avatar != null) {
                this.avatar.paint(graphics);
            }

            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            loader.logImage.draw(graphics, this.drawX, this.drawY + 10, 33);
        }
        else {
            // Normal path: the avatar frame advances once per paint, then each overlay is drawn
            // from back to front.
            this.avatar.advance();
            if(this.attachments != null && !this.attachments.isEmpty() && ((Attachment)this.attachments.elementAt(0)) == null) {
                throw new NullPointerException();
            }

            if(this.auraImage != null) {
                graphics.drawImageAnchored(this.auraImage, this.pixelX + (this.avatar.getFrameHeight() >> 1) + this.avatar.getOffsetX(), this.pixelY + this.avatar.getFrameWidth() + this.avatar.getOffsetY() - 4, 3);
            }

            // The ring and light effects are created lazily the first time a positive
            // reincarnation value is seen, and are never dropped here.
            if(this.levelEffect == null && ((int)this.reincarnation) > 0) {
                this.levelEffect = new ReincarnationRingEffect(this.reincarnation);
            }

            if(this.levelEffect != null) {
                this.levelEffect.position(this.pixelX + (this.avatar.getFrameHeight() >> 1) + this.avatar.getOffsetX(), this.pixelY + this.avatar.getFrameWidth() + this.avatar.getOffsetY() - 12, 3);
                this.levelEffect.paint(graphics);
            }

            // Every third paint the alpha moves by 1, and after five moves the direction flips.
            // Starting at 100 and going down first, it swings between 95 and 100. Alpha is reset
            // to 255 afterwards so later layers are opaque.
            if(this.effectionMode == 3) {
                if(this.blinkFrame < 2) {
                    ++this.blinkFrame;
                }
                else {
                    this.blinkFrame = 0;
                    if(this.blinkToggle) {
                        ++this.blinkAlpha;
                    }
                    else {
                        --this.blinkAlpha;
                    }

                    ++this.blinkCounter;
                    if(((int)this.blinkCounter) == 5) {
                        this.blinkCounter = 0;
                        this.blinkToggle ^= true;
                    }
                }

                graphics.paint.setAlpha(this.blinkAlpha);
                if(this.avatar.hasFrames()) {
                    this.avatar.paint(graphics);
                }

                graphics.paint.setAlpha(255);
            }
            else if(this.avatar.hasFrames()) {
                this.avatar.paint(graphics);
            }

            if(this.hairEffect == null && ((int)this.reincarnation) > 0) {
                this.hairEffect = new ReincarnationLightEffect(this.reincarnation);
            }

            if(this.hairEffect != null) {
                this.hairEffect.position(this.pixelX + (this.avatar.getFrameHeight() >> 1) + this.avatar.getOffsetX(), this.pixelY + this.avatar.getFrameWidth() + this.avatar.getOffsetY() + 24, 33);
                this.hairEffect.paint(graphics);
            }

            if(this.effectQueue != null && !this.effectQueue.isEmpty()) {
                ActionWrapper action = (ActionWrapper)this.effectQueue.elementAt(0);
                this.avatar.getFrameHeight();
                this.avatar.getOffsetY();
                if(action == null) {
                    throw new NullPointerException();
                }
            }

            // A titleEffect, set by readState for roles with roleType above 0, replaces the whole
            // name block. Roles of type 9 without a title draw no name at all.
            if(this.titleEffect != null) {
                this.titleEffect.position(this.drawX + 1, this.pixelY - 9, 33);
                this.titleEffect.paint(graphics);
            }
            else if(this.roleType != 9) {
                // Keeps the guild banner in step with guildInfo. Its height plus 2 then pushes the
                // name up so the two do not overlap.
                this.ensureInfoEffect();
                if(this.infoEffect != null) {
                    this.infoEffect.position(this.drawX, this.pixelY - 2, 33);
                    NameBanner banner = this.infoEffect;
                    UiTextUtil.drawEdgedText(graphics, UiHelper.font15Plain, banner.title, banner.getMiddleX(), banner.getMiddleY(), 33, this.nameColor, 10526880);
                }

                int bannerOffset = (this.infoEffect == null ? 0 : this.infoEffect.height3) + 2;
                // A grey copy one pixel right and lower is drawn first, so the coloured name on
                // top gets a shadow.
                graphics.setFont(UiHelper.font20Plain);
                graphics.setColor(0xC0C0C0);
                graphics.drawString(this.name, this.drawX + 1, this.pixelY - GameCanvas.fontHeight - 9 - bannerOffset, 17);
                // Colour priority: red name, then the exact name "Master" cycling colours, then
                // rank 10 and up, then rank above 0, then a colour from jobIcon.
                if(this.redName) {
                    graphics.setColor(13369344);
                }
                else {
                    if(this.name.equals("Master")) {
                        // The index advances only on a paint where the tick has reached 3, so each
                        // colour shows for four paints before wrapping to index 0.
                        if(this.masterColorTick >= 3) {
                            this.masterColorTick = 0;
                            if(this.masterColorIndex < this.masterColorsTable.length - 1) {
                                ++this.masterColorIndex;
                            }
                            else {
                                this.masterColorIndex = 0;
                            }
                        }
                        else {
                            ++this.masterColorTick;
                        }

                        graphics.setColor(this.masterColorsTable[this.masterColorIndex]);
                    }
                    else if(this.rank >= 10) {
                        graphics.setColor(16711680);
                    }
                    else if(this.rank > 0) {
                        graphics.setColor(10066329);
                    }
                    else {
                        graphics.setColor(ResourceHelper.getColorById(this.jobIcon));
                    }
                }

                graphics.drawString(this.name, this.drawX, this.pixelY - GameCanvas.fontHeight - 1 - 9 - bannerOffset, 17);
                // robImage takes precedence. Otherwise roles of rank 10 and up load the pk icon
                // once, after measureName, so nameOffset is current.
                if(this.robImage != null) {
                    graphics.drawImageAnchored(this.robImage, this.drawX - this.nameOffset, this.pixelY - GameCanvas.fontHeight - 13 - bannerOffset, 24);
                }
                else if(this.rank >= 10) {
                    if(this.rank > 0) {
                        if(this.pkImage == null) {
                            this.measureName();
                            this.pkImage = ImageCache.acquireImage("pkz.png", 6);
                        }
                    }

                    if(this.pkImage != null) {
                        graphics.drawImageAnchored(this.pkImage, this.drawX - this.nameOffset + 2, this.pixelY - GameCanvas.fontHeight - 11, 24);
                    }
                }
            }

            if(this.chatBubble != null) {
                this.chatBubble.paint(graphics, this.drawX - 11, this.pixelY - GameCanvas.fontHeight - 40);
            }

            // Anchor shared by the status animations: horizontally centred on the avatar and just
            // below it.
            int effectX = this.pixelX + (this.avatar.getFrameHeight() >> 1) + this.avatar.getOffsetX();
            int effectY = this.pixelY + this.avatar.getFrameWidth() + this.avatar.getOffsetY() + 6;
            // Type 0 uses the red animation and type 1 the blue one. Other types draw nothing and
            // never finish, so the holder stays until replaced.
            if(this.statusEffect != null) {
                int type = this.statusEffect.type;
                if(type == 0) {
                    if(this.statusEffect.redEat != null) {
                        this.statusEffect.redEat.posX = effectX;
                        this.statusEffect.redEat.posY = effectY;
                        this.statusEffect.redEat.anchor = 33;
                        this.statusEffect.redEat.paint(graphics);
                    }
                }
                else if(type == 1) {
                    if(this.statusEffect.blueEat != null) {
                        this.statusEffect.blueEat.posX = effectX;
                        this.statusEffect.blueEat.posY = effectY;
                        this.statusEffect.blueEat.anchor = 33;
                        this.statusEffect.blueEat.paint(graphics);
                    }
                }

                // The type is read again so a holder whose type changed during painting is checked
                // against its current animation.
                boolean finished = false;
                type = this.statusEffect.type;
                if(type == 0) {
                    if(this.statusEffect.redEat != null) {
                        finished = this.statusEffect.redEat.finished;
                    }
                }
                else if(type == 1) {
                    if(this.statusEffect.blueEat != null) {
                        finished = this.statusEffect.blueEat.finished;
                    }
                }

                if(finished) {
                    this.setStatusEffect(null);
                }
            }

            // Item types outside these lists get lift 0, so they are neither advanced nor drawn,
            // but they are still released once their sprite reports finished.
            if(this.flyingItem != null) {
                // height above the head depends on the item's action
                int lift = 0;
                switch(this.flyingItem.sprite.type) {
                    case 2:
                    case 3:
                    case 4:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 21:
                    case 22: {
                        lift = 30;
                        break;
                    }
                    case 7:
                    case 15: {
                        lift = 20;
                        break;
                    }
                    case 12:
                    case 18: {
                        lift = 10;
                        break;
                    }
                    default: {
                        break;
                    }
                }

                if(lift != 0) {
                    this.flyingItem.posX = this.drawX;
                    this.flyingItem.posY = this.pixelY - lift;
                    this.flyingItem.advance();
                    this.flyingItem.draw(graphics);
                }

                if(this.flyingItem.sprite.finished) {
                    this.setFlyingItem(null);
                }
            }

            // For levels 1 to 4 the post-increment of mode makes the phase move every fourth paint
            // (mode 0, 1, 2, 3, then reset). The phase wraps at frameLimits[level - 1].
            UnitSlot player = this.effectPlayer;
            if(player != null) {
                player.posX = this.drawX;
                player.posY = this.pixelY;
                Unit frames = player.sprite;
                byte mode = frames.level;
                if((mode == 1 || mode == 2 || mode == 3 || mode == 4) && frames.mode++ == 3) {
                    if(++frames.phase > frames.frameLimits[frames.level - 1] - 1) {
                        frames.phase = 0;
                    }
                    frames.mode = 0;
                }

                // Only levels 1 to 3 are drawn; level 4 keeps animating invisibly, and paint then
                // treats it like no player when deciding on the shadow marker.
                UnitSlot current = this.effectPlayer;
                Unit currentFrames = current.sprite;
                byte currentMode = currentFrames.level;
                if(currentMode == 1 || currentMode == 2 || currentMode == 3) {
                    graphics.drawImageAnchored(currentFrames.frames[currentFrames.phase], current.posX, current.posY, 33);
                }
            }

            if(this.endEffect != null) {
                this.endEffect.position(this.pixelX + (this.avatar.getFrameHeight() >> 1) + this.avatar.getOffsetX(), this.pixelY + this.avatar.getFrameWidth() + this.avatar.getOffsetY() + 6, 33);
                this.endEffect.paint(graphics);
                if(this.endEffect.finished) {
                    this.endEffect = null;
                }
            }

            // Tags from 10000 to 19999 get a buff holder created on demand. run then drives its
            // red and blue animations.
            short tag = this.tagNo;
            if(tag >= 10000 && tag < 20000) {
                if(this.buffEffect == null) {
                    this.buffEffect = new EatHolder(0);
                }
            }

            // refreshSkill sets visible, so after that call the effect is drawn one last time and
            // then released through onLoaded.
            if(this.skillEffect != null) {
                this.skillEffect.position(this.pixelX + (this.avatar.getFrameHeight() >> 1) + this.avatar.getOffsetX(), this.pixelY + this.avatar.getFrameWidth() + 24, 17);
                this.skillEffect.paint(graphics);
                if(this.skillEffect.visible) {
                    this.skillEffect.onLoaded();
                    this.skillEffect = null;
                }
            }

            // The pulsing marker shows only when no dialog is open, busy is false, no skill effect
            // is pending, any effect player is at level 4 or higher, and shadowOn is set.
            if(this.npcDialog == null) {
                if(!this.busy) {
                    if(this.skillEffect == null) {
                        if(this.effectPlayer == null || this.effectPlayer.sprite.level >= 4) {
                            if(this.shadowEffect != null) {
                                if(this.shadowOn) {
                                    this.shadowEffect.position(this.drawX, this.pixelY - 11, 33);
                                    this.shadowEffect.paint(graphics);
                                    HandTutorial.PulseSprite shadow = this.shadowEffect;
                                    // A frame lasts two paints. The frame index wraps after the
                                    // last entry.
                                    if(shadow.tick < 1) {
                                        ++shadow.tick;
                                    }
                                    else {
                                        shadow.tick = 0;
                                        if(shadow.frame < shadow.frames.length - 1) {
                                            ++shadow.frame;
                                        }
                                        else {
                                            shadow.frame = 0;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Emote bubble state machine in set.flags. State 0 starts the sequence. State 1 steps
            // kind to 3 over three paints. State 2 holds for 1 second. State 3 steps kind to 4.
            // State 4 stamps the time. State 5 stays hidden for 3 seconds, then resets to 0.
            if(this.bubble != null) {
                this.bubble.count = this.pixelX + this.nameOffsetXY[0] + 0;
                this.bubble.index = this.pixelY - 15;
                AnimSet set = this.bubble.owner;
                byte flags = set.flags;
                if(flags == 0) {
                    set.kind = 0;
                    set.duration = System.currentTimeMillis();
                    ++set.flags;
                    set.looping = false;
                }
                else if(flags == 1) {
                    if(++set.kind >= 3) {
                        set.flags = (byte)(flags + 1);
                        set.duration = System.currentTimeMillis();
                    }
                }
                else if(flags == 2) {
                    if(System.currentTimeMillis() - set.duration > 1000L) {
                        ++set.flags;
                        set.duration = 0L;
                    }
                }
                else if(flags == 3) {
                    ++set.kind;
                    set.flags = (byte)(flags + 1);
                }
                else if(flags == 4) {
                    set.flags = (byte)(flags + 1);
                    set.duration = System.currentTimeMillis();
                }
                else if(flags == 5) {
                    set.looping = true;
                    if(System.currentTimeMillis() - set.duration > 3000L) {
                        set.kind = 0;
                        set.flags = 0;
                        set.duration = 0L;
                        set.looping = false;
                    }
                }

                AnimFrame frame = this.bubble;
                AnimSet anim = frame.owner;
                int baseX = frame.count;
                int baseY = frame.index;
                graphics.setAlpha(0.7f);
                // Drawn only up to state 4. Since kind reaches 4, the pivots, data, extra,
                // rects[0] and offsets[0] arrays need at least five entries.
                if(anim.flags <= 4) {
                    // The scene's gameData direction picks the path: directions 3 and 7 draw
                    // directly, and every other direction draws through GameCanvas.flipper with a
                    // width-based adjustment.
                    byte playerDir = BattleScene.gameData.dir;
                    if(playerDir != 7 && playerDir != 3) {
                        FlipConnect flipper = GameCanvas.flipper;
                        GameImage[] images = anim.frames;
                        byte[] pivots = anim.pivots;
                        byte kind = anim.kind;
                        flipper.drawImage(graphics, images[pivots[kind]], baseX + anim.data[kind] + (images[pivots[kind]].width >> 1) + anim.rects[0][kind] - 5,
                                baseY + anim.extra[kind] - images[pivots[kind]].height + anim.offsets[0][kind], 1);
                    }
                    else {
                        GameImage[] images = anim.frames;
                        byte[] pivots = anim.pivots;
                        byte kind = anim.kind;
                        graphics.drawImageAnchored(images[pivots[kind]], baseX + anim.data[kind] - anim.rects[0][kind], baseY + anim.extra[kind] + anim.offsets[0][kind], 33);
                    }
                }

                // Drawn at 70% alpha; the full alpha is restored so later layers are not faded.
                graphics.setAlpha(1f);
            }

            // The dialog is painted above the head and dropped as soon as isend reports true.
            if(this.npcDialog != null) {
                this.npcDialog.paint(graphics, this.drawX, this.pixelY - 20);
                if(this.npcDialog.isend()) {
                    this.npcDialog = null;
                }
            }
        }

        // Runs even while a reveal or dissolve effect is playing. Ended entries are skipped but
        // stay in the list. Walking backwards keeps indexes valid if an entry's run shrinks the
        // list.
        if(this.effectsList != null) {
            int index = this.effectsList.size() - 1;
            while(index >= 0) {
                if(!((EffectConnect)this.effectsList.elementAt(index)).isEnd()) {
                    ShowConnect connect = (ShowConnect)this.effectsList.elementAt(index);
                    connect.setsx(this.screenX);
                    connect.setsy(this.screenY);
                    ((ShowConnect)this.effectsList.elementAt(index)).run();
                    ((ShowConnect)this.effectsList.elementAt(index)).paint(graphics);
                }

                --index;
            }
        }

        // Debug overlay behind flag 0: tag and rank, grid cell, then stats entries 2 and 1, and
        // finally entries 5, 6 and 4. Any entry missing from a short stats array shows as 0.
        if(GameMain.isFlagSet(0)) {
            graphics.setColor(0);
            UiTextUtil.drawShadowText(graphics, this.rank + "标号:" + ((int)this.tagNo), this.drawX, this.pixelY - 50, 33, 0, 16777215);
            UiTextUtil.drawShadowText(graphics, new StringBuilder().append("x:").append(this.col).append(" y:").append(this.row).toString(), this.drawX, this.pixelY - 70, 33, 0, 16777215);
            StringBuilder builder = new StringBuilder();
            builder.append("发:").append(this.getHair()).append(" 服:");
            int value = 0;
            try {
                value = this.stats[1];
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            graphics.drawString(builder.append(value).toString(), this.drawX, this.pixelY - 90, 33);
            StringBuilder equipBuilder = new StringBuilder();
            equipBuilder.append("头:");
            int part = 0;
            try {
                part = this.stats[5];
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            equipBuilder.append(part).append(" 盔:");
            part = 0;
            try {
                part = this.stats[6];
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            equipBuilder.append(part).append(" 翅:");
            part = 0;
            try {
                part = this.stats[4];
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            graphics.drawString(equipBuilder.append(part).toString(), this.drawX, this.pixelY - 120, 33);
        }
    }

    /**
     * Per-tick update, separate from drawing. It does nothing until an avatar exists.
     */
    @Override
    public void run() {
        if(this.avatar == null) {
            return;
        }

        // Only the head action is ticked, so queued actions play one after another. An empty queue
        // is discarded and addEffect recreates it.
        if(this.effectQueue != null) {
            if(!this.effectQueue.isEmpty()) {
                ((ActionWrapper)this.effectQueue.elementAt(0)).tick();
                if(((ActionWrapper)this.effectQueue.elementAt(0)).done) {
                    this.effectQueue.removeElementAt(0);
                }
            }
            else {
                this.effectQueue = null;
            }
        }

        if(this.chatBubble != null) {
            this.chatBubble.run();
        }

        // The reveal band grows by 15 up to the image height. loaded is set once the band is full
        // and the image state is 2, and the next run clears hitEffect, so the last frame is still
        // painted once.
        if(this.hitEffect != null) {
            LogImageState state = this.hitEffect;
            if(state.loaded) {
                this.hitEffect = null;
            }
            else {
                state.logImage.update();
                if(state.offset < state.logImage.height) {
                    state.offset += 15;
                    if(state.offset >= state.logImage.height) {
                        state.offset = state.logImage.height;
                        if(state.logImage.state == 2) {
                            state.loaded = true;
                        }
                    }
                }
                else if(state.logImage.state == 2) {
                    state.loaded = true;
                }
            }
        }
        else if(this.dieEffect != null) {
            LogImageLoader loader = this.dieEffect;
            loader.logImage.update();
            if(loader.offset < loader.speed) {
                loader.offset += 8;
                if(loader.offset >= loader.speed) {
                    loader.offset = loader.speed;
                }

                if(loader.logImage.state == 2) {
                    loader.offset = loader.speed;
                    loader.loaded = true;
                    loader.done = true;
                }
            }
            else if(loader.logImage.state == 2) {
                loader.loaded = true;
                loader.done = true;
            }
        }

        if(this.buffEffect == null) {
            return;
        }

        if(this.buffEffect.redEat != null) {
            this.buffEffect.redEat.run();
        }

        if(this.buffEffect.blueEat != null) {
            this.buffEffect.blueEat.run();
        }
    }

    /**
     * The banner is built once from guildInfo. If guildInfo is swapped for another non-null guild,
     * the old banner stays until setGuildInfo(null) or clearInfoEffect removes it.
     */
    public void ensureInfoEffect() {
        if(this.guildInfo != null) {
            if(this.infoEffect == null) {
                this.infoEffect = new NameBanner(this.guildInfo.name, this.guildInfo.label, null);
            }
        }
        else if(this.infoEffect != null) {
            this.infoEffect = null;
        }
    }

    /**
     * Only roles of type 0 are affected. The name turns red exactly when the role's guild name
     * appears in the scene's guild items list, and then the bar colour uses levelColors[4].
     */
    public void refreshRedName() {
        if(this.roleType == 0) {
            ItemList guild = this.guildInfo;
            if(guild != null) {
                game.battle2.BattleScene player = BattleScene.gameData;
                String guildName = guild.name;
                Vector hostile = player.guildInfo != null ? player.guildInfo.items : null;
                if(hostile != null && hostile.indexOf(guildName) != -1) {
                    this.setRedName(true);
                    this.barColor = this.levelColors[4];
                    int nameAlpha = this.levelAlphas[4];
                }
                else {
                    this.setRedName(false);
                }
            }
            else {
                this.setRedName(false);
            }
        }
    }

    /**
     * Setting the flag loads the rob icon once and reserves room left of the name. Clearing it
     * drops robImage, including a job icon stored there.
     */
    public void setRobbed(boolean robbed) {
        this.robbed = robbed;
        if(robbed) {
            if(this.robImage == null) {
                this.robImage = ImageCache.acquireImage("rob.png", 6);
            }

            this.measureName();
            this.nameOffset = ((short)((this.nameWidth >> 1) + 2));
            return;
        }

        this.robImage = null;
    }

    /**
     * Unlike rebuildAvatar, this also replaces the stats array. The avatar keeps the current
     * layout position.
     */
    public void setStats(int[] stats) {
        this.stats = stats;
        this.avatar = null;
        EffectAnimation animation = new EffectAnimation(stats, this.dir);
        this.avatar = animation;
        this.avatar.offsetX = this.pixelX;
        this.avatar.offsetY = this.pixelY;
    }

    /**
     * Width comes from font20Plain, the font the name is drawn with. Example: three characters of
     * width 10 give nameWidth 30 and nameOffset 17.
     */
    public void measureName() {
        this.nameWidth = 0;
        int index;
        for(index = 0; index < this.name.length(); ++index) {
            this.nameWidth = ((short)(this.nameWidth + UiHelper.font20Plain.charWidth(this.name.charAt(index))));
        }

        this.nameOffset = ((short)((this.nameWidth >> 1) + 2));
    }

    /**
     * Reads must follow the sender's order exactly: type, tag, name, reincarnation, guild name and
     * title, rank, robbed flag, sex, job icon, a byte count with that many int stats, level, hp,
     * hpMax, mp, mpMax, evoLevel and effectionMode. An IOException part-way leaves the earlier
     * fields set.
     */
    public void readState(PrefixedDataInput input) {
        try {
            this.roleType = input.readByte();
            this.tagNo = input.readShort();
            this.name = input.readUTF();
            this.reincarnation = input.readByte();
            String guildName = input.readUTF();
            String guildTitle = input.readUTF();
            // An empty guild name leaves guildInfo and nameColor as they were. Otherwise the final
            // colour is 16711680 if the scene's guild lists the name, 2003199 if not, and 8900331
            // when the scene has no guild.
            if(!guildName.equals("")) {
                ItemList guild = new ItemList();
                guild.name = guildName;
                guild.label = guildTitle;
                this.guildInfo = guild;
                if(BattleScene.gameData.guildInfo != null) {
                    if(!BattleScene.gameData.guildInfo.name.equals(guildName)) {
                        this.nameColor = 8900331;
                    }

                    if(BattleScene.gameData.guildInfo.items.indexOf(guildName) != -1) {
                        this.nameColor = 16711680;
                    }
                    else {
                        this.nameColor = 2003199;
                    }
                }
                else {
                    this.nameColor = 8900331;
                }
            }

            this.rank = input.readInt();
            // Goes through setRobbed, so the rob icon and name offset follow the flag. A job icon
            // set further down can then overwrite robImage.
            this.setRobbed(input.readBoolean());
            this.sex = input.readByte();
            this.jobIcon = input.readByte();
            // The count is a signed byte, so up to 127 stats are read.
            this.stats = new int[input.readByte()];
            int index;
            for(index = 0; index < this.stats.length; ++index) {
                this.stats[index] = input.readInt();
            }

            this.level = input.readByte();
            this.hp = input.readShort();
            this.hpMax = input.readShort();
            this.mp = input.readShort();
            this.mpMax = input.readShort();
            this.evoLevel = input.readByte();
            this.effectionMode = input.readByte();
            this.measureName();
            // Roles with roleType above 0 with a job icon show an icon image capped at index 31.
            // Those without one take their bar colour from the tag band. Either way the direction
            // drops into the 1 to 4 set and a title banner is built, which paint then uses instead
            // of the plain name.
            if(this.roleType > 0) {
                if(this.jobIcon != 0) {
                    if(this.jobIcon >= 31) {
                        this.jobIcon = 31;
                    }

                    this.robImage = ImageCache.acquireImage(this.jobIcon + ".png", 28);
                    this.nameOffset = ((short)((this.nameWidth >> 1) + 2));
                    this.barColor = this.levelColors[1];
                    int nameAlpha = this.levelAlphas[1];
                }
                else {
                    this.applyTagColor(this.tagNo);
                }

                if(this.dir > 4) {
                    this.dir -= 4;
                }

                this.titleEffect = new NameBanner(this.name, this.robImage);
            }
            else if(this.roleType == 0) {
                int nameAlpha = this.levelAlphas[0];
                this.barColor = this.levelColors[0];
                if(this.rank != 0) {
                    if(this.rank <= 10) {
                        this.barColor = this.levelColors[3];
                        int rankAlpha = this.levelAlphas[3];
                    }
                    else {
                        this.barColor = this.levelColors[4];
                        int rankAlpha = this.levelAlphas[4];
                    }
                }
            }

            this.baseRow = this.row;
        }
        catch(IOException e) {
            e.printStackTrace();
        }

        // The avatar is rebuilt even when reading failed, using whatever stats array is present.
        // After that the role code is sent under packet id 85.
        this.avatar = new EffectAnimation(this.stats, this.dir);
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new PrefixedDataOutput(stream);
            try {
                out.writeInt(this.roleCode);
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            GameMain.engineBridge.sendPacket((byte) 85, stream.toByteArray());
        }
        catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing null releases the old holder through onLoaded. Passing a new holder replaces the old
     * one without releasing it.
     */
    public void setEatHolder(EatHolder holder) {
        if(holder == null && this.buffEffect != null) {
            this.buffEffect.onLoaded();
        }

        this.buffEffect = holder;
    }

    /**
     * Without a moveTarget the cell is only queued. With one, a target equal to the queue head is
     * dropped while standing. Any other target snaps the role there, clears the queue and offsets,
     * and resets the path finder's steps and path.
     */
    public void moveTo(int[] target) {
        if(this.moveTarget == null) {
            this.moveQueue.addElement(target);
            return;
        }

        if(this.moveQueue.size() == 0) {
            return;
        }

        int[] head = (int[])this.moveQueue.elementAt(0);
        if(target[0] == head[0] && target[1] == head[1] && !this.moving) {
            this.moveQueue.removeElementAt(0);
            return;
        }

        this.moving = true;
        this.row = target[0];
        this.col = target[1];
        this.objX = this.col * 48;
        this.objY = this.row * 48;
        this.offsetX = 0;
        this.offsetY = 0;
        this.moveQueue.removeAllElements();
        this.moveQueue.size();
        if(this.pathHolder != null && this.pathHolder.pathFinder != null) {
            this.pathHolder.pathFinder.stepCount = 0;
            this.pathHolder.pathFinder.path = null;
        }
    }

    public void setGuildInfo(ItemList guild) {
        this.guildInfo = guild;
        if(this.guildInfo == null) {
            this.infoEffect = null;
        }
    }

    /**
     * Example: tag 15000 falls in the middle band and selects levelColors[5]. Tag 25000 selects
     * [4].
     */
    public final void applyTagColor(int tag) {
        if(tag < 10000) {
            this.barColor = this.levelColors[0];
            int nameAlpha = this.levelAlphas[0];
        }
        else if(tag < 20000) {
            this.barColor = this.levelColors[5];
            int nameAlpha = this.levelAlphas[5];
        }
        else {
            this.barColor = this.levelColors[4];
            int nameAlpha = this.levelAlphas[4];
        }
    }

    /**
     * Replacing or clearing only swaps the reference; unlike the other setters, the old bubble is
     * not notified.
     */
    public void setBubble(AnimFrame frame) {
        if(frame != null) {
            if(this.bubble == null) {
                this.bubble = frame;
                return;
            }

            this.bubble = null;
            this.bubble = frame;

            return;
        }

        if(this.bubble != null) {
            this.bubble = null;
        }
    }

    /**
     * A null argument does not enqueue anything; it drops the head action, cutting short whatever
     * is playing.
     */
    public void addEffect(ActionWrapper action) {
        if(action == null) {
            if(this.effectQueue != null && this.effectQueue.size() > 0) {
                this.effectQueue.removeElementAt(0);
            }

            return;
        }

        if(this.effectQueue == null) {
            this.effectQueue = new Vector();
        }

        this.effectQueue.addElement(action);
    }

    /**
     * Same ownership rule as setEatHolder: only a clear to null calls onLoaded on the previous
     * holder.
     */
    public void setStatusEffect(EatHolder holder) {
        if(holder == null && this.statusEffect != null) {
            this.statusEffect.onLoaded();
        }

        this.statusEffect = holder;
    }

    /**
     * Fills the bar to width3 and marks the effect visible. paint then draws it once more and
     * releases it.
     */
    public void refreshSkill() {
        if(this.skillEffect == null) {
            return;
        }

        this.skillEffect.bar.fill = (byte)this.skillEffect.bar.width3;
        this.skillEffect.visible = true;
    }

    /**
     * Called with the view origin before paint. Example: dir 2 at origin (100, 200) gives drawX
     * 124, drawY 224, pixelX 6 + 100 + 6 = 112 and pixelY 2 + 200 - 50 = 152.
     */
    public void layout(int originX, int originY) {
        if(this.avatar == null) {
            return;
        }

        this.drawX = this.baseDrawX + originX;
        this.drawY = this.baseDrawY + originY;
        byte shift;
        switch(this.dir) {
            case 1: 
            case 5: {
                shift = this.offsetXGroup1;
                break;
            }
            case 2: 
            case 6: {
                shift = this.offsetXGroup2;
                break;
            }
            case 3: 
            case 7: {
                shift = this.offsetXGroup3;
                break;
            }
            case 4: 
            case 8: {
                shift = this.offsetXGroup4;
                break;
            }
            default: {
                shift = 0;
                break;
            }
        }

        // Directions outside 1 to 8 get no shift, leaving just origin plus 6 horizontally and
        // origin minus 50 vertically.
        this.pixelX = shift + originX + 6;
        shift = 0;
        switch(this.dir) {
            case 1: 
            case 5: {
                shift = this.offsetYGroup1;
                break;
            }
            case 2: 
            case 6: {
                shift = this.offsetYGroup2;
                break;
            }
            case 3: 
            case 7: {
                shift = this.offsetYGroup3;
                break;
            }
            case 4: 
            case 8: {
                shift = this.offsetYGroup4;
                break;
            }
            default: {
                break;
            }
        }

        this.pixelY = shift + originY - 50;
        this.avatar.offsetX = this.pixelX;
        this.avatar.offsetY = this.pixelY;
        this.screenX = this.objX - originX;
        this.screenY = this.objY - originY;
    }

    // starts a walk from the current cell to the new one, split into the given number of steps
    public void beginMove(int newRow, int newCol, int newDir, int steps) {
        // Ignored while a walk is in progress, so a new target only takes effect once offsetX and
        // offsetY are both zero.
        if(this.isStopped()) {
            EffectAnimation current = this.avatar;
            if(current != null) {
                this.lastState = (byte)current.level;
            }

            // lastState ends up holding the old direction. The avatar is rebuilt only when the
            // facing actually changes.
            if((this.lastState = this.dir) != newDir) {
                this.dir = (byte)newDir;
                this.rebuildAvatar();
            }

            int oldCol = this.col;
            // Offsets start at the full distance, for example (3 - 4) * 48 = -48 when moving one
            // column right, and each step is the negated share per step. row and col jump to the
            // new cell at once while objX/objY start from the old cell.
            int distanceX = this.offsetX = (oldCol - newCol) * 48;
            int oldRow = this.row;
            int distanceY = this.offsetY = (oldRow - newRow) * 48;
            this.stepX = -(distanceX / steps);
            this.stepY = -(distanceY / steps);
            this.objX = oldCol * 48;
            this.objY = oldRow * 48;
            this.lastCol = oldCol;
            this.lastRow = oldRow;
            this.col = newCol;
            this.row = newRow;
        }
    }

    /**
     * A squad leader delegates to its roster with the default step count. A team leader moves
     * entry 0 first; each later member that drifts more than one cell from the one ahead steps
     * into that member's lastRow/lastCol, and its bit is set in moveMask.
     */
    public void followMove(int newRow, int newCol, int newDir) {
        if(this.isLeaderSquad()) {
            int steps = this.resetCellSize();
            PartyRoster group = this.squad;
            if(group != null) {
                group.relocateMembers(newRow, newCol, newDir, steps);
            }
        }
        else if(this.isLeaderTeam()) {
            int steps = this.resetCellSize();
            MemberRoster roster = this.teamList;
            if(roster != null) {
                RoleSprite previous = null;
                for(byte index = 0; index < roster.size(); index++) {
                    if(previous == null) {
                        previous = roster.memberAt(index);
                        previous.beginMove(newRow, newCol, newDir, steps);
                    }
                    else {
                        RoleSprite member = roster.memberAt(index);
                        int colDistance = Math.abs(previous.col - member.col);
                        if(TextUtil.distanceOffset(previous.row, member.row, colDistance) > 1) {
                            int targetRow = previous.lastRow;
                            int targetCol = previous.lastCol;
                            int memberRow = member.row;
                            int memberCol = member.col;
                            // The new facing follows where the target cell lies: up gives 4, down
                            // gives 1, left gives 2, right gives 3, and the same cell gives 5.
                            // Example: a member at (5, 4) heading to (5, 5) gets 3.
                            int direction = targetRow < memberRow ? 4 : targetRow > memberRow ? 1 : targetCol < memberCol ? 2 : targetCol > memberCol ? 3 : 5;
                            member.beginMove(previous.lastRow, previous.lastCol, direction, steps);
                            roster.moveMask |= 1 << index;
                        }
                        // The chain always advances, so the next member is compared with this one
                        // whether or not it moved. When it did not move, its lastRow/lastCol come
                        // from its last move.
                        previous = member;
                    }
                }
            }
        }
    }

    /**
     * Snaps to a cell and stops any walk. The fourth argument is ignored and the avatar is not
     * rebuilt, so it keeps its old facing until setState or rebuildAvatar.
     */
    public void setPosition(int row, int col, byte dir, byte unused) {
        this.row = row;
        this.col = col;
        this.dir = dir;
        this.objX = col * 48;
        this.objY = row * 48;
        this.offsetX = 0;
        this.offsetY = 0;
    }

    /**
     * Clearing releases the old bubble through onLoaded. Replacing one bubble with another does
     * not.
     */
    public void setChatBubble(SelectArrow arrow) {
        if(arrow == null && this.chatBubble != null) {
            this.chatBubble.onLoaded();
            this.chatBubble = null;
        }

        this.chatBubble = arrow;
    }

    /**
     * Red names reuse robImage for the rob icon and reserve room left of the name. Turning red off
     * drops robImage whatever it held.
     */
    public void setRedName(boolean red) {
        this.redName = red;
        if(!red) {
            this.robImage = null;
            return;
        }

        if(this.robImage == null) {
            this.robImage = ImageCache.acquireImage("rob.png", 6);
        }

        this.measureName();
        this.nameOffset = ((short)((this.nameWidth >> 1) + 2));
    }

    public boolean isPositive(byte value) {
        return ((int)value) > 0;
    }

    public void onTimer(int timerTick) {}

    /**
     * These accessors return fixed values rather than reading any field, so the cell and evolution
     * data stored above are not exposed through them.
     */
    @Override
    public short getCldCol() {
        return 0;
    }

    @Override
    public short getCldRow() {
        return 0;
    }

    @Override
    public byte getEvolutionLevel() {
        return 0;
    }

    @Override
    public int getObjCol() {
        return 0;
    }

    @Override
    public int getObjRow() {
        return 0;
    }

    @Override
    public byte getOffcol() {
        return 0;
    }

    @Override
    public byte getOffrow() {
        return 0;
    }

    /**
     * A fixed type code for every RoleSprite, unrelated to roleType.
     */
    @Override
    public byte getType() {
        return -41;
    }

    @Override
    public void setsx(int sx) {}

    @Override
    public void setsy(int sy) {}

    /**
     * Has no members. paint only uses it as a cast when checking the first element of attachments.
     */
    public class Attachment {}
}

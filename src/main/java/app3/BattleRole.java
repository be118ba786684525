/*
 * Models one combatant in the battle scene whose look is built from four packed parts. The
 * constructor derives attack and skill frame codes from the low byte of each part. addAct caches
 * one MonsterView per action code in actionTable, and setAct makes one of them current and takes
 * its size. Each tick, run advances the animation and any attached effect, and paint draws either
 * straight to the screen (drawNormal) or into a scaled off-screen bitmap (drawCompact). checkzhan
 * applies incoming damage, and can split it with living roles listed in targetIds.
 */
package app3;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.loading.GameMain;
import app.monster.MonsterView;
import app.monster.action.ShadowEffect;
import app.resources.ResourceHelper;
import app.util.TextUtil;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;
import game.GameCanvas;
import game.ui.UiHelper;
import game.ui.UiTextUtil;
import ui.frame.Widget;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public class BattleRole extends BattleRoleSprite {

    /**
     * Last code passed to setAct while alive; the draw paths hide the action icon while it is 11.
     */
    public int actionCode;
    /**
     * Action view chosen by setAct; size, hit box and drawing all read from it, so setAct must run
     * before paint or run.
     */
    public MonsterView currentAction;
    public ShadowEffect actionIcon;
    /**
     * Sort key fixed at construction, equal to the constructor's y plus the look offset; getSortY
     * uses it only for first-part low bytes 27..34.
     */
    public int sortYBase;

    /**
     * The y argument is taken as the role's foot line, so the top is y minus height. A first look
     * part of 15..18 moves the role 20 pixels lower; for example y 200, height 60 and part 16 give
     * posY 160.
     */
    public BattleRole(int[] looks, int id, byte direction, int x, int y, byte site,
            GameImage shadowImage, String name, String tooltip, Hashtable roles, short[] skillIds, byte kind, int roleId) {
        super(looks, id, direction, x, y, site, shadowImage, name, tooltip, roles, skillIds, kind, roleId);
        byte offset = 0;
        // Runs before the offset test so attackActs and skillActs exist before anything reads
        // them.
        this.initActionTables(looks);
        if (looks[0] >= 15 && looks[0] <= 18) {
            offset = 20;
        }
        this.posY = this.ySite = y - this.height + offset;
        this.sortYBase = this.posY + this.height;
        this.actionIcon = new ShadowEffect();
    }

    @Override
    public void setActionFrame(byte frame) {
    }

    @Override
    public void resetAction() {
    }

    /**
     * Builds the attack and skill frame codes for the four look parts. For each mapped low byte,
     * part & -256 clears the low 8 bits and keeps the upper ones, then a new low byte is ORed in.
     * For example, part1 0x0305 (low byte 5) gives attack 0x0309 and skill 0x030A. The table
     * starts empty, and addAct fills it on demand.
     */
    @Override
    public void initActionTables(int[] looks) {
        this.actionTable = new Hashtable();
        int part0 = looks[0];
        int part1 = looks[1];
        int part2 = looks[2];
        int part3 = looks[3];
        // the low byte of each part selects the frame pair used for attack and skill actions
        int attack0 = part0 & 255;
        int skill0;
        // Low byte 1 gives codes 2 and 3 and low byte 4 gives 4 and 5, both keeping the upper
        // bits. Any other value, including 2, keeps only the bare low byte for both attack and
        // skill.
        switch (attack0) {
            case 1:
                part0 &= -256;
                attack0 = part0 | 2;
                skill0 = part0 | 3;
                break;
            case 2:
            default:
                skill0 = attack0;
                break;
            case 4:
                part0 &= -256;
                attack0 = part0 | 4;
                skill0 = part0 | 5;
        }

        int attack1;
        int skill1;
        // Low bytes 1 and 2 use the same code for attack and skill; 3..8 use a pair of consecutive
        // codes. Unmapped values give 0 for both.
        switch (part1 & 255) {
            case 1:
                part1 &= -256;
                attack1 = part1 | 1;
                skill1 = attack1;
                break;
            case 2:
                part1 &= -256;
                attack1 = part1 | 2;
                skill1 = attack1;
                break;
            case 3:
                part1 &= -256;
                attack1 = part1 | 17;
                skill1 = part1 | 18;
                break;
            case 4:
                part1 &= -256;
                attack1 = part1 | 15;
                skill1 = part1 | 16;
                break;
            case 5:
                part1 &= -256;
                attack1 = part1 | 9;
                skill1 = part1 | 10;
                break;
            case 6:
                part1 &= -256;
                attack1 = part1 | 19;
                skill1 = part1 | 20;
                break;
            case 7:
                part1 &= -256;
                attack1 = part1 | 21;
                skill1 = part1 | 22;
                break;
            case 8:
                part1 &= -256;
                attack1 = part1 | 23;
                skill1 = part1 | 24;
                break;
            default:
                attack1 = 0;
                skill1 = 0;
        }

        int attack2;
        int skill2;
        // Most values map to a pair of consecutive codes. Values 9..24 and 26 are listed on
        // purpose with default and give 0, while 25, 27 and 29 map to themselves and the next
        // code.
        switch (part2 & 255) {
            case 1:
                part2 &= -256;
                attack2 = part2 | 1;
                skill2 = attack2;
                break;
            case 2:
                part2 &= -256;
                attack2 = part2 | 2;
                skill2 = attack2;
                break;
            case 3:
                part2 &= -256;
                attack2 = part2 | 15;
                skill2 = part2 | 16;
                break;
            case 4:
                part2 &= -256;
                attack2 = part2 | 17;
                skill2 = part2 | 18;
                break;
            case 5:
                part2 &= -256;
                attack2 = part2 | 9;
                skill2 = part2 | 10;
                break;
            case 6:
                part2 &= -256;
                attack2 = part2 | 19;
                skill2 = part2 | 20;
                break;
            case 7:
                part2 &= -256;
                attack2 = part2 | 21;
                skill2 = part2 | 22;
                break;
            case 8:
                part2 &= -256;
                attack2 = part2 | 23;
                skill2 = part2 | 24;
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 26:
            default:
                attack2 = 0;
                skill2 = 0;
                break;
            case 25:
                part2 &= -256;
                attack2 = part2 | 25;
                skill2 = part2 | 26;
                break;
            case 27:
                part2 &= -256;
                attack2 = part2 | 27;
                skill2 = part2 | 28;
                break;
            case 29:
                part2 &= -256;
                attack2 = part2 | 29;
                skill2 = part2 | 30;
        }

        int attack3;
        int skill3;
        // Low byte n in 1..9 keeps n as the attack code and uses n + 9 as the skill code; for
        // example 3 gives attack 3 and skill 12. Anything else gives 0.
        switch (part3 & 255) {
            case 1:
                part3 &= -256;
                attack3 = part3 | 1;
                skill3 = part3 | 10;
                break;
            case 2:
                part3 &= -256;
                attack3 = part3 | 2;
                skill3 = part3 | 11;
                break;
            case 3:
                part3 &= -256;
                attack3 = part3 | 3;
                skill3 = part3 | 12;
                break;
            case 4:
                part3 &= -256;
                attack3 = part3 | 4;
                skill3 = part3 | 13;
                break;
            case 5:
                part3 &= -256;
                attack3 = part3 | 5;
                skill3 = part3 | 14;
                break;
            case 6:
                part3 &= -256;
                attack3 = part3 | 6;
                skill3 = part3 | 15;
                break;
            case 7:
                part3 &= -256;
                attack3 = part3 | 7;
                skill3 = part3 | 16;
                break;
            case 8:
                part3 &= -256;
                attack3 = part3 | 8;
                skill3 = part3 | 17;
                break;
            case 9:
                part3 &= -256;
                attack3 = part3 | 9;
                skill3 = part3 | 18;
                break;
            default:
                attack3 = 0;
                skill3 = 0;
        }

        // Slot i of each array holds look part i. MonsterView receives the whole array, so every
        // part changes frames together.
        this.attackActs = new int[4];
        this.attackActs[0] = attack0;
        this.attackActs[1] = attack1;
        this.attackActs[2] = attack2;
        this.attackActs[3] = attack3;
        this.skillActs = new int[4];
        this.skillActs[0] = skill0;
        this.skillActs[1] = skill1;
        this.skillActs[2] = skill2;
        this.skillActs[3] = skill3;
    }

    /**
     * Creates and caches a view the first time a code is requested, keyed by the code's decimal
     * string, which is the key setAct uses. Codes in the first group read skillActs and those in
     * the second read attackActs; other codes are ignored. The direction getters follow this
     * split: direction 0 returns attack-table codes (9, 13, 21, 25) and other directions return
     * skill-table codes (14, 18, 22, 26).
     */
    @Override
    public void addAct(int act) {
        switch (act) {
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 20:
            case 22:
            case 24:
            case 26:
            case 33:
            case 35:
            case 37:
                // The containsKey check stops a repeat call from replacing a view that may already
                // be animating.
                if (!this.actionTable.containsKey(String.valueOf(act))) {
                    this.actionTable.put(String.valueOf(act),
                            new MonsterView(this.skillActs, act));
                }
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 19:
            case 21:
            case 23:
            case 25:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 34:
            case 36:
                if (!this.actionTable.containsKey(String.valueOf(act))) {
                    this.actionTable.put(String.valueOf(act),
                            new MonsterView(this.attackActs, act));
                }
                break;
            default:
        }

    }

    @Override
    public int getReel() {
        return 27;
    }

    @Override
    public byte getType() {
        return (byte) 1;
    }

    /**
     * Draws directly to the screen in this order: shadow or icon, lower overlays, body, labels,
     * effect, upper overlays. The view offsets and screenX/screenY are refreshed first, because
     * containsPoint and getScreenX read the screen position.
     */
    @Override
    public void drawNormal(BitmapGraphics graphics, int cameraX, int cameraY) {
        this.currentAction.offsetX = this.posX - cameraX;
        this.currentAction.offsetY = this.posY - cameraY;
        this.screenX = this.posX - cameraX;
        this.screenY = this.posY - cameraY;
        // The shadow anchor sits at the horizontal centre of the current frame, 3 pixels above its
        // bottom edge.
        int shadowX = this.posX + (this.currentAction.getWidth() >> 1) - cameraX;
        int shadowY = this.posY + this.currentAction.getHeight() - 3 - cameraY;
        if (!this.dead) {
            // the body range of the first look part decides which shadow is drawn
            if ((this.attackActs[0] & 255) < 7 || (this.attackActs[0] & 255) > 14) {
                if ((this.attackActs[0] & 255) >= 15 && (this.attackActs[0] & 255) <= 18) {
                    graphics.drawImageAnchored(this.shadowImage, shadowX, shadowY, 3);
                } else if ((this.attackActs[0] & 255) >= 27 && (this.attackActs[0] & 255) <= 30) {
                    if (this.actionCode != 11) {
                        if (this.currentAction.isSmall()) {
                            // Frame 1 of the icon is used when the current view reports itself
                            // small, frame 0 otherwise.
                            this.actionIcon.frameIndex = (byte) 1;
                        } else {
                            this.actionIcon.frameIndex = (byte) 0;
                        }

                        graphics.drawImageAnchored(this.actionIcon.frames[this.actionIcon.frameIndex],
                                this.posX + (this.width >> 1) - 2 - cameraX, this.posY + 38 - cameraY, 3);
                    }
                } else if ((this.attackActs[0] & 255) >= 31 && (this.attackActs[0] & 255) <= 34) {
                    if (this.actionCode != 11) {
                        if (this.currentAction.isSmall()) {
                            this.actionIcon.frameIndex = (byte) 1;
                        } else {
                            this.actionIcon.frameIndex = (byte) 0;
                        }

                        graphics.drawImageAnchored(this.actionIcon.frames[this.actionIcon.frameIndex],
                                this.posX + (this.width >> 1) - 3 - cameraX, this.posY + 40 - cameraY, 3);
                    }
                } else if ((this.attackActs[0] & 255) >= 35 && (this.attackActs[0] & 255) <= 58) {
                    graphics.drawImageAnchored(this.shadowImage, shadowX - 3, shadowY + 2, 3);
                }
            }
        }

        this.loadingManager.paintLower(graphics);
        // Mode 3 advances the pulse counter, draws the body at drawAlpha, then restores 255 so
        // later drawing is not faded.
        if (this.alphaMode == 3) {
            this.pulseAlpha(1, 5);
            graphics.paint.setAlpha(this.drawAlpha);
            this.currentAction.action.paint(graphics, this.currentAction.offsetX, this.currentAction.offsetY);
            graphics.paint.setAlpha(255);
        } else {
            this.currentAction.action.paint(graphics, this.currentAction.offsetX, this.currentAction.offsetY);
        }

        this.drawLayer = 15;

        // Labels are centred on the frame and start 4 pixels above the top of the role.
        this.drawInfo(graphics, this.posX + (this.currentAction.getWidth() >> 1) - cameraX,
                this.posY - cameraY - 4);
        if (this.effectState > 0) {
            this.effect.paint(graphics, cameraX, cameraY);
        }

        this.loadingManager.paintUpper(graphics);
        // Runs after drawing so the special overlay is added or removed for the next frame.
        this.updateEffects();
    }

    /**
     * checkzhan uses this to skip dead roles and roles in state 1 when sharing damage.
     */
    @Override
    public boolean isInactive() {
        return this.dead || this.state == 1;
    }

    /**
     * Applies damage and queues hit numbers on the HUD at each affected role's centre. Each number
     * gets a random value from randomInRange(0, 1) and a negated value from randomInRange(6, 8) as
     * its start offset. Without the special skill, this role takes the full amount; otherwise the
     * damage is split as below.
     */
    @Override
    public void checkzhan(BattleHud hud, int damage, int hitType) {
        int random;
        if (!this.hasSpecialSkill(damage)) {
            random = MathUtils.randomInRange(0, 1);
            hud.addHit(damage, this.posX + (this.width >> 1), this.posY + (this.height >> 1), random,
                    -MathUtils.randomInRange(6, 8), hitType);
            this.upHp(-damage);
        } else {
            // the damage is shared with the living targets; none of them drops below 1 hp
            Vector sharers = new Vector();
            int[] targets = this.targetIds;

            for (int index = 0; index < targets.length; ++index) {
                BattleRole role = (BattleRole) this.roleMap.get(String.valueOf(targets[index]));
                if (role != null && !role.isInactive()) {
                    sharers.addElement(role);
                }
            }

            if (!sharers.isEmpty()) {
                // The damage is split into equal integer parts for the sharers plus this role, and
                // any remainder is dropped. For example, 100 damage with 3 sharers gives 25 each.
                int share = damage / (sharers.size() + 1);
                damage = share;

                for (int index = 0; index < sharers.size(); ++index) {
                    BattleRoleConnect connect = (BattleRoleConnect) sharers.elementAt(index);
                    // A sharer whose hp is not above the share keeps 1 hp, and the part it could
                    // not absorb goes back to this role. With a share of 25 and a sharer at 10 hp,
                    // the sharer takes 9 and this role's part grows by 16 to 41.
                    if (connect.getHp() > share) {
                        random = MathUtils.randomInRange(0, 1);
                        hud.addHit(share, connect.getX() + (connect.getWidth() >> 1),
                                connect.getY() + (connect.getHeight() >> 1), random,
                                -MathUtils.randomInRange(6, 8), hitType);
                        connect.upHp(-share);
                    } else {
                        int taken = connect.getHp() - 1;
                        damage += share - taken;
                        random = MathUtils.randomInRange(0, 1);
                        hud.addHit(taken, connect.getX() + (connect.getWidth() >> 1),
                                connect.getY() + (connect.getHeight() >> 1), random,
                                -MathUtils.randomInRange(6, 8), hitType);
                        connect.upHp(-taken);
                    }
                }
            }

            random = MathUtils.randomInRange(0, 1);
            hud.addHit(damage, this.posX + (this.width >> 1), this.posY + (this.height >> 1), random,
                    -MathUtils.randomInRange(6, 8), hitType);
            this.upHp(-damage);
        }

    }

    @Override
    public int getInjure() {
        return (this.siteDirection == 0 ? 25 : 26);
    }

    @Override
    public int getInjureRecede() {
        return (this.siteDirection == 0 ? 21 : 22);
    }

    @Override
    public int getStand() {
        return (this.siteDirection == 0 ? 9 : 14);
    }

    @Override
    public int getRun() {
        return (this.siteDirection == 0 ? 13 : 18);
    }

    /**
     * Returns one of the death codes 28..31 that setAct treats as dying.
     */
    @Override
    public int getDied() {
        return MathUtils.randomInRange(28, 31);
    }

    @Override
    public boolean isRunAwary() {
        return this.runAway;
    }

    /**
     * While alive, the hp bar widget, if set, is placed 8 right and 35 down from the label point,
     * then name, level and title are drawn. A dead role shows only its name, and only while
     * locked.
     */
    @Override
    public void drawInfo(BitmapGraphics graphics, int x, int y) {
        if (!this.dead) {
            Widget widget;

            if ((widget = this.shadow) != null) {
                widget.position(x + 8, y + 30 + 5, 33);
                this.shadow.paint(graphics);
                this.drawName(graphics, x, y);
                this.drawLevel(graphics, x, y + 8);
                this.drawTitle(graphics, x, y);
            } else {
                this.drawName(graphics, x, y);
                this.drawLevel(graphics, x, y + 8);
                this.drawTitle(graphics, x, y);
            }
        } else if (this.locked) {
            this.drawNameOnly(graphics, x, y + 2);
        }

    }

    /**
     * Special ids skip this because drawOutlinedText draws their level instead. The text is drawn
     * twice, first through UiTextUtil one pixel right and up, then in colour 0, for a shadowed
     * look. The font is set back to GameCanvas.font afterwards.
     */
    @Override
    public void drawLevel(BitmapGraphics graphics, int x, int y) {
        String text;
        if (!UiHelper.isSpecialId(this.roleId)) {
            graphics.setColor(16777215);
            UiTextUtil.drawText(graphics, UiHelper.font12Plain,
                    TextUtil.newBuilderFrom("Lv:").append((int) this.level).toString(), x + 1,
                    y - 4 - GameCanvas.fontHeight, 33);
            graphics.setColor(0);
            text = TextUtil.newBuilderFrom("Lv:").append((int) this.level).toString();
            y -= 5 + GameCanvas.fontHeight;
            graphics.setFont(UiHelper.font12Plain);
            graphics.drawString(text, x, y, 33);
            graphics.setFont(GameCanvas.font);
        }
    }

    /**
     * Name drawing for ordinary ids, with the same one-pixel double draw as drawLevel. When global
     * flag 0 is set, reincarnationCount is drawn 24 pixels above the name.
     */
    @Override
    public void drawName(BitmapGraphics graphics, int x, int y) {
        if (!UiHelper.isSpecialId(this.roleId)) {
            graphics.setColor(12632256);
            UiTextUtil.drawText(graphics, UiHelper.font12Plain, this.name, x + 1, y - 2, 33);
            if (GameMain.isFlagSet(0)) {
                String count = TextUtil.newBuilderFrom("").append(this.reincarnationCount).toString();
                graphics.setFont(UiHelper.font12Plain);
                graphics.drawString(count, x + 1, y - 2 - 24, 33);
                graphics.setFont(GameCanvas.font);
            }

            // Highlighted roles and roles on side 0 take the colour tied to jobIcon; others use 0.
            if (this.highlight != 0) {
                graphics.setColor(ResourceHelper.getColorById(this.jobIcon));
            } else if (this.side == 0) {
                graphics.setColor(ResourceHelper.getColorById(this.jobIcon));
            } else {
                graphics.setColor(0);
            }

            String text = this.name;
            graphics.setFont(UiHelper.font12Plain);
            graphics.drawString(text, x, y - 3, 33);
            graphics.setFont(GameCanvas.font);
        }
    }

    @Override
    public int getCodeNum() {
        return this.code;
    }

    @Override
    public int getAct() {
        return this.currentAction.type;
    }

    @Override
    public int getBody() {
        return this.currentAction.data[0];
    }

    @Override
    public int getHair() {
        return this.currentAction.data[2];
    }

    @Override
    public byte getPicSitX() {
        return 0;
    }

    @Override
    public byte getPicSitY() {
        return 0;
    }

    /**
     * Creates the buff list lazily, so callers always get a non-null Vector.
     */
    @Override
    public Vector getBuffVec() {
        if (this.buffs == null) {
            this.buffs = new Vector();
        }

        return this.buffs;
    }

    @Override
    public int getCenterX() {
        return this.posX + (this.width >> 1);
    }

    @Override
    public int getCenterY() {
        return this.posY + (this.height >> 1);
    }

    @Override
    public int getCode() {
        return this.code;
    }

    @Override
    public byte getEffectState() {
        return this.effectState;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    @Override
    public int getHp() {
        return this.hp;
    }

    @Override
    public int getHpMax() {
        return this.hpMax;
    }

    @Override
    public byte getLevel() {
        return this.level;
    }

    @Override
    public int getMp() {
        return this.mp;
    }

    @Override
    public int getMpMax() {
        return this.mpMax;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public byte getSiteDirect() {
        return this.siteDirection;
    }

    @Override
    public byte getSiteNumber() {
        return this.siteNumber;
    }

    @Override
    public int getSortModulus() {
        return this.sortModulus;
    }

    /**
     * For first-part low bytes 27..34 the key stays at the fixed sortYBase. Other looks sort by
     * their current bottom edge plus sortModulus, which setAct lowers to -20 on death.
     */
    @Override
    public int getSortY() {
        return (this.attackActs[0] & 255) < 27 || (this.attackActs[0] & 255) > 34
                ? this.posY + this.height + this.sortModulus
                : this.sortYBase;
    }

    @Override
    public byte getState() {
        return this.state;
    }

    @Override
    public int getTmpHP() {
        return this.tmpHp;
    }

    @Override
    public int getTmpMP() {
        return this.tmpMp;
    }

    @Override
    public byte getWeapon() {
        return this.weapon;
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    @Override
    public int getX() {
        return this.posX;
    }

    @Override
    public int getXSite() {
        return this.xSite;
    }

    @Override
    public int getY() {
        return this.posY;
    }

    @Override
    public int getYSite() {
        return this.ySite;
    }

    /**
     * Only special ids get a title. Each call advances the colour cycle by one tick with step
     * 150994944 over 6 steps, then draws the title, a separator and the name. Ids 14500..14549 get
     * the first title prefix and all other special ids the second.
     */
    public void drawTitle(BitmapGraphics graphics, int x, int y) {
        if (UiHelper.isSpecialId(this.roleId)) {
            this.cycleTextColor(150994944, 6);
            StringBuilder builder = new StringBuilder();
            int id = this.roleId;
            // ids in [14500, 14550) carry the first title
            String title = builder.append(id >= 14500 && id < 14550 ? "\u795e" : "\u9996\u9886")
                    .append(" \u00b7").append(this.name).toString();
            this.drawOutlinedText(graphics, UiHelper.font12Plain, title, x, y, 33);
        }

    }

    @Override
    public boolean isMer() {
        return this.roleKind == 2;
    }

    @Override
    public int jobicon() {
        return this.jobIcon;
    }

    @Override
    public int getScreenCenterX() {
        return this.screenX + (this.width >> 1);
    }

    @Override
    public int getScreenX() {
        return this.screenX;
    }

    @Override
    public int getScreenY() {
        return this.screenY;
    }

    @Override
    public String getTooltip() {
        return this.tooltip;
    }

    @Override
    public byte getRoleKind() {
        return this.roleKind;
    }

    /**
     * Creates the overlay at most once and sets the starting title colours. The id range matches
     * drawTitle's choice of title.
     */
    @Override
    public void initOverlay() {
        if (UiHelper.isSpecialId(this.roleId)) {
            if (this.overlay == null) {
                this.overlay = new BossEffect();
            }

            int id = this.roleId;
            this.textColor = id >= 14500 && id < 14550 ? -6736902 : -26350;
            this.textColorAlt = -1;
        }

    }

    /**
     * useCompactDraw selects the scaled off-screen path; both paths end by drawing labels and
     * updating overlays.
     */
    @Override
    public void paint(BitmapGraphics graphics, int cameraX, int cameraY) {
        if (this.useCompactDraw) {
            this.drawCompact(graphics, cameraX, cameraY);
        } else {
            this.drawNormal(graphics, cameraX, cameraY);
        }

    }

    @Override
    public boolean isLocked() {
        return this.locked;
    }

    @Override
    public void removeEffect() {
        this.effectState = 0;
        this.effect = null;
    }

    /**
     * Called once per tick. It advances the body animation and loadingManager effects, and the
     * special overlay for special ids. Effect state 1 runs the effect, 2 runs it and drops it once
     * it reports its end, and 3 runs it and moves it to posX + effectX, posY + effectY so it
     * follows the role.
     */
    @Override
    public void run() {
        this.currentAction.action.run();
        this.loadingManager.updateEffects();
        if (this.overlay != null && UiHelper.isSpecialId(this.roleId)) {
            this.overlay.run();
        }

        if (this.effectState > 0) {
            switch (this.effectState) {
                case 1:
                    this.effect.run();
                    break;
                case 2:
                    this.effect.run();
                    if (this.effect.isEnd()) {
                        this.effectState = 0;
                        this.effect = null;
                    }
                    break;
                case 3:
                    this.effect.run();
                    this.effect.setX(this.posX + this.effectX);
                    this.effect.setY(this.posY + this.effectY);
            }
        }

    }

    @Override
    public void runAway(boolean runAway) {
        this.runAway = runAway;
    }

    @Override
    public void updateEffects() {
        if (UiHelper.isSpecialId(this.roleId)) {
            if (this.dead) {
                // The effectAdded flag keeps the overlay in loadingManager at most once. It is
                // removed once the role dies and re-added only if the role is alive again.
                if (this.overlay != null && this.effectAdded) {
                    this.effectAdded = false;
                    this.loadingManager.lowerOverlays.removeElement(this.overlay);
                }
            } else if (this.overlay != null && !this.effectAdded) {
                this.effectAdded = true;
                this.loadingManager.lowerOverlays.addElement(this.overlay);
            }
        }

    }

    /**
     * Ignored once dead, so after a death code only setIsDied(false) lets actions change again.
     * The view for act must already be in actionTable from addAct, because its size is read at
     * once. Width and height follow each new action, which moves the hit box, centre and sort key.
     */
    @Override
    public void setAct(int act) {
        if (!this.dead) {
            this.actionCode = act;
            // A type 23 effect is cleared when the role switches to either injure code for its
            // direction.
            if (this.effectState > 0 && this.effect.getType() == 23 && (act == this.getInjure()
                    || act == this.getInjureRecede())) {
                this.setEffectState((byte) 0);
            }

            this.currentAction = (MonsterView) this.actionTable.get(String.valueOf(act));
            this.width = this.currentAction.getWidth();
            this.height = this.currentAction.getHeight();
            // Restarting the view makes every switch play from its first frame.
            this.currentAction.action.reset();
            this.currentAction.offsetX = this.posX;
            this.currentAction.offsetY = this.posY;
            // Codes 28..31 are the death codes returned by getDied. They drop the effect, mark the
            // role dead and lower its sort key by 20.
            if (act >= 28 && act <= 31) {
                this.effectState = 0;
                this.effect = null;
                this.dead = true;
                this.sortModulus = -20;
            }

            if (this.useCompactDraw) {
                // The base size is taken once, from the first action seen while both are zero, so
                // the transform canvas keeps its size across actions.
                if (this.baseWidth == 0 && this.baseHeight == 0) {
                    this.baseWidth = (short) this.width;
                    this.baseHeight = (short) this.height;
                }

                this.initTransform();
            }

        }
    }

    @Override
    public void setEffect(EffectConnect effect) {
        this.effect = effect;
    }

    @Override
    public void setEffectCorrectX(int offsetX) {
        this.effectX = offsetX;
    }

    @Override
    public void setEffectCorrectY(int offsetY) {
        this.effectY = offsetY;
    }

    /**
     * State 0 releases the effect. State 3 places it at the role plus the correction offsets at
     * once, so an effect must be set before state 3 is used.
     */
    @Override
    public void setEffectState(byte state) {
        this.effectState = state;
        if (state == 0) {
            this.effect = null;
        }

        if (state == 3) {
            this.effect.setX(this.posX + this.effectX);
            this.effect.setY(this.posY + this.effectY);
        }

    }

    @Override
    public void setHp(int hp) {
        this.hp = hp;
    }

    @Override
    public void setHpMax(int hpMax) {
        this.hpMax = hpMax;
    }

    @Override
    public void setIsDied(boolean dead) {
        this.dead = dead;
    }

    @Override
    public void setMp(int mp) {
        this.mp = mp;
    }

    @Override
    public void setMpMax(int mpMax) {
        this.mpMax = mpMax;
    }

    @Override
    public void setSiteDirect(byte direction) {
        this.siteDirection = direction;
    }

    @Override
    public void setSiteNumber(byte siteNumber) {
        this.siteNumber = siteNumber;
    }

    @Override
    public void setSortModulus(int sortModulus) {
        this.sortModulus = sortModulus;
    }

    @Override
    public void setState(byte state) {
        this.state = state;
    }

    @Override
    public void setTmpHP(int tmpHp) {
        this.tmpHp = tmpHp;
    }

    @Override
    public void setTmpMP(int tmpMp) {
        this.tmpMp = tmpMp;
    }

    @Override
    public void setX(int x) {
        this.posX = x;
    }

    @Override
    public void setXSite(int xSite) {
        this.xSite = xSite;
    }

    @Override
    public void setY(int y) {
        this.posY = y;
    }

    @Override
    public void setYSite(int ySite) {
        this.ySite = ySite;
    }

    /**
     * Clamps hp into 0..hpMax; for example hp 5 with delta -8 gives 0, and 95 + 20 with hpMax 100
     * gives 100.
     */
    @Override
    public void upHp(int delta) {
        this.hp += delta;
        if (this.hp < 0) {
            this.hp = 0;
        }

        if (this.hp > this.hpMax) {
            this.hp = this.hpMax;
        }

    }

    /**
     * Same clamping as upHp, applied to mp within 0..mpMax.
     */
    @Override
    public void upMp(int delta) {
        this.mp += delta;
        if (this.mp < 0) {
            this.mp = 0;
        }

        if (this.mp > this.mpMax) {
            this.mp = this.mpMax;
        }

    }

    /**
     * Dead-and-locked label. It sits half the action height plus one font height below y, drawn
     * twice one pixel apart like the other labels.
     */
    @Override
    public void drawNameOnly(BitmapGraphics graphics, int x, int y) {
        graphics.setColor(16777215);
        UiTextUtil.drawText(graphics, UiHelper.font12Plain, this.name, x + 1,
                y - 2 + (this.currentAction.getHeight() >> 1) + UiHelper.font12Plain.height, 33);
        graphics.setColor(986895);
        String text = this.name;
        y = y - 3 + (this.currentAction.getHeight() >> 1) + UiHelper.font12Plain.height;
        graphics.setFont(UiHelper.font12Plain);
        graphics.drawString(text, x, y, 33);
        graphics.setFont(GameCanvas.font);
    }

    /**
     * Position, angle and speed are set on the effect before it is stored; effectState is left
     * unchanged.
     */
    @Override
    public void setEffect(EffectConnect effect, int x, int y, int angle, int speed) {
        effect.setX(x);
        effect.setY(y);
        effect.setAngle(angle);
        effect.setSpeed(speed);
        this.effect = effect;
    }

    @Override
    public int[] getTargetIds() {
        return this.targetIds;
    }

    /**
     * Special-id counterpart of drawName and drawLevel. Name and level are drawn first in
     * textColorAlt, one pixel right and down, then in textColor. The level sits at y - fontHeight
     * + 2 for the first pass and + 1 for the second, and paint colour is reset to -1 at the end.
     */
    @Override
    public void drawOutlinedText(BitmapGraphics graphics, Font font, String text,
            int x, int y, int anchor) {
        if (UiHelper.isSpecialId(this.roleId)) {
            graphics.setAlpha((float) this.alpha);
            graphics.paint.setColor(this.textColorAlt);
            UiTextUtil.drawText(graphics, font, text, x + 1, y - 2, anchor);
            String levelText = TextUtil.newBuilderFrom("Lv:").append((int) this.level).toString();
            int levelY = y - 4 - GameCanvas.fontHeight + 8 - 2;
            graphics.setFont(UiHelper.font12Plain);
            graphics.drawString(levelText, x + 1, levelY, anchor);
            graphics.setFont(GameCanvas.font);

            graphics.paint.setColor(this.textColor);
            graphics.setFont(font);
            graphics.drawString(text, x, y - 3, anchor);
            graphics.setFont(GameCanvas.font);
            levelText = TextUtil.newBuilderFrom("Lv:").append((int) this.level).toString();
            levelY = y - 4 - GameCanvas.fontHeight + 8 - 3;
            graphics.setFont(UiHelper.font12Plain);
            graphics.drawString(levelText, x, levelY, anchor);
            graphics.setFont(GameCanvas.font);
            graphics.paint.setColor(-1);
        }

    }

    /**
     * Unlike the one-argument form, state 0 here keeps the given effect instead of clearing it.
     */
    @Override
    public void setEffectState(EffectConnect effect, byte state) {
        this.effect = effect;
        this.effectState = state;
        if (state == 3) {
            effect.setX(this.posX + this.effectX + 0);
            effect.setY(this.posY + this.effectY + 0);
        }

    }

    @Override
    public EffectConnect getEffect() {
        return this.effect;
    }

    @Override
    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    @Override
    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public HpBar getShadow() {
        return this.shadow;
    }

    @Override
    public void setHighlight(int highlight) {
        this.highlight = highlight;
    }

    @Override
    public int getSide() {
        return this.side;
    }

    @Override
    public void setAlphaMode(int alphaMode) {
        this.alphaMode = (byte) alphaMode;
    }

    /**
     * Moves both title colours every third call (advanceTick counts 0, 1, 2). After count moves
     * the direction flips, so with count 6 the colours drift 6 steps one way, then 6 back.
     */
    @Override
    public void cycleTextColor(int step, int count) {
        if (this.advanceTick < 2) {
            ++this.advanceTick;
        } else {
            this.advanceTick = 0;
            if (this.fadeDown) {
                this.textColor += step;
                this.textColorAlt += step;
            } else {
                this.textColor -= step;
                this.textColorAlt -= step;
            }

            ++this.fadeCount;
            if (this.fadeCount == count) {
                this.fadeCount = 0;
                this.fadeDown = !this.fadeDown;
            }
        }

    }

    @Override
    public void setJobIcon(int jobIcon) {
        this.jobIcon = (byte) jobIcon;
    }

    @Override
    public void setLevel(byte level) {
        this.level = level;
    }

    @Override
    public void setRoleKind(byte roleKind) {
        this.roleKind = roleKind;
    }

    /**
     * When the bar is cleared with null, the old widget first gets onLoaded.
     */
    @Override
    public void setShadow(HpBar slot) {
        if (slot == null) {
            Widget current;
            if ((current = this.shadow) != null) {
                current.onLoaded();
            }
        }

        this.shadow = slot;
    }

    /**
     * Hit test in zoomed screen space. The box runs from 5 pixels left of the role to 10 pixels
     * past its right edge, and covers its full height. For example, screenX 100, width 40, zoomX 2
     * and originX 10 accept x from 200 to 310.
     */
    @Override
    public boolean containsPoint(int pointX, int pointY, int originX, int originY, float zoomX, float zoomY) {
        float px = (float) pointX;
        int left = this.screenX;
        float ox = (float) originX;
        if (px >= (float) (left - 5) * zoomX + ox && px <= (float) (left + this.width + 10) * zoomX + ox) {
            float py = (float) pointY;
            int top = this.screenY;
            float oy = (float) originY;
            if (py >= (float) top * zoomY + oy && py <= (float) (top + this.height) * zoomY + oy) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public void markOffline() {
        this.name = TextUtil.appendStrings(new StringBuilder(), this.name, "(\u79bb\u7ebf)");
    }

    @Override
    public void setTargetIds(int[] targetIds) {
        this.targetIds = targetIds;
    }

    /**
     * True only for role kind 1 holding skill 1002 when the hit is at least 10; smaller hits are
     * never shared.
     */
    @Override
    public boolean hasSpecialSkill(int damage) {
        if (this.roleKind == 1) {
            for (int index = 0; index < this.skillIds.length; ++index) {
                if (this.skillIds[index] == 1002 && damage >= 10) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Draws the body into the temp bitmap at a centred offset, then draws that bitmap onto the
     * screen through a scale matrix built from screenX and screenY. The overlays and the effect go
     * straight to the screen before the bitmap, so on this path the body is drawn over them.
     */
    @Override
    public void drawCompact(BitmapGraphics graphics, int cameraX, int cameraY) {
        this.screenX = this.posX - cameraX;
        this.screenY = this.posY - cameraY;
        // The body is centred inside the larger transform canvas. For example, tempBitmapWidth 120
        // and baseWidth 80 give left 20.
        int left = (this.tempBitmapWidth - this.baseWidth) / 2;
        int top = (this.tempBitmapHeight + 0 - this.baseHeight) / 2;
        this.currentAction.offsetX = left - 0;
        this.currentAction.offsetY = top - 0;
        // The translation keeps the scaled canvas anchored on the role. With tempBitmapWidth 120,
        // left 20 and scaleX 1.5, tx is screenX - (90 - 60 + 20) = screenX - 50.
        this.matrix.setTranslate(
                (float) this.screenX - ((float) (this.tempBitmapWidth / 2) * this.scaleX - (float) (this.tempBitmapWidth / 2) + (float) left),
                (float) this.screenY - ((float) (this.tempBitmapHeight / 2) * this.scaleY - (float) (this.tempBitmapHeight / 2) + (float) top));
        this.matrix.preScale(this.scaleX, this.scaleY);
        this.currentAction.getWidth();
        this.currentAction.getHeight();
        if (!this.dead) {
            // Same ground marker choice as drawNormal, but in temp-bitmap coordinates measured
            // from left and top.
            if ((this.attackActs[0] & 255) < 7 || (this.attackActs[0] & 255) > 14) {
                if ((this.attackActs[0] & 255) >= 15 && (this.attackActs[0] & 255) <= 18) {
                    this.tempBitmapGraphics.drawImageAnchored(this.shadowImage,
                            left + (this.currentAction.getWidth() >> 1) + 0,
                            this.currentAction.getHeight() + (top + 0), 3);
                } else if ((this.attackActs[0] & 255) >= 27 && (this.attackActs[0] & 255) <= 30) {
                    if (this.actionCode != 11) {
                        if (this.currentAction.isSmall()) {
                            this.actionIcon.frameIndex = (byte) 1;
                        } else {
                            this.actionIcon.frameIndex = (byte) 0;
                        }

                        this.actionIcon.paint(this.tempBitmapGraphics, left
                                + (this.width >> 1) - 2, top + 38);
                    }
                } else if ((this.attackActs[0] & 255) >= 31 && (this.attackActs[0] & 255) <= 34) {
                    if (this.actionCode != 11) {
                        if (this.currentAction.isSmall()) {
                            this.actionIcon.frameIndex = (byte) 1;
                        } else {
                            this.actionIcon.frameIndex = (byte) 0;
                        }

                        this.actionIcon.paint(this.tempBitmapGraphics, left
                                + (this.width >> 1) - 3, top + 40);
                    }
                } else if ((this.attackActs[0] & 255) >= 35 && (this.attackActs[0] & 255) <= 58) {
                    this.tempBitmapGraphics.drawImageAnchored(this.shadowImage,
                            left + (this.currentAction.getWidth() >> 1) + 0,
                            this.currentAction.getHeight() + (top + 0), 3);
                }
            }

            if (this.getBody() >= 23) {
                this.getBody();
            }
        }

        this.loadingManager.paintLower(graphics);
        if (this.alphaMode == 3) {
            this.pulseAlpha(1, 5);
            this.tempBitmapGraphics.paint.setAlpha(this.drawAlpha);
            this.currentAction.draw(this.tempBitmapGraphics);
            this.tempBitmapGraphics.paint.setAlpha(255);
        } else {
            this.currentAction.draw(this.tempBitmapGraphics);
        }

        this.drawLayer = 15;

        if (this.effectState > 0) {
            this.effect.paint(graphics, cameraX, cameraY);
        }

        this.loadingManager.paintUpper(graphics);
        this.updateEffects();
        // The temp bitmap is drawn and then cleared so the next frame starts empty.
        graphics.drawImageWithMatrix(this.image, this.matrix);
        this.tempBitmapGraphics.clear();
        // After the bitmap is drawn, the view offsets go back to screen coordinates and the
        // translation is set to the negative of the one used for drawing.
        this.currentAction.offsetX = this.screenX;
        this.currentAction.offsetY = this.screenY;
        this.matrix.setTranslate(
                -((float) this.screenX - ((float) (this.tempBitmapWidth / 2) * this.scaleX - (float) (this.tempBitmapWidth / 2) + (float) left)),
                -((float) this.screenY - ((float) (this.tempBitmapHeight / 2) * this.scaleY - (float) (this.tempBitmapHeight / 2) + (float) top)));
        // Labels move up by the scaled canvas's extra half height; tempBitmapHeight 100 and scaleY
        // 1.5 give 75 - 50 = 25, so y is screenY - 25.
        this.drawInfo(graphics, this.posX + (this.currentAction.getWidth() >> 1) - cameraX,
                (int) ((float) this.screenY - ((float) (this.tempBitmapHeight / 2) * this.scaleY - (float) (this.tempBitmapHeight / 2))));
    }

    /**
     * Same timing as cycleTextColor but on alpha. Each third call moves alpha by step, and after
     * count moves the direction flips; drawNormal and drawCompact call it with 1 and 5 in alpha
     * mode 3.
     */
    @Override
    public void pulseAlpha(int step, int count) {
        if (this.pulse < 2) {
            ++this.pulse;
        } else {
            this.pulse = 0;
            if (this.pulseTowardTransparent) {
                this.alpha += step;
            } else {
                this.alpha -= step;
            }

            ++this.stateCode;
            if (this.stateCode == count) {
                this.stateCode = 0;
                this.pulseTowardTransparent = !this.pulseTowardTransparent;
            }
        }

    }

    /**
     * Byte overload that stores the icon without the cast used by the int version.
     */
    public void setJobIcon(byte jobIcon) {
        this.jobIcon = jobIcon;
    }
}

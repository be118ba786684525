/*
 * Shows a modal panel with one role's portrait and a grid of labelled values, which RoleDetail
 * fetches for the given id. The constructor builds a scroll panel that holds a StatPanel of 48
 * StatRows. At first the rows have labels only, and a LoadingAnimation plays. onPaint draws the
 * frame every time. On the first paint after roleView.loaded turns true, it drops the animation,
 * builds the portrait through RoleDataAdapter and fills each row's right-hand value. Pointer input
 * is ignored while the animation is present. After that, drags go to the scroll panel, and a press
 * and release both outside the background close the screen, which then runs the optional
 * eventConnect.
 */
package app.reward;

import HD.battle.connect.RoleConnect;
import HD.connect.EventConnect;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import app.graphics.BitmapGraphics;
import app.game.RoleDetail;
import app.map.rolecard.RoleHeadInfo;
import app.resources.ResourceHelper;
import app.util.TextUtil;
import game.effect.WordEffect;
import game.effect2.LoadingAnimation;
import game.mail.BaseStats;
import game.mail.PlayerStats;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import game.Screen2;
import game.GameCanvas;
import game.ScreenManager;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import ui.tiles.TiledBox;

public class CharacterInfoScreen extends Screen2
{
    /**
     * Small 32x32 widget that draws a WordEffect for a reincarnation level. The effect is placed
     * 16 pixels below the widget's centre on every paint, so it follows wherever the row puts the
     * badge.
     */
    public class ReincarnationBadge extends Widget
    {
        public WordEffect reincarnationIcon;

        public ReincarnationBadge(int reincarnationLevel)
        {
            setBounds(posX, posY, 32, 32, anchor);
            reincarnationIcon = new WordEffect(reincarnationLevel);
        }

        @Override
        public void paint(BitmapGraphics g)
        {
            reincarnationIcon.position(getMiddleX(), getMiddleY() + 16, 33);
            reincarnationIcon.paint(g);
        }
    }

    /**
     * Wraps a BaseStats so RoleHeadInfo can read it through the RoleConnect interface. Each getter
     * forwards to one member of the wrapped stats. The health pair comes from
     * getAttack/getDefense, and the mana pair from getEvasion/getAccuracy. The buff list is always
     * a new empty Vector, and isMer is always false.
     */
    public class RoleDataAdapter implements RoleConnect
    {
        public BaseStats role;

        public RoleDataAdapter(BaseStats role)
        {
            this.role = role;
        }

        @Override
        public Vector getBuffVec()
        {
            return new Vector();
        }

        @Override
        public int getCode()
        {
            return role.id;
        }

        /**
         * Only a PlayerStats carries refineLevel; any other BaseStats reports evolution level 0.
         */
        @Override
        public byte getEvolutionLevel()
        {
            if (role instanceof PlayerStats)
            {
                return ((PlayerStats) role).refineLevel;
            }
            else
            {
                return 0;
            }
        }

        @Override
        public int getHair()
        {
            return role.getCurrentValue();
        }

        @Override
        public int getHp()
        {
            return role.getAttack();
        }

        @Override
        public int getHpMax()
        {
            return role.getDefense();
        }

        @Override
        public byte getLevel()
        {
            // The int count is narrowed to a byte, so values above 127 wrap; for example, 200
            // becomes -56.
            return (byte) role.count;
        }

        @Override
        public int getMp()
        {
            return role.getEvasion();
        }

        @Override
        public int getMpMax()
        {
            return role.getAccuracy();
        }

        @Override
        public String getName()
        {
            return role.name;
        }

        @Override
        public int getReincarnationLevel()
        {
            return role.grade;
        }

        @Override
        public boolean isMer()
        {
            return false;
        }

        @Override
        public int jobicon()
        {
            return role.type;
        }
    }

    /**
     * Fixed 720x512 widget that lays out 48 StatRows in a grid to the right of a portrait box. The
     * rows array and the portrait are public, so CharacterInfoScreen fills values in later by
     * index.
     */
    public class StatPanel extends Widget
    {
        public StatPanel()
        {
            setBounds(posX, posY, 720, 512, anchor);
            // The row order is the contract with CharacterInfoScreen.onPaint, which writes values
            // into rows[0] to rows[45] by fixed index. Reordering these rows moves values under
            // different labels.
            rows = new StatRow[48];
            // The first three rows are 160 wide and the rest 240. The boolean picks which rows get
            // the darker background strip.
            rows[0] = new StatRow("转生等级", 160, false);
            rows[1] = new StatRow("当前职业", 160, true);
            rows[2] = new StatRow("爵位", 160, false);
            rows[3] = new StatRow("生命值", 240, true);
            rows[4] = new StatRow("魔力值", 240, false);
            rows[5] = new StatRow("经验", 240, true);
            rows[6] = new StatRow("减免物理伤害", 240, false);
            rows[7] = new StatRow("减免魔法伤害", 240, true);
            rows[8] = new StatRow("星座(constellation)", 240, true);
            rows[9] = new StatRow("兼职(parttime)", 240, false);
            rows[10] = new StatRow("卫队(guard)", 240, true);
            rows[11] = new StatRow("强魂(soul)", 240, false);
            rows[12] = new StatRow("风(wind)", 240, true);
            rows[13] = new StatRow("火(fire)", 240, false);
            rows[14] = new StatRow("水(water)", 240, true);
            rows[15] = new StatRow("土(soil)", 240, false);
            rows[16] = new StatRow("攻击(atk)", 240, false);
            rows[17] = new StatRow("防御(def)", 240, true);
            rows[18] = new StatRow("魔攻(mag)", 240, false);
            rows[19] = new StatRow("魔抗(inv)", 240, true);
            rows[20] = new StatRow("命中(hit)", 240, false);
            rows[21] = new StatRow("回避(avo)", 240, true);
            rows[22] = new StatRow("负重(loa)", 240, false);
            rows[23] = new StatRow("行动(rat)", 240, true);
            rows[24] = new StatRow("格挡(par)", 240, false);
            rows[25] = new StatRow("反击(ctk)", 240, true);
            rows[26] = new StatRow("迅捷(swi)", 240, false);
            rows[27] = new StatRow("专注(foc)", 240, true);
            rows[28] = new StatRow("冥想(med)", 240, false);
            rows[29] = new StatRow("强运(sna)", 240, true);
            rows[30] = new StatRow("统率(com)", 240, false);
            rows[31] = new StatRow("连携(eve)", 240, true);
            rows[32] = new StatRow("暴击率(cri)", 240, true);
            rows[33] = new StatRow("绝对闪避(abs)", 240, false);
            rows[34] = new StatRow("力量(str)", 240, true);
            rows[35] = new StatRow("体质(con)", 240, false);
            rows[36] = new StatRow("精神(spi)", 240, true);
            rows[37] = new StatRow("睿智(wis)", 240, false);
            rows[38] = new StatRow("敏捷(agi)", 240, true);
            rows[39] = new StatRow("幸运(luk)", 240, false);
            // These two rows use an icon image instead of a text label, through the Widget
            // constructor of StatRow.
            TransformedImageItem temp = new TransformedImageItem(ImageCache.acquireImage("icon_gem.png", 6));
            rows[40] = new StatRow(temp, 240, false);
            temp = new TransformedImageItem(ImageCache.acquireImage("icon_money.png", 6));
            rows[41] = new StatRow(temp, 240, true);
            rows[42] = new StatRow("声望", 240, false);
            rows[43] = new StatRow("竞技点", 240, true);
            rows[44] = new StatRow("荣誉点", 240, false);
            rows[45] = new StatRow("圣塔积分", 240, true);
            // The last two rows have empty labels and never receive a value, so they paint only
            // their background (row 47 has the strip).
            rows[46] = new StatRow("", 240, false);
            rows[47] = new StatRow("", 240, true);
        }

        @Override
        public void paint(BitmapGraphics g)
        {
            // Positions are recomputed on every paint from the panel's current left and top, so
            // the grid follows the scroll panel's offset.
            for (int i = 0; i < rows.length; i++)
            {
                // first 24 rows: three columns of eight at the top; the rest: three more columns 256 pixels lower
                if (i< rows.length - 24) {
                    // For example, i = 10 gives column 10 / 8 = 1 and row 10 % 8 = 2, so x = left
                    // + 480 and y = top + 64.
                    rows[i].position(getLeft() + 240 + i / 8 * 240, getTop() + 32 * (i % 8), 24);
                } else {
                    // Index j = i - 24 restarts the count; for example, i = 47 gives j = 23,
                    // column 2 and row 7, so x = left + 720 and y = top + 256 + 224.
                    rows[i].position(getLeft() + 240 + (i - rows.length + 24) / 8 * 240, getTop() + 256 + 32 * ((i - rows.length + 24) % 8), 24);
                }
                rows[i].paint(g);
            }
            g.setColor(0xffffff);
            // Outline of the 79x95 portrait box at the panel's top-left, left of the first column,
            // which starts at x + 240.
            g.strokeRect(getLeft(), getTop(), 79, 95);
            // The portrait stays null until loading finishes, so only the empty box shows before
            // that.
            if (portrait != null)
            {
                portrait.position(getLeft() + 40, getTop() + 56, 3);
                portrait.paint(g);
            }
        }

        public RoleHeadInfo portrait;
        public StatRow[] rows;
    }

    /**
     * One 32-pixel-high line of the grid: an optional background shape, a label 8 pixels from the
     * left, and an optional value widget 8 pixels from the right, all centred vertically.
     * rightIcon starts null and is set from outside once data arrives.
     */
    public class StatRow extends Widget
    {
        public StatRow(String labelText, int width, boolean differentBackgroundColor)
        {
            setBounds(posX, posY, width, 32, anchor);
            // The strip is built from width3 and height3 right after setBounds, so it matches the
            // row's size at construction.
            if (differentBackgroundColor)
            {
                leftIcon = new ShapeWidget(width3, height3, 0x7f000000);
            }
            // Text labels share one style: font16Style3 with effectMode 3 and the colours 0xffffff
            // and 0x99.
            RichText labelText1 = new RichText(UiHelper.font16Style3, labelText);
            labelText1.effectMode = 3;
            labelText1.baseColor = 0xffffff;
            labelText1.textColor = 0x99;
            label = labelText1;
        }

        /**
         * Takes any widget as the label, used for the icon rows. No text styling is applied.
         */
        public StatRow(Widget label, int width, boolean differentBackgroundColor)
        {
            setBounds(posX, posY, width, 32, anchor);
            if (differentBackgroundColor)
            {
                leftIcon = new ShapeWidget(width3, height3, 0x7f000000);
            }
            this.label = label;
        }

        @Override
        public void paint(BitmapGraphics g)
        {
            if (leftIcon != null)
            {
                leftIcon.position(getLeft(), getMiddleY(), 6);
                leftIcon.paint(g);
            }
            label.position(getLeft() + 8, getMiddleY(), 6);
            label.paint(g);
            if (rightIcon != null)
            {
                rightIcon.position(getRight() - 8, getMiddleY(), 10);
                rightIcon.paint(g);
            }
        }

        public ShapeWidget leftIcon;
        public Widget label;
        public Widget rightIcon;
    }

    /**
     * Creates the loading animation last; its presence is the flag that blocks pointer input and
     * triggers the one-time fill in onPaint.
     */
    public CharacterInfoScreen(int roleId)
    {
        // The scroll area is 720x384, shorter than the 512-high StatPanel, so the lower part of
        // the grid is reached by dragging.
        contentPanel = new VerticalScrollPanel(720, 384);
        statPanel = new StatPanel();
        contentPanel.addChild(statPanel);
        titleLabel = new RichText(UiHelper.font24Style3, "人物详情");
        titleLabel.effectMode = 3;
        titleLabel.baseColor = 0xffffff;
        titleLabel.textColor = 0xffff00;
        dividerImage = new TransformedImageItem(ImageCache.acquireImage("line5.png", 5));
        // RoleDetail is created with the id here; onPaint only polls its loaded flag and never
        // starts the load itself.
        roleView = new RoleDetail(roleId);
        popup = new LoadingAnimation();
    }

    /**
     * Layout is relative. The background is centred on screen, the header bar is placed from the
     * background's corner, and the title and divider are placed from the header's centre. Moving
     * the background moves everything else.
     */
    @Override
    public void onPaint(BitmapGraphics g)
    {
        UiHelper.drawDimBackground(g);
        background.position(GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1), 3);
        background.paint(g);
        headerBar.position(background.getLeft() + 2, background.getTop() + 72, 36);
        headerBar.paint(g);
        titleLabel.position(headerBar.getMiddleX(), headerBar.getMiddleY(), 3);
        titleLabel.paint(g);
        // One divider image is drawn twice, 64 pixels left and right of the header centre, with
        // different anchors so the two copies face away from the title.
        dividerImage.position(headerBar.getMiddleX() - 64, headerBar.getMiddleY(), 10);
        dividerImage.paint(g);
        dividerImage.position(headerBar.getMiddleX() + 64, headerBar.getMiddleY(), 6);
        dividerImage.paint(g);
        // The scroll panel starts at the same y offset as the header bar, 16 pixels in from the
        // background's left edge.
        contentPanel.position(background.getLeft() + 16, background.getTop() + 72, 20);
        contentPanel.paint(g);
        // Runs on every paint until the data has loaded. Setting popup to null inside makes the
        // fill below happen exactly once.
        if (popup != null)
        {
            popup.paint(g);
            if (roleView.loaded)
            {
                popup = null;
                statPanel.portrait = new RoleHeadInfo(new RoleDataAdapter(roleView.info));
                // The same system font object is reused for every value text made below.
                Font font16 = Font.getFont(0, 16);
                // A positive grade shows a badge built with grade - 1; for example, grade 3 gives
                // a WordEffect for level 2. A grade of 0 or less shows plain text instead.
                if (roleView.info.grade > 0)
                {
                    statPanel.rows[0].rightIcon = new ReincarnationBadge(roleView.info.grade - 1);
                }
                else
                {
                    RichText temp = new RichText(font16, "无");
                    temp.baseColor = 0xffffff;
                    statPanel.rows[0].rightIcon = temp;
                }
                RichText temp = new RichText(font16, ResourceHelper.getProfessionName(roleView.info.type));
                temp.baseColor = 0xffffff;
                statPanel.rows[1].rightIcon = temp;
                temp = new RichText(font16, roleView.title);
                temp.baseColor = 0xffffff;
                statPanel.rows[2].rightIcon = temp;
                // Paired values are joined with a slash; for example, 120 and 45 become "120/45".
                temp = new RichText(font16, "" + roleView.info.getAttack() + "/" + roleView.info.getDefense());
                temp.baseColor = 0xffffff;
                statPanel.rows[3].rightIcon = temp;
                temp = new RichText(font16, "" + roleView.info.getEvasion() + "/" + roleView.info.getAccuracy());
                temp.baseColor = 0xffffff;
                statPanel.rows[4].rightIcon = temp;
                temp = new RichText(font16, String.valueOf(roleView.info.weight));
                temp.baseColor = 0xffffff;
                statPanel.rows[5].rightIcon = temp;
                // appendIntString is given a fresh StringBuilder and a "%" suffix; for example, 35
                // yields "35%" for display.
                temp = new RichText(font16, TextUtil.appendIntString(new StringBuilder(), roleView.info.durabilityMax, "%"));
                temp.baseColor = 0xffffff;
                statPanel.rows[6].rightIcon = temp;
                temp = new RichText(font16, TextUtil.appendIntString(new StringBuilder(), roleView.info.durability, "%"));
                temp.baseColor = 0xffffff;
                statPanel.rows[7].rightIcon = temp;
                temp = new RichText(font16, roleView.info.label);
                temp.baseColor = 0xffffff;
                statPanel.rows[8].rightIcon = temp;
                // When hairType is 0 the row shows the placeholder "--/--". Otherwise sexType and
                // hairType are cast to int before joining, so they print as numbers.
                temp = new RichText(font16, roleView.hairType == 0 ?
                    "--/--" :
                    (int) roleView.sexType + "/" + (int) roleView.hairType);
                temp.baseColor = 0xffffff;
                statPanel.rows[9].rightIcon = temp;
                // Same rule as the row above: weaponType 0 gives the placeholder, otherwise the
                // two fields join as "clothType/weaponType".
                temp = new RichText(font16, roleView.weaponType == 0 ?
                    "--/--" :
                    (int) roleView.clothType + "/" + (int) roleView.weaponType);
                temp.baseColor = 0xffffff;
                statPanel.rows[10].rightIcon = temp;
                temp = new RichText(font16, String.valueOf(roleView.level));
                temp.baseColor = 0xffffff;
                statPanel.rows[11].rightIcon = temp;
                temp = new RichText(font16, String.valueOf(roleView.info.reqIntellect));
                temp.baseColor = 0xffffff;
                statPanel.rows[12].rightIcon = temp;
                temp = new RichText(font16, String.valueOf(roleView.info.reqAgility));
                temp.baseColor = 0xffffff;
                statPanel.rows[13].rightIcon = temp;
                temp = new RichText(font16, String.valueOf(roleView.info.reqStrength));
                temp.baseColor = 0xffffff;
                statPanel.rows[14].rightIcon = temp;
                temp = new RichText(font16, String.valueOf(roleView.info.reqLevel));
                temp.baseColor = 0xffffff;
                statPanel.rows[15].rightIcon = temp;
                temp = new RichText(font16, String.valueOf(roleView.info.strength));
                temp.baseColor = 0xffffff;
                statPanel.rows[16].rightIcon = temp;
                temp = new RichText(font16, String.valueOf(roleView.info.vitality));
                temp.baseColor = 0xffffff;
                statPanel.rows[17].rightIcon = temp;
                temp = new RichText(font16, String.valueOf(roleView.info.agility));
                temp.baseColor = 0xffffff;
                statPanel.rows[18].rightIcon = temp;
                temp = new RichText(font16, String.valueOf(roleView.info.intellect));
                temp.baseColor = 0xffffff;
                statPanel.rows[19].rightIcon = temp;
                temp = new RichText(font16, String.valueOf(roleView.info.hpBonus));
                temp.baseColor = 0xffffff;
                statPanel.rows[20].rightIcon = temp;
                temp = new RichText(font16, String.valueOf(roleView.info.mpBonus));
                temp.baseColor = 0xffffff;
                statPanel.rows[21].rightIcon = temp;
                temp = new RichText(font16, String.valueOf(roleView.info.critBonus));
                temp.baseColor = 0xffffff;
                statPanel.rows[22].rightIcon = temp;
                temp = new RichText(font16, String.valueOf(roleView.info.dodgeBonus));
                temp.baseColor = 0xffffff;
                statPanel.rows[23].rightIcon = temp;
                temp = new RichText(font16, String.valueOf(roleView.info.fireRes));
                temp.baseColor = 0xffffff;
                statPanel.rows[24].rightIcon = temp;
                temp = new RichText(font16, String.valueOf(roleView.info.waterRes));
                temp.baseColor = 0xffffff;
                statPanel.rows[25].rightIcon = temp;
                temp = new RichText(font16, String.valueOf(roleView.info.windRes));
                temp.baseColor = 0xffffff;
                statPanel.rows[26].rightIcon = temp;
                temp = new RichText(font16, String.valueOf(roleView.info.earthRes));
                temp.baseColor = 0xffffff;
                statPanel.rows[27].rightIcon = temp;
                temp = new RichText(font16, String.valueOf(roleView.info.holyRes));
                temp.baseColor = 0xffffff;
                statPanel.rows[28].rightIcon = temp;
                temp = new RichText(font16, String.valueOf(roleView.info.darkRes));
                temp.baseColor = 0xffffff;
                statPanel.rows[29].rightIcon = temp;
                temp = new RichText(font16, String.valueOf(roleView.info.poisonRes));
                temp.baseColor = 0xffffff;
                statPanel.rows[30].rightIcon = temp;
                temp = new RichText(font16, String.valueOf(roleView.info.stunRes));
                temp.baseColor = 0xffffff;
                statPanel.rows[31].rightIcon = temp;
                temp = new RichText(font16, TextUtil.appendIntString(new StringBuilder(), roleView.info.dexterity, "%"));
                temp.baseColor = 0xffffff;
                statPanel.rows[32].rightIcon = temp;
                temp = new RichText(font16, TextUtil.appendIntString(new StringBuilder(), roleView.info.wisdom, "%"));
                temp.baseColor = 0xffffff;
                statPanel.rows[33].rightIcon = temp;
                temp = new RichText(font16, String.valueOf(roleView.info.minAtk));
                temp.baseColor = 0xffffff;
                statPanel.rows[34].rightIcon = temp;
                temp = new RichText(font16, String.valueOf(roleView.info.maxAtk));
                temp.baseColor = 0xffffff;
                statPanel.rows[35].rightIcon = temp;
                temp = new RichText(font16, String.valueOf(roleView.info.minDef));
                temp.baseColor = 0xffffff;
                statPanel.rows[36].rightIcon = temp;
                temp = new RichText(font16, String.valueOf(roleView.info.maxDef));
                temp.baseColor = 0xffffff;
                statPanel.rows[37].rightIcon = temp;
                temp = new RichText(font16, String.valueOf(roleView.info.minMag));
                temp.baseColor = 0xffffff;
                statPanel.rows[38].rightIcon = temp;
                temp = new RichText(font16, String.valueOf(roleView.info.maxMag));
                temp.baseColor = 0xffffff;
                statPanel.rows[39].rightIcon = temp;
                // Rows 40 to 45 take values from roleView itself rather than roleView.info; rows
                // 40 and 41 are the two icon-labelled rows.
                temp = new RichText(font16, String.valueOf(roleView.posX));
                temp.baseColor = 0xffffff;
                statPanel.rows[40].rightIcon = temp;
                temp = new RichText(font16, String.valueOf(roleView.posY));
                temp.baseColor = 0xffffff;
                statPanel.rows[41].rightIcon = temp;
                temp = new RichText(font16, String.valueOf(roleView.hp));
                temp.baseColor = 0xffffff;
                statPanel.rows[42].rightIcon = temp;
                temp = new RichText(font16, String.valueOf(roleView.mp));
                temp.baseColor = 0xffffff;
                statPanel.rows[43].rightIcon = temp;
                temp = new RichText(font16, String.valueOf(roleView.exp));
                temp.baseColor = 0xffffff;
                statPanel.rows[44].rightIcon = temp;
                temp = new RichText(font16, String.valueOf(roleView.gold));
                temp.baseColor = 0xffffff;
                statPanel.rows[45].rightIcon = temp;
            }
        }
    }

    /**
     * Drags are swallowed while loading; afterwards they scroll the content panel.
     */
    @Override
    public void onPointerDragged(int x, int y)
    {
        if (popup != null)
        {
            return;
        }
        contentPanel.pointerDragged(x, y);
    }

    /**
     * A press outside the background arms the close gesture. The press is still passed to the
     * scroll panel in either case.
     */
    @Override
    public void onPointerPressed(int x, int y)
    {
        if (popup != null)
        {
            return;
        }
        if (!background.contains(x, y))
        {
            pressedOutside = true;
        }
        contentPanel.pointerPressed(x, y);
    }
    /**
     * The screen closes only if both the press and this release fell outside the background, so a
     * drag that starts inside and ends outside does not close it. The flag is cleared on every
     * release, after the scroll panel has seen the release.
     */
    @Override
    public void onPointerReleased(int x, int y)
    {
        if (popup != null)
        {
            return;
        }
        if (pressedOutside && !background.contains(x, y))
        {
            ScreenManager.removeScreen(this);
        }
        contentPanel.pointerReleased(x, y);
        pressedOutside = false;
    }
    /**
     * Runs the optional callback when the screen is taken off the stack, for example after the
     * outside-tap close above.
     */
    @Override
    public void onRemoved()
    {
        if (eventConnect != null)
        {
            eventConnect.action();
        }
    }

    public TransformedImageItem background;
    public EventConnect eventConnect;
    public RichText titleLabel;
    public ShapeWidget headerBar;
    public VerticalScrollPanel contentPanel;
    public StatPanel statPanel;
    public TransformedImageItem dividerImage;
    /**
     * Set by a press outside the background and cleared on every pointer release.
     */
    public boolean pressedOutside;
    /**
     * Source of all displayed data. Its loaded flag is polled once per paint.
     */
    public RoleDetail roleView;
    /**
     * Non-null while loading. It doubles as the input lock and the trigger for the one-time fill
     * in onPaint.
     */
    public LoadingAnimation popup;
    {
        // The instance initializer runs before the constructor body, so background and headerBar
        // already exist for any later method. The background is a 758x480 tiled image, and the
        // header bar is 8 pixels narrower than it.
        background = new TransformedImageItem(new TiledBox(ImageCache.acquireImage("rect14.png", 5), 758, 480).image);
        headerBar = new ShapeWidget(background.width3 - 8, 56, 0xbf000000);
    }
}

/*
 * Builds a mercenary list screen from a byte stream and lets the user scroll through it, give up,
 * or open an expand shop. The constructor parses the stream through UnitDataLoader. The loader
 * reads a capacity byte, a count byte and that many unit records, wraps each record in a UnitSlot,
 * and then calls showTroopCount to put a scrolling UnitList and a count label on the panel.
 * Pointer events go to the panel, and from there to the UnitScrollList, but only while no
 * animation is set. onPaint draws the panel and clears the animation once the loader reports
 * loaded.
 */
package app.reward;

import HD.connect.EventConnect;
import game.effect2.LoadingAnimation;
import app.ui.widget.FaceWidget;
import ui.tiles.TiledBar;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import ui.pager.SelectableItem;
import game.mail.AttachRecord;
import game.mail.ItemAttribute;
import game.mail.PlayerStats;
import app.ui.hero.SkillPanel;
import app.data.SkillTable;
import game.ui.RichText;
import game.ui.UiHelper;
import app.resources.ResourceHelper;
import game.Screen2;
import game.ScreenManager;
import game.GameCanvas;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.sprite2.ProgressBar;
import game.sound.SoundEffects;
import app.io.PrefixedDataInput;
import app.util.TextUtil;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalList;
import ui.frame.Widget;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The skills and panel field initializers run before the constructor body, and parsing in the
 * constructor already uses both of them.
 */
public class MercenaryScreen extends Screen2 {

    /** 佣兵数据 */
    public UnitDataLoader loader;
    /** 技能信息 */
    public SkillTable skills = new SkillTable();
    /** UI */
    public MercenaryPanel panel = new MercenaryPanel();
    /** 动画 */
    public LoadingAnimation animation;

    /**
     * Parsing runs synchronously here. The list and label are installed on panel before the loader
     * field is assigned, so showTroopCount receives the loader as a parameter instead of reading
     * the field.
     */
    public MercenaryScreen(ByteArrayInputStream data) {
        loader = new UnitDataLoader(data);
    }

    @Override
    public void onPointerPressed(int x, int y) {
        // Input is ignored while an animation is set. onPaint clears the animation only after
        // loading has succeeded.
        if (null != animation) {
            return;
        }

        // 响应面板
        if (panel.contains(x, y)) {
            panel.pointerPressed(x, y);
        }
    }

    @Override
    public void onPointerDragged(int x, int y) {
        if (null != animation)
            return;
        // Drags and releases are forwarded without a bounds check, so a gesture that started
        // inside the panel still ends its scroll or press when the pointer leaves it.
        panel.pointerDragged(x, y);
    }

    @Override
    public void onPointerReleased(int x, int y) {
        if (null != animation) {
            return;
        }
        // 响应面板
        panel.pointerReleased(x, y);
    }

    @Override
    public void onRemoved() {
        if (null != panel) {
            panel.onLoaded();
        }
    }

    @Override
    public void onPaint(BitmapGraphics canvas) {
        // 背景界面
        panel.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        // The centre point comes from halving the screen size with >> 1; a 480 by 800 screen gives
        // (240, 400). The panel is painted before the animation, so the animation draws on top of
        // it.
        panel.paint(canvas);

        // 动画
        if (null != animation) {
            animation.paint(canvas);
        }

        // 数据载入完成后移除动画
        if (null != animation && loader != null && loader.loaded) {
            // If parsing failed, loaded stays false, so the animation is never cleared and keeps
            // blocking input.
            animation = null;
        }
    }

    /*
     * ************************************************************************** 佣兵信息载入
     */

    public class UnitDataLoader {
        /** 上限 */
        public int maxCount;
        /**
         * This is the number of unit records that follow the header. It is compared against
         * maxCount to choose the label colour.
         */
        public int count;
        /** 佣兵列表 */
        public Vector units = new Vector();

        /**
         * Set only after every record has been parsed and the list has been built.
         */
        public boolean loaded;

        /** 载入雇佣界面数据 */
        public UnitDataLoader(ByteArrayInputStream data) {
            // Any exception is caught and printed. The units vector keeps whatever was read before
            // the failure, and both showTroopCount and loaded = true are skipped.
            try {
                PrefixedDataInput d = new PrefixedDataInput(data);

                // The header is two bytes: capacity first, then the record count.
                maxCount = d.readByte();
                count = d.readByte();

                for (int i = 0; i < count; i++) {
                    // Records follow each other with no length prefix, so readUnit must consume
                    // exactly one record or every later unit is misread.
                    units.addElement(new UnitSlot(readUnit(d), false));
                }
                d.close();

                // 显示佣兵列表
                showTroopCount(MercenaryScreen.this, this);
                loaded = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /** 读取单个佣兵信息 */
        public final PlayerStats readUnit(PrefixedDataInput d) throws IOException {
            // Fields are read in wire order, and moving any read shifts all the reads after it.
            PlayerStats unit = new PlayerStats();

            // 基础信息
            unit.selected = d.readByte() == 1 ? true : false;
            unit.id = d.readInt();
            unit.name = d.readUTF();
            unit.level = d.readByte();
            unit.refineLevel = d.readByte();
            unit.title = d.readUTF();
            // The profession arrives as a name string and is stored as an id. UnitRow turns it
            // back into display text with getProfessionName.
            unit.type = ResourceHelper.professionNameToId(d.readUTF());
            unit.weight = d.readInt();
            unit.volume = d.readInt();

            // A count byte sizes values and that many ints follow, so a count of 3 consumes 12
            // more bytes.
            unit.values = new int[d.readByte()];
            for (int i = 0; i < unit.values.length; i++)
                unit.values[i] = d.readInt();

            unit.strength = d.readShort();
            unit.agility = d.readShort();
            unit.vitality = d.readShort();
            unit.intellect = d.readShort();
            unit.minAtk = d.readShort();
            unit.maxAtk = d.readShort();
            unit.minDef = d.readShort();
            unit.maxDef = d.readShort();
            unit.minMag = d.readShort();
            unit.maxMag = d.readShort();
            unit.wisdom = d.readShort();
            unit.critBonus = d.readShort();
            unit.hpBonus = d.readShort();
            unit.dexterity = d.readShort();
            unit.dodgeBonus = d.readShort();
            unit.mpBonus = d.readShort();

            // Each skill record is a short id, a UTF value and a kind byte. They are written into
            // the attribute that skills.getSkill returns for that id.
            final int srcCount = d.readByte();
            for (int i = 0; i < srcCount; i++) {
                ItemAttribute attr = skills.getSkill(d.readShort());
                attr.value = d.readUTF();
                attr.kind = d.readByte();
            }

            // Six base stats close the record.
            unit.baseArmor = d.readShort();
            unit.baseResist = d.readShort();
            unit.baseCrit = d.readShort();
            unit.baseDodge = d.readShort();
            unit.baseSpeed = d.readShort();
            unit.baseHit = d.readShort();

            return unit;
        }
    }

    /**
     * Holds one parsed unit for the list. Only the unit reference is stored.
     */
    public class UnitSlot {
        public PlayerStats unit;

        public UnitSlot(PlayerStats unit, boolean selling) {
            this.unit = unit;
        }
    }

    /***************************************************************************
     * 界面布局
     */

    public class MercenaryPanel extends ItemPanel {
        public MercenaryPanel() {
            // The buttons are added in order: give-up first, then expand.
            super(480);

            // 标题
            sideButton = new TransformedImageItem(loadImage("title_fullmercenary.png", 7));

            // 动作条
            addButton(new GiveUpButton());
            addButton(new ExpandButton());
        }

        public class UnitList extends Widget {

            public UnitScrollList list;

            /**
             * Builds one row per loaded slot, in the order the units were read.
             */
            public UnitList(UnitDataLoader loader, int width, int height) {
                list = new UnitScrollList(width, height);
                for (int i = 0; i < loader.units.size(); ++i)
                    list.addUnit((UnitSlot) loader.units.elementAt(i));
                setBounds(posX, posY, width, height, anchor);
            }

            @Override
            public void paint(BitmapGraphics canvas) {
                // The list is anchored at this widget's horizontal middle and bottom edge.
                list.position(getMiddleX(), getBottom(), 33);
                list.paint(canvas);
            }

            @Override
            public void pointerPressed(int x, int y) {
                // 侦测列表的点击
                if (list.contains(x, y)) {
                    list.pointerPressed(x, y);
                }
            }

            @Override
            public void pointerReleased(int x, int y) {
                // 侦测列表的点击
                list.pointerReleased(x, y);
            }

            @Override
            public void pointerDragged(int x, int y) {
                list.pointerDragged(x, y);
            }

            public class UnitScrollList extends VerticalList {
                /**
                 * One tiled image is built per list and shared by every row as its portrait, and
                 * each row takes its size from this image.
                 */
                public GameImage background = new TiledBar(loadImage(
                    "rect5.png", 5), width3).image;

                public UnitRow selectedRow;

                public ProgressBar countBar;

                public UnitScrollList(int width, int height) {
                    super(width, height);

                    // The scroll bar is 24 px shorter than the visible list height.
                    countBar = new ProgressBar(height3 - 24);
                }

                // (public) 添加一个条目
                public void addUnit(UnitSlot slot) {
                    super.addChild(new UnitRow(background, slot));
                }

                @Override
                public void paint(BitmapGraphics canvas) {
                    super.paint(canvas);

                    // 如果超过一个界面
                    if (!isEmpty()) {
                        // 显示滑动条
                        countBar.position(getRight(), getMiddleY(), 3);
                        // This sits inside the isEmpty guard because getFirstChild must return a
                        // row. layout receives the list top, the first row's top, the full content
                        // height, the visible height and the scroll offset.
                        countBar.layout(getTop(), getFirstChild().getTop(),
                            content.contentHeight, height3, getScrollOffset());
                        countBar.paint(canvas);
                    }

                    // A red outline is drawn around the list bounds on every frame.
                    canvas.setColor(0xff0000);
                    canvas.strokeRect(getLeft(), getTop(), width3, height3);
                }

                @Override
                public void pointerDragged(int x, int y) {
                    content.pointerDragged(x, y);
                    // 判断是否可以拖动
                    if (content.isBeyondDragThreshold(y)) {
                        // Once the drag passes the threshold, the pending press is cancelled, so a
                        // scroll gesture never ends in a row click.
                        if (null != selectedRow) {
                            // 取消点击
                            selectedRow.pressed = false;
                            selectedRow = null;
                        }
                    }

                    // 开始滚动
                    if (content.dragging) {
                        // The scroll bar is started on every drag event while content reports
                        // dragging.
                        countBar.start();
                    }
                }

                @Override
                public void pointerPressed(int x, int y) {
                    content.pointerPressed(x, y);

                    // A row is looked up under the pointer and marked pressed only when content
                    // reports dragging after the press.
                    if (content.dragging) {
                        this.selectedRow = (UnitRow) content.findChildAt(x,
                            y);
                        if (null != this.selectedRow) {
                            this.selectedRow.pressed = true;
                        }
                    }
                }

                @Override
                public void pointerReleased(int x, int y) {
                    content.pointerReleased(x, y);
                    // movementFlag is set on every release, whether or not a row was clicked.
                    movementFlag = true;


                    // A click counts only if a drag did not cancel the press and the release lands
                    // inside the same row. The sound plays, and then the press and the selection
                    // are cleared.
                    if (this.selectedRow != null && this.selectedRow.pressed) {
                        // 响应列表项目点击
                        if (this.selectedRow.contains(x, y)) {
                            // 按钮音效
                            SoundEffects.play((byte) 4, 1);
                            // 执行点击
                            this.selectedRow.pressed = false;
                            PlayerStats u = this.selectedRow.unit;
                            this.selectedRow = null;
                        }
                    }
                }
            }

            public class UnitRow extends SelectableItem {
                /** 卡片图标 */
                public TransformedImageItem portrait;
                /** 头像 */
                public FaceWidget nameLabel;
                /** 名字 */
                public RichText levelLabel;
                /** 职业 */
                public RichText costLabel;
                /** 技能 */
                public SkillPanel statsBar;
                /** 数据 */
                public PlayerStats unit;

                public UnitRow(GameImage b, UnitSlot slot) {
                    // The row keeps the same PlayerStats object that the slot holds.
                    this.unit = slot.unit;

                    portrait = new TransformedImageItem(b, 0, 0, 20);
                    nameLabel = new FaceWidget(unit.getCurrentValue());

                    levelLabel = new RichText(UiHelper.font20Plain,
                        unit.name);
                    levelLabel.baseColor = 0xffffff;

                    costLabel = new RichText(
                        UiHelper.font20Plain,
                        ResourceHelper.getProfessionName(unit.type));
                    costLabel.baseColor = 0xffffff;

                    statsBar = new SkillPanel(288, 56);
                    AttachRecord acc = new AttachRecord();
                    acc.slot = slot.unit.type;
                    // The skill panel is set up from an AttachRecord that carries the unit's type
                    // as slot and its maxCount as amount.
                    acc.amount = slot.unit.maxCount;
                    statsBar.initSkills(acc);

                    // The extra 8 px of height leaves a gap between stacked rows.
                    setBounds(posX, posY, b.width, b.height + 8, anchor);
                }

                @Override
                public void paint(BitmapGraphics canvas) {
                    // A pressed row draws its portrait 1 px right and 1 px down as press feedback.
                    if (pressed) {
                        portrait.position(getMiddleX() + 1,
                            getMiddleY() + 1, 3);
                    } else {
                        portrait.position(getMiddleX(), getMiddleY(),
                            3);
                    }
                    portrait.paint(canvas);

                    // 头像
                    nameLabel.position(portrait.getLeft() + 48,
                        portrait.getMiddleY() + 2, 3);
                    nameLabel.paint(canvas);

                    // 名字
                    levelLabel.position(nameLabel.getRight() + 16,
                        nameLabel.getMiddleY() - 4, 36);
                    // The name and the profession sit 16 px right of the face widget, 4 px above
                    // and 4 px below its middle.
                    levelLabel.paint(canvas);

                    // 职业
                    costLabel.position(nameLabel.getRight() + 16,
                        nameLabel.getMiddleY() + 4, 20);
                    costLabel.paint(canvas);

                    // 技能
                    statsBar.position(portrait.getRight() - 16,
                        portrait.getMiddleY(), 10);
                    // The skill panel is placed 16 px inside the portrait's right edge, centred
                    // vertically on the portrait.
                    statsBar.paint(canvas);
                }
            }
        }

        /** 展开 */
        public class ExpandButton extends FrameButton {

            /** 展开 */
            @Override
            public void action() {
                SoundEffects.play((byte) 4, 1);
                // Pushes a ShopPanel created with 3 on top of this screen. When the shop invokes
                // ExpandAction, this mercenary screen is removed.
                ShopPanel panel = new ShopPanel(3);
                panel.purchaseListener = new ExpandAction();
                ScreenManager.pushScreen(panel);
            }

            public class ExpandAction implements EventConnect {
                @Override
                public void action() {
                    // Removes the outer MercenaryScreen, not the shop panel.
                    ScreenManager.removeScreen(MercenaryScreen.this);
                }
            }

            @Override
            public GameImage createIcon() {
                return loadImage("word_expand.png", 7);
            }
        }

        /** 放弃佣兵 */
        public class GiveUpButton extends FrameButton {
            @Override
            public void action() {
                try {
                    // The give-up sound uses id 3, while the other buttons use 4. Any exception
                    // from removal is printed instead of thrown.
                    SoundEffects.play((byte) 3, 1);
                    // 取消佣兵
                    ScreenManager.removeScreen(MercenaryScreen.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public GameImage createIcon() {
                return loadImage("word_giveup.png", 7);
            }
        }
    }

    /** 显示佣兵列表与数量 */
    public static void showTroopCount(MercenaryScreen instance,
        UnitDataLoader loader) {
        // Each call replaces footerWidget with a new list that is 48 px narrower than the panel
        // and 344 px high.
        instance.panel.footerWidget = instance.panel.new UnitList(loader,
            instance.panel.width3 - 48, 344);

        StringBuffer sb = TextUtil.newStringBuffer("佣兵数量：");
        // 超过上限提示颜色
        if (loader.count > loader.maxCount) {
            // 值
            sb.append((char) 0xa4);
            sb.append("ff0000");
            sb.append(loader.count);
            sb.append((char) 0xa4);
            sb.append("ffffff");
            sb.append("/");
            sb.append(loader.maxCount);
        } else {
            // Otherwise a builder holding the count and a slash is passed, together with maxCount
            // and sb, to TextUtil.appendIntToBuffer.
            TextUtil.appendIntToBuffer(new StringBuilder().append(loader.count)
                .append("/"), loader.maxCount, sb);
        }
        RichText t = new RichText(UiHelper.font20Plain, sb.toString());
        t.baseColor = 0xffffff;
        // The label is drawn in white by default and becomes the panel's info widget.
        instance.panel.setInfoWidget(t);
    }

}

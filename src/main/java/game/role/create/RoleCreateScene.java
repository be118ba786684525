/*
 * Builds the character-creation screen: a form for name, hair, outfit, constellation and
 * profession, a profession detail panel, a constellation description panel and a back button, all
 * laid out again on every paint. Selector changes update the avatar preview, the stats and the
 * side panels directly, through inner-class references to the enclosing scene and form. Pressing
 * create with a non-empty name does four things: it builds a local BattleScene, shows a loading
 * panel that blocks pointer input, registers a one-shot reply handler under key "10" and sends a
 * type-10 packet. The reply either leaves the screen and hands the BattleScene on, or shows an
 * error tip and removes the loading panel so the user can try again.
 */
package game.role.create;

import AndroidInput.InputAction;

import android.widget.EditText;

import app.lobby.MainScene;
import app.ui.role.RoleCreateModule;
import app.resources.ResourceHelper;

import game.battle2.BattleScene;

import ui.frame.TransformedImageItem;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;

import effect.starfield.WaveText;
import game.effect2.TipManager;
import app.prop.ui.IconButton;
import app.hud.RuneStateItem;
import ui.pager.SelectableItem;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.TextDocument;
import game.ui.UiHelper;
import game.ui.UiTextUtil;
import app.character.ui.ShadowFigurePanel;
import ui.button.ActionButton;
import ui.image.ImageSprite;
import ui.tiles.TiledBox;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

import ui.input.BottomInputBar;

import app.loading.GameMain;
import app.loading.WordFilter;

import app.net.SocketClient;

import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;

import game.sound.SoundEffects;

import app.sprite2.ProgressBar;

import text.mapping.table.CharMapper;

import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;

import app.util.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import netPack.NetReply;

import ysj.main.GameActivity;

/**
 * Leaves the screen stack only through ScreenManager.removeScreen, which is called from
 * BackButton.action or from a result-0 reply; both paths also set engine.modulesVisible back to
 * true.
 */
public class RoleCreateScene extends Screen2 {

    public MainScene engine;
    public RoleFormPanel formPanel;   //主面板
    public ProfessionPanel professionPanel;  //面板
    public LoadingPanel loadingPanel;
    public ConstellationInfoPanel constellationPanel;
    /**
     * Stays null until CreateButton.action builds it; that happens before the packet is sent, so
     * the success branch of CreateRoleReply can pass this object to
     * GameActivity.game.GetBattleScene.
     */
    public BattleScene roleData;
    /**
     * Appearance ids indexed by HairSelector.index, with entry 0 seeding the avatar preview. It
     * holds the same eight values as outfitIds, but positions 2 and 3 are swapped, so one selector
     * index can give different ids for hair and outfit (index 2 gives 15 here and 17 there).
     */
    public final byte[] hairIds = {11, 13, 15, 17, 9, 19, 21, 23};
    public final byte[] outfitIds = {11, 13, 17, 15, 9, 19, 21, 23};
    /**
     * Twelve rows of six values, one row per constellation index 0 to 11.
     * AttributeStatPanel.showStats copies row i column by column into statRows 0 to 5, so each row
     * must keep six entries and the row count must match the literal 11 in ConstellationSelector.
     */
    public final byte[][] attributeTable = {{20, 14, 14, 14, 16, 14}, {16, 18, 14, 16, 14, 14}, {16, 14, 16, 14, 18, 14},
            {16, 16, 14, 18, 14, 14}, {20, 14, 16, 14, 14, 14}, {16, 14, 18, 16, 14, 14}, {17, 15, 15, 15, 15, 15},
            {18, 14, 18, 14, 14, 14}, {16, 14, 14, 14, 18, 16}, {16, 17, 14, 17, 14, 14}, {16, 17, 17, 14, 14, 14},
            {19, 14, 14, 14, 14, 17}};
    /**
     * Profession ids in selector order; ProfessionSelector.index picks an entry. The chosen id
     * feeds the panel image name, the name text, roleData.jobIcon and the last byte of the create
     * packet. Every id here falls into one of the type cases in ProfessionPanel.showProfession.
     */
    public final byte[] professionIds = {2, 3, 4, 5, 6, 7, 9, 10};
    public BackButton backButton;

    /**
     * Field initializers such as the id tables run before this body, so the panels built here can
     * already read them. The form's selectors touch professionPanel and constellationPanel only on
     * later clicks, so those two may be created after the form.
     */
    public RoleCreateScene(MainScene engine) {
        this.engine = engine;
        this.formPanel = new RoleFormPanel();
        this.constellationPanel = new ConstellationInfoPanel();
        this.professionPanel = new ProfessionPanel();
        this.backButton = new BackButton();
        engine.modulesVisible = false;
    }

    @Override
    public void onPaint(BitmapGraphics g) {
        // Layout is redone each frame, and each panel is placed from the edges of panels placed
        // just before it. formPanel must therefore be positioned before professionPanel reads its
        // top, and professionPanel before constellationPanel reads its right edge.
        this.formPanel.position(48, (GameCanvas.screenHeight >> 1) + 48, 6);  //主面板
        this.formPanel.paint(g);
        this.professionPanel.position(GameCanvas.screenWidth - 48, this.formPanel.getTop(), 24); //右上面板
        this.professionPanel.paint(g);
        this.constellationPanel.position(this.professionPanel.getRight(), this.formPanel.getBottom(), 40); //右下面板
        this.constellationPanel.paint(g);
        this.backButton.position(GameCanvas.screenWidth - 56, 14, 24); //返回键
        this.backButton.paint(g);
        // Painted last so the overlay sits above everything; its presence is also what each
        // pointer handler here tests in order to block input.
        if (this.loadingPanel != null) {
            this.loadingPanel.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            this.loadingPanel.paint(g);
        }

    }

    @Override
    public void onPointerPressed(int x, int y) {
        // While a create request is pending, every press is ignored. Each child does its own hit
        // test, so all three panels receive the press, while the back button only records that the
        // press began on it.
        if (this.loadingPanel == null) {
            this.formPanel.pointerPressed(x, y);
            this.constellationPanel.pointerPressed(x, y);
            this.professionPanel.pointerPressed(x, y);
            if (this.backButton.contains(x, y)) {
                this.backButton.pressed = true;
            }

        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        if (this.loadingPanel == null) {
            this.formPanel.pointerReleased(x, y);
            this.constellationPanel.pointerReleased(x, y);
            this.professionPanel.pointerReleased(x, y);
            // The back action fires only when the press started on the button and the release
            // lands inside it. The flag is cleared on every release, so a press that slides off
            // does nothing.
            if (this.backButton.pressed && this.backButton.contains(x, y)) {
                this.backButton.action();
            }

            this.backButton.pressed = false;
        }
    }

    @Override
    public void onPointerDragged(int x, int y) {
        // Only the profession panel scrolls, so it alone receives drags.
        if (this.loadingPanel == null) {
            this.professionPanel.pointerDragged(x, y);
        }
    }

    /**
     * Shared shape of the four form selectors: a centred label between two arrow buttons. A
     * completed tap on the left arrow calls onUpdate and one on the right arrow calls onNext.
     * Subclasses keep their own index, wrap it at both ends, and refresh their label and any
     * linked panel inside these two callbacks.
     */
    public abstract class OptionSelector extends Widget {
        /**
         * Both arrows load the same two images; only the transform argument differs between left
         * and right.
         */
        public RoleCreateScene.ArrowButton leftArrow = new ArrowButton(1);
        public RoleCreateScene.ArrowButton rightArrow = new ArrowButton(0);
        public RichText label;

        public OptionSelector(int width, int height) {
            this.label = new RichText(UiHelper.font20Plain, "");
            this.label.baseColor = 16777215;
            // Only width and height matter here; paint places the selector each frame through
            // position, so the starting posX, posY and anchor are overwritten.
            this.setBounds(this.posX, this.posY, width, height, this.anchor);
        }

        @Override
        public void paint(BitmapGraphics g) {
            this.label.position(this.getMiddleX(), this.getMiddleY(), 3);
            this.label.paint(g);
            // The arrows follow the selector's left and right edges at its vertical middle, so
            // they move with the selector when it is resized or repositioned.
            this.leftArrow.position(this.getLeft(), this.getMiddleY(), 6);
            this.leftArrow.paint(g);
            this.rightArrow.position(this.getRight(), this.getMiddleY(), 10);
            this.rightArrow.paint(g);
        }

        @Override
        public void pointerPressed(int x, int y) {
            // Uses else-if, so a press inside the left arrow never also arms the right one.
            if (this.leftArrow.contains(x, y)) {
                this.leftArrow.pressed = true;
            } else if (this.rightArrow.contains(x, y)) {
                this.rightArrow.pressed = true;
            }

        }

        @Override
        public void pointerReleased(int x, int y) {
            // A callback fires only if the same arrow was armed by the press and the release lands
            // on it. Both flags are cleared afterwards so the next tap starts fresh.
            if (this.leftArrow.pressed && this.leftArrow.contains(x, y)) {
                this.onUpdate();
            } else if (this.rightArrow.pressed && this.rightArrow.contains(x, y)) {
                this.onNext();
            }

            this.rightArrow.pressed = false;
            this.leftArrow.pressed = false;
        }

        /**
         * Returns the selector's position in its own table, not the id stored there;
         * CreateButton.action looks up the id itself where it needs one.
         */
        public abstract int getSelectedIndex();

        public abstract void onUpdate();

        public abstract void onNext();
    }

    /**
     * Has a 32 by 32 hit box; paint picks the pressed or normal image from the pressed flag that
     * OptionSelector sets and clears.
     */
    public class ArrowButton extends SelectableItem {
        public ImageSprite normalArrow;
        public ImageSprite pressedArrow;

        public ArrowButton(int transform) {
            this.normalArrow = new ImageSprite(loadImage("arrow3.png", 5), transform);
            this.pressedArrow = new ImageSprite(loadImage("arrow4.png", 5), transform);
            this.setBounds(this.posX, this.posY, 32, 32, this.anchor);
        }

        @Override
        public void paint(BitmapGraphics g) {
            if (this.pressed) {
                this.pressedArrow.position(this.getMiddleX(), this.getMiddleY(), 3);
                this.pressedArrow.paint(g);
            } else {
                this.normalArrow.position(this.getMiddleX(), this.getMiddleY(), 3);
                this.normalArrow.paint(g);
            }

        }
    }

    /**
     * Created by CreateButton.action just before the request is sent, and dropped by setting the
     * scene's loadingPanel field back to null. While it exists the scene ignores pointer input.
     * Its size comes from the frame image.
     */
    public class LoadingPanel extends Widget {
        public TransformedImageItem frame = new TransformedImageItem(loadImage("frame2.png", 36));
        public WaveText messageLabel;

        public LoadingPanel() {
            this.messageLabel = new WaveText(UiHelper.font28Plain, "人物创建中...", 16777215);
            this.messageLabel.animating = true;
            this.setBounds(this.posX, this.posY, this.frame.width3, this.frame.height3, this.anchor);
        }

        @Override
        public void paint(BitmapGraphics g) {
            this.frame.position(this.getMiddleX(), this.getMiddleY(), 3);
            this.frame.paint(g);
            this.messageLabel.position(this.frame.getMiddleX(), this.frame.getMiddleY(), 3);
            this.messageLabel.paint(g);
        }
    }

    /**
     * Holds the current choices, which are roleName plus the index inside each selector.
     * CreateButton reads them when it sends, so nothing is copied out while the user changes
     * options.
     */
    public class RoleFormPanel extends Widget {
        /**
         * Starts empty and is set only by the name input after validation; CreateButton refuses to
         * send while it is empty.
         */
        public String roleName;  //名字
        public TransformedImageItem background; //背景
        public ShadowFigurePanel avatarPreview; //角色试穿
        public RoleCreateScene.OptionSelector hairSelector;  //发型选择
        public RoleCreateScene.OptionSelector outfitSelector;  //衣服选择
        public TransformedImageItem jobTitle;
        public TransformedImageItem constellationTitle;
        public RoleCreateScene.OptionSelector constellationSelector;
        public RoleCreateScene.OptionSelector professionSelector;
        public AttributeStatPanel attributeStatPanel;
        public CreateButton createButton;
        public NameInputButton nameInput;

        public RoleFormPanel() {
            this.roleName = "";  //名字
            this.background = new TransformedImageItem((new TiledBox(ImageCache.acquireImage(
                    "rect12.png", 5), 415, 469)).image);  //背景
            //角色试穿
            this.avatarPreview = new ShadowFigurePanel();  //角色试穿
            // Seeds the preview with entry 0 of each table so it matches the selectors, whose
            // indices start at 0. The outfit id goes in the first slot and the hair id in the
            // second, the same slots that OutfitSelector and HairSelector later rewrite through
            // gridX and gridY.
            this.avatarPreview.setCoordinates(RoleCreateScene.this.outfitIds[0], RoleCreateScene.this.hairIds[0], 0); //设置显示第一个装备

            this.hairSelector = new HairSelector(); //发型选择
            this.outfitSelector = new OutfitSelector(); //衣服选择
            this.jobTitle = new TransformedImageItem(loadImage("word_title_job.png", 7));
            this.constellationTitle = new TransformedImageItem(loadImage("word_title_constellation.png", 7));
            this.constellationSelector = new ConstellationSelector();
            this.professionSelector = new ProfessionSelector();
            this.attributeStatPanel = new AttributeStatPanel();
            this.nameInput = new NameInputButton();
            this.createButton = new CreateButton();
            this.setBounds(this.posX, this.posY, this.background.width3, this.background.height3, this.anchor);
        }

        @Override
        public void paint(BitmapGraphics g) {
            // Each child is placed from an edge of something positioned earlier in this method, so
            // reordering these calls would make a child read a position not yet updated for this
            // frame.
            this.background.position(this.getMiddleX(), this.getMiddleY(), 3);  //背景
            this.background.paint(g);

            this.avatarPreview.position(this.background.getLeft() + 32, this.background.getTop() + 24, 20);  //角色试穿
            this.avatarPreview.paint(g);

            this.hairSelector.position(this.background.getRight() - 48, this.avatarPreview.getTop() + 40, 24);  //发型选择
            this.hairSelector.paint(g);

            this.outfitSelector.position(this.background.getRight() - 48, this.hairSelector.getBottom() + 8, 24);  //服饰选择
            this.outfitSelector.paint(g);

            // Places the name box just above the hair selector, centred on it.
            this.nameInput.position(this.hairSelector.getMiddleX(), this.hairSelector.getTop() - 8, 33); //名字
            this.nameInput.paint(g);

            this.constellationTitle.position(this.avatarPreview.getLeft(), this.avatarPreview.getBottom() + 24, 20);
            this.constellationTitle.paint(g);

            this.constellationSelector.position(this.constellationTitle.getRight() + 24, this.constellationTitle.getMiddleY(), 6);
            this.constellationSelector.paint(g);

            this.jobTitle.position(this.avatarPreview.getLeft(), this.constellationSelector.getBottom() + 16, 20);
            this.jobTitle.paint(g);

            this.professionSelector.position(this.jobTitle.getRight() + 24, this.jobTitle.getMiddleY(), 6);
            this.professionSelector.paint(g);

            this.attributeStatPanel.position(this.avatarPreview.getLeft(), this.professionSelector.getBottom() + 16, 20);
            this.attributeStatPanel.paint(g);

            this.createButton.position(this.background.getMiddleX() - 4, this.background.getBottom() - 28, 33);
            this.createButton.paint(g);

        }

        @Override
        public void pointerPressed(int x, int y) {
            // All four selectors receive every press and hit-test their own arrows. When both
            // buttons contain the point, nameInput wins over createButton.
            this.hairSelector.pointerPressed(x, y);
            this.outfitSelector.pointerPressed(x, y);
            this.constellationSelector.pointerPressed(x, y);
            this.professionSelector.pointerPressed(x, y);
            if (this.nameInput.contains(x, y)) {
                this.nameInput.pressed = true;
            } else if (this.createButton.contains(x, y)) {
                this.createButton.pressed = true;
            }

        }

        @Override
        public void pointerReleased(int x, int y) {
            this.hairSelector.pointerReleased(x, y);
            this.outfitSelector.pointerReleased(x, y);
            this.constellationSelector.pointerReleased(x, y);
            this.professionSelector.pointerReleased(x, y);
            // Mirrors pointerPressed: an action runs only for a button that was armed and is still
            // under the finger, and both flags are cleared on every release.
            if (this.nameInput.pressed && this.nameInput.contains(x, y)) {
                this.nameInput.action();
            } else if (this.createButton.pressed && this.createButton.contains(x, y)) {
                this.createButton.action();
            }

            this.createButton.pressed = false;
            this.nameInput.pressed = false;
        }

        /**
         * Shows the six starting attribute values for the selected constellation, in two columns
         * of three rows inside a fixed 408 by 96 box.
         */
        public class AttributeStatPanel extends Widget {
            public RuneStateItem[] statRows = new RuneStateItem[6];

            public AttributeStatPanel() {
                this.statRows[0] = new RuneStateItem(this.loadImage("icon_state_str.png", 6),
                        this.loadImage("word_state_str.png", 7));
                this.statRows[1] = new RuneStateItem(this.loadImage("icon_state_con.png", 6),
                        this.loadImage("word_state_con.png", 7));
                this.statRows[2] = new RuneStateItem(this.loadImage("icon_state_spi.png", 6),
                        this.loadImage("word_state_spi.png", 7));
                this.statRows[3] = new RuneStateItem(this.loadImage("icon_state_wis.png", 6),
                        this.loadImage("word_state_wis.png", 7));
                this.statRows[4] = new RuneStateItem(this.loadImage("icon_state_agi.png", 6),
                        this.loadImage("word_state_agi.png", 7));
                this.statRows[5] = new RuneStateItem(this.loadImage("icon_state_luk.png", 6),
                        this.loadImage("word_state_luk.png", 7));
                // Fills in the values for constellation 0 so the panel matches
                // ConstellationSelector's starting index.
                this.showStats(0);
                this.setBounds(this.posX, this.posY, 408, 96, this.anchor);
            }

            /**
             * i must be 0 to 11 because the table has twelve rows; a larger value throws
             * ArrayIndexOutOfBoundsException. Each value is turned into a string and written to
             * the row with the same column number.
             */
            public void showStats(int i) {
                this.statRows[0].setValue(String.valueOf(
                        RoleCreateScene.this.attributeTable[i][0]));
                this.statRows[1].setValue(String.valueOf(
                        RoleCreateScene.this.attributeTable[i][1]));
                this.statRows[2].setValue(String.valueOf(
                        RoleCreateScene.this.attributeTable[i][2]));
                this.statRows[3].setValue(String.valueOf(
                        RoleCreateScene.this.attributeTable[i][3]));
                this.statRows[4].setValue(String.valueOf(
                        RoleCreateScene.this.attributeTable[i][4]));
                this.statRows[5].setValue(String.valueOf(
                        RoleCreateScene.this.attributeTable[i][5]));
            }

            @Override
            public void paint(BitmapGraphics g) {
                for (int row = 0; row < this.statRows.length; ++row) {
                    // row / 3 picks the column and row % 3 the line. For example, row 4 gives x =
                    // left + 204 and y = top + 42, the middle line of the right column.
                    this.statRows[row].position(this.getLeft() + row / 3 * 204, this.getTop() + row % 3 * 42, 20);
                    this.statRows[row].paint(g);
                }

            }
        }

        /**
         * index points into professionIds and wraps at both ends. For example, onUpdate at 0 goes
         * to 7, which shows id 10, and onNext at 7 goes back to 0.
         */
        public class ProfessionSelector extends RoleCreateScene.OptionSelector {
            public int index;

            public ProfessionSelector() {
                //職業選擇
                super(240, 32);
                // The label starts at entry 0, matching ProfessionPanel, which also shows
                // professionIds[0] when it is built.
                String name = ResourceHelper.getProfessionName(RoleCreateScene.this.professionIds[0]);
                this.label.setText(name);
            }

            @Override
            public int getSelectedIndex() {
                return this.index;
            }

            @Override
            public void onUpdate() {
                if (this.index > 0) {
                    --this.index;
                } else {
                    this.index =
                            RoleCreateScene.this.professionIds.length - 1;
                }

                // Rebuilds the whole profession panel on every step, including reading jobinfo.dat
                // again.
                RoleCreateScene.this.professionPanel.showProfession(
                        RoleCreateScene.this.professionIds[this.index]);
                String name = ResourceHelper.getProfessionName(
                        RoleCreateScene.this.professionIds[this.index]);
                this.label.setText(name);
            }

            @Override
            public void onNext() {
                if (this.index < RoleCreateScene.this.professionIds.length - 1) {
                    ++this.index;
                } else {
                    this.index = 0;
                }

                RoleCreateScene.this.professionPanel.showProfession(
                        RoleCreateScene.this.professionIds[this.index]);
                String name = ResourceHelper.getProfessionName(
                        RoleCreateScene.this.professionIds[this.index]);
                this.label.setText(name);
            }
        }

        /**
         * Wraps between 0 and 11 with a literal bound, matching the twelve rows of attributeTable
         * and the twelve cases of showConstellation. Each step refreshes both of those as well as
         * the zodiac name label.
         */
        public class ConstellationSelector extends RoleCreateScene.OptionSelector {
            public int index;

            public ConstellationSelector() {
                super(240, 32);
                // index is still 0 here, so the label shows the first zodiac name.
                String name = ResourceHelper.getZodiacName(this.index);
                this.label.setText(name);
            }

            @Override
            public int getSelectedIndex() {
                return this.index;
            }

            @Override
            public void onUpdate() {
                if (this.index > 0) {
                    --this.index;
                } else {
                    this.index = 11;
                }

                RoleCreateScene.this.constellationPanel.showConstellation(this.index);
                RoleFormPanel.this.attributeStatPanel.showStats(this.index);
                String name = ResourceHelper.getZodiacName(this.index);
                this.label.setText(name);
            }

            @Override
            public void onNext() {
                if (this.index < 11) {
                    ++this.index;
                } else {
                    this.index = 0;
                }

                RoleCreateScene.this.constellationPanel.showConstellation(this.index);
                RoleFormPanel.this.attributeStatPanel.showStats(this.index);
                String name = ResourceHelper.getZodiacName(this.index);
                this.label.setText(name);
            }
        }

        /**
         * The label is the fixed word plus index + 1, so index 0 shows 服饰1 and index 7 shows 服饰8.
         * Each step rewrites only the first preview coordinate, with outfitIds[index], and keeps
         * gridY and gridZ, so the hair id set by HairSelector stays on the preview.
         */
        public class OutfitSelector extends RoleCreateScene.OptionSelector {
            public int index;

            public OutfitSelector() {
                super(200, 32);
                StringBuilder text = TextUtil.newBuilderFrom("服饰");
                text.append(this.index + 1);
                this.label.setText(text.toString());
            }

            @Override
            public int getSelectedIndex() {
                return this.index;
            }

            @Override
            public void onUpdate() {
                if (this.index > 0) {
                    --this.index;
                    RoleCreateScene.RoleFormPanel.this.avatarPreview.setCoordinates(RoleCreateScene.this.outfitIds[this.index], RoleCreateScene.RoleFormPanel.this.avatarPreview.gridY, RoleCreateScene.RoleFormPanel.this.avatarPreview.gridZ);
                } else {
                    // Wraps from 0 to the last entry, 7.
                    this.index = RoleCreateScene.this.outfitIds.length - 1;
                    RoleCreateScene.RoleFormPanel.this.avatarPreview.setCoordinates(RoleCreateScene.this.outfitIds[this.index], RoleCreateScene.RoleFormPanel.this.avatarPreview.gridY, RoleCreateScene.RoleFormPanel.this.avatarPreview.gridZ);
                }

                StringBuilder text = TextUtil.newBuilderFrom("服饰");
                text.append(this.index + 1);
                this.label.setText(text.toString());
            }

            @Override
            public void onNext() {
                if (this.index < RoleCreateScene.this.outfitIds.length - 1) {
                    ++this.index;
                    RoleCreateScene.RoleFormPanel.this.avatarPreview.setCoordinates(RoleCreateScene.this.outfitIds[this.index], RoleCreateScene.RoleFormPanel.this.avatarPreview.gridY, RoleCreateScene.RoleFormPanel.this.avatarPreview.gridZ);
                } else {
                    this.index = 0;
                    RoleCreateScene.RoleFormPanel.this.avatarPreview.setCoordinates(RoleCreateScene.this.outfitIds[this.index], RoleCreateScene.RoleFormPanel.this.avatarPreview.gridY, RoleCreateScene.RoleFormPanel.this.avatarPreview.gridZ);
                }

                StringBuilder text = TextUtil.newBuilderFrom("服饰");
                text.append(this.index + 1);
                this.label.setText(text.toString());
            }
        }

        /**
         * Same pattern as OutfitSelector, but it rewrites the second preview coordinate with
         * hairIds[index] and keeps gridX and gridZ, so the chosen outfit stays on the preview.
         */
        public class HairSelector extends RoleCreateScene.OptionSelector {
            public int index;

            public HairSelector() {
                super(200, 32);
                StringBuilder text = TextUtil.newBuilderFrom("发型");
                text.append(this.index + 1);
                this.label.setText(text.toString());
            }

            @Override
            public int getSelectedIndex() {
                return this.index;
            }

            @Override
            public void onUpdate() {
                if (this.index > 0) {
                    --this.index;
                    RoleCreateScene.RoleFormPanel.this.avatarPreview.setCoordinates(RoleCreateScene.RoleFormPanel.this.avatarPreview.gridX, RoleCreateScene.this.hairIds[this.index], RoleCreateScene.RoleFormPanel.this.avatarPreview.gridZ);
                } else {
                    this.index = RoleCreateScene.this.hairIds.length - 1;
                    RoleCreateScene.RoleFormPanel.this.avatarPreview.setCoordinates(RoleCreateScene.RoleFormPanel.this.avatarPreview.gridX, RoleCreateScene.this.hairIds[this.index], RoleCreateScene.RoleFormPanel.this.avatarPreview.gridZ);
                }

                StringBuilder text = TextUtil.newBuilderFrom("发型");
                text.append(this.index + 1);
                this.label.setText(text.toString());
            }

            @Override
            public void onNext() {
                if (this.index < RoleCreateScene.this.hairIds.length - 1) {
                    ++this.index;
                    RoleCreateScene.RoleFormPanel.this.avatarPreview.setCoordinates(RoleCreateScene.RoleFormPanel.this.avatarPreview.gridX, RoleCreateScene.this.hairIds[this.index], RoleCreateScene.RoleFormPanel.this.avatarPreview.gridZ);
                } else {
                    this.index = 0;
                    RoleCreateScene.RoleFormPanel.this.avatarPreview.setCoordinates(RoleCreateScene.RoleFormPanel.this.avatarPreview.gridX, RoleCreateScene.this.hairIds[this.index], RoleCreateScene.RoleFormPanel.this.avatarPreview.gridZ);
                }

                StringBuilder text = TextUtil.newBuilderFrom("发型");
                text.append(this.index + 1);
                this.label.setText(text.toString());
            }
        }

        /**
         * Shows the hint text until a name is accepted, then shows that name in another colour.
         * Tapping opens a BottomInputBar whose callback validates the text and stores it.
         */
        public class NameInputButton extends ActionButton {
            public TransformedImageItem frame = new TransformedImageItem(loadImage("frame_z3.png", 5));
            public RichText hintLabel;

            public NameInputButton() {
                this.hintLabel = new RichText(UiHelper.font20Style1, "点此输入名称");
                this.hintLabel.baseColor = 12632256;
                this.setBounds(this.posX, this.posY, this.frame.width3, this.frame.height3, this.anchor);
            }

            @Override
            public void action() {
                SoundEffects.play((byte) 4, 1);
                // Validation happens in the callback below, not in the input bar; the length
                // actually enforced for the role name is the display-width check there.
                new BottomInputBar(null, "输入角色名称", 20, new InputAction() {
                    @Override
                    public void action(EditText text) {
                        String name = TextUtil.readText(text);
                        // valid becomes 0 at the first character outside the allowed ranges, and
                        // the loop stops there.
                        int valid = 1;
                        int index = 0;

                        //只允许数字、字母和汉字
                        while (index < name.length()) {
                            char ch = name.charAt(index);
                            if (ch >= '0' && ch < ':' || ch >= 'A' && ch < '[' || ch >= 'a' && ch < '{' || ch >= 19968 && ch < '\ua000') {
                                ++index;
                                continue;
                            }

                            valid = 0;
                            break;
                        }

                        if (valid == 0) {
                            // The tip text goes through GameMain.soundBank when one is set.
                            // Otherwise the literal text is shown as is.
                            CharMapper mapper = GameMain.soundBank;
                            String message;
                            if (mapper != null) {
                                message = mapper.map("角色名称不能含有特殊字符");
                            } else {
                                message = "角色名称不能含有特殊字符";
                            }

                            TipManager.getInstance().showTip(null, message);
                        } else if (UiTextUtil.countDisplayWidth(name) > 10) {
                            CharMapper mapper = GameMain.soundBank;
                            String message;
                            if (mapper != null) {
                                message = mapper.map("角色名称输入过长\n最长为5个汉字或10个字母");
                            } else {
                                message = "角色名称输入过长\n最长为5个汉字或10个字母";
                            }

                            TipManager.getInstance().showTip(null, message);
                        } else if (!name.equals("")) {
                            name = WordFilter.mask(name);
                            NameInputButton.this.hintLabel.setText(name);
                            NameInputButton.this.hintLabel.baseColor = 16777215;
                            RoleFormPanel.this.roleName = name;
                        }
                    }
                });
            }

            @Override
            public void paint(BitmapGraphics g) {
                this.frame.position(this.getMiddleX(), this.getMiddleY(), 3);
                this.frame.paint(g);
                this.hintLabel.position(this.frame.getMiddleX(), this.frame.getMiddleY(), 3);
                this.hintLabel.paint(g);
            }
        }

        public class CreateButton extends IconButton {
            public CreateButton() {
                this.offsetY = 4;
            }

            @Override
            public void action() {
                SoundEffects.play((byte) 4, 1);
                // An empty roleName never reaches the network; the user only gets a tip.
                if (!RoleFormPanel.this.roleName.equals("")) {
                    //发送人物创建
                    try {
                        // tmpAtb only builds the local BattleScene; the server gets selector
                        // indices in the packet below, not these converted codes.
                        int[] tmpAtb = new int[7];  //保存角色数据
                        tmpAtb[0] = 1;
                        // Converts the chosen outfit id to a code. For example, selector index 2
                        // gives outfitIds[2] = 17, which the switch turns into 4. Ids outside the
                        // table fall through to 0.
                        int selected = RoleCreateScene.this.outfitIds[RoleFormPanel.this.outfitSelector.getSelectedIndex()]; //获取服饰下标

                        //按编号换算外观代码，其余为0
                        switch (selected) {
                            case 9:
                                tmpAtb[1] = 5;
                                break;
                            case 11:
                                tmpAtb[1] = 1;
                                break;
                            case 13:
                                tmpAtb[1] = 2;
                                break;
                            case 15:
                                tmpAtb[1] = 3;
                                break;
                            case 17:
                                tmpAtb[1] = 4;
                                break;
                            case 19:
                                tmpAtb[1] = 6;
                                break;
                            case 21:
                                tmpAtb[1] = 7;
                                break;
                            case 23:
                                tmpAtb[1] = 8;
                                break;
                            default:
                                tmpAtb[1] = 0;
                                break;
                        }

                        // Same conversion for hair, but through hairIds, whose order differs:
                        // index 2 gives 15 and so code 3.
                        selected = RoleCreateScene.this.hairIds[RoleFormPanel.this.hairSelector.getSelectedIndex()]; //获取发型下标

                        switch (selected) {
                            case 9:
                                tmpAtb[2] = 5;
                                break;
                            case 11:
                                tmpAtb[2] = 1;
                                break;
                            case 13:
                                tmpAtb[2] = 2;
                                break;
                            case 15:
                                tmpAtb[2] = 3;
                                break;
                            case 17:
                                tmpAtb[2] = 4;
                                break;
                            case 19:
                                tmpAtb[2] = 6;
                                break;
                            case 21:
                                tmpAtb[2] = 7;
                                break;
                            case 23:
                                tmpAtb[2] = 8;
                                break;
                            default:  //默认为0
                                tmpAtb[2] = 0;
                                break;
                        }

                        tmpAtb[3] = 0;
                        tmpAtb[4] = 0;
                        tmpAtb[5] = 0;
                        tmpAtb[6] = 0;
                        // The BattleScene is built before the request so the success reply can
                        // pass it on; its name, job icon and level are filled in right after.
                        RoleCreateScene.this.roleData = new BattleScene(tmpAtb, (byte) 5);
                        RoleCreateScene.this.roleData.name = RoleFormPanel.this.roleName;
                        // jobIcon holds the profession id itself, looked up the same way as the
                        // packet's last byte.
                        RoleCreateScene.this.roleData.jobIcon = RoleCreateScene.this.professionIds[RoleFormPanel.this.professionSelector.getSelectedIndex()];
                        RoleCreateScene.this.roleData.level = 1;
                        // From here on the scene ignores pointer input until a failure path clears
                        // loadingPanel or the screen is removed.
                        RoleCreateScene.this.loadingPanel = RoleCreateScene.this.new LoadingPanel();
                        //登记接收消息的方法
                        SocketClient client = GameMain.engineBridge;
                        // The handler is put in the map under key "10" before the packet goes out.
                        // A second tap cannot register another handler, because the loading panel
                        // now blocks input.
                        NetReply reply = new CreateRoleReply();
                        client.handlers.put(reply.getKey(), reply);

                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        DataOutputStream out = new PrefixedDataOutput(bytes);
                        // Packet layout, in order: hair index + 1, outfit index + 1, constellation
                        // index as is (0 to 11), the name through writeUTF, then the profession id
                        // rather than its index. Example: hair 0, outfit 2, constellation 5 and
                        // profession index 1 give bytes 1, 3 and 5, then the name, then 3.
                        out.writeByte(RoleFormPanel.this.hairSelector.getSelectedIndex() + 1);  //发型
                        out.writeByte(RoleFormPanel.this.outfitSelector.getSelectedIndex() + 1);  //衣服
                        out.writeByte(RoleFormPanel.this.constellationSelector.getSelectedIndex());  //星座
                        out.writeUTF(RoleFormPanel.this.roleName);  //角色名称
                        out.writeByte(RoleCreateScene.this.professionIds[RoleFormPanel.this.professionSelector.getSelectedIndex()]);  //职业

                        try {
                            //发送角色创建包
                            byte[] packet = bytes.toByteArray();
                            // Packet type 10 matches the key the reply handler was registered
                            // under.
                            GameMain.engineBridge.sendPacket((byte) 10, packet);
                            bytes.close();
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A send failure drops the loading panel so the form becomes usable
                            // again.
                            RoleCreateScene.this.loadingPanel = null;
                        }
                    } catch (Exception e) {
                        // Any other failure while building the request, such as an IOException
                        // from the stream writes, also removes the loading panel.
                        e.printStackTrace();
                        RoleCreateScene.this.loadingPanel = null;
                    }
                } else {
                    // This tip text is shown as is, without the soundBank mapping that the name
                    // checks use.
                    TipManager.getInstance().showTip(null, "人物名称不能为空");
                }

            }

            @Override
            public GameImage createIcon() {
                return loadImage("create.png", 36);
            }

            /**
             * One-shot handler for the create result: it is keyed "10", matching the packet type,
             * and removes itself from the handler map before reading.
             */
            public class CreateRoleReply implements NetReply {
                private CreateRoleReply() {
                }

                @Override
                public String getKey() {
                    return String.valueOf(10);
                }

                @Override
                public void readData(ByteArrayInputStream stream) {
                    //将消息移除
                    GameMain.engineBridge.handlers.remove(String.valueOf(10));

                    try {
                        //重新读取数据，返回消息都在此处理
                        DataInputStream in = new PrefixedDataInput(stream);
                        // One result byte: 0 means success, 1 to 5 each select an error tip, and
                        // any other value shows nothing.
                        byte result = in.readByte();
                        switch (result) { //返回值
                            case 0:
                                // Success path: exits the current begin module if there is one,
                                // then enters a new RoleCreateModule, passing engine.beginModule
                                // as it stands after the exit. It then removes this screen,
                                // restores module visibility and hands roleData to
                                // GameActivity.game when that exists.
                                if (RoleCreateScene.this.engine.beginModule != null) {
                                    RoleCreateScene.this.engine.beginModule.exit();
                                }

                                new RoleCreateModule(RoleCreateScene.this.engine).enter(RoleCreateScene.this.engine.beginModule);
                                //更新主场景
                                ScreenManager.removeScreen(RoleCreateScene.this);
                                RoleCreateScene.this.engine.modulesVisible = true;
                                String.valueOf(10);
                                System.out.println("hash nullxxxxxxxxxxxxxx");
                                if (GameActivity.game != null) {
                                    GameActivity.game.GetBattleScene(GameActivity.instance, RoleCreateScene.this.roleData);
                                }
                                break;
                            case 1:
                                TipManager.getInstance().showTip(null, "头发编号错误！");
                                break;
                            case 2:
                                TipManager.getInstance().showTip(null, "衣服编号错误！");
                                break;
                            case 3:
                                TipManager.getInstance().showTip(null, "星座编号错误！");
                                break;
                            case 4:
                                TipManager.getInstance().showTip(null, "名称含有非法词汇！");
                                break;
                            case 5:
                                TipManager.getInstance().showTip(null, "用户名重复，请重新输入！");
                                break;
                            default:
                                break;
                        }

                        // Every non-zero result, unknown codes included, clears the loading panel
                        // so the user can change the form and send again; on success the screen
                        // has already been removed.
                        if (result != 0) {
                            RoleCreateScene.this.loadingPanel = null;
                        }

                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Runs whatever the outcome, including when reading threw.
                    UiHelper.closeLoading();
                }
            }
        }
    }

    /**
     * Shows the selected profession's image, name, type tag and a scrolling list of text from
     * jobinfo.dat. showProfession rebuilds all of it for one id; it is called once at construction
     * and again on each ProfessionSelector step.
     */
    public class ProfessionPanel extends Widget {
        public TransformedImageItem portrait;
        public TransformedImageItem frame;
        public RichText professionNameLabel;
        public RichText descriptionLabel;
        public VerticalScrollPanel listView;
        public ProgressBar scrollBar;

        //職業面板右上
        public ProfessionPanel() {
            this.frame = new TransformedImageItem((new TiledBox(
                    ImageCache.acquireImage("rect12.png", 5),
                    415, 345)).image);
            this.professionNameLabel = new RichText(UiHelper.font28Plain, "");
            this.professionNameLabel.baseColor = 16777215;
            this.descriptionLabel = new RichText(UiHelper.font20Plain, "");
            this.descriptionLabel.baseColor = 16777215;
            // The list is 48 narrower and 100 shorter than the frame, and paint sets the portrait
            // and labels in the gap above it. The scroll bar length is six sevenths of the list
            // height.
            this.listView = new VerticalScrollPanel(this.frame.width3 - 48, this.frame.height3 - 100);
            this.listView.gap = 8;
            this.scrollBar = new ProgressBar(this.listView.height3 * 6 / 7);
            // Called only after listView and both labels exist, since showProfession writes to all
            // of them.
            this.showProfession(RoleCreateScene.this.professionIds[0]);
            this.setBounds(this.posX, this.posY, this.frame.width3, this.frame.height3, this.anchor);

        }

        public void showProfession(int professionId) {
            // The image file name is the numeric id, so id 4 loads "4.png".
            this.portrait = new TransformedImageItem(
                    this.loadImage(professionId + ".png", 16));
            this.professionNameLabel.setText(ResourceHelper.getProfessionName(professionId));
            this.professionNameLabel.baseColor =
                    ResourceHelper.getColorById(professionId);
            // Ids not named in the switch leave type empty, so the tag reads （偏向） with nothing
            // inside; every id in professionIds is covered.
            String type = "";
            switch (professionId) {
                case 1:
                case 7:
                case 9:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    type = "辅助型";
                    break;
                case 2:
                case 4:
                case 5:
                case 10:
                    type = "战斗型";
                    break;
                case 3:
                case 6:
                    type = "防御型";
            }

            this.descriptionLabel.setText("（偏向" + type + "）");

            // The list is emptied before the file is read, so if opening or parsing jobinfo.dat
            // throws, the list stays partly filled or empty and only a stack trace is printed. The
            // file is opened and parsed again on each call.
            try {
                this.listView.removeAllChildren();
                String name = ResourceHelper.getProfessionName(professionId);
                TextDocument document = new TextDocument(GameMain.openInputFile("jobinfo.dat"));
                // Sections are looked up by the profession's display name plus a fixed suffix, so
                // the names returned by ResourceHelper must match the headings in the file. '$' is
                // the marker passed to replaceLineBreaks for each section.
                String description = document.getBracketSection(name + "职业说明");
                RichText descriptionText = new RichText(UiHelper.font18Plain, document.replaceLineBreaks(description, String.valueOf('$')), this.listView.width3, 4);
                descriptionText.baseColor = 16777215;
                this.listView.addChild(descriptionText);
                String traits = document.getBracketSection(name + "职业特性");
                this.listView.addChild(this.new InfoStripPanel("职业特性", document.replaceLineBreaks(traits, String.valueOf('$')), this.listView.width3));
                String growth = document.getBracketSection(name + "职业成长");
                this.listView.addChild(this.new InfoStripPanel("职业成长", document.replaceLineBreaks(growth, String.valueOf('$')), this.listView.width3));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void paint(BitmapGraphics g) {
            this.frame.position(this.getMiddleX(), this.getMiddleY(), 3);  //背景
            this.frame.paint(g);

            this.listView.position(this.frame.getMiddleX() - 4, this.frame.getBottom() - 24, 33);  //右边说明面板
            this.listView.paint(g);

            // Drawn only once a portrait exists. The name label follows the portrait and the type
            // tag follows the name, each placed from the previous one's edge.
            if (this.portrait != null) {  //右上角
                this.portrait.position(this.listView.getLeft(), this.listView.getTop() - 8, 36);
                this.portrait.paint(g);
                this.professionNameLabel.position(this.portrait.getRight() + 16, this.portrait.getMiddleY(), 6);
                this.professionNameLabel.paint(g);
                this.descriptionLabel.position(this.professionNameLabel.getRight() + 8, this.professionNameLabel.getBottom(), 36);
                this.descriptionLabel.paint(g);
            }

            // getFirstChild needs at least one child, so the scroll bar is skipped while the list
            // is empty, as after a failed load.
            if (!this.listView.isEmpty()) {
                //滚动条
                this.scrollBar.position(this.listView.getRight() + 8, this.listView.getMiddleY(), 3);
                this.scrollBar.layout(this.listView.getTop(), this.listView.getFirstChild().getTop(),
                        this.listView.contentHeight, this.listView.height3, this.listView.getScrollOffset());
                this.scrollBar.paint(g);
            }

        }

        @Override
        public void pointerDragged(int x, int y) {
            this.listView.pointerDragged(x, y);
            // The scroll bar is started only while the list reports an active drag, not on every
            // move event.
            if (this.listView.dragging) {
                this.scrollBar.start();
            }

        }

        @Override
        public void pointerPressed(int x, int y) {
            // Presses outside the list are ignored, but releases below are always forwarded, so a
            // drag that ends off the list still finishes.
            if (this.listView.contains(x, y)) {
                this.listView.pointerPressed(x, y);
            }

        }

        @Override
        public void pointerReleased(int x, int y) {
            this.listView.pointerReleased(x, y);
        }

        /**
         * A titled block: a strip image with the title on it, and the wrapped value text below.
         * Its height is strip height + 8 + text height, and the text is bottom-anchored to the
         * panel.
         */
        public class InfoStripPanel extends Widget {
            public TransformedImageItem background = new TransformedImageItem(this.loadImage("name_strip.png", 5));
            public RichText titleLabel;
            public RichText valueLabel;

            public InfoStripPanel(String title, String text, int width) {
                this.titleLabel = new RichText(UiHelper.font22Plain, title);
                this.titleLabel.baseColor = 16449520;
                this.valueLabel = new RichText(UiHelper.font18Plain, text, width, 4);
                this.valueLabel.baseColor = 16777215;
                this.setBounds(this.posX, this.posY, width, this.background.height3 + 8 + this.valueLabel.height3, this.anchor);
            }

            @Override
            public void paint(BitmapGraphics g) {
                this.background.position(this.getLeft(), this.getTop(), 20);
                this.background.paint(g);
                this.titleLabel.position(this.background.getLeft(), this.background.getMiddleY(), 6);
                this.titleLabel.paint(g);
                this.valueLabel.position(this.getMiddleX(), this.getBottom(), 33);
                this.valueLabel.paint(g);
            }
        }
    }

    /**
     * Text box below the profession panel that describes the selected constellation;
     * showConstellation replaces the whole text for indices 0 to 11.
     */
    public class ConstellationInfoPanel extends Widget {
        public TransformedImageItem background;
        public RichText descriptionLabel;

        //星座面板
        public ConstellationInfoPanel() {
            this.background = new TransformedImageItem((new TiledBox(
                    ImageCache.acquireImage("rect12.png", 5), 415, 120)).image);
            this.descriptionLabel = new RichText(UiHelper.font18Plain, "", this.background.width3 - 48, 4);
            this.descriptionLabel.baseColor = 16777215;
            this.showConstellation(0);
            this.setBounds(this.posX, this.posY, this.background.width3, this.background.height3, this.anchor);
        }

        /**
         * Builds the text through TextUtil.appendFormatted, passing the index, a summary line, '$'
         * and an advice line. An index outside 0 to 11 matches no case, leaves the buffer empty
         * and so blanks the label.
         */
        public void showConstellation(int constellation) {
            RichText label = this.descriptionLabel;
            StringBuffer buffer = new StringBuffer();
            switch (constellation) {
                case 0:
                    TextUtil.appendFormatted(constellation, new StringBuilder(), "：初始属性偏向力量和敏捷。", buffer, '$', "建议：此星座适合追求力量为主玩法的玩家，适应的职业偏向物理攻击系。");
                    break;
                case 1:
                    TextUtil.appendFormatted(constellation, new StringBuilder(), "：初始属性偏向体质和睿智。", buffer, '$', "建议：高体质一直是防御类职业的重要属性，如果您想在游戏中为队友遮风挡雨，这个星座是一个不错的选择。");
                    break;
                case 2:
                    TextUtil.appendFormatted(constellation, new StringBuilder(), "：初始属性偏向敏捷和精神。", buffer, '$', "建议：偏向敏捷属性的法术类职业的不二选择，高敏捷的同时也注重精神属性的成长。");
                    break;
                case 3:
                    TextUtil.appendFormatted(constellation, new StringBuilder(), "：初始属性偏向睿智和体质。", buffer, '$', "建议：高睿智意味着更强的法术续航，同时伴随的体质的成长，是治愈系职业的首选。");
                    break;
                case 4:
                    TextUtil.appendFormatted(constellation, new StringBuilder(), "：初始属性偏向力量和精神。", buffer, '$', "建议：同牡羊座一样，适合力量为主的玩家，由于拥有不熟的精神初始值，也拥有着不错的魔法攻击力。");
                    break;
                case 5:
                    TextUtil.appendFormatted(constellation, new StringBuilder(), "：初始属性偏向精神和睿智。", buffer, '$', "建议：高精神和睿智的初始属性，注定了室女座是喜欢魔法攻击为主玩家的优先选择。");
                    break;
                case 6:
                    TextUtil.appendFormatted(constellation, new StringBuilder(), "：初始属性十分的平均。", buffer, '$', "建议：如果想练个多面手的话，天秤座是个不错的选择。");
                    break;
                case 7:
                    TextUtil.appendFormatted(constellation, new StringBuilder(), "：初始属性偏向精神和力量。", buffer, '$', "建议：和狮子座不同，虽然同样注重精神和力量方面的发展，但是精神的成长远高于力量，是术士职业的优先选择星座。");
                    break;
                case 8:
                    TextUtil.appendFormatted(constellation, new StringBuilder(), "：初始属性偏向敏捷和幸运。", buffer, '$', "建议：高敏意味着高命中也影响着战场上的出手顺序，同时伴随着幸运这一重要属性，决定了更多的暴击和闪避。");
                    break;
                case 9:
                    TextUtil.appendFormatted(constellation, new StringBuilder(), "：初始属性偏向体质和睿智。", buffer, '$', "建议：体质和睿智的成长十分平均，拥有高体质的同时也拥有高魔法值。也适合治愈系职业。");
                    break;
                case 10:
                    TextUtil.appendFormatted(constellation, new StringBuilder(), "：初始属性偏向体质和精神。", buffer, '$', "建议：体质和精神的成长十分平均，高血量和高魔攻的属性成长使得此星座的战场生存能力也十分的强悍。");
                    break;
                case 11:
                    TextUtil.appendFormatted(constellation, new StringBuilder(), "：初始属性偏向力量和幸运。", buffer, '$', "建议：高力量高幸运，不仅拥有不错的物理爆发和闪避，也可比较高效的收集资源，适合想积累资源的群体。");
            }

            // Rewraps the text to the same width the label was created with.
            label.setTextAndWidth(buffer.toString(), this.background.width3 - 48);
        }

        @Override
        public void paint(BitmapGraphics g) {
            this.background.position(this.getMiddleX(), this.getMiddleY(), 3);
            this.background.paint(g);
            this.descriptionLabel.position(this.background.getLeft() + 24, this.background.getTop() + 16, 20);
            this.descriptionLabel.paint(g);
        }
    }

    /**
     * Leaves without any network call: it restores engine module visibility, undoing the
     * constructor's change, and removes this screen.
     */
    public class BackButton extends IconButton {
        public BackButton() {
            this.offsetY = 0;
            this.offsetX = 6;
        }

        //返回
        @Override
        public void action() {
            SoundEffects.play((byte) 3, 1);
            RoleCreateScene.this.engine.modulesVisible = true;
            ScreenManager.removeScreen(RoleCreateScene.this);
        }

        @Override
        public GameImage createIcon() {
            return loadImage("back.png", 36);
        }
    }
}

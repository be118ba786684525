/*
 * Item panel that shows a player's stats board, with a hint line and two buttons that switch the
 * board between its attribute table and its skill grid. The board is the panel's footer and the
 * hint is its info widget. When pressed, each button removes itself from the panel and adds the
 * other. The constructor creates both buttons but adds neither.
 */
package game.scene;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;
import game.mail.PlayerStats;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import game.ui.RichText;
import game.ui.UiHelper;
import ui.widget.ItemDetailView;
import javax.microedition.lcdui.Font;
import game.sound.SoundEffects;

public class EquipScene extends ItemPanel {
    public PlayerStats screen;
    public ItemDetailView board;
    public EquipButton equipButton;
    public StatusButton statusButton;

    public EquipScene(PlayerStats stats, int x, int y, int anchor) {
        super(x, y, 480, anchor);
        this.screen = stats;
        // The board gets the panel's width, set by the super call, and a fixed height of 345 px.
        this.board = new ItemDetailView(stats, this.width3, 345);
        this.equipButton = new EquipButton();
        this.statusButton = new StatusButton();
        this.footerWidget = this.board;
        this.setInfoWidget(new HintPanel());
    }

    public class StatusButton extends FrameButton {
        @Override
        public void action() {
            SoundEffects.play((byte) 4, 1);
            EquipScene.this.removeItem(this);
            EquipScene.this.addButton(EquipScene.this.equipButton);
            // The view changes only when the board has a skill grid; without one the buttons still
            // trade places but the view stays. A view of attributeTable flips to skillGrid, and
            // any other view flips to attributeTable.
            if (EquipScene.this.board.skillGrid != null) {
                EquipScene.this.board.attributesView = EquipScene.this.board.attributesView == EquipScene.this.board.attributeTable ? EquipScene.this.board.skillGrid : EquipScene.this.board.attributeTable;
            }
        }

        @Override
        public GameImage createIcon() {
            return this.loadImage("word_status.png", 7);
        }
    }

    public class EquipButton extends FrameButton {
        @Override
        public void action() {
            SoundEffects.play((byte) 4, 1);
            // Same toggle as StatusButton; only the button put back differs.
            EquipScene.this.removeItem(this);
            EquipScene.this.addButton(EquipScene.this.statusButton);
            if (EquipScene.this.board.skillGrid != null) {
                EquipScene.this.board.attributesView = EquipScene.this.board.attributesView == EquipScene.this.board.attributeTable ? EquipScene.this.board.skillGrid : EquipScene.this.board.attributeTable;
            }
        }

        @Override
        public GameImage createIcon() {
            return this.loadImage("word_equip.png", 7);
        }
    }

    /**
     * Lays out three labels on one line to form a single hint sentence, with the middle label in
     * the font from Font.getFont(1, 18).
     */
    public class HintPanel extends Widget {
        public RichText prefixLabel;
        public RichText highlightLabel;
        public RichText suffixLabel;

        public HintPanel() {
            this.prefixLabel = new RichText(UiHelper.font16Plain, "您可以在");
            this.prefixLabel.baseColor = 16777215;
            this.highlightLabel = new RichText(Font.getFont(1, 18), "“装备界面”");
            this.highlightLabel.baseColor = 16777215;
            this.suffixLabel = new RichText(UiHelper.font16Plain, "为雇佣兵换上新装备！");
            this.suffixLabel.baseColor = 16777215;
            // Width is the sum of the three label widths; height is taken from the first label
            // only.
            this.setBounds(this.posX, this.posY, this.prefixLabel.width3 + this.highlightLabel.width3 + this.suffixLabel.width3, this.prefixLabel.height3, this.anchor);
        }

        @Override
        public void paint(BitmapGraphics graphics) {
            // Each label is anchored left and vertically centred (anchor 6) at the previous
            // label's right edge and middle, so the labels chain from left to right.
            this.prefixLabel.position(this.getLeft(), this.getMiddleY(), 6);
            this.prefixLabel.paint(graphics);
            this.highlightLabel.position(this.prefixLabel.getRight(), this.prefixLabel.getMiddleY(), 6);
            this.highlightLabel.paint(graphics);
            this.suffixLabel.position(this.highlightLabel.getRight(), this.highlightLabel.getMiddleY(), 6);
            this.suffixLabel.paint(graphics);
        }
    }
}

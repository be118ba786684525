/*
 * Builds a fixed-width modal panel that shows a caller-supplied rule message under a titled strip,
 * with a give-up button and a confirm button. Subclasses supply the body widget and decide what
 * each button does. The constructor wires the widgets into slots inherited from ItemPanel, and
 * each button plays a sound before calling its matching abstract callback.
 */
package app.battle.team;

import javax.microedition.lcdui.Graphics;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

public abstract class ConfirmDialog extends ItemPanel {


    public ConfirmDialog(String message, int x, int y, int height) {

        super(x, y, 416, height);
        super.setMainBox(loadImage("rect13.png", 5));
        // createBody() runs from this constructor, which is before any field initializers or
        // constructor body of the subclass have run, so an override must not rely on subclass
        // fields.
        this.bottomLeftWidget = this.createBody();
        this.footerWidget = new ConfirmDialog.HeaderPanel(message);

        RichText title = new RichText(UiHelper.font24Plain, "竞技场管理委员会");
        title.baseColor = 0xffffff;

        this.sideButton = title;
        super.addButton(new GiveUpButton());
        super.addButton(new ConfirmButton());

    }

    /**
     * 选择确认按钮
     */
    public class ConfirmButton extends FrameButton {


        public ConfirmButton() {

        }

        @Override
        public GameImage createIcon() {
            return loadImage("word_confirm.png", 7);
        }

        @Override
        public void action() {
            SoundEffects.play((byte) 4, 1);
            onConfirm();
        }
    }

    public abstract void onConfirm();

    public abstract Widget createBody();

    /**
     * 放弃
     */
    public class GiveUpButton extends FrameButton {


        public GiveUpButton() {

        }

        @Override
        public GameImage createIcon() {
            return loadImage("word_giveup.png", 7);
        }

        @Override
        public void action() {
            SoundEffects.play((byte) 3, 1);
            onCancel();
        }
    }

    public abstract void onCancel();


    public class HeaderPanel extends Widget {

        public TransformedImageItem strip;
        public RichText ruleTitle;
        public RichText ruleText;

        public HeaderPanel(String message) {

            this.setBounds(this.posX, this.posY, ConfirmDialog.this.width3, 240, this.anchor);
            //标题图片名
            this.strip = new TransformedImageItem(this.loadImage("name_strip.png", 5));
            this.ruleTitle = new RichText(UiHelper.font24Plain, "规则说明");
            this.ruleTitle.baseColor = 0xffffff;

            //规则描述
            this.ruleText = new RichText(UiHelper.font22Plain, message, this.width3 - 64, 8);
            this.ruleText.baseColor = 0xffffff;
        }

        @Override
        public void paint(BitmapGraphics g) {

            this.strip.position(this.getLeft(), this.getTop(), Graphics.LEFT | Graphics.TOP);
            this.strip.paint(g);
            // The title sits 36 pixels into the strip and is vertically centred on it, and the
            // message starts 8 pixels below the strip's bottom edge.
            this.ruleTitle.position(this.strip.getLeft() + 36, this.strip.getMiddleY(), Graphics.VCENTER | Graphics.LEFT);
            this.ruleTitle.paint(g);
            this.ruleText.position(this.getLeft() + 32, this.strip.getBottom() + 8, Graphics.LEFT | Graphics.TOP);
            this.ruleText.paint(g);

        }
    }
}

/*
 * Screen that offers the tutorial through a centred dialog with an explanation text, a skip button
 * and an open button. Both buttons remove this screen. Skip saves state 3, while open creates
 * zeroed block arrays for each section whose flag is 1 and saves state 2. Pointer events are
 * passed to the dialog, and removing the screen calls the dialog's onLoaded.
 */
package game.newhand;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import d.r.newhand.equip.EquipFlow;
import newhand.state.NewHandProgress;
import d.r.newhand.task.TaskFlow;
import app.transfer.TransferState;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import game.ui.RichText;
import game.ui.UiHelper;
import game.sound.SoundEffects;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;

public class NewHandTutorial extends Screen2 {
    public NewHandTutorial.TutorialDialog dialog;

    public NewHandTutorial() {
        StringBuffer text = new StringBuffer();
        // The three paragraphs are joined by '$' and passed as one string to the dialog's body
        // label.
        text.append("· 新手教学会指导您该游戏最基本操作，如任务、装备、使用道具等。").append('$');
        text.append("· 如果您之前有RPG游戏经验，可以直接跳过该教程。").append('$');
        text.append("· 教学过程中可以点触右上角“跳过”按钮终止教程，终止后教程将不再出现。");
        this.dialog = new NewHandTutorial.TutorialDialog(text.toString(), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
    }

    @Override
    public void onPaint(BitmapGraphics graphics) {
        this.dialog.paint(graphics);
    }

    @Override
    public void onPointerPressed(int x, int y) {
        // Presses reach the dialog only inside it, but releases and drags are always passed on, so
        // the dialog sees a release even when it happens outside.
        if(this.dialog.contains(x, y)) {
            this.dialog.pointerPressed(x, y);
        }

    }

    @Override
    public void onPointerReleased(int x, int y) {
        this.dialog.pointerReleased(x, y);
    }

    @Override
    public void onPointerDragged(int x, int y) {
        this.dialog.pointerDragged(x, y);
    }

    @Override
    public void onRemoved() {
        if(this.dialog != null) {
            this.dialog.onLoaded();
        }

    }

    public class TutorialDialog extends ItemPanel {
        public TutorialDialog(String text, int x, int y, int anchor) {
            // Width 368. The header built below reads the dialog's width3, so it must be created
            // after this super call.
            super(x, y, 368, anchor);
            super.setMainBox(this.loadImage("rect13.png", 5));
            this.sideButton = new TransformedImageItem(this.loadImage("word_newhand_title.png", 7));
            this.footerWidget = new NewHandTutorial.TutorialDialog.TutorialHeader(text);
            RichText title = new RichText(UiHelper.font24Plain, "众神之殿公告板");
            title.baseColor = 16777215;
            super.setInfoWidget(title);
            super.addButton(new SkipButton());
            super.addButton(new OpenButton());
        }

        public class SkipButton extends FrameButton {
            @Override
            public void action() {
                SoundEffects.play((byte) 3, 1);
                ScreenManager.removeScreen(NewHandTutorial.this);
                // Popup exit also sets state 3, so skipping and exiting leave the same saved
                // state.
                NewHandState.state = 3;
                NewHandState.saveState();
            }

            @Override
            public GameImage createIcon() {
                return this.loadImage("word_skip.png", 7);
            }
        }

        public class OpenButton extends FrameButton {
            @Override
            public void action() {
                SoundEffects.play((byte) 4, 1);
                ScreenManager.removeScreen(NewHandTutorial.this);
                // With the default flags {1,0,0,1}, only TaskFlow.block and
                // TransferState.blockData are created; arrays left null are skipped later by
                // NewHandState.saveScreen.
                if(NewHandState.blockFlags[0] == 1) {
                    TaskFlow.block = new byte[10];
                }

                if(NewHandState.blockFlags[1] == 1) {
                    NewHandProgress.flags = new byte[10];
                }

                if(NewHandState.blockFlags[2] == 1) {
                    EquipFlow.block = new byte[4];
                }

                if(NewHandState.blockFlags[3] == 1) {
                    TransferState.blockData = new byte[10];
                }

                // State 2 makes NewHandState.isActive true, and saving it lets load restore it.
                NewHandState.state = 2;
                NewHandState.saveState();
            }

            @Override
            public GameImage createIcon() {
                return this.loadImage("word_open.png", 7);
            }
        }

        public class TutorialHeader extends Widget {
            public TransformedImageItem nameStrip;
            public RichText captionLabel;
            public RichText bodyLabel;

            public TutorialHeader(String text) {
                // Takes the full dialog width and a fixed 208 px height; the body text wraps at
                // that width minus 64.
                this.setBounds(this.posX, this.posY, TutorialDialog.this.width3, 208, this.anchor);
                this.nameStrip = new TransformedImageItem(this.loadImage("name_strip.png", 5));
                this.captionLabel = new RichText(UiHelper.font24Plain, "说明");
                this.captionLabel.baseColor = 16777215;
                this.bodyLabel = new RichText(UiHelper.font22Plain, text, this.width3 - 64, 8);
                this.bodyLabel.baseColor = 16777215;
            }

            @Override
            public void paint(BitmapGraphics graphics) {
                this.nameStrip.position(this.getLeft() + 6, this.getTop(), 20);
                this.nameStrip.paint(graphics);
                // The caption starts 36 px into the strip and is centred on it vertically. The
                // body sits 8 px below the strip and 32 px in from the left.
                this.captionLabel.position(this.nameStrip.getLeft() + 36, this.nameStrip.getMiddleY(), 6);
                this.captionLabel.paint(graphics);
                this.bodyLabel.position(this.getLeft() + 32, this.nameStrip.getBottom() + 8, 20);
                this.bodyLabel.paint(graphics);
            }
        }
    }
}

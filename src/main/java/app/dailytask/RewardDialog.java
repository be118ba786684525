/*
 * Shows a RewardScreen as a modal layer over a dimmed background, built from a mail listing
 * according to its page value. Page 1 gets an accept button. Page 3 gets a complete button and,
 * when the listing has extras, a chooser that tracks one chosen extra. Any other page leaves the
 * screen null, so the first paint closes the dialog. Every close path here sends command -13 on
 * the engine bridge before removing the screen. Accept and complete both send packet 87 with page,
 * width and sender; complete also sends the chosen extra's index.
 */
package app.dailytask;

import HD.connect.EventConnect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.loading.GameMain;
import app.prop.ui.FrameButton;
import app.io.PrefixedDataOutput;

import game.battle2.RoleSprite;
import game.battle4.FrameAnimation;
import game.effect.RectFlashEffect;
import game.effect2.TipManager;
import game.mail.MailListing;
import game.newhand.NewHandState;
import d.r.newhand.task.TaskFlow;
import d.r.e.c.accept.AcceptTask;
import app.task.deliver.TaskDeliverScene;
import game.sound.SoundEffects;
import game.ui.UiHelper;
import game.unit.Unit;
import game.GameCanvas;
import game.ScreenManager;
import game.Screen2;

import battle2.BattleScene;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RewardDialog extends Screen2 {
    public AcceptAction acceptAction;
    public ConfirmAction confirmAction;
    /**
     * When non-null, accept runs this after closing instead of sending packet 87.
     */
    public EventConnect connect;
    public MailListing data;
    public RewardScreen screen;
    /**
     * Written as an int into both outgoing packets; it stays 0 with the one-argument constructor.
     */
    public int width;

    /**
     * Set as the reward screen's onClose, so its close button ends the dialog through closeDialog
     * and the engine is told.
     */
    public class CancelConnect implements EventConnect {
        @Override
        public void action() {
            RewardDialog.closeDialog(RewardDialog.this);
        }

        CancelConnect() {
        }
    }

    public RewardDialog(MailListing mailListing) {
        this.data = mailListing;
        setup(mailListing);
    }

    public RewardDialog(MailListing mailListing, int width2) {
        this.data = mailListing;
        this.width = width2;
        setup(mailListing);
    }

    /**
     * Called from both constructors after data and width are set; for page 3 the chooser must be
     * configured before loadReward runs.
     */
    public final void setup(MailListing data2) {
        switch (data2.page) {
            case 1:
                this.acceptAction = new AcceptAction(data2);
                this.screen = new RewardScreen();
                this.screen.onClose = new CancelConnect();
                this.screen.loadReward(data2);
                this.screen.addButton(this.acceptAction);
                return;
            // Page 2 and unknown pages build nothing: screen stays null, which onPaint treats as a
            // request to close.
            case 2:
            default:
                return;
            case 3:
                this.confirmAction = new ConfirmAction(data2);
                this.screen = new RewardScreen();
                this.screen.onClose = new CancelConnect();
                this.screen.addButton(this.confirmAction);
                // multiSelect has to be on before loadReward, because loadReward pre-selects the
                // first extra only when the flag is already set.
                if (data2.extras != null && data2.extras.length > 0) {
                    RewardScreen rewardScreen = this.screen;
                    RewardScreen.BodyPanel.ChooserPanel chooserPanel = rewardScreen.bodyPanel.chooserPanel;
                    chooserPanel.multiSelect = true;
                    // An older effect gets its onLoaded call before its reference is dropped.
                    if (chooserPanel.flashEffect != null) {
                        chooserPanel.flashEffect.onLoaded();
                        chooserPanel.flashEffect = null;
                    }
                    chooserPanel.flashEffect = new RectFlashEffect(90, 120);
                }
                this.screen.loadReward(data2);
                return;
        }
    }

    @Override
    public void onPointerPressed(int mx, int my) {
        // Presses are taken only inside the panel, but releases and drags are forwarded
        // everywhere, so a press that slides off the panel still ends.
        if (this.screen != null && this.screen.contains(mx, my)) {
            this.screen.pointerPressed(mx, my);
        }
    }

    @Override
    public void onPointerReleased(int mx, int my) {
        if (this.screen != null) {
            this.screen.pointerReleased(mx, my);
        }
    }

    /**
     * Passes removal on to the reward screen's onLoaded hook.
     */
    @Override
    public void onRemoved() {
        if (this.screen != null) {
            this.screen.onLoaded();
        }
    }

    @Override
    public void onPointerDragged(int mx, int my) {
        if (this.screen != null) {
            this.screen.pointerDragged(mx, my);
        }
    }

    @Override
    public void onPaint(BitmapGraphics g) {
        UiHelper.drawDimBackground(g);
        if (this.screen != null) {
            // Re-centred every frame on the canvas midpoint; an 800x480 canvas gives (400, 240).
            this.screen.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            this.screen.paint(g);
            // Tutorial hook checked on every paint: while the new-hand state is active and blocked
            // on 0, step 2 starts an AcceptTask and step 8 a TaskDeliverScene for this dialog,
            // only for the listing whose sender is "1_0".
            if (NewHandState.isActive() && NewHandState.isBlocked((byte) 0)) {
                switch (TaskFlow.step) {
                    case 2:
                        if (this.data.sender.equals("1_0")) {
                            TaskFlow.start(new AcceptTask(this));
                        }
                        break;
                    case 8:
                        if (this.data.sender.equals("1_0")) {
                            TaskFlow.start(new TaskDeliverScene(this));
                        }
                        break;
                }
            }
        }
        // Reached when setup built no screen, that is for pages other than 1 and 3; the dialog
        // removes itself on its first frame.
        if (this.screen == null) {
            try {
                GameMain.engineBridge.sendCommand((byte) -13);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            ScreenManager.removeScreen(this);
        }
    }

    /**
     * Shared by the cancel connect and both buttons; a failed send is only printed, and the screen
     * is removed either way.
     */
    public static void closeDialog(RewardDialog dialog) {
        try {
            GameMain.engineBridge.sendCommand((byte) -13);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        ScreenManager.removeScreen(dialog);
    }

    public class AcceptAction extends FrameButton {
        public MailListing listing;

        public AcceptAction(MailListing mailListing) {
            this.listing = mailListing;
        }

        @Override
        public GameImage createIcon() {
            return loadImage("word_accept.png", 7);
        }

        @Override
        public void action() {
            SoundEffects.play(SoundEffects.SFX_OPEN, 1);
            // The dialog is closed first, whichever branch follows.
            RewardDialog.closeDialog(RewardDialog.this);
            if (RewardDialog.this.connect != null) {
                RewardDialog.this.connect.action();
            } else {
                try {
                    // Payload is page as a byte, width as an int and sender as UTF, written
                    // through PrefixedDataOutput and sent as packet 87.
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    DataOutputStream d = new PrefixedDataOutput(bout);
                    d.writeByte(this.listing.page);
                    d.writeInt(RewardDialog.this.width);
                    d.writeUTF(this.listing.sender);
                    byte[] data = bout.toByteArray();
                    bout.close();
                    d.close();
                    GameMain.engineBridge.sendPacket((byte) 87, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs after either branch; BattleScene.gameData must be non-null here, and an
            // existing endEffect is kept rather than replaced.
            RoleSprite hero = BattleScene.gameData;
            if (hero.endEffect == null) {
                hero.endEffect = new FrameAnimation();
            }
        }
    }

    public class ConfirmAction extends FrameButton {
        public MailListing listing;

        public ConfirmAction(MailListing mailListing) {
            this.listing = mailListing;
        }

        @Override
        public GameImage createIcon() {
            return loadImage("word_complete.png", 7);
        }

        @Override
        public void action() {
            SoundEffects.play(SoundEffects.SFX_OPEN, 1);
            RewardScreen.BodyPanel.ChooserPanel chooser = RewardDialog.this.screen.bodyPanel.chooserPanel;
            // Index of the chosen extra reward, or -1 when none is chosen
            int index;
            // The labelled block lets a match break out with index holding the child's position.
            // Any other path (no selection, an idle extra row or no match) falls through to -1. If
            // the second of three extras is chosen, index is 1.
            found: {
                if (chooser.extraSelected != null && !chooser.extraRow.isIdle()) {
                    int count = chooser.extraRow.childCount();
                    for (index = 0; index < count; index++) {
                        if (chooser.extraRow.getChild(index) == chooser.extraSelected) {
                            break found;
                        }
                    }
                }
                index = -1;
            }
            Unit[] extras = this.listing.extras;
            // With extras offered but none chosen, a tip is shown and the dialog stays open;
            // without extras the packet goes out with index -1.
            if (extras != null && extras.length > 0 && index < 0) {
                TipManager.getInstance().showTip(null, "\u60a8\u8fd8\u6ca1\u6709\u9009\u62e9\u5956\u52b1");
            } else {
                RewardDialog.closeDialog(RewardDialog.this);
                try {
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    DataOutputStream d = new PrefixedDataOutput(bout);
                    d.writeByte(this.listing.page);
                    d.writeInt(RewardDialog.this.width);
                    d.writeUTF(this.listing.sender);
                    // Same layout as accept, plus one byte for the chosen extra's position in the
                    // extra row.
                    d.writeByte(index);
                    byte[] data = bout.toByteArray();
                    bout.close();
                    d.close();
                    GameMain.engineBridge.sendPacket((byte) 87, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

/*
 * Draws the short-lived notices over the game screens: an announcement strip across the top, a
 * speaker banner, up to two stacked rumor bubbles, a list of sliding message panels and a
 * countdown popup. Each scrolling notice keeps its own queue and slide offset; the banners advance
 * in run, while rumor bubbles advance each time they are painted. When a banner or the rumor panel
 * runs out of text it sets its field here back to null, so the next notice of that kind builds a
 * fresh one. run also serves a one-shot GameMain.soundOn flag.
 */
package app.loading;

import engineModule.CanvasConnect;

import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.lobby.MainScene;
import app.minimap.TeamHud;
import app.resources.SlidingPanel;
import app.sprite2.GameReset;
import game.GameCanvas;
import game.ScreenManager;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

public class NoticeLayer implements CanvasConnect {
    public final Font font = UiHelper.font18Plain;
    /**
     * Holds SlidingPanel objects; created on the first addMessage and thinned in paint as panels
     * finish.
     */
    public Vector messages;
    public MegaphoneBanner megaphone;
    public RumorPanel rumorPanel;
    public SpeakerBanner speaker;

    /**
     * Drawn centred 48 pixels above the screen middle, and dropped once its seconds count is no
     * longer positive.
     */
    public CountdownScreen popup;

    /**
     * Queues the text on the megaphone banner, creating the banner if none is showing; the text
     * gets a prefix of the same form addRumor writes and a white base colour.
     */
    public void showAnnouncement(final String text) {
        if (this.megaphone == null) {
            this.megaphone = new MegaphoneBanner();
        }
        MegaphoneBanner megaphoneBanner = this.megaphone;
        StringBuilder sb = new StringBuilder();
        sb.append("\u00a4ffff00");
        sb.append("【公告】");
        sb.append(text);
        final RichText e = new RichText(this.font, sb.toString());
        e.baseColor = 0xFFFFFF;
        megaphoneBanner.messages.addElement(e);
    }

    public void addMessage(final String text) {
        if (this.messages == null) {
            this.messages = new Vector();
        }
        this.messages.addElement(new SlidingPanel(text));
    }

    @Override
    public void paint(final BitmapGraphics graphics) {
        if (this.speaker != null) {
            this.speaker.paint(graphics);
        }
        if (this.megaphone != null) {
            this.megaphone.paint(graphics);
        }
        if (this.rumorPanel != null) {
            this.rumorPanel.paint(graphics);
        }
        if (this.messages != null && !this.messages.isEmpty()) {
            // Walking a clone lets finished panels be removed from the live vector inside the
            // loop.
            Enumeration<SlidingPanel> elements = ((Vector) this.messages.clone()).elements();
            while (elements.hasMoreElements()) {
                final SlidingPanel jLabel = elements.nextElement();
                jLabel.paint(graphics);
                if (jLabel.finished) {
                    this.messages.remove(jLabel);
                }
            }
        }
        if (this.popup != null) {
            this.popup.position(GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - 48, 3);
            this.popup.paint(graphics);
            this.popup = (this.popup.seconds > 0) ? this.popup : null;
        }
    }

    @Override
    public void run() {
        // Only the two banners move here; rumor bubbles advance in their own paint calls.
        if (this.megaphone != null) {
            this.megaphone.movement();
        }
        if (this.speaker != null) {
            this.speaker.movement();
        }
        // soundOn is consumed as a one-shot request: it is cleared first, then the game is reset
        // and a new MainScene becomes the root screen.
        if (GameMain.soundOn) {
            GameMain.soundOn = false;
            GameReset.resetGame();
            ScreenManager.setRoot(new MainScene());
        }
    }

    @Override
    public void hideNotify() {
    }

    @Override
    public void keyPressed(final int keyCode) {
    }

    @Override
    public void keyReleased(final int keyCode) {
    }

    @Override
    public void pointerDragged(final int x, final int y) {
    }

    @Override
    public void pointerDragged(final int x, final int y, final int pointerId) {
    }

    @Override
    public void pointerPressed(final int x, final int y) {
    }

    @Override
    public void pointerPressed(final int x, final int y, final int pointerId) {
    }

    @Override
    public void pointerReleased(final int x, final int y) {
    }

    @Override
    public void pointerReleased(final int x, final int y, final int pointerId) {
    }

    @Override
    public void showNotify() {
    }

    /**
     * Scrolls announcements one at a time across a full-width strip of tiled frame images at the
     * top centre of the screen; the first element of messages is the one showing.
     */
    public class MegaphoneBanner extends Widget {
        public int height2;
        public Vector messages;
        public TiledBackground frameSprite;
        public int slide;
        public int width2;

        public MegaphoneBanner() {
            try {
            	GameImage image = this.loadImage("megaphone_rect.png", 21);
                this.width2 = GameCanvas.screenWidth;
                this.height2 = image.height - 8;
                this.messages = new Vector();
                this.frameSprite = new TiledBackground(image, this.width2, this.height2);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            this.setBounds(GameCanvas.screenWidth >> 1, 0, this.frameSprite.width3, this.frameSprite.height3, 17);
        }

        @Override
        public void movement() {
            if (!this.messages.isEmpty()) {
                // The text travels from the strip's right edge until its right end passes the left
                // edge, a distance of width2 plus the text width; on a 480-pixel screen a
                // 200-pixel message takes 680 / 2 = 340 ticks.
                if (this.slide < this.width2 + ((RichText) this.messages.firstElement()).width3) {
                    this.slide += 2;
                } else {
                    this.messages.removeElement(this.messages.firstElement());
                    if (this.messages.isEmpty()) {
                        // With no text left the banner detaches itself, so showAnnouncement will
                        // build a new one.
                        NoticeLayer.this.megaphone = null;
                    } else {
                        this.slide = 0;
                    }
                }
            }
        }

        @Override
        public void paint(final BitmapGraphics graphics) {
            if (!this.messages.isEmpty()) {
                // The text x is the strip centre plus width2 / 2 minus slide, so at slide 0 its
                // left edge sits at the strip's right edge; y centres one line of the layer's
                // font.
                this.frameSprite.position(this.getMiddleX(), this.getMiddleY(), 3);
                this.frameSprite.paint(graphics);
                ((RichText) this.messages.firstElement()).position(this.frameSprite.getMiddleX() + (this.width2 >> 1) - this.slide, this.frameSprite.getMiddleY() - (NoticeLayer.this.font.height >> 1), 20);
                ((RichText) this.messages.firstElement()).paint(graphics);
            }
        }
    }

    /**
     * Shows rumors as bubbles stacked above the team badge, at most two at a time; extra rumors
     * wait in pendingBubbles and are promoted in arrival order as bubbles finish. addRumor and
     * removeRumor are both synchronized, so the two lists change under the panel's lock.
     */
    public class RumorPanel extends Widget {
        public final Font font;
        public Vector activeBubbles;
        public Vector pendingBubbles;


        public RumorPanel() {
            this.font = UiHelper.font16Plain;
            this.activeBubbles = new Vector();
            this.pendingBubbles = new Vector();
        }

        public synchronized void addRumor(final String text) {
            final StringBuffer sb = new StringBuffer();
            sb.append('\u00a4');
            sb.append("F5DEB3");
            sb.append("[传闻]");
            sb.append(text);
            // at most two bubbles are shown at once, the rest wait
            if (this.activeBubbles.size() < 2) {
                this.activeBubbles.add(new RumorBubble(sb.toString()));
            } else {
                this.pendingBubbles.add(new RumorBubble(sb.toString()));
            }
        }

        @Override
        public void paint(final BitmapGraphics graphics) {
            // While TeamHud.sharedBadge is null the bubbles are neither drawn nor advanced, so
            // they simply wait.
            if (!this.activeBubbles.isEmpty() && TeamHud.sharedBadge != null) {
                int row = 0;
                // A clone is walked because a finished bubble calls removeRumor from its paint,
                // changing activeBubbles mid-loop.
                final Enumeration<RumorBubble> elements = ((Vector) this.activeBubbles.clone()).elements();
                while (elements.hasMoreElements()) {
                    final RumorBubble bubble = elements.nextElement();
                    // Row 0 sits at the badge frame's top when expanded, otherwise 32 pixels above
                    // its bottom; each further row is one bubble height higher, so row 1 of a
                    // 40-pixel bubble is 40 pixels up.
                    bubble.position(GameCanvas.screenWidth >> 1, (TeamHud.sharedBadge.expanded ? TeamHud.sharedBadge.frame.getTop() : (TeamHud.sharedBadge.frame.getBottom() - 32)) - row * bubble.height3, 33);
                    bubble.paint(graphics);
                    ++row;
                }
            }
        }

        public final synchronized void removeRumor(final RumorBubble rumorBubble) {
            this.activeBubbles.remove(rumorBubble);
            // Moves the oldest waiting rumor into the freed slot.
            if (!this.pendingBubbles.isEmpty() && this.activeBubbles.size() < 2) {
                Object oldest = this.pendingBubbles.firstElement();
                this.activeBubbles.add(oldest);
                this.pendingBubbles.remove(oldest);
            }
            if (this.activeBubbles.isEmpty() && this.pendingBubbles.isEmpty()) {
                // Once detached, the next rumor needs a new RumorPanel.
                NoticeLayer.this.rumorPanel = null;
            }
        }

        public class RumorBubble extends Widget {
            public GameImage frame;
            public int frameWidth;
            public TransformedImageItem frameSprite;
            public int slide;
            public RichText textSprite;


            public RumorBubble(final String text) {
                this.frame = ImageCache.acquireImage("notiefy_frame.png", 21);
                // The text window is the frame image width less 48 pixels, centred on the frame.
                this.frameWidth = this.frame.width - 48;
                this.frameSprite = new TransformedImageItem(this.frame, 0, 0, 20);
                this.textSprite = new RichText(RumorPanel.this.font, text);
                this.textSprite.baseColor = 0xFFFF00;
                this.setBounds(GameCanvas.screenWidth >> 1, 96, this.frameSprite.width3, this.frameSprite.height3, 3);
            }

            @Override
            public void paint(final BitmapGraphics graphics) {
            	this.frameSprite.position(this.getMiddleX(), this.getMiddleY(), 3);
                this.frameSprite.paint(graphics);
                // Clips drawing to the text window so the scrolling text is hidden outside it.
                graphics.setClip(this.frameSprite.getMiddleX() - (this.frameWidth >> 1), 0, this.frameWidth, GameCanvas.screenHeight);
                this.textSprite.position(this.frameSprite.getMiddleX() + (this.frameWidth >> 1) - this.slide, this.frameSprite.getMiddleY() - (RumorPanel.this.font.height >> 1), 20);
                this.textSprite.paint(graphics);
                UiHelper.fillScreen(graphics);
                // Advances 4 pixels per paint; once the text has crossed the window, frameWidth
                // plus the text width, the bubble removes itself, which may bring in a pending
                // rumor.
                if (this.slide < this.frameWidth + this.textSprite.width3) {
                    this.slide += 4;
                } else {
                    RumorPanel.this.removeRumor(this);
                }
            }
        }
    }

    /**
     * Works like the megaphone banner, but inside the notify frame at y 96, with a speaker icon at
     * its left and the text clipped to a window 48 pixels narrower than the frame.
     */
    public class SpeakerBanner extends Widget {
        public int slide;
        public GameImage frame;
        public int frameWidth;
        public TransformedImageItem speakerIcon;
        public Vector messages;
        public TransformedImageItem frameSprite;


        public SpeakerBanner() {
            this.frame = ImageCache.acquireImage("notiefy_frame.png", 21);
            try {
                this.frameWidth = this.frame.width - 48;
                final int height = this.frame.height;
                this.frameSprite = new TransformedImageItem(this.frame);
                this.messages = new Vector();
                this.speakerIcon = new TransformedImageItem(ImageCache.acquireImage("speaker.png", 53));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            this.setBounds(GameCanvas.screenWidth >> 1, 96, this.frameSprite.width3, this.frameSprite.height3, 3);
        }

        @Override
        public void movement() {
            if (!this.messages.isEmpty()) {
                // Same 2-pixel step and end test as the megaphone, measured against the clipped
                // window width instead of the screen width.
                if (this.slide < this.frameWidth + ((RichText) this.messages.firstElement()).width3) {
                    this.slide += 2;
                } else {
                    this.messages.removeElement(this.messages.firstElement());
                    if (this.messages.isEmpty()) {
                        NoticeLayer.this.speaker = null;
                    } else {
                        this.slide = 0;
                    }
                }
            }
        }

        @Override
        public void paint(final BitmapGraphics graphics) {
            if (!this.messages.isEmpty()) {
            	this.frameSprite.position(this.getMiddleX(), this.getMiddleY(), 3);
                this.frameSprite.paint(graphics);
                this.speakerIcon.position(this.frameSprite.getLeft() + 8, this.frameSprite.getMiddleY() - 8, 3);
                this.speakerIcon.paint(graphics);
                // The text is placed using the outer layer's font height, not the rumor panel's
                // font.
                graphics.setClip(this.frameSprite.getMiddleX() - (this.frameWidth >> 1), 0, this.frameWidth, GameCanvas.screenHeight);
                ((RichText) this.messages.firstElement()).position(this.frameSprite.getMiddleX() + (this.frameWidth >> 1) - this.slide, this.frameSprite.getMiddleY() - (NoticeLayer.this.font.height >> 1), 20);
                ((RichText) this.messages.firstElement()).paint(graphics);
                UiHelper.fillScreen(graphics);
            }
        }
    }
    
    /**
     * Repeats one image side by side to cover a given width, used for the megaphone strip.
     */
    public class TiledBackground extends Widget {
    	public GameImage tile;
        public int tileStep;
        public int tileCount;

        public TiledBackground(final GameImage tile, int width, final int height) {
            // Only the size matters here; the current position and anchor are kept, and the owner
            // positions the strip before painting.
            this.setBounds(this.posX, this.posY, width, height, this.anchor);
            this.tile = tile;
            this.tileStep = tile.width;
            // number of tiles needed to cover the width, rounded up
            final int remainder = width % this.tileStep;
            final int count = width / this.tileStep;
            this.tileCount = ((remainder != 0) ? (count + 1) : count);
        }

        @Override
        public void paint(final BitmapGraphics graphics) {
            for (int i = 0; i < this.tileCount; ++i) {
                // Tiles run rightwards from the left edge at the bottom edge's y; the last one may
                // overhang the width, since nothing clips here.
                graphics.drawImageAnchored(this.tile, this.getLeft() + this.tileStep * i, this.getBottom(), 36);
            }
        }
    }
}

/*
 * Shows a centred help panel with a backdrop, a header strip holding a title, a row of page dots
 * and a close button, and a page area whose help images are paged by dragging. HelpScreen passes
 * presses (only those inside the panel), releases and drags to HelpPanel. HelpPanel records
 * whether a press hit the close button or the pager, and the release then fires the close action
 * or lets the pager choose a slide. The pager's paint runs all page animation frame by frame and
 * updates the dots when the page changes. Each widget is positioned from another's bounds during
 * paint, so the layout is recomputed in a fixed order every frame.
 */
package app.reward;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.prop.ui.FrameButton;
import app.ui.widget.CircleIndicator;
import game.sound.SoundEffects;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import game.ui.UiTextUtil;
import java.util.Vector;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import lib.draw.filter.ColorFilter;

public class HelpScreen extends Screen2 {

    public HelpPanel panel;

    public HelpScreen() {
        // The panel is centred on the screen with anchor 3, and its size is copied from the
        // background.
        panel = new HelpPanel(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
    }

    @Override
    public void onPaint(BitmapGraphics g) {
        panel.paint(g);
    }

    @Override
    public void onPointerPressed(int x, int y) {
        // Presses outside the panel are dropped, but releases and drags are always forwarded, so a
        // gesture that started inside can end anywhere.
        if (panel.contains(x, y)) {
            panel.pointerPressed(x, y);
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        panel.pointerReleased(x, y);
    }

    @Override
    public void onPointerDragged(int x, int y) {
        // Drags go straight to the pager and bypass HelpPanel.pointerDragged, which would only
        // forward them to the pager anyway.
        panel.pager.pointerDragged(x, y);
    }

    @Override
    public void onRemoved() {
        // On removal the panel's onLoaded runs, which among other things clears the background's
        // backdrop image.
        panel.onLoaded();
    }

    public class HelpPanel extends Widget {

        public HelpBackground background;

        public HelpCloseButton closeButton;

        public HelpShadow shadow;

        public RichText title;

        public HelpPageDots pageDots;

        public HelpPageSwitcher pager;

        /**
         * The children are built first, then the background's size is copied as the panel size.
         * pager must be created before pageDots, because the HelpPageDots constructor reads
         * pager.pageNames to decide how many dots to make.
         */
        public HelpPanel(int x, int y, int alignment) {
            background = new HelpBackground();
            closeButton = new HelpCloseButton();
            shadow = new HelpShadow();
            title = new RichText(UiHelper.font28Style3, "\u5E2E\u52A9 \u00B7 \u5730\u56FE\u64CD\u4F5C\u56FE\u793A");
            title.baseColor = 0xffffff;
            pager = new HelpPageSwitcher(background.width3, 440);
            pageDots = new HelpPageDots();
            int width = background.width3;
            int height = background.height3;
            posX = x;
            posY = y;
            width3 = width;
            height3 = height;
            anchor = alignment;
        }

        @Override
        public void onLoaded() {
            if (background != null) {
                background.onLoaded();
            }
            if (shadow != null) {
                shadow.onLoaded();
            }
            if (title != null) {
                title.onLoaded();
            }
            if (pageDots != null) {
                pageDots.onLoaded();
            }
            if (pager != null) {
                pager.onLoaded();
            }
            if (closeButton != null) {
                closeButton.onLoaded();
            }
        }

        @Override
        public void paint(BitmapGraphics g) {
            // Layout is chained: the background is centred on the panel, the strip hangs from the
            // background's top plus 32, and the close button, title and dots are placed from the
            // strip and from each other. Reordering these steps would place widgets from stale
            // bounds.
            background.position(getMiddleX(), getMiddleY(), 3);
            background.paint(g);

            shadow.position(background.getMiddleX(), background.getTop() + 32, 17);
            shadow.paint(g);

            closeButton.position(shadow.getRight() - 48, shadow.getMiddleY(), 10);
            // The close button is drawn at its own centre through drawFrame rather than paint.
            closeButton.drawFrame(g, closeButton.getMiddleX(), closeButton.getMiddleY(), 3);

            title.position(shadow.getLeft() + 40, shadow.getMiddleY(), 6);
            title.paint(g);

            // The dots start 40 px after the title's right edge, so a longer title pushes them
            // right.
            pageDots.position(title.getRight() + 40, title.getMiddleY(), 6);
            pageDots.paint(g);

            pager.position(getMiddleX(), getBottom() - 4, 33);
            pager.paint(g);
        }

        @Override
        public void pointerDragged(int x, int y) {
            pager.pointerDragged(x, y);
        }

        @Override
        public void pointerPressed(int x, int y) {
            // The close button takes priority, so a press on it never starts a page drag. The
            // pager's drag state is set directly here, not through its pointerPressed.
            if (closeButton.contains(x, y)) {
                closeButton.pressed = true;
            } else if (pager.contains(x, y)) {
                pager.dragStartX = x;
                pager.dragging = true;
            }
        }

        @Override
        public void pointerReleased(int x, int y) {
            // The close action fires only when both the press and the release land on the button.
            // pressed is cleared afterwards in every case, so the next gesture starts fresh.
            if (closeButton.pressed) {
                if (closeButton.contains(x, y)) {
                    closeButton.action();
                }
            }
            // Always forwarded; the pager ignores a release unless a drag is active.
            pager.pointerReleased(x, y);
            closeButton.pressed = false;
        }

        /**
         * Holds one page sprite and animates it. While a drag is active the sprite follows the
         * finger. After release, paint moves the sprite every frame toward a target chosen by
         * pendingSlide, and swaps in the neighbouring page once the sprite has fully left the
         * area.
         */
        public class HelpPageSwitcher extends Widget {

            /**
             * The page count is this array's length; with a single entry, dragging and sliding
             * never move the page.
             */
            public final String[] pageNames = new String[]{
                    "gamehelp0.png"
            };

            public TransformedImageItem pageSprite;
            // 0: settle at the centre, 1: slide out to the right, 2: slide out to the left
            public byte pendingSlide;
            /**
             * pageIndex is the logical page, while shownIndex is the page whose image is loaded,
             * so the matching cache entry can be released.
             */
            public int pageIndex;
            public int dragStartX;
            private int shownIndex;
            public boolean positioned;
            public boolean dragging;

            public HelpPageSwitcher(int w, int h) {
                pendingSlide = 0;
                setBounds(posX, posY, w, h, anchor);
                // Loads the first page centred in the pager's own bounds.
                showPage(pageIndex, getMiddleX(), getMiddleY(), 3);
            }

            /**
             * The previous image is released from ImageCache under the name it was loaded with
             * before the next one is loaded, so this widget holds one page image at a time. The
             * new sprite is placed at the given point and anchor, and paint then pulls it toward
             * the centre.
             */
            public final void showPage(int index, int x, int y, int anchor) {
                if (pageSprite != null) {
                    ImageCache.releaseImage(pageNames[shownIndex], 27);
                    pageSprite = null;
                    System.gc();
                }
                pageSprite = new TransformedImageItem(loadImage(pageNames[index], 27));
                shownIndex = index;
                pageSprite.posX = x;
                pageSprite.posY = y;
                pageSprite.anchor = anchor;
            }

            @Override
            public void paint(BitmapGraphics g) {
                if (pageSprite != null) {
                    // The first paint centres the sprite once, because the bounds used at
                    // construction differ from the position HelpPanel.paint sets later.
                    if (!positioned) {
                        positioned = true;
                        pageSprite.position(getMiddleX(), getMiddleY(), 3);
                    }
                    // There is no automatic motion while the finger is down, so the drag and the
                    // animation never both move the sprite.
                    if (!dragging) {
                        switch (pendingSlide) {
                            default:
                                break;

                            case 0:
                                // Settling: each frame the sprite's centre x is set to
                                // UiTextUtil.approachByShift of the pager centre and the sprite's
                                // current centre.
                                pageSprite.position(UiTextUtil.approachByShift(getMiddleX(), pageSprite.getMiddleX(), 2), getMiddleY(), 3);
                                break;

                            case 1:
                                // A right slide ends once the sprite's left edge reaches the
                                // pager's right edge. The previous page then enters at the pager's
                                // left edge with anchor 10, and pendingSlide returns to 0 so the
                                // page settles at the centre. On page 0 the page does not change
                                // and only the state resets.
                                if (pageSprite.getLeft() >= getRight()) {
                                    if (pageIndex > 0) {
                                        pageIndex--;
                                        pageDots.selectPage(pageIndex);
                                        showPage(pageIndex, getLeft(), getMiddleY(), 10);
                                    }
                                    pendingSlide = 0;
                                } else {
                                    // The target lies one and a half screen widths to the right,
                                    // past the visible area, so the sprite keeps moving until the
                                    // exit test above passes.
                                    int i = GameCanvas.screenWidth * 3 / 2;
                                    pageSprite.position(UiTextUtil.approachByShift(i, pageSprite.getMiddleX(), 2), getMiddleY(), 3);
                                }
                                break;

                            case 2:
                                // Mirror of the right slide: once the right edge passes the
                                // pager's left edge, the next page enters at the pager's right
                                // edge with anchor 6, unless the last page is already shown.
                                if (pageSprite.getRight() <= getLeft()) {
                                    if (pageIndex < pageNames.length - 1) {
                                        pageIndex++;
                                        pageDots.selectPage(pageIndex);
                                        showPage(pageIndex, getRight(), getMiddleY(), 6);
                                    }
                                    pendingSlide = 0;
                                } else {
                                    // The target is half a screen width left of zero, off screen.
                                    int y = -(GameCanvas.screenWidth >> 1);
                                    pageSprite.position(UiTextUtil.approachByShift(y, pageSprite.getMiddleX(), 2), getMiddleY(), 3);
                                }
                                break;
                        }
                    }
                    pageSprite.paint(g);
                }
            }

            @Override
            public void pointerDragged(int x, int y) {
                if (pageNames.length > 1) {
                    if (dragging && pageSprite != null) {
                        int i = pageSprite.getLeft();
                        // Moves the sprite sideways by the finger's movement since the last event
                        // and keeps its top. dragStartX is then updated, so each call applies only
                        // the new movement.
                        pageSprite.position(x - dragStartX + i, pageSprite.getTop(), 20);
                        dragStartX = x;
                    }
                }
            }

            @Override
            public void pointerPressed(int x, int y) {
                // HelpPanel sets these two fields itself; calling this method directly has the
                // same effect.
                dragStartX = x;
                dragging = true;
            }

            @Override
            public void pointerReleased(int x, int y) {
                if (dragging && pageSprite != null) {
                    dragging = false;
                    // The release chooses a slide when the sprite centre is more than a fifth of
                    // the pager width from the pager centre. For example, with width3 480 the
                    // threshold is 96, so a centre 140 px left of the pager centre starts a left
                    // slide if a next page exists. Otherwise pendingSlide keeps its value, and a 0
                    // settles the page back.
                    if (pageNames.length > 1 && pageSprite.getMiddleX() < getMiddleX() - (width3 / 5)) {
                        if (pageIndex < pageNames.length - 1) {
                            pendingSlide = 2;
                        }
                    } else if (pageNames.length > 1 && pageSprite.getMiddleX() > getMiddleX() + (width3 / 5) && pageIndex > 0) {
                        pendingSlide = 1;
                    }
                }
            }
        }

        /**
         * A row of circle indicators with one dot per page, where the dot for the current page is
         * marked as pressed.
         */
        public class HelpPageDots extends Widget {

            public Vector dots;
            public CircleIndicator selectedDot;

            public HelpPageDots() {
                // The height is 40, and the width grows below by each dot's width plus 8 px for
                // every dot after the first.
                setBounds(posX, posY, width3, 40, anchor);
                dots = new Vector();
                for (int i = 0; i < pager.pageNames.length; i++) {
                    CircleIndicator dot = new CircleIndicator(12, 12);
                    width3 += dot.width3;
                    if (!dots.isEmpty()) {
                        width3 += 8;
                    }
                    dots.add(dot);
                }
                // Page 0 is selected first, matching the pager's starting pageIndex; this needs at
                // least one page or elementAt throws.
                selectPage(0);
            }

            public void selectPage(int index) {
                // The previous dot is cleared before the new one is marked, so only one dot is
                // pressed. index must be below the dot count.
                if (selectedDot != null) {
                    selectedDot.pressed = false;
                }
                selectedDot = (CircleIndicator) dots.elementAt(index);
                selectedDot.pressed = true;
            }

            @Override
            public void paint(BitmapGraphics g) {
                int size = dots.size();
                for (int i = 0; i < size; i++) {
                    CircleIndicator dot = (CircleIndicator) dots.elementAt(i);
                    // Dots are placed 20 px apart from the left edge, regardless of the width
                    // computed in the constructor.
                    dot.position(getLeft() + i * 20, getMiddleY(), 6);
                    dot.paint(g);
                }
            }
        }

        /**
         * A backdrop as wide as the screen and 536 px tall, with a divider image drawn at its top
         * and at its bottom.
         */
        public class HelpBackground extends Widget {

            public GameImage image;
            public GameImage dividerImage;

            public HelpBackground() {
                setBounds(posX, posY, GameCanvas.screenWidth, 536, anchor);
                dividerImage = loadImage("line10.png", 5);
                // The backdrop is built once: a blank image of the widget's size is filled with
                // colour 0 and passed through ColorFilter.tint, and the filtered image replaces
                // the plain one.
                image = GameImage.createBlank(width3, height3);
                BitmapGraphics g = image.onLoaded();
                g.setColor(0);
                g.fillRect(0, 0, image.width, image.height);
                image = ColorFilter.tint(image, 191, 0, 0, 0);
                System.gc();
            }

            @Override
            public void onLoaded() {
                // Drops the backdrop image; paint then draws only the dividers.
                image = null;
            }

            @Override
            public void paint(BitmapGraphics g) {
                if (image != null) {
                    g.drawImageAnchored(image, getLeft(), getTop(), 20);
                }

                // Both dividers are centred horizontally, one hanging from the top edge and one
                // resting on the bottom edge.
                g.drawImageAnchored(dividerImage, getMiddleX(), getTop(), 17);
                g.drawImageAnchored(dividerImage, getMiddleX(), getBottom(), 33);
            }
        }

        /**
         * The header strip: a row as wide as the screen and 48 px tall, drawn straight from an
         * array of identical pixel values.
         */
        public class HelpShadow extends Widget {

            public int pixels[];

            public HelpShadow() {
                setBounds(posX, posY, GameCanvas.screenWidth, 48, anchor);
                // One int per pixel, stored row by row with a scan length of width3, as paint
                // reads it.
                pixels = new int[width3 * height3];
                for (int i = 0; i < pixels.length; i++) {
                    pixels[i] = 0xd8000000;
                }
            }

            @Override
            public void paint(BitmapGraphics g) {
                if (pixels != null) {
                    g.drawPixels(pixels, 0, width3, getLeft(), getTop(), width3, height3, true);
                }
            }
        }

        public class HelpCloseButton extends FrameButton {

            @Override
            public void action() {
                // Closing plays sound 3, then pushes a null screen through ScreenManager.
                SoundEffects.play((byte) 3, 1);
                ScreenManager.pushScreen(null);
            }

            @Override
            public GameImage createIcon() {
                return loadImage("word_close.png", 7);
            }
        }
    }
}

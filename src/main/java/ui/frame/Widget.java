/*
 * Base for every on-screen element. Each widget is a rectangle described by a reference point
 * (posX, posY), a size, and an anchor code saying which of nine points of the rectangle the
 * reference point marks. The edge and middle getters turn the reference point into coordinates.
 * The setters move the reference point so that a chosen edge or middle lands at a given value,
 * without changing the size. Subclasses implement paint and override the pointer hooks and
 * onLoaded.
 */
package ui.frame;

import game.ui.ImageCache;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import java.util.Vector;

public abstract class Widget {
    public int posX;
    public int posY;
    public int width3;
    public int height3;
    // 3/6/10: vertically centred, 17/20/24: top, 33/36/40: bottom; each as centre/left/right
    public int anchor;
    /**
     * Gains one entry for each image that loadImage obtained. Entry keeps neither of its
     * constructor arguments.
     */
    public Vector<Entry> loadedImages = new Vector<Entry>();

    public class Entry {
        public Entry(String name, int size) {
        }
    }

    /**
     * Subclasses may override this to keep child geometry in step, as HorizontalList does.
     */
    public void setBounds(int x, int y, int w, int h, int anchor) {
        this.posX = x;
        this.posY = y;
        this.width3 = w;
        this.height3 = h;
        this.anchor = anchor;
    }

    /**
     * Moves posX so the left edge lands at left. A centre anchor adds half the width and a right
     * anchor adds the whole width. An unknown anchor leaves posX unchanged, as it does in every
     * setter here.
     */
    public void setLeft(int left) {
        int i = this.anchor;
        if (i == 3 || i == 17 || i == 33) {
            this.posX = (this.width3 >> 1) + left;
            return;
        }
        switch (i) {
            case 6:
                this.posX = left;
                return;
            case 10:
                this.posX = left + this.width3;
                return;
            default:
                switch (i) {
                    case 20:
                        this.posX = left;
                        return;
                    case 24:
                        this.posX = left + this.width3;
                        return;
                    default:
                        switch (i) {
                            case 36:
                                this.posX = left;
                                return;
                            case 40:
                                this.posX = this.width3 + left;
                                return;
                            default:
                                return;
                        }
                }
        }
    }

    /**
     * Centre anchors take mx directly. Left anchors subtract half the width and right anchors add
     * it, with the half rounded down.
     */
    public void setMiddleX(int mx) {
        int i = this.anchor;
        if (i != 3) {
            if (i == 6) {
                this.posX = mx - (this.width3 >> 1);
                return;
            } else if (i == 10) {
                this.posX = mx + (this.width3 >> 1);
                return;
            } else if (i != 17) {
                if (i == 20) {
                    this.posX = mx - (this.width3 >> 1);
                    return;
                } else if (i == 24) {
                    this.posX = mx + (this.width3 >> 1);
                    return;
                } else if (i != 33) {
                    if (i == 36) {
                        this.posX = mx - (this.width3 >> 1);
                    } else if (i == 40) {
                        this.posX = mx + (this.width3 >> 1);
                    }
                    return;
                }
            }
        }
        this.posX = mx;
    }

    /**
     * Vertically centred anchors take my directly. Top anchors subtract half the height and bottom
     * anchors add it.
     */
    public void setMiddleY(int my) {
        int i = this.anchor;
        if (i != 3 && i != 6 && i != 10) {
            if (i == 17 || i == 20 || i == 24) {
                this.posY = my - (this.height3 >> 1);
                return;
            } else if (i != 33 && i != 36 && i != 40) {
                return;
            }
            this.posY = my + (this.height3 >> 1);
            return;
        }
        this.posY = my;
    }

    /**
     * Left anchors subtract the whole width, centre anchors subtract half of it, and right anchors
     * take the value as it is.
     */
    public void setRight(int right) {
        int i = this.anchor;
        if (i != 3) {
            if (i == 6) {
                this.posX = right - this.width3;
                return;
            }
            if (i == 10) {
                this.posX = right;
                return;
            }
            if (i != 17) {
                if (i == 20) {
                    this.posX = right - this.width3;
                    return;
                }
                if (i == 24) {
                    this.posX = right;
                    return;
                }
                if (i != 33) {
                    if (i != 36) {
                        if (i == 40) {
                            this.posX = right;
                            return;
                        }
                        return;
                    }
                    this.posX = right - this.width3;
                    return;
                }
            }
        }
        this.posX = right - (this.width3 >> 1);
    }

    /**
     * Top anchors take the value as it is, bottom anchors add the height, and centred anchors add
     * half of it.
     */
    public void setTop(int top) {
        int i = this.anchor;
        if (i != 3 && i != 6 && i != 10) {
            if (i == 17 || i == 20 || i == 24) {
                this.posY = top;
                return;
            } else if (i != 33 && i != 36 && i != 40) {
                return;
            }
            this.posY = top + this.height3;
            return;
        }
        this.posY = (this.height3 >> 1) + top;
    }

    /**
     * Runs the onLoaded hook. RotatingImage uses it to drop its image, and the lists pass the call
     * on to their panels.
     */
    public final void clear() {
        onLoaded();
    }

    /**
     * Edges are exclusive, so a point on any edge counts as outside and a zero-size widget
     * contains nothing.
     */
    public boolean contains(int px, int py) {
        return px > getLeft() && px < getRight() && py > getTop() && py < getBottom();
    }

    public void onLoaded() {
    }

    /**
     * An unknown anchor falls back to the raw coordinate, here and in every getter below.
     */
    public int getBottom() {
        int i = this.anchor;
        return (i == 3 || i == 6 || i == 10) ? this.posY + (this.height3 >> 1) : (i == 17 || i == 20 || i == 24) ? this.posY + this.height3 : (i == 33 || i == 36 || i == 40) ? this.posY : this.posY;
    }

    public int getHeight() {
        return this.height3;
    }

    public int getLeft() {
        int i = this.anchor;
        // Halving rounds down. With a centre anchor at 10 and width 5, the left is 8 and the right
        // is 12: four pixels apart instead of five.
        return i != 3 ? i != 6 ? i != 10 ? i != 17 ? i != 20 ? i != 24 ? i != 33 ? i != 36 ? i != 40 ? this.posX : this.posX - this.width3 : this.posX : this.posX - (this.width3 >> 1) : this.posX - this.width3 : this.posX : this.posX - (this.width3 >> 1) : this.posX - this.width3 : this.posX : this.posX - (this.width3 >> 1);
    }

    public int getMiddleX() {
        int i = this.anchor;
        return i != 3 ? i != 6 ? i != 10 ? i != 17 ? i != 20 ? i != 24 ? i != 33 ? i != 36 ? i != 40 ? this.posX : this.posX - (this.width3 >> 1) : this.posX + (this.width3 >> 1) : this.posX : this.posX - (this.width3 >> 1) : this.posX + (this.width3 >> 1) : this.posX : this.posX - (this.width3 >> 1) : this.posX + (this.width3 >> 1) : this.posX;
    }

    public int getMiddleY() {
        int i = this.anchor;
        // Top anchors add half the height and bottom anchors subtract it.
        return (i == 3 || i == 6 || i == 10) ? this.posY : (i == 17 || i == 20 || i == 24) ? this.posY + (this.height3 >> 1) : (i == 33 || i == 36 || i == 40) ? this.posY - (this.height3 >> 1) : this.posY;
    }

    /**
     * Returns the raw reference coordinate, whatever the anchor.
     */
    public int getPositionY() {
        return this.posY;
    }

    public int getRight() {
        int i = this.anchor;
        return i != 3 ? i != 6 ? i != 10 ? i != 17 ? i != 20 ? i != 24 ? i != 33 ? i != 36 ? i != 40 ? this.posX : this.posX : this.posX + this.width3 : this.posX + (this.width3 >> 1) : this.posX : this.posX + this.width3 : this.posX + (this.width3 >> 1) : this.posX : this.posX + this.width3 : this.posX + (this.width3 >> 1);
    }

    public int getTop() {
        int i = this.anchor;
        return i != 3 ? i != 6 ? i != 10 ? i != 17 ? i != 20 ? i != 24 ? i != 33 ? i != 36 ? i != 40 ? this.posY : this.posY - this.height3 : this.posY - this.height3 : this.posY - this.height3 : this.posY : this.posY : this.posY : this.posY - (this.height3 >> 1) : this.posY - (this.height3 >> 1) : this.posY - (this.height3 >> 1);
    }

    public int getWidth() {
        return this.width3;
    }

    public void movement() {
    }

    public abstract void paint(BitmapGraphics bitmapGraphics);

    public void pointerDragged(int px, int py) {
    }

    public void pointerPressed(int px, int py) {
    }

    public void pointerReleased(int px, int py) {
    }

    /**
     * Changes only the reference point and the anchor. The size stays the same, so the edges move
     * according to the new anchor, which lets a parent place a child by any of its nine points on
     * each paint.
     */
    public void position(int x, int y, int anchor) {
        this.posX = x;
        this.posY = y;
        this.anchor = anchor;
    }

    /**
     * The name and size are recorded in loadedImages only when the cache returned an image. A null
     * result records nothing.
     */
    public GameImage loadImage(String name, int size) {
        GameImage img = ImageCache.acquireImage(name, size);
        if (img != null) {
            this.loadedImages.add(new Entry(name, size));
        }
        return img;
    }

    /**
     * Top anchors subtract the height, centred anchors subtract half of it, and bottom anchors
     * take y as it is.
     */
    public void setBottom(int y) {
        int i = this.anchor;
        if (i != 3 && i != 6 && i != 10) {
            if (i == 17 || i == 20 || i == 24) {
                this.posY = y - this.height3;
                return;
            } else if (i != 33 && i != 36 && i != 40) {
                return;
            }
            this.posY = y;
            return;
        }
        this.posY = y - (this.height3 >> 1);
    }

    /**
     * Strokes the outline of the widget's current bounds, computed from its anchor.
     */
    public void paintBorder(BitmapGraphics g, int color) {
        g.paint.setColor(color | -16777216);
        g.strokeRect(getLeft(), getTop(), getWidth(), getHeight());
    }
}

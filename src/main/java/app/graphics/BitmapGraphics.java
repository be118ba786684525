/*
 * Wraps an Android Bitmap in a Canvas and one shared Paint, and offers integer-coordinate drawing
 * of rectangles, lines, whole images, image regions, pixel arrays and text. Color, alpha, font,
 * text alignment and style set on the Paint carry over to every later call. Clipping relies on the
 * canvas state saved by the constructor: setClip restores that state and saves again, while
 * drawRegion wraps its own transforms in a save and restore pair. Text can be passed through the
 * CharMapper held in GameMain.soundBank before it is drawn.
 */
package app.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;

import javax.microedition.lcdui.Font;

import app.loading.GameMain;
import text.mapping.table.CharMapper;

public class BitmapGraphics {
    public Bitmap bitmap;
    public Paint paint;
    public Canvas canvas;
    /**
     * Reused Rect that setClip overwrites; it starts as the full-bitmap bounds read after the
     * constructor's clip.
     */
    public Rect clipBounds;
    public Matrix matrix;
    /**
     * Drives drawString's vertical offsets; it starts at the default font's size and setFont
     * replaces it with the font's height.
     */
    public int fontHeight = Font.defaultFont.size;

    /**
     * The save must follow the full-bitmap clipRect, because setClip restores to this saved state
     * each time.
     */
    public BitmapGraphics(int width, int height, Bitmap.Config config) {
        this.bitmap = Bitmap.createBitmap(width, height, config);
        this.canvas = new Canvas(this.bitmap);
        this.canvas.clipRect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
        this.canvas.save();
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setFilterBitmap(true);
        this.clipBounds = this.canvas.getClipBounds();
        this.matrix = new Matrix();
        bitmap.getWidth();
        bitmap.getHeight();
    }

    /**
     * CLEAR mode ignores the color, so every pixel inside the current clip becomes fully
     * transparent.
     */
    public void clear() {
        this.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
    }

    /**
     * Puts the shared paint back to FILL afterwards so later fills are unaffected; the right edge
     * lies at x + width.
     */
    public void strokeRect(int x, int y, int width, int height) {
        this.paint.setStyle(Paint.Style.STROKE);
        this.canvas.drawRect(x, y, x + width, y + height, this.paint);
        this.paint.setStyle(Paint.Style.FILL);
    }

    public void fillRect(int x, int y, int width, int height) {
        this.paint.setStyle(Paint.Style.FILL);
        this.canvas.drawRect(x, y, x + width, y + height, this.paint);
    }

    /**
     * Restoring to the saved full-bitmap state first makes each call replace the previous clip
     * instead of narrowing it, and it also drops any translate made since that save. Example:
     * setClip(10, 20, 30, 40) clips to left 10, top 20, right 40, bottom 60.
     */
    public void setClip(int x, int y, int width, int height) {
        this.canvas.restore();
        this.canvas.save();
        this.clipBounds.left = x;
        this.clipBounds.top = y;
        this.clipBounds.right = x + width;
        this.clipBounds.bottom = y + height;
        this.canvas.clipRect(this.clipBounds);
    }

    public void drawImageWithMatrix(GameImage image, Matrix matrix) {
        if (image.pixels == null) {
            return;
        }
        // Adds Paint's anti-alias and bitmap-filter flags (1 and 2) to every later draw on this
        // canvas, since the draw filter is never removed.
        this.canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
        this.paint.setAntiAlias(true);
        this.canvas.drawBitmap(image.pixels, matrix, this.paint);
    }

    /**
     * Moves (x, y) from the anchored point to the top-left corner. Anchors 3, 17 and 33 center
     * horizontally, and 10, 24 and 40 subtract the full width. Anchors 3, 6 and 10 center
     * vertically, and 33, 36 and 40 subtract the full height. Any other value uses (x, y) as the
     * top-left. Example: a 31x20 image at (100, 50) with anchor 3 lands at (85, 40), since 31 >> 1
     * is 15.
     */
    public void drawImageAnchored(GameImage image, int x, int y, int anchor) {
        Bitmap bitmap = image.pixels;
        int width = image.width;
        int height = image.height;
        switch (anchor) {
            case 3: {
                x -= width >> 1;
                y -= height >> 1;
                break;
            }
            case 6: {
                y -= height >> 1;
                break;
            }
            case 10: {
                x -= width;
                y -= height >> 1;
                break;
            }
            case 17: {
                x -= width >> 1;
                break;
            }
            case 24: {
                x -= width;
                break;
            }
            case 33: {
                x -= width >> 1;
                y -= height;
                break;
            }
            case 36: {
                y -= height;
                break;
            }
            case 40: {
                x -= width;
                y -= height;
                break;
            }
        }
        // Only the bitmap is checked here; a null image fails earlier, when its fields are read.
        if (bitmap != null) {
            this.canvas.drawBitmap(bitmap, x, y, this.paint);
        }
    }

    /**
     * Reads ARGB ints starting at offset, with rows stride ints apart; when processAlpha is false,
     * the array's alpha is ignored.
     */
    public void drawPixels(int[] array, int offset, int stride, int x, int y, int width, int height, boolean processAlpha) {
        this.canvas.drawBitmap(array, offset, stride, x, y, width, height, processAlpha, this.paint);
    }

    /**
     * Leaves the paint in FILL style, and allocates a new RectF on each call.
     */
    public void fillRoundRect(int x, int y, int width, int height, int radiusX, int radiusY) {
        this.paint.setStyle(Paint.Style.FILL);
        this.canvas.drawRoundRect(new RectF(x, y, x + width, y + height), radiusX, radiusY, this.paint);
    }

    /**
     * Only fontHeight feeds drawString's vertical shifts; size sets the rendered glyph size.
     */
    public void setFont(Font font) {
        this.paint.setTypeface(font.typeface);
        this.paint.setTextSize(font.size);
        this.fontHeight = font.height;
    }

    /**
     * Draws into the caller's bitmap in place; Canvas requires that bitmap to be mutable.
     */
    public BitmapGraphics(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.canvas = new Canvas(this.bitmap);
        this.canvas.clipRect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
        this.canvas.save();
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setFilterBitmap(true);
        this.clipBounds = this.canvas.getClipBounds();
        this.matrix = new Matrix();
        bitmap.getWidth();
        bitmap.getHeight();
    }

    /**
     * Maps 0 to 1 onto 0 to 255 by truncation, so 0.5 gives 127; a later setColor resets alpha to
     * 255.
     */
    public void setAlpha(float f) {
        this.paint.setAlpha((int) (255.0f * f));
    }

    /**
     * Accumulates on the canvas matrix; drawRegion's restore keeps it, but the next setClip
     * discards it.
     */
    public void translate(int x, int y) {
        this.canvas.translate(x, y);
    }

    /**
     * Forces full opacity by setting the top byte, so 0x00FF00 becomes 0xFF00FF00; any alpha from
     * the argument or from setAlpha is lost.
     */
    public void setColor(int color) {
        this.paint.setColor(0xFF000000 | color);
    }

    /**
     * Draws a region of the image at (x, y). The transform selects a mirror and/or
     * rotation around the destination point; the anchor bits shift that point.
     */
    public void drawRegion(GameImage image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
        // The save lets the final restore undo both the flip or rotation and the region clip.
        this.canvas.save();
        // The canvas is turned around the original (x, y) before any anchor shift, so the shifts
        // run along the transformed axes; that is why each case tests a different bit for the
        // full-size shift.
        switch (transform) {
            // Example: a 16x16 region at (100, 100) with anchor 0x1 | 0x2 ends at (92, 92).
            case 0: {
                if ((anchor & 0x1) != 0) {
                    x -= width >> 1;
                } else if ((anchor & 0x8) != 0) {
                    x -= width;
                }
                if ((anchor & 0x2) != 0) {
                    y -= height >> 1;
                } else if ((anchor & 0x20) != 0) {
                    y -= height;
                }
                break;
            }
            // Mirroring x and then rotating 180 degrees gives a net vertical flip about y.
            case 1: {
                this.canvas.scale(-1.0f, 1.0f, x, y);
                this.canvas.rotate(180.0f, x, y);
                if ((anchor & 0x1) != 0) {
                    x -= width >> 1;
                } else if ((anchor & 0x8) != 0) {
                    x -= width;
                }
                if ((anchor & 0x2) != 0) {
                    y -= height >> 1;
                } else if ((anchor & 0x10) != 0) {
                    y -= height;
                }
                break;
            }
            case 2: {
                this.canvas.scale(-1.0f, 1.0f, x, y);
                if ((anchor & 0x1) != 0) {
                    x -= width >> 1;
                } else if ((anchor & 0x4) != 0) {
                    x -= width;
                }
                if ((anchor & 0x2) != 0) {
                    y -= height >> 1;
                } else if ((anchor & 0x20) != 0) {
                    y -= height;
                }
                break;
            }
            case 3: {
                this.canvas.rotate(180.0f, x, y);
                if ((anchor & 0x1) != 0) {
                    x -= width >> 1;
                } else if ((anchor & 0x4) != 0) {
                    x -= width;
                }
                if ((anchor & 0x2) != 0) {
                    y -= height >> 1;
                } else if ((anchor & 0x10) != 0) {
                    y -= height;
                }
                break;
            }
            // In cases 4 to 7 the axes swap: bit 0x1 moves y by half the height, and bit 0x2 moves
            // x by half the width.
            case 4: {
                this.canvas.scale(-1.0f, 1.0f, x, y);
                this.canvas.rotate(90.0f, x, y);
                if ((anchor & 0x1) != 0) {
                    y -= height >> 1;
                } else if ((anchor & 0x8) != 0) {
                    y -= height;
                }
                if ((anchor & 0x2) != 0) {
                    x -= width >> 1;
                } else if ((anchor & 0x20) != 0) {
                    x -= width;
                }
                break;
            }
            case 5: {
                this.canvas.rotate(90.0f, x, y);
                if ((anchor & 0x1) != 0) {
                    y -= height >> 1;
                } else if ((anchor & 0x4) != 0) {
                    y -= height;
                }
                if ((anchor & 0x2) != 0) {
                    x -= width >> 1;
                } else if ((anchor & 0x20) != 0) {
                    x -= width;
                }
                break;
            }
            case 6: {
                this.canvas.rotate(270.0f, x, y);
                if ((anchor & 0x1) != 0) {
                    y -= height >> 1;
                } else if ((anchor & 0x8) != 0) {
                    y -= height;
                }
                if ((anchor & 0x2) != 0) {
                    x -= width >> 1;
                } else if ((anchor & 0x10) != 0) {
                    x -= width;
                }
                break;
            }
            case 7: {
                this.canvas.scale(-1.0f, 1.0f, x, y);
                this.canvas.rotate(270.0f, x, y);
                if ((anchor & 0x1) != 0) {
                    y -= height >> 1;
                } else if ((anchor & 0x4) != 0) {
                    y -= height;
                }
                if ((anchor & 0x2) != 0) {
                    x -= width >> 1;
                } else if ((anchor & 0x10) != 0) {
                    x -= width;
                }
                break;
            }
            // Any other transform draws at (x, y) with no anchor shift.
            default: {
                break;
            }
        }
        if (image != null && image.pixels != null) {
            // Offsetting the whole bitmap by the source origin and clipping to the destination
            // rectangle shows only the region starting at (srcX, srcY); this clip narrows any clip
            // set by setClip.
            this.canvas.clipRect(x, y, width + x, height + y);
            this.canvas.drawBitmap(image.pixels, x - srcX, y - srcY, this.paint);
        }
        this.canvas.restore();
    }

    /**
     * Extends each axis by one at its larger end, or at the second point when the values are
     * equal, so both end pixels are covered; (0, 0) to (10, 5) is drawn to (11, 6).
     */
    public void drawLine(int x1, int y1, int x2, int y2) {
        if (x1 > x2) {
            x1++;
        } else x2++;
        if (y1 > y2) {
            y1++;
        } else y2++;
        this.canvas.drawLine(x1, y1, x2, y2, this.paint);
    }

    public void drawString(String string, int x, int y, int anchor) {
        // anchor combines horizontal and vertical alignment bits
        switch (anchor) {
            // Any unlisted anchor keeps y unchanged and leaves the previous alignment on the
            // shared paint.
            default: {
                break;
            }
            // Anchors 3, 6 and 10 treat y as the vertical middle and lower the baseline by half
            // the font height.
            case 3: {
                y += this.fontHeight >> 1;
                this.paint.setTextAlign(Paint.Align.CENTER);
                break;
            }
            case 6: {
                y += this.fontHeight >> 1;
                this.paint.setTextAlign(Paint.Align.LEFT);
                break;
            }
            case 10: {
                y += this.fontHeight >> 1;
                this.paint.setTextAlign(Paint.Align.RIGHT);
                break;
            }
            // Anchors 17, 20 and 24 treat y as the top: with fontHeight 16 and y 10, y becomes 25
            // and the baseline drawn is 23.
            case 17: {
                y = y + this.fontHeight - 1;
                this.paint.setTextAlign(Paint.Align.CENTER);
                break;
            }
            case 20: {
                y = y + this.fontHeight - 1;
                this.paint.setTextAlign(Paint.Align.LEFT);
                break;
            }
            case 24: {
                y = y + this.fontHeight - 1;
                this.paint.setTextAlign(Paint.Align.RIGHT);
                break;
            }
            // Anchors 33, 36 and 40 keep y as given and only set the alignment.
            case 33: {
                this.paint.setTextAlign(Paint.Align.CENTER);
                break;
            }
            case 36: {
                this.paint.setTextAlign(Paint.Align.LEFT);
                break;
            }
            case 40: {
                this.paint.setTextAlign(Paint.Align.RIGHT);
                break;
            }
        }
        // A null string draws nothing, yet the alignment chosen above stays on the paint.
        if (string != null) {
            // When a mapper is present, its map result is drawn instead of the raw string; both
            // branches draw 2 pixels above the computed y.
            CharMapper mapper = GameMain.soundBank;
            if (mapper != null) {
                this.canvas.drawText(mapper.map(string), x, y - 2, this.paint);
            } else {
                this.canvas.drawText(string, x, y - 2, this.paint);
            }
        }
    }

    /**
     * Reuses drawString's anchor handling with a one-character string.
     */
    public void drawChar(char c, int x, int y, int anchor) {
        this.drawString(String.valueOf(c), x, y, anchor);
    }

}

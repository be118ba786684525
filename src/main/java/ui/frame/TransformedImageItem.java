/*
 * A selectable item that shows one GameImage, either centred in its bounds or drawn through an
 * android Matrix from the item's top-left. Its size comes from the image or from explicit width
 * and height, and onLoaded drops the image so later paints draw nothing.
 */
package ui.frame;

import android.graphics.Matrix;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.pager.SelectableItem;

/**
 * 变换图片条目
 * 支持图片变形和变换的图片显示
 */
public class TransformedImageItem extends SelectableItem {

    // ==================== 公共字段 ====================

    /** 图片 */
    public GameImage image;

    /** 变换矩阵 */
    public Matrix transform;

    // ==================== 构造函数 ====================

    /**
     * 构造变换图片条目
     */
    public TransformedImageItem(GameImage image, int x, int y, int anchor) {
        // With a null image, the position, size and anchor fields are not set and keep whatever
        // values they already had.
        this.image = image;
        if (image != null) {
            int width = image.width;
            int height = image.height;
            this.posX = x;
            this.posY = y;
            this.width3 = width;
            this.height3 = height;
            this.anchor = anchor;
        }
    }

    /**
     * 构造变换图片条目
     */
    public TransformedImageItem(GameImage image, int width, int height) {
        // The size is given explicitly and can differ from the image's own size; the item starts
        // at the origin with anchor 20.
        this.image = image;
        this.posX = 0;
        this.posY = 0;
        this.width3 = width;
        this.height3 = height;
        this.anchor = 20;
    }

    /**
     * 快捷构造
     */
    public TransformedImageItem(GameImage image) {
        // Takes its size from the image and places the item at the origin with anchor 20.
        this(image, 0, 0, 20);
    }

    // ==================== 公共接口 ====================

    @Override
    public void onLoaded() {
        // Only the reference is cleared; paint checks for null and skips drawing from then on.
        image = null;
    }

    /**
     * Draws nothing without an image. The transform field is public and not set in this class, so
     * the matrix path is used only when outside code assigns one.
     */
    @Override
    public void paint(BitmapGraphics g) {
        if (image != null) {
            // With a matrix, the image is drawn through it after moving the origin to the item's
            // top-left.
            if (transform != null) {
                // The translation makes the matrix work in coordinates relative to the item rather
                // than to the screen.
                g.translate(getLeft(), getTop());
                g.drawImageWithMatrix(image, transform);
                // The translation is undone so that drawing after this item is not shifted.
                g.translate(-getLeft(), -getTop());
            } else {
                // Without a matrix, the image is drawn at the item's midpoint with anchor 3.
                g.drawImageAnchored(image, getMiddleX(), getMiddleY(), 3);
            }
        }
    }
}

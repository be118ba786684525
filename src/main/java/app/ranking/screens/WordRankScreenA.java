/*
 * Draws a 560-wide ranking panel with a tiled title bar, a divider line under it, five rank icons
 * along the bar, and a scrolling list below. A gauge beside the list tracks the list's scroll
 * position. Every part is placed again from the widget's current position on each paint. Pointer
 * input goes only to the list, and dragging the list starts the gauge.
 */
package app.ranking.screens;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.tiles.TiledBar;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalScrollPanel;
import app.sprite2.ProgressBar;

public class WordRankScreenA extends WordRankScreenBase {
    /**
     * Parallel to rankXOffsets: icon i is drawn at the title bar's left edge plus rankXOffsets[i],
     * so the offsets array must be at least as long as this one.
     */
    public final String[] rankImageNames = {"word_rank_1.png", "word_rank_2.png", "word_rank_3.png", "word_rank_6.png",
            "word_rank_4.png"};
    public final int[] rankXOffsets = {48, 136, 256, 384, 504};

    public TiledBar titleBar;
    public TransformedImageItem divider;
    public TransformedImageItem[] rankIcons;
    public VerticalScrollPanel rankList;
    public ProgressBar scoreGauge;

    public WordRankScreenA(int totalH) {
        // Keeps the current position and anchor and sets width 560 and the caller's height. This
        // must run first, because width3 and height3 are read just below.
        setBounds(posX, posY, 560, totalH, anchor);
        titleBar = new TiledBar(loadImage("rect9.png", 5), width3);
        divider = new TransformedImageItem(loadImage("line9.png", 5));
        rankIcons = new TransformedImageItem[rankImageNames.length];
        for (int i = 0; i < rankIcons.length; i++) {
            rankIcons[i] = new TransformedImageItem(loadImage(rankImageNames[i], 7));
        }
        rankList = new VerticalScrollPanel(width3, height3 - 40);
        rankList.gap = 4;
        // The gauge length is six sevenths of the list's height3, truncated: a 360-high list gives
        // 2160 / 7 = 308.
        scoreGauge = new ProgressBar((rankList.height3 * 6) / 7);
    }

    @Override
    public void paint(BitmapGraphics g) {
        titleBar.position(getMiddleX(), getTop(), 17);
        GameImage titleImage = titleBar.image;
        if (titleImage != null) {
            g.drawImageAnchored(titleImage, titleBar.posX, titleBar.posY, titleBar.anchor);
        }
        divider.position(titleBar.getMiddleX(), titleBar.getBottom(), 33);
        divider.paint(g);
        for (int i = 0; i < rankIcons.length; i++) {
            rankIcons[i].position(titleBar.getLeft() + rankXOffsets[i], titleBar.getMiddleY(), 3);
            rankIcons[i].paint(g);
        }
        rankList.position(getMiddleX(), titleBar.getBottom() + 8, 17);
        rankList.paint(g);
        // The gauge is skipped for an empty list, because layout reads the first child's top.
        if (!rankList.isEmpty()) {
            scoreGauge.position(rankList.getRight() + 8, rankList.getMiddleY(), 6);
            scoreGauge.layout(rankList.getTop(), rankList.getFirstChild().getTop(), rankList.contentHeight,
                    rankList.height3, rankList.getScrollOffset());
            scoreGauge.paint(g);
        }
    }

    @Override
    public void pointerDragged(int x, int y) {
        rankList.pointerDragged(x, y);
        if (rankList.dragging) {
            scoreGauge.start();
        }
    }

    @Override
    public void pointerPressed(int x, int y) {
        if (rankList.contains(x, y)) {
            rankList.pointerPressed(x, y);
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        rankList.pointerReleased(x, y);
    }
}

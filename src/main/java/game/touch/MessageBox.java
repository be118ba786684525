/*
 * Draws a text message inside a tiled frame: the constructor fits a TextLayout inside the frame,
 * and paint() draws the frame, then the text line by line, centred, with inline colour changes.
 */
package game.touch;

import ui.tiles.TiledFrame;

import app.graphics.BitmapGraphics;

import app.render.TextLayout;

import ui.frame.Widget;

public class MessageBox extends Widget {
    public TiledFrame panel;
    public TextLayout textArea;
    public MessageBox(String text, int x, int y, int width, int height, int anchor) {
        this.posX = x;
        this.posY = y;
        this.width3 = width;
        this.height3 = height;
        this.anchor = anchor;
        this.panel = new TiledFrame(x, y, width, height, anchor);
        // The text area is inset 8 px left and right and 20 px top and bottom, hence the -16 and
        // -40.
        this.textArea = new TextLayout(text, this.panel.getLeft() + 8,this.panel.getTop() + 20,
                this.panel.width3 - 16, this.panel.height3 - 40);
    }

    @Override
    public void paint(BitmapGraphics g) {
        this.panel.paint(g);
        TextLayout layout = this.textArea;
        // white
        layout.color = 0xFFFFFF;
        // Only the first linesPerPage lines are drawn, fewer if the text has fewer lines.
        for (int i = 0; i < layout.linesPerPage; i++) {
            int line = i;
            if (line >= layout.lines.length) {
                break;
            }
            int pos = 0;
            int offset = 0;
            while (pos < layout.lines[line].length) {
                // '\u03b1' switches colour; the next char is an index into the palette
                if (layout.lines[line][pos] == '\u03b1') {
                    pos++;
                    layout.color = layout.tagValues[layout.lines[line][pos]];
                } else {
                    g.setColor(layout.color);
                    int drawX = layout.originX + (layout.maxWidth - layout.lineWidths[line] >> 1) + offset;
                    // 20: top-left anchor
                    g.drawChar(layout.lines[line][pos], drawX, layout.lineHeight * i + layout.originY, 20);
                    offset += layout.font.charWidth(layout.lines[line][pos]);
                }
                pos++;
            }
        }
    }
}

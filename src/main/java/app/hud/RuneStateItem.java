/*
 * Draws one status row: a line image along the bottom, an optional icon, a word image and a number
 * display at the background's right end. setValue swaps the number display and picks its type from
 * the text.
 */
package app.hud;

import app.digits.PercentTimeNumber;
import app.digits.SymbolDisplay;
import app.digits.TextDisplay;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

public class RuneStateItem extends Widget
{
    public GameImage icon;
    public GameImage word;
    public TextDisplay timer;
    /**
     * Horizontal shift of the word image from the background's left edge; it is 0 unless a caller
     * sets it.
     */
    public int       offset;
    public TransformedImageItem background;

    public RuneStateItem(GameImage icon, GameImage word)
    {
        this.icon = icon;
        this.word = word;
        timer     = new SymbolDisplay("0", 0, 0, 20);
        background = new TransformedImageItem(loadImage("line3.png", 5));
        setBounds(posX, posY, background.width3 + 28, 28, anchor);
    }

    @Override
    public void onLoaded()
    {
        background.onLoaded();
        timer.onLoaded();
    }

    public void setValue(String text)
    {
        try
        {
            // A negative integer such as "-30" gets a PercentTimeNumber, while "12" or non-numeric
            // text such as "abc", which throws NumberFormatException, gets a SymbolDisplay.
            if(Integer.parseInt(text) < 0)
                timer = new PercentTimeNumber(text);
            else
                timer = new SymbolDisplay(text, 0, 0, 20);
        }
        catch(Exception e)
        {
            timer = new SymbolDisplay(text, 0, 0, 20);
        }
    }

    @Override
    public void paint(BitmapGraphics g)
    {
        background.position(getRight(), getBottom(), 40);
        background.paint(g);
        if(icon != null)
            g.drawImageAnchored(icon, getLeft() + 10, getMiddleY(), 3);
        g.drawImageAnchored(word, background.getLeft() + offset, background.getTop() - 2, 36);
        timer.position(background.getRight(), background.getTop() - 4, 40);
        timer.paint(g);
    }
}

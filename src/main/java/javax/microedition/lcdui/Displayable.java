package javax.microedition.lcdui;

/**
 * Base of everything that can be shown on the display (app.graphics.GameScreen).
 */
public abstract class Displayable {
}

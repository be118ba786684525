/*
 * A final Screen2 subclass that adds nothing of its own.
 */
package game.ui;

import game.Screen2;

public final class DefaultScreen extends Screen2 {
    
    
}

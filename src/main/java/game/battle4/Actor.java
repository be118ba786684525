/*
 * Empty actor type: both constructors ignore their arguments and store nothing.
 */
package game.battle4;

import battle2.MapView;
import game.sprite.SortedConnectList;

public class Actor {
    public Actor(SortedConnectList list, MapView parent) {
    }

    public Actor() {
    }
}

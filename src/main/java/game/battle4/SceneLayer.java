package game.battle4;

import battle2.MapView;
import java.util.Vector;

public class SceneLayer {
    /**
     * Raw Vector: elements are untyped and every access is synchronized.
     */
    public Vector items = new Vector();
    public boolean dirty;
    public MapView scene;

    public SceneLayer(MapView scene) {
        this.scene = scene;
    }
}

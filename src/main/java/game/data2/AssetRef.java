/*
 * Pairs a path string with an integer index, both set by the constructor.
 */
package game.data2;

public class AssetRef {
    public int index;
    public String path;

    public AssetRef(String path, int index) {
        this.path = path;
        this.index = index;
    }
}

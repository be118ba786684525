package app.resources;

/**
 * Plain holder for an id, a name and a rectangle given as x, y, width and height.
 */
public class ItemInfo {
    public int height;
    public int id;
    public String name;
    public int width;
    public int x;
    public int y;

}

package guild.depot.ui;

/**
 * One guild position, as the position lists read it from the server: its title (caption), its rank
 * (scale; 0 is not listed) and its permission bits (height).
 */
public class ItemSlot {
    public String caption = "";
    public int scale;
    public int height;
}

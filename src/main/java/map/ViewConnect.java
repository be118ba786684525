package map;

/**
 * The object the map view follows: its cell and pixel position and scroll offset.
 */
public interface ViewConnect {

	public int getCol();

	public int getRow();

	public int getobjx();

	public int getobjy();

	public int getoffsetx();

	public int getoffsety();
}

package A.others;

/**
 * Appearance and profession of a character for the role browser.
 */
public interface ActionBrowseData {

	public int getBody();

	public int getClothing();

	public int getHair();

	public byte getProfess();
}

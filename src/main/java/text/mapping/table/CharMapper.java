package text.mapping.table;

/**
 * Maps text before it is shown (GameMain.soundBank): drawn strings and dialog labels pass through
 * map when a mapper is set.
 */
public interface CharMapper {
	String map(String text);
}

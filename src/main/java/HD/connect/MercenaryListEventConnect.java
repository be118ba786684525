/*
 * Mercenary list callbacks to equip or check a mercenary, or clean.
 */
package HD.connect;

import game.mail.PlayerStats;

public interface MercenaryListEventConnect {

	void equip(PlayerStats mercenary);

	void clean();

	void check(PlayerStats mercenary);

}

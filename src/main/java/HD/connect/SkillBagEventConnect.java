/*
 * Callbacks to equip or check a skill item.
 */
package HD.connect;

import game.mail.ItemAttribute;

public interface SkillBagEventConnect {

	void equip(ItemAttribute skill);
	void check(ItemAttribute skill);

}

/*
 * Callbacks to remove or check a skill item, or check more by index.
 */
package HD.connect;

import game.mail.ItemAttribute;

public interface EquipSkillEventConnect {

	void remove(ItemAttribute skill);

	void check(ItemAttribute skill);

	void checkmore(int index);

}

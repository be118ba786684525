/*
 * Predicate deciding whether a given mercenary's stats satisfy a rule.
 */
package HD.connect;

import game.mail.PlayerStats;

public interface MercenaryRuleConnect {

	public boolean rule(PlayerStats mercenary);
}

/*
 * Bank callbacks for withdraw, deposit, finishing, and a unit's function list.
 */
package HD.connect;

import game.unit.Unit;

public interface BankEventConnect {

	void finishing();

	void withdraw();

	void deposit();

	void functionList(Unit prop, int x, int y, int type);
}

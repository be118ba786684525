/*
 * Keeps six name-keyed tables of selection links; findSelect looks only in the table chosen by
 * tableIndex, which must stay from 0 to 5.
 */
package game.battle.data;

import HD.battle.ui.menulistbar.functionMenu.BattleSelectConnect;

import java.util.Hashtable;

/**
 * 选人缓存
 */
public class SelectCache {
	public byte tableIndex;
	public Hashtable[] tables = new Hashtable[6];

	public SelectCache() {
		for (int ix = 0; ix < 6; ++ix) {
			tables[ix] = new Hashtable();
		}
	}

	/**
	 * 尝试获取缓存,返回null表示没有
	 *
	 * @param name 角色名称
	 */
	public BattleSelectConnect findSelect(String name) {
		
		if (tables[tableIndex].containsKey(name)) {
			return (BattleSelectConnect) tables[tableIndex].get(name);
		}
		return null;
	}
}

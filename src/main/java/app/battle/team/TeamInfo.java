/*
 * Holds one team's listing data: members, name, scores, level, money and a solo flag.
 */
package app.battle.team;

import game.mail.BaseStats;

public class TeamInfo {
	
	public BaseStats[] members;
	
	public int number;//队伍序号
	
	public String teamName;
	
	public int points;
	
	public byte level;
	
	public int money;
	
	public int prestige;
	
	public boolean soloMode;//是否单兵作战	

}

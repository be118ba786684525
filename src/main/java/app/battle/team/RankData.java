/*
 * Holds one ranking entry, and RankRow reads these fields to build its row.
 */
package app.battle.team;

import game.mail.BaseStats;
import game.unit.Unit;

public class RankData {
    public int rank;
    public int points;
    public int money;
    public int gems;
    public BaseStats opponent;

    public Unit[] heroes;
}

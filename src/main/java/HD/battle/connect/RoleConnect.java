package HD.battle.connect;

import java.util.Vector;

/**
 * The role data a head frame or role card shows.
 */
public interface RoleConnect {

	public int getCode();

	public String getName();

	public byte getLevel();

	public int getHair();

	public int jobicon();

	public int getHp();

	public int getHpMax();

	public int getMp();

	public int getMpMax();

	public Vector getBuffVec();

	public byte getEvolutionLevel();

	public int getReincarnationLevel();

	public boolean isMer();
}

/*
 * Holds one unit's full stat sheet and fills it from the stream in one fixed order: name, 29 ints,
 * 6 floats, then a counted list of skill entries.
 */
package game.battle.data;

import game.mail.ItemAttribute;
import game.ui.SkillInfo;
import app.io.PrefixedDataInput;

import java.io.IOException;
import java.util.Vector;

public class UnitStats {

	/**等级 */
	public int level;
	/**经验值 */
	public int exp;
	public int hp;
	public int mp;
	public int hpMax;
	public int mpMax;

	/**力量 */
	public int strength;
	public int agility;
	public int vitality;
	public int intellect;
	public int wisdom;
	public int dexterity;
	/**攻击 */
	public int attack;
	public int defense;
	public int magic;
	public int magicDefense;
	public int accuracy;
	public int evasion;
	public int critical;
	public int speed;
	public int luck;

	/**火 */
	public int fireRes;
	public int waterRes;
	public int windRes;
	public int earthRes;

	public int holyRes;
	public int darkRes;
	public int poisonRes;
	/**昏阙 */
	public int stunRes;

	public float critRate;
	//暴击
	public float dodgeRate;
	//躲避
	public float blockRate; //格挡
	public float hitRate;
	//命中
	public float rageRate;
	//狂暴
	public float expRate;
	//经验
	public String name;
	/**技能列表 */
	public Vector<ItemAttribute> skills = new Vector<ItemAttribute>();

	public UnitStats() {}

	/**
	 * skills is not cleared first, so reading twice appends to the earlier list.
	 */
	public void read(PrefixedDataInput din) throws IOException {
		name = din.readUTF();
		level = din.readInt();
		exp = din.readInt();
		// The stream sends hp, hpMax, mp, mpMax in that order, unlike the field declarations.
		hp = din.readInt();
		hpMax = din.readInt();
		mp = din.readInt();
		mpMax = din.readInt();

		strength = din.readInt();
		agility = din.readInt();
		vitality = din.readInt();
		intellect = din.readInt();
		wisdom = din.readInt();

		dexterity = din.readInt();
		attack = din.readInt();
		defense = din.readInt();
		magic = din.readInt();
		magicDefense = din.readInt();

		accuracy = din.readInt();
		evasion = din.readInt();
		critical = din.readInt();
		speed = din.readInt();
		luck = din.readInt();

		fireRes = din.readInt();
		waterRes = din.readInt();
		windRes = din.readInt();
		earthRes = din.readInt();
		holyRes = din.readInt();
		darkRes = din.readInt();
		poisonRes = din.readInt();
		stunRes = din.readInt();

		critRate = din.readFloat();
		dodgeRate = din.readFloat();
		blockRate = din.readFloat();
		hitRate = din.readFloat();
		rageRate = din.readFloat();
		expRate = din.readFloat();

		// Each entry is a byte that is read and dropped, then a short skill id. Ids for which
		// copySkill returns null are skipped, so skills can end up shorter than count; e.g. count
		// 3 with one unknown id adds two.
		int count = din.readInt();
		for (int ix = 0; ix < count; ++ix) {
			din.readByte();
			ItemAttribute skill = SkillInfo.copySkill(din.readShort());
			if (skill != null) skills.addElement(skill);
		}
	}
}

/*
 * Requests one role's detail record from the server and turns the reply into the fields an info
 * sheet reads. The constructor registers a RoleInfoReply under key "220" in the engine bridge's
 * handler table, then sends the role id. The reply's readData parses the record in a fixed wire
 * order into info, the appearance and money fields and three item and skill collections, then
 * calls fillRole to build role. loaded is set at the end of every reply, parsed or not, so callers
 * wait for it and then check role, which is left unset when the server answers code 1 or parsing
 * fails.
 */
package app.game;

import game.mail.BaseStats;
import game.mail.ItemAttribute;
import game.mail.PlayerStats;
import game.effect2.TipManager;
import game.ui.SkillInfo;
import game.data.role.Mercenary;
import game.data.role.Role;
import app.resources.ResourceHelper;
import battle2.BattleScene;
import app.loading.GameMain;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import netPack.NetReply;

public class RoleDetail {
	/**
	 * Set only by a code 0 reply, as are the fields below up to skillList.
	 */
	public int posX;
	public int posY;
	public String title;
	public BaseStats info;
	public int level;
	public byte sexType;
	public byte hairType;
	public byte clothType;
	public byte weaponType;
	public int hp;
	public int mp;
	public int exp;
	public int gold;
	public Vector<ItemAttribute> propList;
	public Vector<ItemAttribute> skillList;
	/**
	 * Every entry read from the reply's four lists, keyed by its index as a decimal string. Later
	 * lists overwrite or update earlier entries with the same index.
	 */
	public Hashtable<String, ItemAttribute> propsById;
	/**
	 * Set true at the end of readData whatever the reply held, errors included.
	 */
	public boolean loaded;
	/** The sheet's reading of the record (app/career/ui/HeroScreen): the role, a mercenary for anyone else's. */
	public Role role;
	/** The skill list and the other learnt entries, as the sheet's skill tab lists them. */
	public Vector<ItemAttribute> skills;
	public Vector<ItemAttribute> talents;
	/** How many mercenaries the role may keep (the record's maximum count). */
	public int capacity;

	/** 0 the player's own, 1 anyone else's. */
	public int roleType;

	public RoleDetail(int roleId) {
		// The handler is an inner instance, so the reply writes into this object. Registering
		// before sending means even a quick reply finds it, and a later RoleDetail replaces it
		// under the same key.
		NetReply reply = new RoleDetail.RoleInfoReply();
		GameMain.engineBridge.handlers.put(reply.getKey(), reply);
		
		try {
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			DataOutputStream dos = new PrefixedDataOutput(bs);
			// 0 when roleId is the player's own role code, else 1. The same value is sent as the
			// first byte and later decides whether fillRole builds a Mercenary.
			roleType = BattleScene.gameData.roleCode == roleId ? 0 : 1;
			dos.writeByte(roleType);
			dos.writeInt(roleId);

			try {
				byte[] data = bs.toByteArray();
				// The request opcode (byte) -36 reads as 220 unsigned, the same number as the
				// reply key.
				GameMain.engineBridge
						.sendPacket((byte) -36, data);
				bs.close();
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/** The sheet's figures from the record just read: the role's own, or a mercenary's with its aptitudes. */
	public void fillRole(int type) {
		Role r;
		// Type 1 gives a Mercenary. Its aptitudes come from the base-stat block only when the
		// record was a PlayerStats, that is when the reply's maxHp was nonzero; otherwise they are
		// left untouched here.
		if (type == 1) {
			Mercenary m = new Mercenary(info);
			if (info instanceof PlayerStats) {
				PlayerStats p = (PlayerStats) info;
				m.strengthAptitude = p.baseStrength;
				m.agilityAptitude = p.baseAgility;
				m.intellectAptitude = p.baseIntellect;
				m.staminaAptitude = p.baseVitality;
				m.spiritAptitude = p.baseSpirit;
				m.luckAptitude = p.baseLuck;
			}
			m.rank = info.grade;
			r = m;
		} else {
			r = new Role(info);
		}
		// Both kinds get star from grade; a mercenary also got it as rank above.
		r.star = info.grade;
		// the record as CharacterInfoScreen reads it: count the level, attack/defense the life,
		// evasion/accuracy the magic, weight the experience; the sheet's rows by their names
		r.level = info.count;
		r.hp = info.getAttack();
		r.maxHp = info.getDefense();
		r.mp = info.getEvasion();
		r.maxMp = info.getAccuracy();
		r.renown = info.weight;
		r.merit = info.volume;
		r.profession = ResourceHelper.getProfessionName(info.type);
		r.strength = info.minAtk;
		r.agility = info.maxAtk;
		r.intellect = info.minDef;
		r.stamina = info.maxDef;
		r.spirit = info.minMag;
		r.luck = info.maxMag;
		r.attack = info.reqIntellect;
		r.magicAttack = info.reqAgility;
		r.defense = info.reqStrength;
		r.magicDefense = info.reqLevel;
		r.accuracy = info.strength;
		r.evasion = info.vitality;
		r.critical = info.agility;
		r.resilience = info.intellect;
		r.block = info.hpBonus;
		r.pierce = info.mpBonus;
		r.counter = info.critBonus;
		r.combo = info.dodgeBonus;
		r.critRate = info.dexterity;
		r.critDamage = info.wisdom;
		r.fireResist = info.fireRes;
		r.iceResist = info.waterRes;
		r.thunderResist = info.windRes;
		r.poisonResist = info.earthRes;
		r.fireDamage = info.holyRes;
		r.iceDamage = info.darkRes;
		r.thunderDamage = info.poisonRes;
		r.poisonDamage = info.stunRes;
		r.damageBonus = info.durabilityMax;
		r.damageReduction = info.durability;
		role = r;
		// skills and talents point at the same vectors as skillList and propList, so a later
		// change through either name is seen by both.
		skills = skillList;
		talents = propList;
		capacity = info.maxCount;
	}

	public class RoleInfoReply implements NetReply {
		@Override
		public String getKey() {
			return String.valueOf(220);
		}

		@Override
		public void readData(ByteArrayInputStream bs) {
			try {
				DataInputStream dis = new PrefixedDataInput(bs);
				// Code 0 carries the whole record and code 1 shows a tip and sets nothing. Any
				// other code reads nothing further, yet loaded is still set below.
				byte code = dis.readByte();
				switch (code) {
					case 0:
						RoleDetail.this.posX = dis.readInt();
						RoleDetail.this.posY = dis.readInt();
						RoleDetail.this.title = dis.readUTF();
						// level stays 0 unless the extra base-stat block below is read.
						byte level = 0;
						String name = dis.readUTF();
						int id = dis.readInt();
						byte type = dis.readByte();
						int maxCount = dis.readInt();
						
						int count = dis.readInt();
						String label = dis.readUTF();
						byte quality = dis.readByte();
						byte grade = dis.readByte();
						int weight = dis.readInt();
						int volume = dis.readInt();
						int attack = dis.readInt();
						int defense = dis.readInt();
						int evasion = dis.readInt();
						int accuracy = dis.readInt();
						// This is a signed byte, so a count above 127 arrives negative and makes
						// new int[] throw, which the outer catch logs before loaded is set.
						byte length = dis.readByte();
						int[] values = new int[length];
						short baseStrength = 0;

						for (int i = 0; i < values.length; ++i) {
							values[i] = dis.readInt();
						}

						// From here the reads follow the sender's exact order and widths, shorts
						// then ints; moving or resizing one read shifts every later field.
						short strength = dis.readShort();
						short agility = dis.readShort();
						short vitality = dis.readShort();
						short intellect = dis.readShort();
						short dexterity = dis.readShort();
						short wisdom = dis.readShort();
						short hpBonus = dis.readShort();
						short mpBonus = dis.readShort();
						short critBonus = dis.readShort();
						short dodgeBonus = dis.readShort();
						int minAtk = dis.readInt();
						int maxAtk = dis.readInt();
						int minDef = dis.readInt();
						int maxDef = dis.readInt();
						int minMag = dis.readInt();
						int maxMag = dis.readInt();
						short fireRes = dis.readShort();
						short waterRes = dis.readShort();
						short windRes = dis.readShort();
						short earthRes = dis.readShort();
						short holyRes = dis.readShort();
						short darkRes = dis.readShort();
						short poisonRes = dis.readShort();
						short stunRes = dis.readShort();
						int reqLevel = dis.readInt();
						int reqStrength = dis.readInt();
						int reqAgility = dis.readInt();
						int reqIntellect = dis.readInt();
						int durabilityMax = dis.readInt();
						int durability = dis.readInt();
						int socketCount = dis.readInt();
						int enhanceLevel = dis.readInt();
						RoleDetail.this.sexType = dis.readByte();
						RoleDetail.this.hairType = dis.readByte();
						RoleDetail.this.clothType = dis.readByte();
						RoleDetail.this.weaponType = dis.readByte();
						RoleDetail.this.level = dis.readInt();
						RoleDetail.this.hp = dis.readInt();
						RoleDetail.this.mp = dis.readInt();
						RoleDetail.this.exp = dis.readInt();
						RoleDetail.this.gold = dis.readInt();
						// Fresh collections on each reply, so a repeated reply replaces the
						// previous lists rather than adding to them.
						RoleDetail.this.propsById = new Hashtable<String, ItemAttribute>();
						RoleDetail.this.propList = new Vector<ItemAttribute>();
						RoleDetail.this.skillList = new Vector<ItemAttribute>();
						// List counts are signed bytes, and the skill count a short; a count read
						// as zero or negative skips its loop.
						byte breakpoint = dis.readByte();

						short index;
						
						// First list: bare indices, put in the map as visible entries but in
						// neither vector.
						for (int k = 0; k < breakpoint; ++k) {
							index = dis.readShort();
							ItemAttribute prop = SkillInfo.copySkill(index);
							prop.visible = true;
							RoleDetail.this.propsById.put(String.valueOf(index),
									prop);
						}

						breakpoint = dis.readByte();

						// Second list: each entry carries kind, min, max and durability. It goes
						// into propList and the map, replacing any first-list map entry with the
						// same index.
						for (int l = 0; l < breakpoint; ++l) {
							index = dis.readShort();
							ItemAttribute equip = SkillInfo.copySkill(index);
							equip.kind = dis.readByte();
							equip.minValue = dis.readInt();
							equip.maxValue = dis.readInt();
							equip.durability = dis.readShort();
							RoleDetail.this.propList.addElement(equip);
							RoleDetail.this.propsById.put(String.valueOf(index), equip);
						}

						short skillCount = dis.readShort();

						// Every skill gets kind 1, which the fourth list may add to.
						for (int l = 0; l < skillCount; ++l) {
							index = dis.readShort();
							ItemAttribute skill = SkillInfo.copySkill(index);
							skill.kind = 1;
							RoleDetail.this.skillList.addElement(skill);
							RoleDetail.this.propsById.put(String.valueOf(index), skill);
						}

						breakpoint = dis.readByte();

						// Fourth list updates entries by index, creating one if none exists. One
						// short per entry is read and dropped.
						for (int l = 0; l < breakpoint; ++l) {
							index = dis.readShort();
							byte itemKind = dis.readByte();
							dis.readShort();
							short itemDurability = dis.readShort();
							ItemAttribute itemAttribute = RoleDetail.this.propsById
									.get(String.valueOf(index));
							if (itemAttribute == null) {
								itemAttribute = SkillInfo.copySkill(index);
								RoleDetail.this.propsById.put(
										String.valueOf(index), itemAttribute);
							}

							// kind is added to, not replaced. An equipment entry of kind 2 given
							// itemKind 1 ends at 3, while a newly created entry adds to whatever
							// kind copySkill gave it.
							itemAttribute.kind += itemKind;
							itemAttribute.durability = itemDurability;
							// Index 0 or below, or 100 and up, goes to skillList, and 1 to 99 goes
							// to propList; indexOf keeps an entry from being listed twice. Index
							// 150 lands in skillList, index 5 in propList.
							if (index <= 0 || index >= 100) {
								if (RoleDetail.this.skillList
										.indexOf(itemAttribute) == -1) {
									RoleDetail.this.skillList
											.addElement(itemAttribute);
								}
							} else if (RoleDetail.this.propList
									.indexOf(itemAttribute) == -1) {
								RoleDetail.this.propList
										.addElement(itemAttribute);
							}
						}

						// maxHp picks the record's class. 0 gives a plain BaseStats and no extra
						// block; nonzero gives a PlayerStats with twelve base shorts and a level
						// byte.
						int maxHp = dis.readInt();
						short baseAgility = 0;
						short baseIntellect = 0;
						short baseVitality = 0;
						short baseSpirit = 0;
						short baseLuck = 0;
						short baseArmor = 0;
						short baseResist = 0;
						short baseCrit = 0;
						short baseDodge = 0;
						short baseSpeed = 0;
						short baseHit = 0;

						// Player roles carry an extra block of base stats; values not read stay 0.
						try {
							if (maxHp != 0) {
								baseStrength = dis.readShort();
								baseAgility = dis.readShort();
								baseIntellect = dis.readShort();
								baseVitality = dis.readShort();
								baseSpirit = dis.readShort();
								baseLuck = dis.readShort();
								baseArmor = dis.readShort();
								baseResist = dis.readShort();
								baseCrit = dis.readShort();
								baseDodge = dis.readShort();
								baseSpeed = dis.readShort();
								baseHit = dis.readShort();
								level = dis.readByte();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						RoleDetail.this.info = (BaseStats) (maxHp == 0 ? new BaseStats()
								: new PlayerStats());
						RoleDetail.this.info.name = name;
						RoleDetail.this.info.id = id;
						RoleDetail.this.info.type = type;
						RoleDetail.this.info.maxCount = maxCount;
						RoleDetail.this.info.count = count;
						RoleDetail.this.info.label = label;
						RoleDetail.this.info.quality = quality;
						RoleDetail.this.info.grade = grade;
						RoleDetail.this.info.weight = weight;
						RoleDetail.this.info.volume = volume;
						RoleDetail.this.info.attack = attack;
						RoleDetail.this.info.defense = defense;
						RoleDetail.this.info.evasion = evasion;
						RoleDetail.this.info.accuracy = accuracy;
						RoleDetail.this.info.values = values;
						RoleDetail.this.info.strength = strength;
						RoleDetail.this.info.agility = agility;
						RoleDetail.this.info.vitality = vitality;
						RoleDetail.this.info.intellect = intellect;
						RoleDetail.this.info.dexterity = dexterity;
						RoleDetail.this.info.wisdom = wisdom;
						RoleDetail.this.info.hpBonus = hpBonus;
						RoleDetail.this.info.mpBonus = mpBonus;
						RoleDetail.this.info.critBonus = critBonus;
						RoleDetail.this.info.dodgeBonus = dodgeBonus;
						RoleDetail.this.info.minAtk = minAtk;
						RoleDetail.this.info.maxAtk = maxAtk;
						RoleDetail.this.info.minDef = minDef;
						RoleDetail.this.info.maxDef = maxDef;
						RoleDetail.this.info.minMag = minMag;
						RoleDetail.this.info.maxMag = maxMag;
						RoleDetail.this.info.fireRes = fireRes;
						RoleDetail.this.info.waterRes = waterRes;
						RoleDetail.this.info.windRes = windRes;
						RoleDetail.this.info.earthRes = earthRes;
						RoleDetail.this.info.holyRes = holyRes;
						RoleDetail.this.info.darkRes = darkRes;
						RoleDetail.this.info.poisonRes = poisonRes;
						RoleDetail.this.info.stunRes = stunRes;
						RoleDetail.this.info.reqLevel = reqLevel;
						RoleDetail.this.info.reqStrength = reqStrength;
						RoleDetail.this.info.reqAgility = reqAgility;
						RoleDetail.this.info.reqIntellect = reqIntellect;
						RoleDetail.this.info.durabilityMax = durabilityMax;
						RoleDetail.this.info.durability = durability;
						RoleDetail.this.info.socketCount = socketCount;
						RoleDetail.this.info.enhanceLevel = enhanceLevel;
						// Only a PlayerStats takes maxHp, the base block and level; a BaseStats
						// drops them.
						if (RoleDetail.this.info instanceof PlayerStats) {
							PlayerStats playerStats = (PlayerStats) RoleDetail.this.info;
							playerStats.maxHp = maxHp;
							playerStats.baseStrength = baseStrength;
							playerStats.baseAgility = baseAgility;
							playerStats.baseIntellect = baseIntellect;
							playerStats.baseVitality = baseVitality;
							playerStats.baseSpirit = baseSpirit;
							playerStats.baseLuck = baseLuck;
							playerStats.baseArmor = baseArmor;
							playerStats.baseResist = baseResist;
							playerStats.baseCrit = baseCrit;
							playerStats.baseDodge = baseDodge;
							playerStats.baseSpeed = baseSpeed;
							playerStats.baseHit = baseHit;
							playerStats.level = level;
						}
						// Uses roleType as fixed in the constructor, not anything in the reply.
						RoleDetail.this.fillRole(roleType);
						break;
					case 1:
						// Code 1 only shows a tip; role and the other fields keep their earlier
						// values.
						TipManager.getInstance().showTip(null,
								"对象不存在");
				}

				dis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Outside the try, so waiting callers are released on success, code 1, unknown codes
			// and parse errors alike.
			RoleDetail.this.loaded = true;
		}
	}
}

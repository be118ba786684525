/*
 * Static helpers for skill records. getSkillName reads names from skillRegistry when it exists and
 * from a built-in table otherwise. buildSkill makes a new record with the id, that name, and a
 * lockLevel and flag chosen per id. copySkill creates the registry on first use and returns a copy
 * of the stored record. isSpecialSkill checks a fixed set of ids. Call order matters: after
 * copySkill runs once, getSkillName stops using the built-in names.
 */
package game.ui;

import app.data.SkillTable;
import game.mail.ItemAttribute;

public class SkillInfo {

	/**
	 * Records are keyed by the skill id as a decimal string.
	 */
	public static SkillTable skillRegistry;
	/**
	 * Ten rows of short ids, of differing lengths.
	 */
	public static final short[][] skillIdsByJob = new short[][]{{150, 155, 160, 165, 513, 514, 515, 516, 517, 609, 615, 625, 630, 635, 640, 650, 175, 182}, {140, 145, 227, 229, 645, 604, 620, 170, 610, 176, 183}, {151, 156, 161, 166, 500, 608, 616, 626, 631, 636, 641, 177, 184}, {141, 146, 171, 518, 231, 646, 603, 621, 611, 651}, {152, 157, 162, 167, 228, 230, 178, 185}, {142, 147, 232, 508, 509, 510, 511, 512, 607, 612, 617, 627, 632, 637, 642, 647, 652}, {143, 148, 153, 158, 163, 168, 173, 172, 501, 602, 622, 237, 241, 235, 519, 601, 606, 613, 618, 623, 628, 633, 638, 643, 648, 653, 179, 186}, {144, 149, 154, 159, 164, 169, 174, 202, 203, 204, 205, 207, 211, 215, 238, 242, 233, 124, 126, 128, 130, 503, 504, 505, 506, 507, 600, 605, 614, 619, 624, 629, 634, 639, 644, 649, 654, 502}, {218, 220, 222, 236, 239, 243, 234, 240, 244, 180, 187}, {219, 221, 223, 224, 225, 226, 120, 121, 122, 123, 181, 188}};

	/**
	 * The name comes from getSkillName, so it follows whichever name source is active and can be
	 * null.
	 */
	public static ItemAttribute buildSkill(int skillId) {
		ItemAttribute skill = new ItemAttribute();
		skill.id = (short) skillId;
		skill.value = getSkillName(skillId);
		// The switch reads the id after the cast to short. Ids with no case here, such as 35, 38
		// to 43 and 50 to 58, keep whatever lockLevel and flag the ItemAttribute constructor gives
		// them. For example, 32 gives lockLevel 5 and flag 3, and 13 gives lockLevel 0 and flag 1.
		switch(skill.id) {
		case 7:
			skill.lockLevel = 1;
			skill.flag = 1;
			break;
		case 8:
			skill.lockLevel = 2;
			skill.flag = 2;
			break;
		case 9:
			skill.lockLevel = 1;
			skill.flag = 1;
			break;
		case 10:
			skill.lockLevel = 3;
			skill.flag = 1;
			break;
		case 11:
			skill.lockLevel = 3;
			skill.flag = 2;
			break;
		case 12:
			skill.lockLevel = 2;
			skill.flag = 2;
			break;
		case 13:
			skill.lockLevel = 0;
			skill.flag = 1;
			break;
		case 14:
			skill.lockLevel = 7;
			skill.flag = 1;
			break;
		case 15:
			skill.lockLevel = 4;
			skill.flag = 1;
			break;
		case 16:
			skill.lockLevel = 9;
			skill.flag = 1;
			break;
		case 17:
			skill.lockLevel = 2;
			skill.flag = 2;
			break;
		case 18:
			skill.lockLevel = 9;
			skill.flag = 1;
			break;
		case 19:
			skill.lockLevel = 9;
			skill.flag = 1;
			break;
		case 20:
			skill.lockLevel = 9;
			skill.flag = 1;
			break;
		case 21:
			skill.lockLevel = 9;
			skill.flag = 1;
			break;
		case 22:
			skill.lockLevel = 9;
			skill.flag = 1;
			break;
		case 23:
			skill.lockLevel = 9;
			skill.flag = 1;
			break;
		case 24:
			skill.lockLevel = 9;
			skill.flag = 1;
			break;
		case 25:
			skill.lockLevel = 9;
			skill.flag = 1;
			break;
		case 26:
			skill.lockLevel = 9;
			skill.flag = 1;
			break;
		case 27:
			skill.lockLevel = 9;
			skill.flag = 1;
			break;
		case 28:
			skill.lockLevel = 9;
			skill.flag = 1;
			break;
		case 29:
			skill.lockLevel = 9;
			skill.flag = 1;
			break;
		case 30:
			skill.lockLevel = 9;
			skill.flag = 1;
			break;
		case 31:
			skill.lockLevel = 1;
			skill.flag = 1;
			break;
		case 32:
			skill.lockLevel = 5;
			skill.flag = 3;
			break;
		case 33:
			skill.lockLevel = 2;
			skill.flag = 2;
			break;
		case 34:
			skill.lockLevel = 2;
			skill.flag = 2;
			break;
		// The default label sits in the middle, but Java still matches the later cases first, so
		// 36 to 62 reach their own branches.
		default:
			break;
		case 36:
			skill.lockLevel = 9;
			skill.flag = 1;
			break;
		case 37:
			skill.lockLevel = 9;
			skill.flag = 1;
			break;
		case 44:
			skill.lockLevel = 0;
			skill.flag = 1;
			break;
		case 45:
			skill.lockLevel = 1;
			skill.flag = 1;
			break;
		case 46:
			skill.lockLevel = 5;
			skill.flag = 3;
			break;
		case 47:
			skill.lockLevel = 1;
			skill.flag = 1;
			break;
		case 48:
			skill.lockLevel = 1;
			skill.flag = 1;
			break;
		case 49:
			skill.lockLevel = 9;
			skill.flag = 1;
			break;
		case 59:
			skill.lockLevel = 7;
			skill.flag = 1;
			break;
		case 60:
			skill.lockLevel = 11;
			skill.flag = 1;
			break;
		case 61:
			skill.lockLevel = 11;
			skill.flag = 1;
			break;
		case 62:
			skill.lockLevel = 5;
			skill.flag = 1;
		}

		return skill;
	}

	public static String getSkillName(int skillId) {
		// With a registry, an id it does not hold yields null; the built-in table is not used as a
		// fallback.
		if(skillRegistry != null) {
			ItemAttribute skill = skillRegistry.skills.get(String.valueOf(skillId));
			return skill != null ? skill.value : null;
		} else {
			// The built-in table covers ids 7 to 34, 36, 37 and 44 to 62.
			switch(skillId) {
			case 7:
				return "\u51dd\u795e\u4e00\u51fb";
			case 8:
				return "\u5251\u5203\u4e4b\u821e";
			case 9:
				return "\u98ce\u4e4b\u5e7b\u5f71";
			case 10:
				return "\u84c4\u52bf\u5f85\u53d1";
			case 11:
				return "\u9c9c\u8840\u58c1\u5792";
			case 12:
				return "\u72c2\u66b4";
			case 13:
				return "\u79fb\u4f4d";
			case 14:
				return "\u62a4\u536b";
			case 15:
				return "\u9632\u5fa1";
			case 16:
				return "\u7834\u5e7b";
			case 17:
				return "\u7834\u9b54";
			case 18:
				return "\u7206\u708e";
			case 19:
				return "\u98ce\u5203";
			case 20:
				return "\u51b0\u6676";
			case 21:
				return "\u9668\u77f3";
			case 22:
				return "\u6bd2\u9b54\u6cd5";
			case 23:
				return "\u660f\u7761";
			case 24:
				return "\u77f3\u5316";
			case 25:
				return "\u6df7\u4e71";
			case 26:
				return "\u6062\u590d";
			case 27:
				return "\u7948\u7977";
			case 28:
				return "\u80fd\u91cf\u5438\u6536";
			case 29:
				return "\u7ed3\u754c";
			case 30:
				return "\u7a83\u9b54";
			case 31:
				return "\u653b\u51fb";
			case 32:
				return "\u591a\u91cd\u7bad";
			case 33:
				return "\u529b\u65a9";
			case 34:
				return "\u7206\u88c2\u65a9";
			default:
				break;
			case 36:
				return "\u9b54\u529b\u5438\u6536";
			case 37:
				return "\u955c";
			case 44:
				return "\u590d\u6d3b";
			case 45:
				return "\u5168\u519b\u7a81\u51fb";
			case 46:
				return "\u4e71\u7bad\u9f50\u5c04";
			case 47:
				return "\u5077\u7a83";
			case 48:
				return "\u6697\u6740";
			case 49:
				return "\u5143\u7d20";
			case 50:
				return "\u91c7\u96c6";
			case 51:
				return "\u70bc\u91d1";
			case 52:
				return "\u6599\u7406";
			case 53:
				return "\u4fee\u7406";
			case 54:
				return "\u9274\u5b9a";
			case 55:
				return "\u7f1d\u7eab";
			case 56:
				return "\u953b\u9020";
			case 57:
				return "\u73e0\u5b9d";
			case 58:
				return "\u6284\u5199";
			case 59:
				return "\u84c4\u529b\u653b\u51fb";
			case 60:
				return "\u5723\u4f51\u672f";
			case 61:
				return "\u5e87\u4f51";
			case 62:
				return "\u761f\u75ab";
			}

			// Reached by any id without a case, such as 35 or 40.
			return null;
		}
	}

	/**
	 * Creating the registry here turns later getSkillName calls to registry lookups. The result is
	 * a new ItemAttribute built from the stored one, or null if the id is absent.
	 */
	public static ItemAttribute copySkill(int skillId) {
		if(skillRegistry == null) {
			skillRegistry = new SkillTable();
		}

		ItemAttribute skill = skillRegistry.skills.get(String.valueOf(skillId));
		return skill != null ? new ItemAttribute(skill) : null;
	}

	/**
	 * A fixed membership test that does not depend on the registry. It is true for 20 ids: 16, 18
	 * to 30, 36, 37, 44, 49, 60 and 61. For example, 17 and 31 give false.
	 */
	public static boolean isSpecialSkill(int skillId) {
		switch(skillId) {
		case 16:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 36:
		case 37:
		case 44:
		case 49:
		case 60:
		case 61:
			return true;
		default:
			return false;
		}
	}
}

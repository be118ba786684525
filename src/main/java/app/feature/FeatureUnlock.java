/*
 * Shows a one-time dialog when the character reaches a level listed in levelThresholds, and
 * reports whether a feature is open. unlockFeatures matches the level to an index and builds the
 * dialog text from featureNames plus a section read from restrict.dat. It then attaches an
 * index-specific action that either pushes a screen or shows a tip. levelRequirement and
 * isUnlocked take that same index, not a level.
 */
package app.feature;

import HD.connect.EventConnect;
import app.career.ui.RuneMenu;
import app.craft.FunctionBarPanel;
import app.feature.dialog.FeatureDialog;
import app.loading.GameMain;
import app.reward.AchievementScreen;
import app.reward.DailyRewardScreen;
import app.reward.DungeonScreen;
import app.reward.FriendScreen;
import app.shop.ShopScreen2;
import app.util.TextUtil;
import game.battle2.RoleSprite;
import game.effect2.TipManager;
import game.ui.TextDocument;
import battle2.BattleScene;
import game.ScreenManager;

public class FeatureUnlock {
	/**
	 * Parallel to levelThresholds: entry i names the feature unlocked at levelThresholds[i], and
	 * both arrays hold 15 entries.
	 */
	public static final String[] featureNames = { "每日登录奖励", "好友", "强魂", "制造", "特产", "公会", "职业", "成就", "交易所", "副本", "每日任务", "献祭", "神秘商店", "附灵",
			"转生" };
	public static final byte[] levelThresholds = { 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 20, 30, 40, 99 };

	/**
	 * The thresholds are distinct, so at most one index matches and at most one dialog is pushed
	 * per call; a level between thresholds, such as 12, pushes nothing.
	 */
	public static void unlockFeatures(int level) {
		for (int i = 0; i < levelThresholds.length; i++)
			if (level == levelThresholds[i]) {
				// The ¤-prefixed strings are markers carried into the dialog's rich text between
				// segments, and '$' stands where decodeText puts line breaks.
				StringBuffer sb = TextUtil.newStringBuffer("¤00FF00");
				sb.append(TextUtil.newBuilderFrom(" · 恭喜您！成功到达").append(levelThresholds[i]).append("级，").toString());
				sb.append("¤1E90FF");
				sb.append("【" + featureNames[i] + "】");
				sb.append("¤00FF00");
				TextUtil.appendFour(sb, "功能已解锁！$", "¤FFFF00", " · 【功能简介】$", "¤FFFFFF");
				// The introduction is looked up by the feature's name, so featureNames entries
				// must match the keys in restrict.dat; on any failure an empty string is appended.
				sb.append(decodeText(featureNames[i]));
				FeatureDialog dialog = new FeatureDialog(sb.toString());
				// Indexes 4 and 5 have no case, so their dialogs never get an onConfirm and show
				// only the close button.
				switch (i) {
				case 0:
					dialog.setOnConfirm(new EventConnect() {
						public void action() {
							ScreenManager.pushScreen(new DailyRewardScreen());
						}
					});
					break;
				case 1:
					dialog.setOnConfirm(new EventConnect() {
						public void action() {
							ScreenManager.pushScreen(new FriendScreen());
						}
					});
					break;
				case 2:
					dialog.setOnConfirm(new EventConnect() {
						public void action() {
							ScreenManager.pushScreen(new RuneMenu(3));
						}
					});
					break;
				case 3:
					dialog.setOnConfirm(new EventConnect() {
						public void action() {
							ScreenManager.pushScreen(new FunctionBarPanel(1));
						}
					});
					break;
				case 6:
					dialog.setOnConfirm(new EventConnect() {
						public void action() {
							ScreenManager.pushScreen(new RuneMenu(1));
						}
					});
					break;
				case 7:
					dialog.setOnConfirm(new EventConnect() {
						public void action() {
							ScreenManager.pushScreen(new AchievementScreen());
						}
					});
					break;
				case 8:
					dialog.setOnConfirm(new EventConnect() {
						public void action() {
							TipManager.getInstance().showTip(null, "请前往“交易所商人”处开启界面");
						}
					});
					break;
				case 9:
					dialog.setOnConfirm(new EventConnect() {
						public void action() {
							ScreenManager.pushScreen(new DungeonScreen());
						}
					});
					break;
				case 10:
					dialog.setOnConfirm(new EventConnect() {
						public void action() {
							TipManager.getInstance().showTip(null, "请前往“日常委托人”处开启界面");
						}
					});
					break;
				case 11:
					dialog.setOnConfirm(new EventConnect() {
						public void action() {
							TipManager.getInstance().showTip(null, "请前往【灵魂岛】上的【灵魂祭坛】处开启界面");
						}
					});
					break;
				case 12:
					dialog.setOnConfirm(new EventConnect() {
						public void action() {
							ScreenManager.pushScreen(new ShopScreen2(3));
						}
					});
					break;
				case 13:
					dialog.setOnConfirm(new EventConnect() {
						public void action() {
							ScreenManager.pushScreen(new RuneMenu(4));
						}
					});
					break;
				case 14:
					dialog.setOnConfirm(new EventConnect() {
						public void action() {
							TipManager.getInstance().showTip(null, "请前往【圣城】找【主教】进行转生");
						}
					});
					break;
				}

				ScreenManager.pushScreen(dialog);
			}
	}

	/**
	 * For index 0 this yields the prefix, then 3, then the suffix; an index outside 0–14 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String levelRequirement(int level) {
		return TextUtil.appendIntString(TextUtil.newBuilderFrom("人物等级达到"), levelThresholds[level], "级时开启该功能！");
	}

	/**
	 * Returns false before game data exists, and true for any character with reincarnation above
	 * zero whatever its level. Otherwise it compares the current level with the feature's
	 * threshold, so level 9 opens indexes 0–6.
	 */
	public static boolean isUnlocked(int level) {
		RoleSprite data = BattleScene.gameData;
		if (data == null)
			return false;
		else if (data.reincarnation > 0)
			return true;
		else
			return data.level >= levelThresholds[level];
	}

	/**
	 * Reads restrict.dat on every call and returns the text's bracketed section with its line
	 * breaks replaced by '$'.
	 */
	public static String decodeText(String text) {
		try {
			TextDocument help = new TextDocument(GameMain.openInputFile("restrict.dat"));
			return help.replaceLineBreaks(help.getBracketSection(text), String.valueOf('$'));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}

/*
 * Decodes server status packets for the battle scene and applies them to the local hero, squad
 * members, hired units and other players on the map. handleStatusPacket reads a leading type byte,
 * then runs the branch for that type. Each branch reads its own fields in a fixed order and then
 * updates role stats, writes HUD text, adds floating effects or pushes a modal screen. Types 12
 * and 13 hand the stream to readItemRecovery and readRecovery. Branches that target a role resolve
 * its code in one order: the local hero, then squad entries, then units held by the hero, then
 * players on the map. The inner NetReply classes, keyed by string codes, either buffer incoming
 * streams into this object's vectors or read a team list into the hero's units.
 */
package app.sprite2;

import android.util.Log;

import app.resources.ResourceHelper;
import battle2.BattleScene;
import battle2.StageNames;
import effect.CaishowConnect;
import app.chat.ChatMessage;
import app.minimap.TeamHud;
import app.career.ui.HeroScreen;
import guild.depot.ui.GuildInfo;
import app.guild.InviteScreen;
import app.reward.BossChoiceScene;
import app.reward.CompetitionScreen;
import app.reward.LevelUpDialog;
import app.evlavia.reward.BossBattleScreen;
import app.evlavia.reward.RewardConfig;
import game.effect2.TipManager;
import game.ui.TextDocument;
import game.ui.UiHelper;
import lib.dialog.popup.ColorFilter;
import app.loading.GameMain;
import netPack.NetReply;
import app.io.PrefixedDataInput;
import game.battle4.ShowEffect;
import game.battle4.ShowItem;
import game.sound.SoundEffects;
import game.battle2.ItemList;
import game.battle2.RoleSprite;
import game.battle2.SceneController;
import game.Screen2;
import game.ScreenManager;
import ysj.main.GameActivity;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Screen subclass that holds the status decoding logic plus the buffers filled by its inner reply
 * handlers; all role lookups go through the static BattleScene.gameData and SceneController tables
 * rather than instance state.
 */
public class PlayerStatusHandler extends Screen2 {
   /**
    * Shared across instances so that type 6 packets arriving while the dialog is already on screen
    * are enqueued into the same dialog instead of pushing a second one.
    */
   public static LevelUpDialog levelUpDialog;
   /**
    * Static flag consulted by type 18 to decide whether setActive runs before the membership check
    * and whether the expiry notice has already been shown for the current membership period.
    */
   public static boolean memberNotified;
   public byte state;
   /**
    * Filled by StreamQueueReply with PendingPacket wrappers, in arrival order.
    */
   public Vector pendingPackets = new Vector<>();
   /**
    * Filled by QueueStreamReply with raw streams, in arrival order, without reading them.
    */
   public Vector queuedStreams = new Vector<>();

   /**
    * Reads a recovery record and applies it. The layout is an int role code, then HP gain, MP
    * gain, HP, HP max, MP and MP max as shorts; the fields must be read in this order even when a
    * gain is zero. A gain of zero or below skips that half entirely, so the matching current/max
    * values are then read but not applied.
    */
   public void readRecovery(PrefixedDataInput in, BattleScene scene) {
      try {
         int roleCode = in.readInt();
         short hpGain = in.readShort();
         short mpGain = in.readShort();
         short hp = in.readShort();
         short hpMax = in.readShort();
         short mp = in.readShort();
         short mpMax = in.readShort();
         // HP is resolved hero, squad, held unit, map player; only the first match is updated.
         // Example: a code present both in the squad and on the map updates just the squad copy,
         // and the floating text is drawn only because the map also contains it.
         if(hpGain > 0) {
            // For the hero the floating text is shown without the on-map check used by the other
            // targets, and a system line is written too.
            if(BattleScene.gameData.roleCode == roleCode) {
               this.applyHp(BattleScene.gameData, hp, hpMax);
               String message = "\u00a4ffffff生命恢复  \u00a4009900" + BattleScene.gameData.name + " \u00a4ffffff生命\u00a4FF4500+" + hpGain;
               TeamHud.sharedBadge.addSystemText("", message);
               this.showRecoveryText(BattleScene.gameData, "生命恢复" + hpGain, "4.png", scene);
            } else if(BattleScene.gameData.squad != null && BattleScene.gameData.squad.entries.containsKey(String.valueOf(roleCode))) {
               RoleSprite member = BattleScene.gameData.squad.getMemberByKey(String.valueOf(roleCode));
               this.applyHp(member, hp, hpMax);
               if(SceneController.playersById.containsKey(String.valueOf(roleCode))) {
                  this.showRecoveryText(member, "生命恢复" + hpGain, "4.png", scene);
               }
            } else if(BattleScene.gameData.hasUnit(roleCode)) {
               RoleSprite role = BattleScene.gameData.findUnitById(roleCode);
               this.applyHp(role, hp, hpMax);
               String message = "\u00a4ffffff生命恢复  \u00a4009900" + role.name + " \u00a4ffffff生命\u00a4FF4500+" + hpGain;
               if(BattleScene.gameData.squad == null) {
                  if(SceneController.playersById.containsKey(String.valueOf(roleCode))) {
                     this.showRecoveryText(role, "生命恢复" + hpGain, "4.png", scene);
                  }
               }

               TeamHud.sharedBadge.addSystemText("", message);
            } else if(SceneController.playersById.containsKey(String.valueOf(roleCode))) {
               this.applyHp(scene.mapLogic.getPlayer(String.valueOf(roleCode)), hp, hpMax);
            }
         }

         if(mpGain > 0) {
            // Unlike the HP branch above, the hero's MP floating text also requires the hero's own
            // code to be in the on-map player table.
            if(BattleScene.gameData.roleCode == roleCode) {
               this.applyMp(BattleScene.gameData, mp, mpMax);
               String message = "\u00a4ffffff魔力恢复 \u00a4009900" + BattleScene.gameData.name + " \u00a4ffffff魔力\u00a43399FF+" + mpGain;
               TeamHud.sharedBadge.addSystemText("", message);
               if(SceneController.playersById.containsKey(String.valueOf(roleCode))) {
                  this.showRecoveryText(BattleScene.gameData, "魔力恢复" + mpGain, "8.png", scene);
               }
            } else if(BattleScene.gameData.squad != null && BattleScene.gameData.squad.entries.containsKey(String.valueOf(roleCode))) {
               RoleSprite member = BattleScene.gameData.squad.getMemberByKey(String.valueOf(roleCode));
               this.applyMp(member, mp, mpMax);
               if(SceneController.playersById.containsKey(String.valueOf(roleCode))) {
                  this.showRecoveryText(member, "魔力恢复" + mpGain, "8.png", scene);
               }
            } else if(BattleScene.gameData.hasUnit(roleCode)) {
               RoleSprite role = BattleScene.gameData.findUnitById(roleCode);
               this.applyMp(role, mp, mpMax);
               String message = "\u00a4ffffff魔力恢复 \u00a4009900" + role.name + " \u00a4ffffff魔力\u00a43399FF+" + mpGain;
               TeamHud.sharedBadge.addSystemText("", message);
               if(BattleScene.gameData.squad == null) {
                  if(SceneController.playersById.containsKey(String.valueOf(roleCode))) {
                     this.showRecoveryText(role, "魔力恢复" + mpGain, "8.png", scene);
                  }
               }
            } else if(SceneController.playersById.containsKey(String.valueOf(roleCode))) {
               this.applyMp(scene.mapLogic.getPlayer(String.valueOf(roleCode)), mp, mpMax);
            }
         }
      } catch (IOException e) {
         // a truncated packet is ignored
      }

   }

   /**
    * Variant of readRecovery used for item-based recovery (type 12). Layout: int role code, short
    * HP gain, one skipped int, short MP gain, one skipped int, then HP, HP max, MP and MP max as
    * shorts. It uses different icons and writes no system chat lines, otherwise resolving targets
    * in the same order.
    */
   public void readItemRecovery(PrefixedDataInput in, BattleScene scene) {
      try {
         int roleCode = in.readInt();
         short hpGain = in.readShort();
         // This int follows the HP gain and is consumed only to keep the following fields aligned.
         in.readInt();
         short mpGain = in.readShort();
         // This int follows the MP gain and is likewise discarded for alignment.
         in.readInt();
         short hp = in.readShort();
         short hpMax = in.readShort();
         short mp = in.readShort();
         short mpMax = in.readShort();
         if(hpGain > 0) {
            if(BattleScene.gameData.roleCode == roleCode) {
               this.applyHp(BattleScene.gameData, hp, hpMax);
               this.showRecoveryText(BattleScene.gameData, "生命恢复" + hpGain, "371.png", scene);
            } else if(BattleScene.gameData.squad != null && BattleScene.gameData.squad.entries.containsKey(String.valueOf(roleCode))) {
               RoleSprite member = BattleScene.gameData.squad.getMemberByKey(String.valueOf(roleCode));
               this.applyHp(member, hp, hpMax);
               if(SceneController.playersById.containsKey(String.valueOf(roleCode))) {
                  this.showRecoveryText(member, "生命恢复" + hpGain, "371.png", scene);
               }
            } else if(BattleScene.gameData.hasUnit(roleCode)) {
               RoleSprite role = BattleScene.gameData.findUnitById(roleCode);
               this.applyHp(role, hp, hpMax);
               if(BattleScene.gameData.squad == null) {
                  if(SceneController.playersById.containsKey(String.valueOf(roleCode))) {
                     this.showRecoveryText(role, "生命恢复" + hpGain, "371.png", scene);
                  }
               }
            } else if(SceneController.playersById.containsKey(String.valueOf(roleCode))) {
               this.applyHp(scene.mapLogic.getPlayer(String.valueOf(roleCode)), hp, hpMax);
            }
         }

         if(mpGain > 0) {
            if(BattleScene.gameData.roleCode == roleCode) {
               this.applyMp(BattleScene.gameData, mp, mpMax);
               if(SceneController.playersById.containsKey(String.valueOf(roleCode))) {
                  this.showRecoveryText(BattleScene.gameData, "魔力恢复" + mpGain, "372.png", scene);
               }
            } else if(BattleScene.gameData.squad != null && BattleScene.gameData.squad.entries.containsKey(String.valueOf(roleCode))) {
               RoleSprite member = BattleScene.gameData.squad.getMemberByKey(String.valueOf(roleCode));
               this.applyMp(member, mp, mpMax);
               if(SceneController.playersById.containsKey(String.valueOf(roleCode))) {
                  this.showRecoveryText(member, "魔力恢复" + mpGain, "372.png", scene);
               }
            } else if(BattleScene.gameData.hasUnit(roleCode)) {
               RoleSprite role = BattleScene.gameData.findUnitById(roleCode);
               this.applyMp(role, mp, mpMax);
               if(BattleScene.gameData.squad == null) {
                  if(SceneController.playersById.containsKey(String.valueOf(roleCode))) {
                     this.showRecoveryText(role, "魔力恢复" + mpGain, "372.png", scene);
                  }
               }
            } else if(SceneController.playersById.containsKey(String.valueOf(roleCode))) {
               this.applyMp(scene.mapLogic.getPlayer(String.valueOf(roleCode)), mp, mpMax);
            }
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Registers a StreamQueueReply under its key in the engine's handler table, replacing any
    * handler already stored under that key; after this, replies for that key are buffered into
    * pendingPackets.
    */
   public void registerReply() {
      NetReply reply = new PlayerStatusHandler.StreamQueueReply();
      GameMain.engineBridge.handlers.put(reply.getKey(), reply);
   }

   /**
    * Stores the received MP and max, then clamps the current value to the max. Example: mp 120
    * with mpMax 100 leaves role.mp at 100. Values below zero are stored as received.
    */
   public final void applyMp(RoleSprite role, short mp, short mpMax) {
      role.mp = mp;
      role.mpMax = mpMax;
      if(mp > mpMax) {
         role.mp = mpMax;
      }

   }

   /**
    * Same clamp for HP: hp 80 with hpMax 60 stores 60, while hp 40 with hpMax 60 stores 40
    * unchanged.
    */
   public final void applyHp(RoleSprite role, short hp, short hpMax) {
      role.hp = hp;
      role.hpMax = hpMax;
      if(hp > hpMax) {
         role.hp = hpMax;
      }

   }

   /**
    * Builds a ShowItem anchored at the role's current draw position with style 2 and raises it by
    * -55 on Y so the text floats above the sprite, then hands it to the map logic effect list.
    */
   public final void showRecoveryText(RoleSprite role, String text, String icon, BattleScene scene) {
      ShowItem item = new ShowItem(role, icon, 2, text, role.drawX, role.drawY, 0);
      item.offsetY = (byte)-55;
      scene.mapLogic.addEffect((CaishowConnect)item);
   }

   /**
    * Entry point for one status packet. Exactly one branch runs per packet, chosen by the first
    * byte; a type with no branch reads nothing more and only closes the stream. The whole body
    * sits in one catch of Exception, so a short stream, a bad array size or a runtime failure
    * inside any branch logs a trace and drops the rest of that packet.
    */
   public void handleStatusPacket(ByteArrayInputStream stream, BattleScene scene) {
      try {
         PrefixedDataInput in = new PrefixedDataInput(stream);
         // the first byte selects which status update follows
         byte type = in.readByte();
         // Type 1: skill level-up. Fields are int role code, UTF skill name and byte new level.
         // The hero also gets a touch-overlay event; other targets get a floating "+1" effect only
         // when visible on the map.
         if(type == 1) {
            int roleCode = in.readInt();
            String skillName = in.readUTF();
            byte skillLevel = in.readByte();
            if(BattleScene.gameData.roleCode == roleCode) {
               this.showIconEffect(BattleScene.gameData, "starskill.png", (byte)29, skillName + "+1", scene);
               TeamHud.sharedBadge.addSystemText("", "\u00a4009900" + BattleScene.gameData.name + "\u00a4ffffff技能升级，\u00a4ffcc33" + skillName + "\u00a4ffffff提升至\u00a4ffcc33" + skillLevel + "级！");
               SceneController.touchOverlay.showEvent("skill.png", skillName, 4, 0, 0);
            } else if(BattleScene.gameData.squad != null && BattleScene.gameData.squad.getEntries().containsKey(String.valueOf(roleCode))) {
               RoleSprite member = BattleScene.gameData.squad.getMemberByKey(String.valueOf(roleCode));
               if(scene.mapLogic.getPlayers().containsKey(String.valueOf(roleCode))) {
                  this.showIconEffect(member, "starskill.png", (byte)29, skillName + "+1", scene);
               }

               TeamHud.sharedBadge.addSystemText("", "\u00a4009900" + member.name + "\u00a4ffffff技能升级，\u00a4ffcc33" + skillName + "\u00a4ffffff提升至\u00a4ffcc33" + skillLevel + "级！");
            } else if(BattleScene.gameData.hasUnit(roleCode)) {
               RoleSprite role = BattleScene.gameData.findUnitById(roleCode);
               if(BattleScene.gameData.squad == null && scene.mapLogic.getPlayers().containsKey(String.valueOf(roleCode))) {
                  this.showIconEffect(role, "starskill.png", (byte)29, skillName + "+1", scene);
               }

               TeamHud.sharedBadge.addSystemText("", "\u00a4009900" + role.name + "\u00a4ffffff技能升级，\u00a4ffcc33" + skillName + "\u00a4ffffff提升至\u00a4ffcc33" + skillLevel + "级！");
            } else if(scene.mapLogic.getPlayers().containsKey(String.valueOf(roleCode))) {
               RoleSprite player = scene.mapLogic.getPlayer(String.valueOf(roleCode));
               if(scene.mapLogic.getPlayers().containsKey(String.valueOf(roleCode))) {
                  this.showIconEffect(player, "starskill.png", (byte)29, skillName + "+1", scene);
               }
            }
         } else if(type == 2) {
            int roleCode = in.readInt();
            String skillName = in.readUTF();
            String description = in.readUTF();
            if(BattleScene.gameData.roleCode == roleCode) {
               ColorFilter.showSkill(BattleScene.gameData, skillName, description);
            } else if(BattleScene.gameData.squad != null && BattleScene.gameData.squad.getEntries().containsKey(String.valueOf(roleCode))) {
               RoleSprite member = BattleScene.gameData.squad.getMemberByKey(String.valueOf(roleCode));
               if(scene.mapLogic.getPlayers().containsKey(String.valueOf(roleCode))) {
                  this.showIconEffect(member, "starskill.png", (byte)29, "习得特殊技\'" + skillName + "\'", scene);
               }

               ColorFilter.showMemberSkill("", member, skillName, description);
            } else if(BattleScene.gameData.hasUnit(roleCode)) {
               RoleSprite role = BattleScene.gameData.findUnitById(roleCode);
               if(BattleScene.gameData.squad == null && scene.mapLogic.getPlayers().containsKey(String.valueOf(roleCode))) {
                  this.showIconEffect(role, "starskill.png", (byte)29, "习得特殊技\'" + skillName + "\'", scene);
               }

               TeamHud.sharedBadge.addSystemText("", "\u00a4009900" + role.name + "\u00a4ffffff习得新技能\'\u00a4ffcc33" + skillName + "\u00a4ffffff\'，" + description + "。");
            } else if(scene.mapLogic.getPlayers().containsKey(String.valueOf(roleCode))) {
               RoleSprite player = scene.mapLogic.getPlayer(String.valueOf(roleCode));
               if(scene.mapLogic.getPlayers().containsKey(String.valueOf(roleCode))) {
                  this.showIconEffect(player, "starskill.png", (byte)29, "习得特殊技\'" + skillName + "\'", scene);
               }
            }
         } else if(type == 3) {
            int roleCode = in.readInt();
            byte level = in.readByte();
            short hp = in.readShort();
            short hpMax = in.readShort();
            short mp = in.readShort();
            short mpMax = in.readShort();
            if(BattleScene.gameData.roleCode == roleCode) {
               BattleScene.gameData.hp = hp;
               BattleScene.gameData.hpMax = hpMax;
               BattleScene.gameData.mp = mp;
               BattleScene.gameData.mpMax = mpMax;
               this.showLevelEffect(BattleScene.gameData, 1, scene);
               TeamHud.sharedBadge.addSystemText("", "\u00a4009900" + BattleScene.gameData.name + "\u00a4ffffff等级提升至\u00a4ffcc33" + level + "\u00a4ffffff级。");
               SceneController.touchOverlay.showEvent("level.png", "" + level, 3, 0, 0);
            } else if(BattleScene.gameData.squad != null && BattleScene.gameData.squad.getEntries().containsKey(String.valueOf(roleCode))) {
               RoleSprite member = BattleScene.gameData.squad.getMemberByKey(String.valueOf(roleCode));
               member.hp = hp;
               member.hpMax = hpMax;
               member.mp = mp;
               member.mpMax = mpMax;
               this.showLevelEffect(member, 1, scene);
               TeamHud.sharedBadge.addSystemText("", "\u00a4009900" + member.name + "\u00a4ffffff等级提升至\u00a4ffcc33" + level + "\u00a4ffffff级。");
            } else if(BattleScene.gameData.hasUnit(roleCode)) {
               RoleSprite role = BattleScene.gameData.findUnitById(roleCode);
               role.hp = hp;
               role.hpMax = hpMax;
               role.mp = mp;
               role.mpMax = mpMax;
               if(BattleScene.gameData.squad == null) {
                  this.showLevelEffect(role, 1, scene);
               }

               TeamHud.sharedBadge.addSystemText("", "佣兵\u00a4009900" + role.name + "\u00a4ffffff等级提升至\u00a4ffcc33" + level + "\u00a4ffffff级。");
            } else if(scene.mapLogic.getPlayers().containsKey(String.valueOf(roleCode))) {
               RoleSprite player = scene.mapLogic.getPlayer(String.valueOf(roleCode));
               player.hp = hp;
               player.hpMax = hpMax;
               player.mp = mp;
               player.mpMax = mpMax;
            }

            // Requests a redraw from a non-UI thread after any level change; skipped when the game
            // view does not exist yet.
            if(GameActivity.gameView != null) {
               GameActivity.gameView.postInvalidate();
            }
         } else if(type == 4) {
            int roleCode = in.readInt();
            byte level = in.readByte();
            byte profession = in.readByte();
            String professionText = "\u00a4" + ResourceHelper.getHexColorById(profession) + ResourceHelper.getProfessionName(profession);
            if(BattleScene.gameData.roleCode == roleCode) {
               this.showLevelEffect(BattleScene.gameData, 1, scene);
               TeamHud.sharedBadge.addSystemText("", "\u00a4009900" + BattleScene.gameData.name + "\u00a4ffffff的" + professionText + "\u00a4ffffff职业等级提升至\u00a4ffcc33" + level + "\u00a4ffffff级。");
               SceneController.touchOverlay.showEvent("pross.png", "" + level, 2, 0, 0);
            } else if(BattleScene.gameData.squad != null && BattleScene.gameData.squad.getEntries().containsKey(String.valueOf(roleCode))) {
               RoleSprite member = BattleScene.gameData.squad.getMemberByKey(String.valueOf(roleCode));
               this.showLevelEffect(member, 1, scene);
               TeamHud.sharedBadge.addSystemText("", "\u00a4009900" + member.name + "\u00a4ffffff的" + professionText + "\u00a4ffffff职业等级提升至\u00a4ffcc33" + level + "\u00a4ffffff级。");
            } else if(BattleScene.gameData.hasUnit(roleCode)) {
               RoleSprite role = BattleScene.gameData.findUnitById(roleCode);
               if(BattleScene.gameData.squad == null) {
                  this.showLevelEffect(role, 1, scene);
               }

               TeamHud.sharedBadge.addSystemText("", "佣兵\u00a4009900" + role.name + "\u00a4ffffff当前职业等级提升至\u00a4ffcc33" + level + "\u00a4ffffff级。");
            } else if(scene.mapLogic.getPlayers().containsKey(String.valueOf(roleCode))) {
               this.showLevelEffect(scene.mapLogic.getPlayer(String.valueOf(roleCode)), 1, scene);
            }
         } else if(type == 5) {
            scene.mapLogic.stopTouch();
            scene.mapLogic.clearDialogState();
            if(scene.mapLogic != null && scene.mapLogic.getFightPanel() != null) {
               scene.mapLogic.getFightPanel().reset();
            }

            // The CompetitionScreen is given the live input so it reads the rest of the packet
            // itself.
            ScreenManager.pushScreen(new CompetitionScreen(in));
         } else if(type == 6) {
            if(levelUpDialog == null) {
               levelUpDialog = new LevelUpDialog();
               levelUpDialog.enqueue(in);
               scene.mapLogic.stopTouch();
               scene.mapLogic.clearDialogState();
               if(scene.mapLogic != null && scene.mapLogic.getFightPanel() != null) {
                  scene.mapLogic.getFightPanel().reset();
               }

               ScreenManager.pushScreen(levelUpDialog);
            } else {
               levelUpDialog.enqueue(in);
            }
         } else if(type == 7) {
            int arenaPoints = in.readInt();
            int prestige = in.readInt();
            int money = in.readInt();
            if(arenaPoints > 0) {
               ShowEffect effect = new ShowEffect("icon_point.png", 6, "获得竞技点+" + arenaPoints, BattleScene.gameData.drawX, BattleScene.gameData.drawY, 0, BattleScene.gameData);
               effect.setOffsetY(-55);
               scene.mapLogic.addEffect((CaishowConnect)effect);
               TeamHud.sharedBadge.showCompetitionPoints(arenaPoints);
            }

            if(money > 0) {
               ShowEffect effect = new ShowEffect("icon_money.png", 6, "获得金币+" + money, BattleScene.gameData.drawX, BattleScene.gameData.drawY, 0, BattleScene.gameData);
               effect.setOffsetY(-55);
               scene.mapLogic.addEffect((CaishowConnect)effect);
               TeamHud.sharedBadge.showGold(money);
            }

            if(prestige > 0) {
               ShowEffect effect = new ShowEffect("prestige.png", 9, "获得声望+" + prestige, BattleScene.gameData.drawX, BattleScene.gameData.drawY, 0, BattleScene.gameData);
               effect.setOffsetY(-55);
               scene.mapLogic.addEffect((CaishowConnect)effect);
               TeamHud.sharedBadge.showReputation(prestige);
            }
         } else if(type == 8) {
            String text = in.readUTF();
            if(text != null) {
               ChatMessage message = new ChatMessage(64, "", text);
               TeamHud.sharedBadge.addMessageIfText(message);
            }
         } else if(type == 9) {
            String text = in.readUTF();
            if(text != null) {
               ChatMessage message = new ChatMessage(64, "", "\u00a4ffffff人物爵位提升至\u00a4ffcc33" + text);
               TeamHud.sharedBadge.addMessageIfText(message);
            }
         } else if(type == 10) {
            int titleId = in.readInt();
            BattleScene.gameData.titleId = titleId;
         } else if(type == 11) {
            String text = in.readUTF();
            ShowEffect effect = new ShowEffect("newtask.png", 29, text, BattleScene.gameData.drawX, BattleScene.gameData.drawY, 0, BattleScene.gameData);
            effect.setOffsetY(-55);
            scene.mapLogic.addEffect((CaishowConnect)effect);
            ChatMessage message = new ChatMessage(64, "", "\u00a4ffffff" + text);
            TeamHud.sharedBadge.addMessageIfText(message);
         } else if(type == 12) {
            this.readItemRecovery(in, scene);
         } else if(type == 13) {
            this.readRecovery(in, scene);
         } else if(type == 14) {
            int roleCode = in.readInt();
            short hp = in.readShort();
            short hpMax = in.readShort();
            short mp = in.readShort();
            short mpMax = in.readShort();
            byte level = in.readByte();
            if(BattleScene.gameData.roleCode == roleCode) {
               BattleScene.gameData.hp = hp;
               BattleScene.gameData.hpMax = hpMax;
               BattleScene.gameData.mp = mp;
               BattleScene.gameData.mpMax = mpMax;
               BattleScene.gameData.level = level;
            } else if(BattleScene.gameData.squad != null && BattleScene.gameData.squad.getEntries().containsKey(String.valueOf(roleCode))) {
               RoleSprite member = BattleScene.gameData.squad.getMemberByKey(String.valueOf(roleCode));
               member.hp = hp;
               member.hpMax = hpMax;
               member.mp = mp;
               member.mpMax = mpMax;
               member.level = level;
            } else if(BattleScene.gameData.hasUnit(roleCode)) {
               RoleSprite role = BattleScene.gameData.findUnitById(roleCode);
               role.hp = hp;
               role.hpMax = hpMax;
               role.mp = mp;
               role.mpMax = mpMax;
               role.level = level;
            } else if(scene.mapLogic.getPlayers().containsKey(String.valueOf(roleCode))) {
               RoleSprite player = scene.mapLogic.getPlayer(String.valueOf(roleCode));
               player.hp = hp;
               player.hpMax = hpMax;
               player.mp = mp;
               player.mpMax = mpMax;
               player.level = level;
            }
         } else if(type == 15) {
            byte action = in.readByte();
            byte panelMode = in.readByte();
            // only start an inactive panel or pause an active one
            boolean skip = action == 0 ? TeamHud.sidePanel.isRunning() : action == 1 && !TeamHud.sidePanel.isRunning();
            // Only modes 0, 1 and 3 are accepted. Example: action 0, mode 1 with the panel stopped
            // sets mode 1, starts it and requests data; mode 2 is ignored whatever the action.
            if((panelMode == 0 || panelMode == 1 || panelMode == 3) && !skip) {
               TeamHud.sidePanel.mode = panelMode;
               if(action == 0) {
                  TeamHud.sidePanel.start();
                  TeamHud.sidePanel.requestData();
               } else if(action == 1) {
                  TeamHud.sidePanel.reset();
                  TeamHud.sidePanel.requestData();
               }
            }
         } else if(type == 16) {
            String runeName = in.readUTF().trim();
            String runeDetail = in.readUTF().trim();
            TextDocument document = new TextDocument(GameMain.openInputFile("runeinfo.dat"));
            String entry = document.replaceLineBreaks(document.getBracketSection(runeName), String.valueOf('$'));
            ColorFilter.showRuneInfo(runeName, runeDetail, entry.substring(entry.indexOf("效果："), entry.indexOf(String.valueOf('$'))));
         } else if(type == 17) {
            int roleCode = in.readInt();
            String itemName = in.readUTF();
            int count = in.readByte() & 0xff;
            int iconId = in.readInt();
            byte quality = in.readByte();
            if(roleCode != BattleScene.gameData.roleCode && scene.mapLogic.getPlayers().containsKey(String.valueOf(roleCode))) {
               this.showIconEffect(scene.mapLogic.getPlayer(String.valueOf(roleCode)), iconId + ".png", (byte)2, "\u00a4" + ResourceHelper.getColorHexByQuality(0, quality) + itemName + "\u00a4ffffff×" + count, scene);
            }
         } else if(type == 18) {
            byte memberType = in.readByte();
            long expire = in.readLong();
            boolean member;
            if(expire > 0L) {
               member = true;
            } else {
               member = false;
            }

            BattleScene.gameData.reportBuffer.setLevel(memberType);
            BattleScene.gameData.reportBuffer.setExpireTime(expire);
            if(!memberNotified) {
               BattleScene.gameData.setActive(member);
            }

            // With memberNotified false and a positive expire, the first setActive(true) normally
            // routes into the middle branch: the notice is shown once and the flag is set. Later
            // positive packets skip the notice. A non-positive expire while isActive still reports
            // true writes the expired text instead.
            if(!BattleScene.gameData.isActive()) {
               if(member) {
                  memberNotified = false;
                  UiHelper.showMemberExpiry();
               }
            } else if(member) {
               if(!memberNotified) {
                  memberNotified = true;
                  UiHelper.showMemberExpiry();
               }
            } else {
               TeamHud.sharedBadge.addSystemText("", "您的会员权限已过期，请至商城补充。");
            }

            BattleScene.gameData.setActive(member);
         } else if(type == 19) {
            String text = in.readUTF();
            TipManager.getInstance().showSimpleTip(text);
         } else if(type == 20) {
            int hpEssence = in.readInt();
            int mpEssence = in.readInt();
            if(hpEssence <= 0) {
               TipManager.getInstance().showSimpleTip("生命精华已经耗尽");
            }

            if(mpEssence <= 0) {
               TipManager.getInstance().showSimpleTip("魔力精华已经耗尽");
            }
         } else if(type == 21) {
            String text = in.readUTF();
            SceneController.touchOverlay.showEvent("menu_icon_friend_big.png", text, 8, 0, 0);
         } else if(type == 22) {
            int roleCode = in.readInt();
            int evil = in.readInt();
            System.out.println(roleCode + " 22类型  " + evil);
            if(roleCode == BattleScene.gameData.roleCode) {
               BattleScene.gameData.rank = evil;
               TeamHud.sharedBadge.addSystemText("", "\u00a4009900" + BattleScene.gameData.name + "\u00a4ffffff当前\u00a4ff0000邪恶值" + evil);
            } else if(scene.mapLogic.getPlayers().containsKey(String.valueOf(roleCode))) {
               scene.mapLogic.getPlayer(String.valueOf(roleCode)).rank = evil;
            }
         } else if(type == 23) {
            int roleCode = in.readInt();
            int change = in.readInt();
            if(change == 0) {
               return;
            }

            String changeText = change >= 0 ? "+" + change : "" + change;
            if(roleCode == BattleScene.gameData.roleCode) {
               this.showIconEffect(BattleScene.gameData, "pkz.png", (byte)6, "\u00a4ff0000邪恶值\u00a4ffffff" + changeText, scene);
               TeamHud.sharedBadge.addSystemText("", "\u00a4009900" + BattleScene.gameData.name + " \u00a4ff0000邪恶值" + changeText);
            } else if(scene.mapLogic.getPlayers().containsKey(String.valueOf(roleCode))) {
               this.showIconEffect(scene.mapLogic.getPlayer(String.valueOf(roleCode)), "pkz.png", (byte)6, "\u00a4ff0000邪恶值\u00a4ffffff" + changeText, scene);
            }
         } else if(type == 24) {
            SoundEffects.play((byte)9, 1);
            String inviter = in.readUTF();
            GuildInfo guild = new GuildInfo();
            guild.setCode(in.readInt());
            guild.setName(in.readUTF());
            guild.setCount(in.readInt());
            in.readInt();
            guild.setMax(in.readInt());
            guild.setTitle(in.readUTF());
            guild.setNotice(in.readUTF());
            guild.setLevel(in.readByte());
            int memberCount = in.readInt();
            for(int i = 0; i < memberCount; ++i) {
               guild.addMember(in.readUTF());
            }

            int applicantCount = in.readInt();
            for(int i = 0; i < applicantCount; ++i) {
               guild.addApplicant(in.readUTF());
            }

            scene.mapLogic.stopTouch();
            scene.mapLogic.clearDialogState();
            if(scene.mapLogic != null && scene.mapLogic.getFightPanel() != null) {
               scene.mapLogic.getFightPanel().reset();
            }

            ScreenManager.pushScreen(new InviteScreen(inviter, guild));
         } else if(type == 25) {
            String name = in.readUTF();
            String label = in.readUTF();
            int index = in.readInt();
            in.readInt();
            if(name.length() > 0) {
               if(BattleScene.gameData.getGuildInfo() == null) {
                  ItemList guildInfo = new ItemList();
                  guildInfo.setLabel(label);
                  guildInfo.setName(name);
                  guildInfo.setIndex(index);
                  BattleScene.gameData.setGuildInfo(guildInfo);
               } else {
                  BattleScene.gameData.getGuildInfo().setLabel(label);
                  BattleScene.gameData.getGuildInfo().setName(name);
                  BattleScene.gameData.getGuildInfo().setIndex(index);
                  BattleScene.gameData.clearInfoEffect();
                  BattleScene.gameData.ensureInfoEffect();
               }
            } else {
               BattleScene.gameData.setGuildInfo((ItemList)null);
            }
         } else if(type == 26) {
            String text = in.readUTF();
            in.readByte();
            byte first = in.readByte();
            byte second = in.readByte();
            SceneController.touchOverlay.showAttackResult("icon_warning.png", text, first, second);
         } else if(type == 27) {
            String itemName = in.readUTF();
            int count = in.readByte() & 0xff;
            // Arguments are evaluated left to right, so the int is read before the trailing byte,
            // matching the layout UTF name, byte count, int, byte.
            ColorFilter.showPrice(in.readInt(), itemName, count, in.readByte());
         } else if(type == 28) {
            String text = in.readUTF();
            GameMain.handler.showAnnouncement(text);
         } else if(type == 29) {
            byte action = in.readByte();
            String guildName = in.readUTF();
            if(BattleScene.gameData.getGuildInfo() != null) {
               if(action == 0) {
                  BattleScene.gameData.getGuildInfo().addItem(guildName);
               } else {
                  BattleScene.gameData.getGuildInfo().removeItem(guildName);
               }

               Enumeration players = scene.mapLogic.getPlayers().elements();

               while(players.hasMoreElements()) {
                  RoleSprite player = (RoleSprite)players.nextElement();
                  if(player.getGuildInfo() != null) {
                     if(action == 0 && guildName.equals(player.getGuildInfo().getName())) {
                        player.setNameColor(16711680);
                     } else if(BattleScene.gameData.getGuildInfo().getName().equals(guildName)) {
                        player.setNameColor(2003199);
                     } else {
                        player.setNameColor(8900331);
                     }
                  }
               }
            }
         } else if(type == 30) {
            String text = in.readUTF();
            TipManager.getInstance().showSimpleTip(text);
            TeamHud.sharedBadge.addSystemText("", text);
         } else if(type == 31) {
            int exp = in.readInt();
            if(exp > 0) {
               ColorFilter.showExpGain(exp);
            }
         } else if(type == 32) {
            int coins = in.readInt();
            if(coins > 0) {
               ColorFilter.showCoinGain(coins);
            }
         } else if(type == 33) {
            byte count = in.readByte();
            RewardConfig[] configs = new RewardConfig[count];

            for(int i = 0; i < count; ++i) {
               configs[i] = new RewardConfig();
               configs[i].type = in.readByte();
               configs[i].mode = in.readByte();
               configs[i].multiplier = in.readInt() / 100.0F;
               configs[i].id = in.readInt();
            }

            int bossId = in.readInt();
            scene.mapLogic.stopTouch();
            scene.mapLogic.clearDialogState();
            if(scene.mapLogic != null && scene.mapLogic.getFightPanel() != null) {
               scene.mapLogic.getFightPanel().reset();
            }

            ScreenManager.pushScreen(new BossBattleScreen(configs, bossId));
         } else if(type == 34) {
            in.readByte();
         } else if(type == 35) {
            int duelPoints = in.readInt();
            if(duelPoints > 0) {
               ShowEffect effect = new ShowEffect("icon_point.png", 6, "获得角斗点+" + duelPoints, BattleScene.gameData.drawX, BattleScene.gameData.drawY, 0, BattleScene.gameData);
               effect.setOffsetY(-55);
               scene.mapLogic.addEffect((CaishowConnect)effect);
               TeamHud.sharedBadge.showBattlePoints(duelPoints);
            }
         } else if(type == 36) {
            Vector names = new Vector<>();
            int count = in.readInt();

            for(int i = 0; i < count; ++i) {
               names.addElement(in.readUTF());
            }

            BattleScene.gameData.getGuildInfo().items = names;
            Enumeration players = scene.mapLogic.getPlayers().elements();

            while(players.hasMoreElements()) {
               ((RoleSprite)players.nextElement()).refreshRedName();
            }
         } else if(type == 37) {
            byte count = in.readByte();
            int[] bossIds = new int[count];

            for(int i = 0; i < count; ++i) {
               bossIds[i] = in.readShort();
            }

            scene.mapLogic.stopTouch();
            scene.mapLogic.clearDialogState();
            if(scene.mapLogic != null && scene.mapLogic.getFightPanel() != null) {
               scene.mapLogic.getFightPanel().reset();
            }

            ScreenManager.pushScreen(new BossChoiceScene(bossIds));
         } else if(type == 38) {
            in.readByte();
            in.readLong();
         } else if(type == 39) {
            int roleCode = in.readInt();
            byte count = in.readByte();
            int[] actionData = new int[count];

            for(int i = 0; i < count; ++i) {
               actionData[i] = in.readInt();
               Log.i("moveber", "actionData[" + i + "]:" + actionData[i]);
            }

            boolean found = false;
            if(scene.mapLogic.getPlayers().containsKey(String.valueOf(roleCode))) {
               if(count > 0) {
                  scene.mapLogic.getPlayer(String.valueOf(roleCode)).setStats(actionData);
               }

               found = true;
            }

            if(!found && BattleScene.gameData.isLeaderTeam() && count > 0) {
               RoleSprite member = BattleScene.gameData.teamList.getMember(String.valueOf(roleCode));
               if(member != null) {
                  member.setStats(actionData);
               }
            }
         } else if(type == 40) {
            short fightPower = in.readShort();
            if(StageNames.getZoneName(BattleScene.gameData.originX).equals("")) {
               TeamHud.infoPanel.setRemaining(fightPower);
            }
         } else if(type == 41) {
            GameActivity.postMessage(0, "message", in.readUTF());
         } else if(type == 42) {
            GameActivity.postMessage(5, "message", "");
         } else if(type == 43) {
            HeroScreen.showReset = in.readByte() == 1;
         } else if(type == 44) {
            byte bonusType = in.readByte();
            BattleScene.gameData.reportBuffer.setLevel(bonusType);
            BattleScene.gameData.reportBuffer.setExpireTime(in.readLong());
            BattleScene.gameData.reportBuffer.sendExpiryNotice();
            if(BattleScene.gameData.reportBuffer.isActive() && BattleScene.gameData.reportBuffer.getLevel() > 2) {
               TeamHud.statusBar.addBattleButton();
            } else {
               TeamHud.statusBar.removeBattleButton();
            }
         }

         // Reached after every branch that finishes normally; type 23 with zero change and any
         // thrown exception leave before this line.
         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Adds a ShowEffect with the given icon, style and text at the role's draw position, raised by
    * -55 on Y like the other floating effects in this file.
    */
   public final void showIconEffect(RoleSprite role, String icon, byte style, String text, BattleScene scene) {
      ShowEffect effect = new ShowEffect(icon, style, text, role.drawX, role.drawY, 0, role);
      effect.offsetY = (byte)-55;
      scene.mapLogic.addEffect((CaishowConnect)effect);
   }

   /**
    * Adds a ShowEffect built from the role and a kind value; all callers here pass kind 1.
    */
   public final void showLevelEffect(RoleSprite role, int kind, BattleScene scene) {
      ShowEffect effect = new ShowEffect(role, kind);
      effect.offsetY = (byte)-55;
      scene.mapLogic.addEffect((CaishowConnect)effect);
   }

   /**
    * Reply for key "112" that only appends the raw stream to queuedStreams without reading it, so
    * the stream's read position is still at the start for whoever consumes it.
    */
   public class QueueStreamReply implements NetReply {
      @Override
      public String getKey() {
         return String.valueOf(112);
      }

      @Override
      public void readData(ByteArrayInputStream stream) {
         PlayerStatusHandler.this.queuedStreams.addElement(stream);
      }
   }

   /**
    * Pairs a packet type with its unread stream so buffered packets can later be dispatched in
    * arrival order.
    */
   public class PendingPacket {
      public byte type;
      public ByteArrayInputStream stream;

      public PendingPacket(byte type, ByteArrayInputStream stream) {
         this.type = type;
         this.stream = stream;
      }
   }

   /**
    * Reply for key "151" that reads a team list. After one skipped byte comes a byte count of
    * entries. Each entry is byte kind, int role code, a skipped int, UTF name, byte level, skipped
    * byte, UTF and byte, a byte-counted int stat array, and four shorts.
    */
   public class TeamListReply implements NetReply {
      @Override
      public String getKey() {
         return String.valueOf(151);
      }

      @Override
      public void readData(ByteArrayInputStream stream) {
         DataInputStream in = new PrefixedDataInput(stream);

         try {
            in.readByte();
            // The counts are signed bytes; a count above 127 arrives negative, so the loop body
            // never runs and the array size would throw.
            byte count = in.readByte();

            for(int i = 0; i < count; ++i) {
               byte kind = in.readByte();
               int roleCode = in.readInt();
               in.readInt();
               String name = in.readUTF();
               byte level = in.readByte();
               in.readByte();
               in.readUTF();
               in.readByte();
               byte statCount = in.readByte();
               int[] stats = new int[statCount];

               for(int j = 0; j < statCount; ++j) {
                  stats[j] = in.readInt();
               }

               short hp = in.readShort();
               short mp = in.readShort();
               short hpMax = in.readShort();
               short mpMax = in.readShort();
               // Only kind 1 entries change state; every other entry is still read in full so the
               // next entry stays aligned.
               if(kind == 1) {
                  // addUnitIfAbsent covers new units, then the loop renames the first unit with
                  // this code so a unit that already existed also picks up the current name.
                  BattleScene.gameData.addUnitIfAbsent(roleCode, name, stats);
                  Vector members = BattleScene.gameData.units;
                  if(members != null) {
                     Enumeration elements = members.elements();

                     while(elements.hasMoreElements()) {
                        RoleSprite member = (RoleSprite)elements.nextElement();
                        if(member.roleCode == roleCode) {
                           member.name = name;
                           break;
                        }
                     }
                  }

                  // The four shorts are passed to these setters in read order: first to
                  // setUnitAttackBonus, second to setUnitRange, third to setUnitDefense, fourth to
                  // setUnitMpMax.
                  BattleScene.gameData.setUnitAttackBonus(roleCode, hp);
                  BattleScene.gameData.setUnitRange(roleCode, mp);
                  BattleScene.gameData.setUnitDefense(roleCode, hpMax);
                  BattleScene.gameData.setUnitMpMax(roleCode, mpMax);
                  BattleScene.gameData.setUnitLevel(roleCode, level);
               }
            }

            BattleScene.gameData.refreshUnitViews();
         } catch (IOException e) {
            e.printStackTrace();
         }

         // Removes itself from the engine's handler table after one reply, even when reading
         // failed, so later "151" replies are not routed here.
         GameMain.engineBridge.handlers.remove(String.valueOf(151));
      }
   }

   /**
    * Reply for key "145" registered by registerReply. It stores each stream in pendingPackets
    * tagged with byte -111, which is 145 cast to a signed byte (145 - 256).
    */
   public class StreamQueueReply implements NetReply {
      @Override
      public String getKey() {
         return String.valueOf(145);
      }

      @Override
      public void readData(ByteArrayInputStream stream) {
         PlayerStatusHandler handler = PlayerStatusHandler.this;
         handler.pendingPackets.addElement(handler.new PendingPacket((byte)-111, stream));
      }
   }
}

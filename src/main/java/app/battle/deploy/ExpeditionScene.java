/*
 * Shows the expedition queue screen and drives every request made from it. The constructor sends a
 * queue request, and once the reply sets loaded, onPaint builds one TeamPanel per possible team,
 * fills the opened ones from the reply and gives each the buttons for its state. Each request
 * registers a NetReply in GameMain.engineBridge.handlers before sending, and each reply removes
 * itself first, reads a status byte, then shows a tip or opens a new screen. Successful one-key
 * runs, unlocks, early completions and finished loot handling call reset, which requests the queue
 * again and restores the loading overlay so onPaint rebuilds every panel. While that overlay is
 * set, press, release and drag input is ignored. Finished teams open TeamSelectHost, where loot is
 * collected in part or in full, or discarded.
 */
package app.battle.deploy;

import HD.connect.EventConnect;
import HD.connect.MultipleChoiceConnect;
import HD.connect.PropShellConnect;

import app.game.ModalPanel;
import game.ui.ChoiceSelector;
import game.ui.RichText;
import game.ui.UiHelper;
import game.ui.UiTextUtil;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.mail.PlayerStats;
import game.unit.Unit;
import game.unit.UnitData;
import app.character.ui.ScaledCanvas;
import ui.button.ActionButton;
import app.digits.SymbolDisplay;
import ui.widget.GemLabel;
import ui.widget.MoneyLabel;
import ui.widget.PrestigeLabel;
import app.ui.paged.PagedView;
import app.screen.PanelScreen;
import app.craft.FunctionBarPanel;
import app.reward.InfoScreen;
import app.reward.InsufficientFundsScreen;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.prop.ui.SelectableItemPanel;
import battle2.BattleScene;
import battle2.StageNames;
import app.lobby.MainScene;
import app.resources.ResourceHelper;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.loading.GameMain;
import app.data.SettingStore;
import app.util.TextUtil;
import game.sound.SoundEffects;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import netPack.NetReply;

// 远征队列界面
public class ExpeditionScene extends ScaledCanvas {
  // 远征队列数据
  public class RemoteTeamData {
    /**
     * Filled only by ExpeditionInfoReply.readData, in wire order. onPaint uses slotCount as the
     * index of the TeamPanel this team goes into, and uses sectionCount and skillSlotCount as how
     * many hero and skill slots to unlock, counting from slot 0.
     */
    public long teamId;// 8bytes
    public int slotCount;// 第几个队伍
    public int sectionCount;// 已解锁的佣兵位数
    public int skillSlotCount;// 已解锁的特技位数
    public long endTime;// 完成时间
    public byte stageId;
    public Vector heroes = new Vector();
    public Vector skills = new Vector();
    /**
     * Drives the buttons onPaint gives the panel: 0 gets edit (plus one-key if a setup is saved),
     * 1 gets complete-now, 2 gets collect. TeamPanel.paint also skips the countdown when it is 2.
     */
    public byte priceText;// 0-未远征 1-远征中 2-已完成
  }

  // 远征队列信息
  public class ExpeditionInfoReply implements NetReply {
    /**
     * Registers itself before sending, so the reply cannot arrive with no handler. If the send
     * fails it unregisters and sets loaded at once, so onPaint stops waiting and builds from the
     * zero defaults: no panels, and the container shows its loading text.
     */
    public ExpeditionInfoReply() {
      GameMain.engineBridge.handlers.put(getKey(), this);
      // 请求远征队列信息
      try {
        GameMain.engineBridge.sendByteValue((byte) -37, (byte) 0);
      } catch (IOException e) {
        e.printStackTrace();
        GameMain.engineBridge.handlers.remove(getKey());
        loaded = true;
      }
    }

    public String getKey() {
      return String.valueOf(219);
    }

    /**
     * Wire layout after two leading bytes (the first is skipped, the second is the result): four
     * count bytes, then the three unlock prices only when teamCount < maxTeams, then each team's
     * fixed fields, a short hero count with its heroes, and a short skill count with its skills.
     * Reads must stay in exactly this order. An exception is printed and whatever was parsed so
     * far is kept. loaded is set whether or not parsing succeeded, which is what lets onPaint stop
     * waiting.
     */
    public void readData(ByteArrayInputStream in) {
      GameMain.engineBridge.handlers.remove(String.valueOf(219));
      try {
        DataInputStream dis = new PrefixedDataInput(in);
        dis.readByte();
        byte ret = dis.readByte();
        // 0-成功
        if (ret == 0) {
          // 最大队列
          maxTeams = dis.readByte();
          // 初始特技位数
          skillSlotCount = dis.readByte();
          // 初始佣兵位数
          heroSlotCount = dis.readByte();
          // 远征队数量
          teamCount = dis.readByte();
          // 开启队列价格
          if (teamCount < maxTeams) {
            // These prices are absent when every team is already open, so reading them
            // unconditionally would shift every later field.
            unlockMoney = dis.readInt();
            unlockPrestige = dis.readInt();
            unlockGem = dis.readInt();
          }
          for (int i = 0; i < teamCount; i++) {
            RemoteTeamData teamData = new RemoteTeamData();
            teamData.teamId = dis.readLong();
            teamData.slotCount = dis.readShort();
            teamData.sectionCount = dis.readShort();
            teamData.skillSlotCount = dis.readShort();
            teamData.endTime = dis.readLong();
            teamData.stageId = dis.readByte();
            teamData.priceText = dis.readByte();
            // 队伍佣兵数量
            int heroCount = dis.readShort();
            // Each hero has a byte-counted int array of attributes between its name and level; a
            // count of 0 gives an empty array.
            for (int h = 0; h < heroCount; h++) {
              PlayerStats heroData = new PlayerStats();
              heroData.timestamp = dis.readLong();
              heroData.maxHp = dis.readInt();
              heroData.type = dis.readByte();
              heroData.name = dis.readUTF();
              // 属性个数
              int attrCount = dis.readByte();
              int[] attrs = new int[attrCount];
              for (int j = 0; j < attrCount; j++) {
                attrs[j] = dis.readInt();
              }
              heroData.values = attrs;
              heroData.level = dis.readByte();
              heroData.power = dis.readInt();
              teamData.heroes.addElement(heroData);
            }
            // The team is added before its skills are read, so if skill parsing throws, the team
            // is still listed with the skills read so far.
            teams.addElement(teamData);
            // 特技数量
            int skillCount = dis.readShort();
            for (int s = 0; s < skillCount; s++) {
              SkillData skill = new SkillData();
              skill.skillId = dis.readLong();
              skill.name = dis.readUTF();
              // 跳过一个 long
              dis.readLong();
              skill.iconCode = dis.readShort();
              skill.kind = dis.readByte();
              skill.loadAssets();
              teamData.skills.addElement(skill);
            }
          }
        }
        dis.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
      loaded = true;
    }

    /**
     * onPaint creates this many TeamPanels, numbered 0 to maxTeams - 1.
     */
    public int maxTeams;
    /**
     * Number of opened teams. onPaint also uses it as the index of the first unopened panel, which
     * gets the unlock price: maxTeams 4 and teamCount 2 give panels 0 to 3, with the price on
     * panel 2.
     */
    public int teamCount;
    /**
     * This and heroSlotCount size the skill and hero slot arrays of every TeamPanel, opened or
     * not.
     */
    public int skillSlotCount;
    public int heroSlotCount;
    public Vector teams = new Vector();
    public boolean loaded;// 是否加载完毕
    /**
     * These three are read only when teamCount < maxTeams; otherwise they stay 0 and no panel
     * shows them.
     */
    public int unlockMoney;
    public int unlockPrestige;
    public int unlockGem;
  }

  // 队伍基本信息
  public class TeamPanel extends Widget {
    /**
     * Every slot starts locked, and onPaint later unlocks the leading ones for opened teams.
     * Widgets needed only by opened teams (fight point, battle area, remaining time) stay null
     * here and are created by onPaint, so paint touches them only when selected is true.
     */
    public TeamPanel(int pos, int skillSlotCount, int heroSlotCount) {
      setBounds(posX, posY, 848, 214, anchor);
      this.teamIndex = pos;
      titleBar = new TransformedImageItem(loadImage("line8.png", 5));
      specialSkillTitle =
          new TransformedImageItem(loadImage("word_title_specialskill.png", 7));
      titleDivider = new TransformedImageItem(loadImage("line4.png", 5));
      lockIcon = new TransformedImageItem(loadImage("lock.png", 5));
      lockedText = new RichText(UiHelper.font20Plain, "未解锁");
      lockedText.baseColor = 16711680;
      slots = new SkillSlot[skillSlotCount];
      for (int i = 0; i < slots.length; i++) {
        slots[i] = new SkillSlot();
        slots[i].locked = true;
      }
      heroSlots = new ItemTile[heroSlotCount];
      for (int i = 0; i < heroSlots.length; i++) {
        heroSlots[i] = new ItemTile();
        heroSlots[i].locked = true;
      }
    }

    /**
     * Lays everything out each frame relative to the panel bounds. Hero slots run left to right,
     * 92 px apart. Skill slots run right to left, 72 px apart, just below the first hero slot:
     * with 3 skill slots, slots[2] sits at right - 8, slots[1] at right - 80 and slots[0] at right
     * - 152. The skill row needs heroSlots[0] for its height, so it is drawn only inside the
     * heroSlots check.
     */
    public void paint(BitmapGraphics g) {
      titleBar.position(getMiddleX(), getBottom(), 3);
      titleBar.paint(g);
      specialSkillTitle.position(getRight() - 360, getTop() + 12, 20);
      specialSkillTitle.paint(g);
      titleDivider.position(specialSkillTitle.getLeft(),
          specialSkillTitle.getBottom() + 4, 20);
      titleDivider.paint(g);
      if (heroSlots != null) {
        for (int i = 0; i < heroSlots.length; i++) {
          heroSlots[i].position(getLeft() + 8 + i * 92, getTop(), 20);
          heroSlots[i].paint(g);
        }
        if (slots != null) {
          for (int i = 0; i < slots.length; i++) {
            slots[slots.length - 1 - i].position(
                getRight() - 8 - i * 72,
                heroSlots[0].getBottom() - 2, 40);
            slots[slots.length - 1 - i].paint(g);
          }
        }
      }
      // secondaryButton is positioned from primaryButton, so it is drawn only when a primary
      // button exists.
      if (primaryButton != null) {
        primaryButton.position(getRight(), getBottom(), 40);
        primaryButton.paint(g);
        if (secondaryButton != null) {
          secondaryButton.position(primaryButton.getLeft() - 4,
              primaryButton.getBottom(), 40);
          secondaryButton.paint(g);
        }
      }
      if (selected) {
        titleTotalFightPoint.position(getLeft() + 8, titleBar.getBottom() - 64,
            36);
        titleTotalFightPoint.paint(g);
        // Total fight power is recomputed every frame from the power of each bound hero; empty
        // slots add nothing.
        int total = 0;
        for (int i = 0; i < heroSlots.length; i++) {
          if (heroSlots[i].item != null) {
            total += heroSlots[i].item.power;
          }
        }
        fightPointDigits.setText(String.valueOf(total));
        fightPointDigits.position(titleTotalFightPoint.getRight() + 16,
            titleTotalFightPoint.getMiddleY(), 6);
        fightPointDigits.paint(g);
        titleBattleArea.position(getLeft() + 280, titleBar.getBottom() - 64, 36);
        titleBattleArea.paint(g);
        battleAreaText.position(titleBattleArea.getRight() + 16,
            titleBattleArea.getMiddleY(), 6);
        battleAreaText.paint(g);
        // 远征中的队伍实时更新倒计时，已完成的不再显示
        if (expeditionTeam != null && expeditionTeam.endTime > 0
            && this.titleLastTime != null && timeDigits != null
            && expeditionTeam.priceText != 2) {
          // Remaining milliseconds, from the team's endTime and the device clock, formatted again
          // on every frame.
          long reset =
              expeditionTeam.endTime - System.currentTimeMillis();
          titleLastTime.position(getLeft() + 8, titleBar.getBottom() - 16, 36);
          titleLastTime.paint(g);
          timeDigits.setText(UiTextUtil.formatHoursMinutesSeconds(reset));
          timeDigits.position(titleLastTime.getRight() + 16,
              titleLastTime.getMiddleY(), 6);
          timeDigits.paint(g);
          // 倒计时结束则切换为远征完成状态
          if (reset <= 0) {
            // When time runs out, the panel switches locally to the finished state without asking
            // the server. The pulse effect and collect button replace the running ones, and
            // nulling titleLastTime and timeDigits keeps this block from running again. priceText
            // and secondaryButton are left unchanged.
            completeEffect =
                new CompleteEffectPanel();
            primaryButton = new ExpeditionStartButton();
            titleLastTime = null;
            timeDigits = null;
          }
        }
        if (completeEffect != null) {
          completeEffect.position(getMiddleX() - 32, getBottom() - 8, 36);
          completeEffect.paint(g);
        }
      } else {
        // Unopened teams show the lock line. Only the panel at index teamCount also gets a price
        // panel and an unlock button from onPaint.
        lockedText.position(getLeft() + 48, getBottom() - 8, 36);
        lockedText.paint(g);
        lockIcon.position(getLeft() + 16, lockedText.getMiddleY(), 6);
        lockIcon.paint(g);
        if (unlockPanel != null) {
          unlockPanel.position(getRight() - 128, getBottom(), 40);
          unlockPanel.paint(g);
        }
      }
    }

    /**
     * Marks at most one hero slot and one skill slot as pressed, plus any button under the
     * pointer. Nothing acts until pointerReleased, so a press that slides off does nothing.
     */
    public void pointerPressed(int px, int py) {
      for (int i = 0; i < heroSlots.length; i++) {
        if (heroSlots[i].contains(px, py)) {
          heroSlots[i].pressed = true;
          break;
        }
      }
      for (int i = 0; i < slots.length; i++) {
        if (slots[i].contains(px, py)) {
          slots[i].pressed = true;
          break;
        }
      }

      if (primaryButton != null) {
        if (primaryButton.contains(px, py))
          primaryButton.push(true);
      }

      if (secondaryButton != null) {
        if (secondaryButton.contains(px, py))
          secondaryButton.push(true);
      }
    }

    /**
     * A slot acts only if it was pressed, the release is still inside it, and the team is opened.
     * Every pressed flag is cleared afterwards whether or not it acted, and each button is
     * un-pushed on every release.
     */
    public void pointerReleased(int px, int py) {
      for (int i = 0; i < heroSlots.length; i++) {
        if (heroSlots[i].pressed) {
          if (heroSlots[i].contains(px, py)) {
            if (selected) {
              if (heroSlots[i].locked) {
                // 远征结束时禁用解锁窗口
                if (completeEffect == null) {
                  // 显示加载框
                  UiHelper.showLoading();
                  // Hero slots ask for unlock area 1 and pass a 1-based slot number, so slot index
                  // 0 sends 1. The loading box stays up until UnlockCostReply closes it.
                  new UnlockDialog(this.teamIndex, 1,
                      i + 1);
                }
              } else {
                if (heroSlots[i].item != null) {
                  // The hero id is the timestamp field, the same value persistTeam saves and
                  // OneKeyButton sends.
                  long heroId = heroSlots[i].item.timestamp;
                  // 显示加载框
                  UiHelper.showLoading();
                  try {
                    // The handler goes in under key 67 before sending. If the send throws an
                    // IOException, the handler is removed and the loading box closed, so the
                    // screen is not left blocked.
                    GameMain.engineBridge.handlers.put(
                        new TeamDetailReply().getKey(), new TeamDetailReply());
                    // 请求佣兵详情
                    ByteArrayOutputStream outCreate =
                        new ByteArrayOutputStream();
                    DataOutputStream dos = new PrefixedDataOutput(outCreate);
                    // Request body: sub-command byte 1, then the hero id, sent as message 67.
                    dos.writeByte(1);
                    dos.writeLong(heroId);
                    try {
                      GameMain.engineBridge.sendPacket((byte) 67,
                          outCreate.toByteArray());
                      outCreate.close();
                      dos.close();
                    } catch (IOException e) {
                      e.printStackTrace();
                      GameMain.engineBridge.handlers.remove(String.valueOf(67));
                      UiHelper.closeLoading();
                    }
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
              }
            }
          }
          heroSlots[i].pressed = false;
        }
      }
      for (int i = 0; i < slots.length; i++) {
        if (slots[i].pressed) {
          if (slots[i].contains(px, py)) {
            if (selected) {
              if (slots[i].locked) {
                // 远征结束时禁用解锁窗口
                if (completeEffect == null) {
                  // 显示加载框
                  UiHelper.showLoading();
                  // Skill slots ask for unlock area 2 with the same 1-based slot numbering.
                  new UnlockDialog(this.teamIndex, 2,
                      i + 1);
                }
              } else {
                // An unlocked but empty skill slot does nothing when tapped.
                if (slots[i].skill != null) {
                  GameImage icon = slots[i].skill.iconImage;
                  String skillName = slots[i].skill.name;
                  String skillDetail = slots[i].skill.description;
                  ScreenManager.pushScreen(
                      new SkillDetailPanel(icon, skillName, skillDetail));
                }
              }
            }
          }
          slots[i].pressed = false;
        }
      }

      if (primaryButton != null) {
        if (primaryButton.pressed) {
          if (primaryButton.contains(px, py)) {
            // action runs only when the button was pushed by a matching press and the release
            // lands inside it.
            primaryButton.action();
          }
        }
        primaryButton.push(false);
      }

      if (secondaryButton != null) {
        if (secondaryButton.pressed) {
          if (secondaryButton.contains(px, py)) {
            secondaryButton.action();
          }
        }
        secondaryButton.push(false);
      }
    }

    // 获取佣兵详情
    public class TeamDetailReply implements NetReply {
      public String getKey() {
        return String.valueOf(67);
      }

      /**
       * Reads a long fixed layout into a PlayerStats, then a byte-counted list of units, and
       * pushes an InfoScreen with both. Every field must be read in order, including the four
       * sections that are skipped, or every later field is misaligned. A non-zero result shows
       * nothing. The loading box is closed in every case, including a parse error.
       */
      public void readData(ByteArrayInputStream in) {
        GameMain.engineBridge.handlers.remove(getKey());
        try {
          DataInputStream dis = new PrefixedDataInput(in);
          byte ptc = dis.readByte();
          byte ret = dis.readByte();
          if (ret == 0) {
            PlayerStats status = new PlayerStats();
            status.maxHp = dis.readInt();
            status.name = dis.readUTF();
            // 属性列表
            int[] attrs = new int[dis.readByte()];
            for (int i = 0; i < attrs.length; i++) {
              attrs[i] = dis.readInt();
            }
            status.values = attrs;
            status.minAtk = dis.readInt();
            status.maxAtk = dis.readInt();
            status.minDef = dis.readInt();
            status.maxDef = dis.readInt();
            status.minMag = dis.readInt();
            status.maxMag = dis.readInt();
            status.label = dis.readUTF();
            status.type = ResourceHelper.professionNameToId(dis.readUTF());
            status.quality = dis.readByte();
            status.count = dis.readByte();
            status.weight = dis.readInt();
            status.volume = dis.readInt();
            status.attack = dis.readInt();
            status.defense = dis.readInt();
            status.evasion = dis.readInt();
            status.accuracy = dis.readInt();
            status.strength = dis.readShort();
            status.vitality = dis.readShort();
            status.agility = dis.readShort();
            status.intellect = dis.readShort();
            status.hpBonus = dis.readShort();
            status.mpBonus = dis.readShort();
            status.dodgeBonus = dis.readShort();
            // These eight values arrive as ints but are kept only as their low 16 bits, through
            // the cast to short.
            status.critBonus = (short) dis.readInt();
            status.fireRes = (short) dis.readInt();
            status.waterRes = (short) dis.readInt();
            status.windRes = (short) dis.readInt();
            status.earthRes = (short) dis.readInt();
            status.holyRes = (short) dis.readInt();
            status.darkRes = (short) dis.readInt();
            status.poisonRes = (short) dis.readInt();
            status.stunRes = (short) dis.readInt();
            // 以下几段数据读取后丢弃
            int skillCount = dis.readByte();
            for (int i = 0; i < skillCount; i++) {
              dis.readShort();
            }
            int buffCount = dis.readByte();
            for (int i = 0; i < buffCount; i++) {
              dis.readShort();
              dis.readByte();
              dis.readInt();
              dis.readInt();
              dis.readByte();
            }
            int handPackSize = dis.readShort();
            for (int i = 0; i < handPackSize; i++) {
              dis.readShort();
            }
            int passiveSize = dis.readByte();
            for (int i = 0; i < passiveSize; i++) {
              dis.readShort();
              dis.readByte();
              dis.readByte();
            }
            status.baseArmor = dis.readShort();
            status.baseResist = dis.readShort();
            status.baseCrit = dis.readShort();
            status.baseDodge = dis.readShort();
            status.baseSpeed = dis.readShort();
            status.baseHit = dis.readShort();
            status.level = dis.readByte();
            status.reqStrength = dis.readInt();
            status.reqAgility = dis.readInt();
            status.reqIntellect = dis.readInt();
            status.reqLevel = dis.readInt();
            // 按类别存放的兵种数据
            UnitData[] af = new UnitData[MOD_MODULE_LENTH];
            int unitCount = dis.readByte();
            for (int i = 0; i < unitCount; i++) {
              UnitData unitData = new UnitData();
              unitData.databaseId = dis.readInt();
              unitData.name = dis.readUTF();
              unitData.mode = dis.readByte();
              // Masked with 255 so the level reads as 0 to 255 rather than as a signed byte.
              unitData.level = (dis.readByte() & 255);
              unitData.unitId = dis.readInt();
              unitData.colorR = dis.readByte();
              unitData.colorG = dis.readByte();
              unitData.cost = dis.readShort();
              unitData.team = dis.readByte();
              unitData.rank = dis.readByte();
              unitData.hp = dis.readShort();
              unitData.maxHp = dis.readShort();
              unitData.attack = dis.readShort();
              unitData.defense = dis.readShort();
              unitData.speed = dis.readShort();
              unitData.range = dis.readShort();
              unitData.cost2 = dis.readShort();
              unitData.cooldown = dis.readShort();
              unitData.radius = dis.readShort();
              unitData.width = dis.readShort();
              unitData.height = dis.readShort();
              unitData.offsetX = dis.readShort();
              unitData.offsetY = dis.readShort();
              unitData.spawnDelay = dis.readShort();
              unitData.kind = dis.readByte();
              unitData.damage = dis.readShort();
              unitData.healing = dis.readShort();
              unitData.updateImage();
              af[ResourceHelper
                  .getCategoryLevel(unitData.kind)] = unitData;
            }
            dis.close();
            InfoScreen tpc = new InfoScreen(status);
            tpc.setItems(af);
            ScreenManager.pushScreen(tpc);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        // 关闭加载框
        UiHelper.closeLoading();
      }
    }

    // 收取远征结果
    public class ExpeditionStartButton extends FrameButton {

      /**
       * Asks the server to hand over this team's result: sub-command 7 with the team id, sent as
       * message -37. The loading box shown here is closed by ExpeditionStartReply.
       */
      public void action() {
        SoundEffects.play((byte) 4, 1);
        // Returns before the loading box is shown when the panel has no team.
        if (expeditionTeam == null)
          return;
        try {
          // 显示加载框
          UiHelper.showLoading();
          GameMain.engineBridge.handlers.put(
              new ExpeditionStartReply().getKey(),
              new ExpeditionStartReply());
          ByteArrayOutputStream outCreate = new ByteArrayOutputStream();
          DataOutputStream dos = new PrefixedDataOutput(outCreate);
          dos.writeByte(7);
          dos.writeLong(expeditionTeam.teamId);
          try {
            GameMain.engineBridge.sendPacket((byte) -37,
                outCreate.toByteArray());
            outCreate.close();
            dos.close();
          } catch (IOException e) {

            e.printStackTrace();
          }
        } catch (Exception e) {

          e.printStackTrace();
        }

      }

      public ExpeditionStartButton() {
      }

      public class ExpeditionStartReply implements NetReply {
        public String getKey() {
          return String.valueOf(219);
        }

        /**
         * On success reads, in order: an int that the loot screen shows after its experience
         * label; a short count of loot units, each with seven fields; an optional skill reward
         * prefixed by a boolean; and two ints later compared for the full-bag tip. It then opens
         * TeamSelectHost and saves this team's setup for the one-key button. Statuses 1, 7 and 10
         * show tips, and any other failure shows nothing.
         */
        public void readData(ByteArrayInputStream in) {
          GameMain.engineBridge.handlers.remove(getKey());
          try {
            DataInputStream dis = new PrefixedDataInput(in);
            byte ptc = dis.readByte();
            // 0 成功
            // 1 失败
            // 7 该队伍不存在
            // 10 该队伍正远征中
            byte status = dis.readByte();
            if (status == 0) {
              Vector items = new Vector();
              int elementAt = dis.readInt();
              // 佣兵数量
              int aliveSize = dis.readShort();
              for (int k = 0; k < aliveSize; k++) {
                Unit prop = new Unit();
                prop.levelValue = dis.readInt();
                prop.name = dis.readUTF();
                prop.spriteOffset = dis.readInt();
                prop.mode = dis.readByte();
                prop.cost = dis.readShort();
                prop.xpValue = dis.readShort();
                prop.intro = dis.readUTF();
                prop.updateImage();
                items.addElement(prop);
              }

              // 特技
              SkillData skillRet = null;
              if (dis.readBoolean()) {
                skillRet = new SkillData();
                skillRet.skillId = dis.readLong();
                skillRet.name = dis.readUTF();
                skillRet.iconCode = dis.readShort();
                skillRet.loadAssets();
              }
              int vipCount = dis.readInt();
              int expeditionAuth = dis.readInt();
              ScreenManager.pushScreen(
                  new TeamSelectHost(items, expeditionTeam.teamId, vipCount,
                      expeditionAuth, elementAt, skillRet));
              // Saving happens after the loot screen is pushed and uses the team data from the
              // last queue reply, so the one-key button later resends that stage, heroes and
              // skills.
              persistTeam(expeditionTeam);
            } else {
              switch (status) {
                case 1:
                  TipManager.getInstance().showTip(null, "收取失败！！");
                  break;
                case 7:
                  TipManager.getInstance().showTip(null, "队伍不存在");
                  break;
                case 10:
                  TipManager.getInstance()
                      .showTip(null, "队伍正在远征中");
                  break;
              }
            }
            dis.close();
          } catch (Exception e) {
            e.printStackTrace();
          }
          // 关闭加载框
          UiHelper.closeLoading();
        }

      }

      // 保存队伍的关卡、佣兵和特技，供一键出征使用
      public void persistTeam(RemoteTeamData data) {
        // The key combines statusText, serverHost, playerId and teamIndex with '&', as in
        // "statusText&serverHost&playerId&teamIndex". This keeps saved teams separate per server,
        // player and slot. OneKeyButton and the check in onPaint must build it the same way.
        String teamCode = MainScene.statusText
            + "&" + MainScene.serverHost + "&" + BattleScene.gameData.roleCode + "&"
            + TeamPanel.this.teamIndex;
        // Heroes are saved by their timestamp ids and skills by skillId, in list order; an empty
        // list gives an empty array.
        long[] heroIds = new long[data.heroes.size()];
        for (int i = 0; i < data.heroes.size(); i++) {
          PlayerStats heroData = (PlayerStats) data.heroes.elementAt(i);
          heroIds[i] = heroData.timestamp;
        }
        long[] skillIds = new long[data.skills.size()];
        for (int i = 0; i < data.skills.size(); i++) {
          SkillData skill = (SkillData) data.skills.elementAt(i);
          skillIds[i] = skill.skillId;
        }
        // Field numbers 1, 2 and 3 under the team key hold the stage, hero ids and skill ids;
        // OneKeyButton reads the same numbers.
        SettingStore.saveByte(teamCode, data.stageId, 1);
        SettingStore.saveLongs(teamCode, heroIds, 2);
        SettingStore.saveLongs(teamCode, skillIds, 3);
      }

      public GameImage createIcon() {
        return loadImage("word_include.png", 7);
      }
    }

    // 编辑队伍
    public class EditTeamButton extends FrameButton {
      /**
       * Closes the queue screen and opens DeployScene with this panel's own slot arrays, so the
       * editor starts from the slots as shown here, lock states included.
       */
      public void action() {
        SoundEffects.play((byte) 4, 1);
        ScreenManager.removeScreen(ExpeditionScene.this);
        ScreenManager.pushScreen(new DeployScene(TeamPanel.this.teamIndex,
            TeamPanel.this.heroSlots, TeamPanel.this.slots));
      }

      public GameImage createIcon() {
        return loadImage("word_editor.png", 7);
      }
    }

    // 一键出征
    public class OneKeyButton extends FrameButton {
      /**
       * Rebuilds the team saved by persistTeam without opening the editor. The key must match
       * persistTeam's format exactly. If either saved id array is missing, it shows a tip and
       * sends nothing.
       */
      public void action() {
        SoundEffects.play((byte) 4, 1);
        String teamCode = MainScene.statusText
            + "&" + MainScene.serverHost + "&" + BattleScene.gameData.roleCode + "&"
            + TeamPanel.this.teamIndex;
        // The stage id is read with no presence check; only the two id arrays decide whether the
        // saved setup is used.
        byte stageId = SettingStore.readByte(teamCode, 1);
        long[] heroIds = SettingStore.loadLongs(teamCode, 2);
        long[] skillIds = SettingStore.loadLongs(teamCode, 3);
        if (heroIds == null || skillIds == null) {
          TipManager.getInstance().showTip(null,
              "重组错误，请检查后重试");
          return;
        }
        try {
          // 显示加载框
          UiHelper.showLoading();
          ByteArrayOutputStream outCreate = new ByteArrayOutputStream();
          DataOutputStream dos = new PrefixedDataOutput(outCreate);
          // Request body: sub-command 2, the team index, a count byte and the hero ids, a count
          // byte and the skill ids, then the stage id. Both counts are written as single bytes.
          dos.writeByte(2);
          dos.writeByte(TeamPanel.this.teamIndex);
          dos.writeByte(heroIds.length);
          for (int i = 0; i < heroIds.length; i++) {
            dos.writeLong(heroIds[i]);
          }
          dos.writeByte(skillIds.length);
          for (int i = 0; i < skillIds.length; i++) {
            dos.writeLong(skillIds[i]);
          }
          dos.writeByte(stageId);
          // The handler is registered after the body is built but before the send, so the reply
          // finds it waiting.
          GameMain.engineBridge
              .handlers
              .put(new OneKeyReply().getKey(), new OneKeyReply());
          try {
            GameMain.engineBridge
                .sendPacket((byte) -37, outCreate.toByteArray());
            outCreate.close();
            dos.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      public class OneKeyReply implements NetReply {
        public String getKey() {
          return String.valueOf(219);
        }

        /**
         * Success calls reset, which requests the queue again and rebuilds every panel. Each
         * listed failure code maps to a tip, except 3, which opens the insufficient-funds screen
         * with argument 0.
         */
        public void readData(ByteArrayInputStream in) {
          GameMain.engineBridge.handlers.remove(getKey());
          try {
            DataInputStream dis = new PrefixedDataInput(in);
            byte ptc = dis.readByte();
            byte status = dis.readByte();
            if (status == 0) {
              // 成功后刷新队列显示
              ExpeditionScene.reset(ExpeditionScene.this);
            } else {
              switch (status) {
                case 1:
                  TipManager.getInstance().showTip(null, "编辑队伍失败");
                  break;
                case 3:
                  ScreenManager.pushScreen(new InsufficientFundsScreen(0));
                  break;
                case 5:
                  TipManager.getInstance().showTip(null, "佣兵信息错误");
                  break;
                case 6:
                  TipManager.getInstance().showTip(null, "地图信息错误");
                  break;
                case 7:
                  TipManager.getInstance().showTip(null, "队伍信息错误");
                  break;
                case 9:
                  TipManager.getInstance()
                          .showTip(null, "出战佣兵数量异常");
                  break;
                case 10:
                  TipManager.getInstance()
                          .showTip(null, "该队伍正在远征中");
                  break;
                case 14:
                  TipManager.getInstance().showTip(null, "特技信息错误");
                  break;
                case 15:
                  TipManager.getInstance().showTip(null, "特技不存在");
                  break;
              }
            }
            dis.close();
          } catch (Exception e) {
            e.printStackTrace();
          }
          // 关闭加载框
          UiHelper.closeLoading();
        }
      }

      public GameImage createIcon() {
        return loadImage("word_onekey.png", 7);
      }
    }

    // 解锁队伍
    public class UnlockButton extends FrameButton {
      /**
       * Unlocking a whole team uses area 0 and slot 1. The loading box shown here is closed by
       * UnlockCostReply.
       */
      public void action() {
        SoundEffects.play((byte) 4, 1);
        // 显示加载框
        UiHelper.showLoading();
        new UnlockDialog(teamIndex, 0, 1);
      }

      public GameImage createIcon() {
        return loadImage("word_btn_unlock.png", 7);
      }
    }

    // 立即完成
    public class CompleteNowButton extends FrameButton {
      /**
       * First step of finishing early: sub-command 10 asks for the price, and CompleteNowReply
       * then opens CompleteNowDialog. The second step, sub-command 11, is sent only from that
       * dialog's confirm.
       */
      public void action() {
        SoundEffects.play((byte) 4, 1);
        try {
          // 显示加载框
          UiHelper.showLoading();
          GameMain.engineBridge.handlers.put(
              new CompleteNowReply().getKey(),
              new CompleteNowReply());
          ByteArrayOutputStream outCreate = new ByteArrayOutputStream();
          DataOutputStream dos = new PrefixedDataOutput(outCreate);
          dos.writeByte(10);
          dos.writeLong(expeditionTeam.teamId);
          try {
            GameMain.engineBridge.sendPacket((byte) -37,
                outCreate.toByteArray());
            outCreate.close();
            dos.close();
          } catch (IOException e) {

            e.printStackTrace();
          }
        } catch (Exception e) {

          e.printStackTrace();
        }
      }

      public CompleteNowButton() {
      }

      // 查询立即完成的价格
      public class CompleteNowReply implements NetReply {
        public String getKey() {
          return String.valueOf(219);
        }

        public void readData(ByteArrayInputStream in) {
          GameMain.engineBridge.handlers.remove(getKey());
          try {
            DataInputStream dis = new PrefixedDataInput(in);
            byte ptc = dis.readByte();
            // 0 成功
            // 1 失败
            // 7 队伍不存在
            // 11 该队伍不在远征中
            byte status = dis.readByte();
            if (status == 0) {
              // The price int follows the status byte only on success.
              int itemPrice = dis.readInt();
              // The team id is copied into the dialog at this point, and the confirm request sends
              // that copy.
              ScreenManager.pushScreen(
                  new CompleteNowDialog(itemPrice, expeditionTeam.teamId));
            } else {
              switch (status) {
                case 1:
                  TipManager.getInstance().showTip(null, "发生异常！！");
                  break;
                case 7:
                  TipManager.getInstance().showTip(null, "队伍不存在");
                  break;
                case 11:
                  TipManager.getInstance()
                          .showTip(null, "队伍不在远征中");
                  break;
              }
            }
            dis.close();
          } catch (Exception e) {

            e.printStackTrace();
          }
          // 关闭加载框
          UiHelper.closeLoading();
        }

        // 立即完成确认弹窗
        public class CompleteNowDialog extends PanelScreen {
          public CompleteNowDialog(int itemPrice, long teamId) {
            this.price = itemPrice;
            this.teamId = teamId;
            layoutFirstAt(GameCanvas.screenWidth >> 1,
                GameCanvas.screenHeight >> 1, 3);
          }

          // 关闭窗口事件
          public void cancel() {
            ScreenManager.removeScreen(this);
          }

          // 确定完成事件
          public void confirm() {
            // The dialog removes itself before sending. On success, CompleteNowDialogReply removes
            // it again and then calls reset.
            ScreenManager.removeScreen(this);
            // 显示加载框
            UiHelper.showLoading();
            try {
              GameMain.engineBridge.handlers.put(
                  new CompleteNowDialogReply().getKey(),
                  new CompleteNowDialogReply());
              ByteArrayOutputStream outCreate = new ByteArrayOutputStream();
              DataOutputStream dos = new PrefixedDataOutput(outCreate);
              dos.writeByte(11);
              dos.writeLong(teamId);
              try {
                GameMain.engineBridge.sendPacket((byte) -37,
                    outCreate.toByteArray());
                outCreate.close();
                dos.close();
              } catch (IOException e) {
                e.printStackTrace();
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

          public String getMessage() {
            return new StringBuffer().append("立即完成远征")
                .append('$').append(
                    TextUtil.newBuilderFrom("价格：\u00a46666cc")
                        .append(price)
                        .append("宝石").toString())
                .toString();
          }

          public int price;
          public long teamId;

          public class CompleteNowDialogReply implements NetReply {
            public String getKey() {
              return String.valueOf(219);
            }

            public void readData(ByteArrayInputStream in) {
              GameMain.engineBridge.handlers.remove(getKey());
              try {
                DataInputStream dis = new PrefixedDataInput(in);
                byte ptc = dis.readByte();
                // 0 成功
                // 1 失败
                // 2 宝石不足
                // 7 队伍不存在
                // 11 该队伍不在远征中
                byte status = dis.readByte();
                // Success closes the confirm dialog and reloads the queue. Status 2 opens the
                // insufficient-funds screen with argument 1, the same argument UnlockReply uses
                // for its status 2.
                if (status == 0) {
                  ScreenManager
                      .removeScreen(CompleteNowDialog.this);
                  ExpeditionScene.reset(ExpeditionScene.this);

                } else {
                  switch (status) {
                    case 1:
                      TipManager.getInstance()
                          .showTip(null, "未知错误");
                      break;
                    case 2:
                      ScreenManager.pushScreen(new InsufficientFundsScreen(1));
                      break;
                    case 7:
                      TipManager.getInstance()
                          .showTip(null, "队伍不存在");
                      break;
                    case 11:
                      TipManager.getInstance()
                          .showTip(null, "队伍不在远征中");
                      break;
                  }
                }
                dis.close();
              } catch (Exception e) {

                e.printStackTrace();
              }
              // 关闭加载框
              UiHelper.closeLoading();
            }
          }
        }
      }

      public GameImage createIcon() {
        return loadImage("word_complete.png", 7);
      }
    }

    // 远征完成的闪烁特效
    public class CompleteEffectPanel extends Widget {
      public CompleteEffectPanel() {
        effectImage = new TransformedImageItem(
            loadImage("word_effect_complete.png", 7));
        setBounds(posX, posY, effectImage.width3, effectImage.height3, anchor);
      }

      /**
       * Pulses the image. Alpha climbs 15 per frame from 0 to 255, then falls 15 per frame to 30,
       * and from then on swings between 30 and 255. From the starting 0 it takes 17 frames to
       * reach 255 and 15 frames to fall back to 30. Alpha is reset to 255 after drawing so later
       * widgets draw opaque.
       */
      public void paint(BitmapGraphics g) {
        int ci = alpha;
        g.paint.setAlpha(ci);
        effectImage.position(getMiddleX(), getMiddleY(), 3);
        effectImage.paint(g);
        g.paint.setAlpha(255);
        if (!fadingIn) {
          if (alpha < 255)
            alpha = Math.min(255, alpha + 15);
          else
            fadingIn = true;
        } else {
          if (alpha > 30)
            alpha = Math.max(30, alpha - 15);
          else
            fadingIn = false;
        }
      }

      public TransformedImageItem effectImage;
      public int alpha;
      public boolean fadingIn;
    }

    // 远征进行中的动画
    public class FightingEffectPanel extends Widget {
      public FightingEffectPanel() {
        effectImage = new TransformedImageItem(
            loadImage("word_effect_fighting.png", 7));
        setBounds(posX, posY, effectImage.width3, effectImage.height3, anchor);
      }

      // 按宽度序列逐帧裁剪显示
      public void paint(BitmapGraphics g) {
        g.setClip(getLeft(), getTop(), xs[index],
            effectImage.height3);
        effectImage.position(getMiddleX(), getMiddleY(), 3);
        effectImage.paint(g);
        UiHelper.fillScreen(g);
        if (count < 8) {
          count++;
        } else {
          count = 0;
          if (index < xs.length - 1) {
            index++;
          } else {
            index = 0;
          }
        }
      }

      public TransformedImageItem effectImage;

      /**
       * Clip widths in pixels for each step. paint wraps index back to 0 after the last entry, so
       * it never goes past xs.length - 1.
       */
      public int[] xs = new int[] {74, 84, 95, 112};
      public byte index;
      public byte count;
    }

    // 解锁价格面板
    public class UnlockPricePanel extends Widget {
      /**
       * Queues the gem price, the word '或', the prestige price and the money price, in that order.
       * A price of 0 or less is left out, while '或' is always added.
       */
      public UnlockPricePanel(int prestige, int money, int gem) {
        setBounds(posX, posY, 400, 72, anchor);
        // 标题图片
        titlePic = new TransformedImageItem(
            loadImage("word_title_unlock_price.png", 7));
        // 虚线
        divider = new TransformedImageItem(loadImage("line5.png", 5));
        priceOrDivider = new RichText(UiHelper.font20Plain, "或");
        priceOrDivider.baseColor = 16777215;
        // 价格信息
        priceItems = new Vector();
        if (gem > 0)
          priceItems.addElement(new GemLabel(gem));
        priceItems.addElement(priceOrDivider);
        if (prestige > 0)
          priceItems.addElement(new PrestigeLabel(prestige));
        if (money > 0)
          priceItems.addElement(new MoneyLabel(money));
      }

      /**
       * The first queued item is anchored near the right edge, and each later one is placed 16 px
       * left of the one before. With all prices set, they read from left to right as money,
       * prestige, '或', gem.
       */
      public void paint(BitmapGraphics g) {
        titlePic.position(getRight() - 16, getTop(), 24);
        titlePic.paint(g);
        divider.position(titlePic.getRight(), titlePic.getBottom() + 10, 24);
        divider.paint(g);
        if (!priceItems.isEmpty()) {
          Object item = priceItems.firstElement();
          Object previous;
          ((Widget) item).position(getRight() - 24, divider.getBottom() + 10,
              24);
          ((Widget) item).paint(g);
          // 其余价格项依次排在前一项左侧
          for (int i = 1; i < priceItems.size(); i++) {
            item = priceItems.elementAt(i);
            previous = priceItems.elementAt(i - 1);
            ((Widget) item).position(((Widget) previous).getLeft() - 16,
                ((Widget) previous).getMiddleY(), 10);
            ((Widget) item).paint(g);
          }
        }

      }

      public TransformedImageItem titlePic;
      public TransformedImageItem divider;
      public Vector priceItems;
      public RichText priceOrDivider;
    }

    // 解锁弹窗
    public class UnlockDialog extends Screen2 {
      /**
       * Constructing the dialog only sends the price request (sub-command 3 with team, area and
       * slot); the dialog is not pushed yet. UnlockCostReply stores the costs and then pushes it,
       * so choiceDialog is set before onPaint or input can reach it.
       */
      public UnlockDialog(int teamNo, int areaNo, int slotNo) {
        this.teamNo = teamNo;
        this.areaNo = areaNo;
        this.slotNo = slotNo;
        try {
          GameMain.engineBridge.handlers.put(
              new UnlockCostReply().getKey(),
              new UnlockCostReply());
          // 请求解锁价格
          ByteArrayOutputStream outCreate = new ByteArrayOutputStream();
          DataOutputStream dos = new PrefixedDataOutput(outCreate);
          dos.writeByte(3);
          dos.writeByte(teamNo);
          dos.writeByte(areaNo);
          dos.writeByte(slotNo);
          try {
            GameMain.engineBridge.sendPacket((byte) -37,
                outCreate.toByteArray());
            outCreate.close();
            dos.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        } catch (Exception e) {

          e.printStackTrace();
        }

      }

      public int teamNo;
      public int areaNo;
      public int slotNo;

      public int goldCost;
      public int reputationCost;
      public int gemCost;
      public UnlockChoiceDialog choiceDialog;

      // 记录解锁价格并生成选择弹窗
      public static void setCosts(UnlockDialog dialog,
          final int goldCost, final int reputationCost,
          final int gemCost) {
        // Stores the three costs and builds the choice panel. Its message lists gold and
        // reputation together, and gem as the alternative.
        dialog.goldCost = goldCost;
        dialog.reputationCost = reputationCost;
        dialog.gemCost = gemCost;
        StringBuffer buffer = new StringBuffer().append("解锁该项需：")
            .append('$').append('\u00a4').append("FFD700")
            .append(goldCost + "金币").append("、").append('\u00a4')
            .append("DDA0DD")
            .append(reputationCost + "声望").append('\u00a4')
            .append("FFFFFF").append("    或    ")
            .append('\u00a4').append("6666CC").append(gemCost + "宝石");
        dialog.choiceDialog = dialog.new UnlockChoiceDialog(buffer.toString());
      }

      /**
       * Input and painting go straight to choiceDialog, which exists once setCosts has run.
       */
      public void onPointerPressed(int x, int y) {
        choiceDialog.pointerPressed(x, y);
      }

      public void onPointerReleased(int px, int py) {
        choiceDialog.pointerReleased(px, py);
      }

      public void onPaint(BitmapGraphics g) {
        choiceDialog.position(GameCanvas.screenWidth >> 1,
            GameCanvas.screenHeight >> 1, 3);
        choiceDialog.paint(g);
      }

      public class UnlockChoiceDialog extends ModalPanel {
        public UnlockChoiceDialog(String title) {
          super(title);
        }

        // 关闭弹窗
        public void onClose() {
          ScreenManager.removeScreen(UnlockDialog.this);
        }

        // 使用金币、声望解锁
        public void onLeftButton() {
          // The left button passes useGem true and the centre button passes false;
          // UnlockConfirmDialog's message and payment byte are both built around these values.
          ScreenManager.removeScreen(UnlockDialog.this);
          ScreenManager.pushScreen(
              new UnlockConfirmDialog(
                  teamNo, areaNo, slotNo, goldCost, reputationCost,
                  gemCost, true));
        }

        public GameImage leftButtonIcon() {
          return loadImage("word_normal.png", 7);
        }

        public GameImage centerButtonIcon() {
          return loadImage("word_gem.png", 7);
        }

        // 使用宝石解锁
        public void onCenterButton() {
          ScreenManager.removeScreen(UnlockDialog.this);
          ScreenManager.pushScreen(
              new UnlockConfirmDialog(
                  teamNo, areaNo, slotNo, goldCost, reputationCost,
                  gemCost, false));
        }
      }

      // 解锁价格
      public class UnlockCostReply implements NetReply {
        public String getKey() {
          return String.valueOf(219);
        }

        /**
         * Reads three ints after the leading byte, with no status check, then stores them and
         * pushes the dialog. If parsing throws, the dialog is never shown, and the loading box is
         * still closed.
         */
        public void readData(ByteArrayInputStream in) {
          GameMain.engineBridge.handlers.remove(getKey());
          try {
            DataInputStream dis = new PrefixedDataInput(in);
            byte ptc = dis.readByte();
            int goldCost = dis.readInt();
            int reputationCost = dis.readInt();
            int gemCost = dis.readInt();
            setCosts(UnlockDialog.this, goldCost, reputationCost,
                gemCost);
            ScreenManager.pushScreen(UnlockDialog.this);
            dis.close();
          } catch (Exception e) {
            e.printStackTrace();
          }

          // 关闭加载框
          UiHelper.closeLoading();
        }
      }

      // 解锁确认弹窗
      public class UnlockConfirmDialog extends PanelScreen {
        public UnlockConfirmDialog(int teamNo, int areaNo, int slotNo,
            int goldCost, int reputationCost, int gemCost, boolean useGem) {
          this.teamNo = teamNo;
          this.areaNo = areaNo;
          this.slotNo = slotNo;
          this.goldCost = goldCost;
          this.reputationCost = reputationCost;
          this.gemCost = gemCost;
          this.useGem = useGem;
          layoutFirstAt(GameCanvas.screenWidth >> 1,
              GameCanvas.screenHeight >> 1, 3);
        }

        // 关闭窗口事件
        public void cancel() {
          ScreenManager.removeScreen(this);
        }

        // 确定解锁事件
        public void confirm() {
          // Sends sub-command 4 with team, area and slot plus one payment byte: 0 when useGem is
          // true (the gold and reputation choice) and 1 when it is false (the gem choice). On an
          // IOException the handler is removed and the loading box closed, so a failed send leaves
          // nothing waiting.
          ScreenManager.removeScreen(this);
          // 显示加载框
          UiHelper.showLoading();
          try {
            GameMain.engineBridge.handlers.put(
                new UnlockReply().getKey(),
                new UnlockReply());
            ByteArrayOutputStream outCreate = new ByteArrayOutputStream();
            DataOutputStream dos = new PrefixedDataOutput(outCreate);
            dos.writeByte(4);
            dos.writeByte(UnlockConfirmDialog.this.teamNo);
            dos.writeByte(UnlockConfirmDialog.this.areaNo);
            dos.writeByte(UnlockConfirmDialog.this.slotNo);
            dos.writeByte(
                (byte) (UnlockConfirmDialog.this.useGem ? 0 : 1));
            try {
              GameMain.engineBridge.sendPacket((byte) -37,
                  outCreate.toByteArray());
              outCreate.close();
              dos.close();
            } catch (IOException e) {
              e.printStackTrace();
              GameMain.engineBridge.handlers.remove(String.valueOf(219));
              UiHelper.closeLoading();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        /**
         * With useGem false only the gem price is shown; with true, gold and reputation are shown,
         * matching the button that opened this dialog.
         */
        public String getMessage() {
          StringBuffer buffer = new StringBuffer();
          buffer.append("确定进行此项操作吗？");
          buffer.append('$');
          buffer.append("价格：");
          if (!useGem) {
            buffer.append('\u00a4');
            buffer.append("6666CC");
            TextUtil.appendToBuffer(new StringBuilder(), gemCost, "宝石",
                buffer);
          } else {
            buffer.append('\u00a4');
            buffer.append("FFD700");
            buffer.append((goldCost) + "金币");
            buffer.append("、");
            buffer.append('\u00a4');
            buffer.append("DDA0DD");
            TextUtil.appendToBuffer(new StringBuilder(), reputationCost, "声望",
                buffer);
          }
          return buffer.toString();
        }

        public int teamNo;
        public int areaNo;
        public int slotNo;
        public int goldCost;
        public int reputationCost;
        public int gemCost;
        public boolean useGem;

        // 解锁结果
        public class UnlockReply implements NetReply {
          public String getKey() {
            return String.valueOf(219);
          }

          /**
           * Success reloads the queue through reset and shows a tip. Statuses 2 and 3 open the
           * insufficient-funds screen with arguments 1 and 0.
           */
          public void readData(ByteArrayInputStream in) {
            GameMain.engineBridge.handlers.remove(getKey());
            try {
              DataInputStream dis = new PrefixedDataInput(in);
              byte ptc = dis.readByte();
              // 0 成功
              // 1 失败
              // 4 声望不足
              byte status = dis.readByte();
              if (status == 0) {

                ExpeditionScene.reset(ExpeditionScene.this);
                TipManager.getInstance().showTip(null, "解锁成功");

              } else {
                switch (status) {
                  case 1:
                    TipManager.getInstance().showTip(null, "解锁失败！！");
                    break;
                  case 2:
                    ScreenManager.pushScreen(new InsufficientFundsScreen(1));
                    break;
                  case 3:
                    ScreenManager.pushScreen(new InsufficientFundsScreen(0));
                    break;
                  case 4:
                    TipManager.getInstance().showTip(null, "声望不足");
                    break;
                }
              }
              dis.close();
            } catch (Exception e) {

              e.printStackTrace();
            }
            // 关闭加载框
            UiHelper.closeLoading();
          }
        }
      }
    }

    /**
     * Set by onPaint only for teams present in the reply; paint and pointerReleased switch on it
     * between the opened and locked behaviour.
     */
    public boolean selected;// 队伍是否已开启
    public RichText battleAreaText;
    /**
     * The team from the last queue reply; the collect, complete-now and countdown code read its
     * teamId and endTime.
     */
    public RemoteTeamData expeditionTeam;
    /**
     * The slot array sizes come from the reply's slot counts and are the same for every panel.
     */
    public ItemTile[] heroSlots;
    public SkillSlot[] slots;
    public TransformedImageItem titleBar;
    public TransformedImageItem specialSkillTitle;
    public TransformedImageItem titleDivider;
    public TransformedImageItem lockIcon;
    public RichText lockedText;
    public TransformedImageItem titleTotalFightPoint;// 总战斗力标题图片
    public SymbolDisplay fightPointDigits;
    public TransformedImageItem titleBattleArea;// 战斗区域标题图片
    public TransformedImageItem titleLastTime;// 剩余时间标题图片

    public SymbolDisplay timeDigits;
    /**
     * 0-based position of this panel in the queue; it is sent to the server and forms the last
     * part of the saved-team key.
     */
    public int teamIndex;
    /**
     * Holds either the finished pulse or the running animation. pointerReleased treats any
     * non-null value as a reason to block unlock dialogs from the slots.
     */
    public Widget completeEffect;// 远征状态特效
    public UnlockPricePanel unlockPanel;
    /**
     * Set by onPaint for the team's state, and replaced by paint when the countdown ends.
     */
    public ActionButton primaryButton;
    public ActionButton secondaryButton;

  }

  // 远征队列翻页组件
  public class TeamListScreen extends Widget {
    public TeamListScreen() {
      setBounds(posX, posY, 896, 496, anchor);
      // The container is 48 px narrower and 56 px shorter than this widget, which leaves room for
      // the page bar under it.
      container = new TeamListContainer(width3 - 48, height3 - 56);
      scrollBar = new PageScrollBar(container);
    }

    public void paint(BitmapGraphics g) {
      container.position(getMiddleX(), getTop(), 17);
      container.paint(g);
      scrollBar.position(container.getMiddleX(), getBottom() - 8, 33);
      scrollBar.paint(g);
    }

    /**
     * Drags go only to the container; the page bar gets presses and releases.
     */
    public void pointerDragged(int x, int y) {
      container.pointerDragged(x, y);
    }

    public void pointerPressed(int x, int y) {
      container.pointerPressed(x, y);
      scrollBar.pointerPressed(x, y);
    }

    public void pointerReleased(int x, int y) {
      container.pointerReleased(x, y);
      scrollBar.pointerReleased(x, y);
    }

    public class TeamListContainer extends Widget {
      public TeamListContainer(int width, int height) {
        setBounds(posX, posY, width, height, anchor);
        items = new Vector();
        visibleItems = new Vector();
        loadingText = new RichText(UiHelper.font20Plain, "加载中…");
        loadingText.baseColor = 12632256;
      }

      /**
       * Refills visibleItems from items when the current page starts inside the list and fewer
       * than two panels are visible, which covers the first frame after onPaint clears both
       * vectors. The end index comes from TextUtil.clampedOffset. With no items at all, it shows
       * the loading text.
       */
      public void paint(BitmapGraphics g) {
        if (pageIndex * MAX_TEAM_PER_PAGE < items.size()) {
          if (visibleItems.size() < MAX_TEAM_PER_PAGE) {
            visibleItems.removeAllElements();
            if (pageIndex * MAX_TEAM_PER_PAGE < items.size()) {
              for (int i =
                  pageIndex * MAX_TEAM_PER_PAGE; i < TextUtil
                      .clampedOffset(pageIndex, MAX_TEAM_PER_PAGE, items.size(),
                          MAX_TEAM_PER_PAGE,
                          pageIndex * MAX_TEAM_PER_PAGE); i++) {
                Widget tpc = (Widget) items.elementAt(i);
                visibleItems.addElement(tpc);
              }
            }
          }
        }
        if (items.isEmpty()) {
          loadingText.position(getMiddleX(), getMiddleY(), 3);
          loadingText.paint(g);
        }
        for (int i = 0; i < visibleItems.size(); i++) {
          TeamPanel tpc = (TeamPanel) visibleItems.elementAt(i);
          // Panels stack 224 px apart from the top of the container.
          tpc.position(getMiddleX(), getTop() + i * (220 + 4), 17);
          tpc.paint(g);
        }
      }

      /**
       * Only the first visible panel that contains the point gets the press.
       */
      public void pointerPressed(int px, int py) {
        Enumeration enm = visibleItems.elements();
        while (enm.hasMoreElements()) {
          Widget tpc = (Widget) enm.nextElement();
          if (tpc.contains(px, py)) {
            tpc.pointerPressed(px, py);
            break;
          }
        }
      }

      /**
       * Every visible panel gets the release, so a panel can clear its pressed flags even when the
       * pointer ends outside it.
       */
      public void pointerReleased(int px, int py) {
        Enumeration enm = visibleItems.elements();
        while (enm.hasMoreElements()) {
          Widget tpc = (Widget) enm.nextElement();
          tpc.pointerReleased(px, py);
        }
      }

      public Vector items;
      public Vector visibleItems;
      public RichText loadingText;
      /**
       * 0-based page; the first panel on the page is items[pageIndex * 2].
       */
      public int pageIndex;
    }

    // 翻页条
    public class PageScrollBar extends PagedView {
      public PageScrollBar(TeamListContainer owner) {
        super(400);
        container = owner;
      }

      public int getCurrentPage() {
        if (container == null)
          return 0;
        return container.pageIndex;
      }

      /**
       * Page count is the panel count divided by two, rounded up: 5 panels give 2 + 1 = 3 pages,
       * and 4 give 2. The divisor is a literal 2, so it must track MAX_TEAM_PER_PAGE.
       */
      public int onUpdate() {
        if (container == null)
          return 1;
        return container.items.size() / 2
            + (container.items.size() % 2 == 0 ? 0 : 1);
      }

      // 下一页，末页后回到首页
      public void onNext() {
        if (container == null)
          return;
        int pi = container.pageIndex;
        // Moves forward only while the next page still starts inside the list, otherwise wraps to
        // page 0; with 5 panels, page 2 goes back to 0.
        if ((pi + 1) * MAX_TEAM_PER_PAGE < container.items.size()) {
          pi++;
          container.pageIndex = pi;
        } else {
          pi = 0;
          container.pageIndex = pi;
        }
        // visibleItems is rebuilt at once so the new page shows on the next frame.
        container.visibleItems.removeAllElements();
        for (int i = container.pageIndex
            * MAX_TEAM_PER_PAGE; i < TextUtil.clampedOffset(container.pageIndex,
            MAX_TEAM_PER_PAGE, container.items.size(), MAX_TEAM_PER_PAGE,
            container.pageIndex * MAX_TEAM_PER_PAGE); i++) {
          Widget tpc = (Widget) container.items.elementAt(i);
          container.visibleItems.addElement(tpc);
        }
      }

      // 上一页，首页前回到末页
      public void onPrevious() {
        if (container == null)
          return;
        int pi = container.pageIndex;
        if (pi > 0) {
          pi--;
          container.pageIndex = pi;
        } else {
          // Wraps to the last page: with 5 panels, (5 - 1) / 2 = 2. With no panels, (0 - 1) / 2 is
          // 0 in Java integer division, so the page stays 0.
          pi = (container.items.size() - 1) / MAX_TEAM_PER_PAGE;
          container.pageIndex = pi;
        }
        container.visibleItems.removeAllElements();
        for (int i = container.pageIndex
            * MAX_TEAM_PER_PAGE; i < TextUtil.clampedOffset(container.pageIndex,
            MAX_TEAM_PER_PAGE, container.items.size(), MAX_TEAM_PER_PAGE,
            container.pageIndex * MAX_TEAM_PER_PAGE); i++) {
          Widget tpc = (Widget) container.items.elementAt(i);
          container.visibleItems.addElement(tpc);
        }
      }

      public TeamListContainer container;

    }

    public TeamListContainer container;
    public PageScrollBar scrollBar;
  }

  // 每页容纳队伍数
  private final static int MAX_TEAM_PER_PAGE = 2;

  // 按兵种类别存放的数组长度
  private final static int MOD_MODULE_LENTH = 6;


  // 跳转到区域界面
  public class AreaButton extends FrameButton {

    /**
     * Replaces this scene with a new ExpeditionScene, whose constructor sends its own queue
     * request.
     */
    public void action() {
      SoundEffects.play((byte) 4, 1);
      ScreenManager.removeScreen(ExpeditionScene.this);
      ScreenManager.pushScreen(new ExpeditionScene());
    }

    public GameImage createIcon() {
      return loadImage("word_area.png", 7);
    }
  }

  // 跳转技能界面
  public class SkillButton extends FrameButton {
    public void action() {
      SoundEffects.play((byte) 4, 1);
      ScreenManager.removeScreen(ExpeditionScene.this);
      ScreenManager.pushScreen(new SkillShopScreen());
    }

    public GameImage createIcon() {
      return loadImage("word_skill.png", 7);
    }
  }

  // 远征说明
  public class DetailedButton extends FrameButton {
    /**
     * Pushed over this scene, so closing it returns here without a reload.
     */
    public void action() {
      SoundEffects.play((byte) 4, 1);
      ScreenManager.pushScreen(new DetailDialog());
    }

    public GameImage createIcon() {
      return loadImage("word_detailed.png", 7);
    }

    public class DetailDialog extends Screen2 {
      public DetailDialog() {
      }

      public void onPaint(BitmapGraphics g) {
        detailScene.position(GameCanvas.screenWidth >> 1,
            GameCanvas.screenHeight >> 1, 3);
        detailScene.paint(g);
      }

      public void onPointerPressed(int x, int y) {
        detailScene.pointerPressed(x, y);
      }

      public void onPointerReleased(int px, int py) {
        detailScene.pointerReleased(px, py);
      }

      public class DetailScene extends ItemPanel {
        /**
         * The close action removes the dialog holding this panel. The explanatory text goes into
         * footerWidget and the heading into sideButton.
         */
        public DetailScene() {
          super(240);
          setEventConnect(new EventConnect() {
            public void action() {
              ScreenManager.removeScreen(DetailDialog.this);
            }
          });

          RichText itemDescription =
              new RichText(UiHelper.font20Plain,
                  "请先开启远征区域，并将佣兵存入"
                      + '\u00a4' + "ffff00" + "银行的兵站"
                      + '\u00a4' + "ffffff" + "中。"
                      + "$远征将会获得大量的"
                      + '\u00a4' + "ffff00" + "佣兵经验值以及区域特产"
                      + '\u00a4' + "ffffff" + "。"
                      + "$" + "远征成功归来有一定几率获得远征特技，战斗区域"
                      + '\u00a4' + "ffff00" + "等级越高获得特技概率越高"
                      + '\u00a4' + "ffffff" + "。",
                  this.width3 - 64, 8);
          itemDescription.baseColor = 16777215;
          this.footerWidget = itemDescription;
          RichText detailedButton =
              new RichText(UiHelper.font28Style3, " ● 远征说明");
          detailedButton.baseColor = 16777215;
          sideButton = detailedButton;
        }
      }

      public DetailScene detailScene = new DetailScene();
    }


  }

  /**
   * Builds the 920 by 600 panel with the team list as its footer and three buttons; its close
   * action removes this scene.
   */
  public ExpeditionScene() {
    mapView = new ItemPanel(920, 600);
    mapView.footerWidget = teamState;
    mapView.setEventConnect(new EventConnect() {
      public void action() {
        ScreenManager.removeScreen(ExpeditionScene.this);
      }
    });
    mapView.addButton(new AreaButton());
    mapView.addButton(new SkillButton());
    mapView.addButton(new DetailedButton());
    // The scale only shrinks the panel to fit and never enlarges it. An 800 by 480 screen gives
    // min(800/920, 480/600) = min(0.87, 0.8) = 0.8, and a screen larger than the panel gives 1.0.
    // getScaleX and getScaleY both return this value, so the panel keeps its shape.
    mapScale = Math.min(Math.min(1.0f, (float) GameCanvas.screenWidth / mapView.width3),
        Math.min(1.0f, (float) GameCanvas.screenHeight / mapView.height3));
    initScale();
    setContent(mapView);
    // The overlay is created before the request, so input is blocked and onPaint waits for
    // loaded from the start.
    loadingOverlay = new LoadingAnimation();
    expeditionInfo = new ExpeditionInfoReply();
  }

  /**
   * On each frame while the overlay exists, checks whether the queue reply has arrived. When it
   * has, rebuilds every panel from expeditionInfo and drops the overlay, so the build runs once
   * per request; reset brings the overlay back to run it again.
   */
  public void onPaint(BitmapGraphics g) {
    super.onPaint(g);
    if (loadingOverlay != null) {
      if (expeditionInfo.loaded) {
        TeamListScreen.TeamListContainer teamPool = teamState.container;
        // Both vectors are cleared first so a reload replaces the panels instead of adding to
        // them; the container's paint then refills visibleItems for its current page.
        teamPool.visibleItems.removeAllElements();
        teamPool.items.removeAllElements();
        for (int i = 0; i < expeditionInfo.maxTeams; i++) {
          // 往队列容器中添加一个队伍面板
          TeamPanel panel =
              new TeamPanel(i, expeditionInfo.skillSlotCount,
                  expeditionInfo.heroSlotCount);
          teamPool.items.addElement(panel);
        }
        // Each team from the reply goes to the panel index given by its slotCount, not to its
        // position in the reply.
        for (int i = 0; i < expeditionInfo.teams.size(); i++) {
          RemoteTeamData remoteData =
              (RemoteTeamData) expeditionInfo.teams.elementAt(i);
          TeamPanel panel =
              (TeamPanel) teamPool.items.elementAt(remoteData.slotCount);
          panel.expeditionTeam = remoteData;
          panel.selected = true;
          // 解锁英雄槽
          for (int j = 0; j < remoteData.sectionCount; j++) {
            // Unlocking counts from slot 0, so sectionCount 3 unlocks hero slots 0, 1 and 2. A
            // count above the array length throws an ArrayIndexOutOfBoundsException, which is not
            // caught here.
            panel.heroSlots[j].locked = false;
          }
          // 解锁特技槽
          for (int j = 0; j < remoteData.skillSlotCount; j++) {
            panel.slots[j].locked = false;
          }

          panel.titleTotalFightPoint = new TransformedImageItem(
              panel.loadImage("word_title_totalfightpoint.png", 7));

          panel.titleBattleArea =
              new TransformedImageItem(
                  panel.loadImage("word_title_battlearea.png", 7));

          panel.titleLastTime =
              new TransformedImageItem(
                  panel.loadImage("word_title_lasttime.png", 7));

          // The fight point, battle area and time widgets are created only here, so
          // TeamPanel.paint reads them only for opened panels.
          panel.fightPointDigits = new SymbolDisplay("0", 0, 0, 20);
          // Stage 0 shows a dash placeholder instead of a stage name.
          panel.battleAreaText =
              new RichText(UiHelper.font20Plain,
                  remoteData.stageId == 0 ? "— —"
                      : StageNames
                          .getName(remoteData.stageId));
          panel.battleAreaText.baseColor = 16777215;
          panel.timeDigits = new SymbolDisplay(UiTextUtil.formatHoursMinutesSeconds(remoteData.endTime));
          // 根据英雄槽添加英雄
          for (int j = 0; j < remoteData.heroes.size(); j++) {
            PlayerStats heroData =
                (PlayerStats) remoteData.heroes.elementAt(j);
            panel.heroSlots[j].bind(heroData);
          }

          for (int j = 0; j < remoteData.skills.size(); j++) {
            SkillData skill = (SkillData) remoteData.skills.elementAt(j);
            SkillSlot slot = panel.slots[j];
            // Each skill slot is cleared and unlocked before binding, so a sent skill shows even
            // in a slot beyond skillSlotCount.
            slot.icon = null;
            slot.wordImage = null;
            slot.nameBar = null;
            slot.iconBadge = null;
            slot.skill = null;
            slot.locked = false;
            panel.slots[j].bind(skill);
          }

          // State 0 gets edit, plus one-key when a setup is saved under this team's key (the same
          // format persistTeam uses). State 1 gets the running animation and complete-now, and
          // state 2 gets the finished pulse and collect. Any other value leaves the panel without
          // a button.
          switch (remoteData.priceText) {
            case 0:
              panel.primaryButton = panel.new EditTeamButton();
              if (SettingStore.hasKey(MainScene.statusText + "&" + MainScene.serverHost
                  + "&" + BattleScene.gameData.roleCode + "&" + panel.teamIndex)) {
                panel.secondaryButton = panel.new OneKeyButton();
              }
              break;
            case 1:
              panel.completeEffect =
                  panel.new FightingEffectPanel();
              panel.primaryButton = panel.new CompleteNowButton();
              break;
            case 2:
              panel.completeEffect =
                  panel.new CompleteEffectPanel();
              panel.primaryButton = panel.new ExpeditionStartButton();
              break;
          }
        }

        // 第一个未开启的队伍显示解锁价格
        if (expeditionInfo.teamCount < teamPool.items.size()) {
          // The price goes on the panel at index teamCount, which assumes opened teams fill the
          // lowest indexes. When every team is open the condition is false and no panel gets a
          // price.
          TeamPanel panel =
              (TeamPanel) teamPool.items.elementAt(expeditionInfo.teamCount);
          panel.unlockPanel = panel.new UnlockPricePanel(
              expeditionInfo.unlockPrestige, expeditionInfo.unlockMoney, expeditionInfo.unlockGem);

          panel.primaryButton = panel.new UnlockButton();
        }
        // Clearing the overlay ends the rebuild and re-enables input; the overlay is painted below
        // only while loading is unfinished.
        loadingOverlay = null;
      }
    }
    if (loadingOverlay != null) {
      loadingOverlay.paint(g);
    }
  }

  public void onPointerPressed(int x, int y) {
    // 加载时禁止操作
    if (loadingOverlay != null) {
      return;
    }
    super.onPointerPressed(x, y);
  }

  public void onPointerReleased(int x, int y) {
    // 加载时禁止操作
    if (loadingOverlay != null) {
      return;
    }
    super.onPointerReleased(x, y);
  }

  public float getScaleY() {
    return mapScale;
  }

  public float getScaleX() {
    return mapScale;
  }

  public void onPointerDragged(int x, int y) {
    // 加载时禁止操作
    if (loadingOverlay != null) {
      return;
    }
    super.onPointerDragged(x, y);
  }

  // 重新请求远征队列并显示加载动画
  public static void reset(ExpeditionScene expedition) {
    // Creating the new reply registers its handler and sends the request. The overlay set next
    // makes onPaint wait for loaded and blocks input in the meantime.
    expedition.expeditionInfo = expedition.new ExpeditionInfoReply();
    expedition.loadingOverlay = new LoadingAnimation();
  }

  // 远征报告：收取战利品
  public class TeamSelectHost extends Screen2 {
    /**
     * Width is 280 px, widened to 376 when there is a skill reward. elementAt becomes the second
     * TeamSelectScene argument, which the scene shows after its experience label.
     */
    public TeamSelectHost(Vector items, long teamId, int vipCount,
        int expeditionAuth, int elementAt,
        SkillData skillRet) {
      this.teamId = teamId;
      int spanWidth = (skillRet == null ? 0 : 96) + 280;
      selectScene = new TeamSelectScene(spanWidth, elementAt);
      // setItems runs before centerSlot is set, so the skill slot is inserted here by hand; later
      // setItems calls put it back at position 0 themselves.
      selectScene.listPanel.setItems(items);
      TeamSelectScene.TeamListPanel listPanel = selectScene.listPanel;
      // 有特技奖励时放在列表首位
      if (skillRet != null) {
        listPanel.centerSlot = new SkillSlot(72, 72);
        listPanel.centerSlot.bind(skillRet);
        listPanel.slotList.insertChild(listPanel.centerSlot, 0);
      }
    }

    public void onPaint(BitmapGraphics g) {
      selectScene.position(GameCanvas.screenWidth >> 1,
          GameCanvas.screenHeight >> 1, 3);
      selectScene.paint(g);
    }

    /**
     * Presses outside the loot panel are ignored, while releases and drags are always passed on.
     */
    public void onPointerPressed(int x, int y) {
      if (selectScene.contains(x, y)) {
        selectScene.pointerPressed(x, y);
      }
    }

    public void onPointerReleased(int px, int py) {
      selectScene.pointerReleased(px, py);
    }

    public void onPointerDragged(int px, int py) {
      selectScene.pointerDragged(px, py);
    }

    // 可拖动的战利品列表
    public class TeamSelectScene extends ItemPanel {
      // 取消选择
      public class CancelButton extends FrameButton {
        /**
         * Leaves selection mode. Restores the three normal buttons, makes closing open
         * DiscardLootDialog, clears every item's selection mark and drops the selector, so the
         * next IncludeButton creates a new one.
         */
        public void action() {
          SoundEffects.play((byte) 4, 1);
          // 恢复按钮
          clearButtons();
          setEventConnect(new EventConnect() {
            public void action() {
              ScreenManager
                  .pushScreen(new DiscardLootDialog());
            }
          });
          addButton(new IncludeButton());

          addButton(new AllIncludeButton());

          addButton(new PackButton());

          for (int i =
              0; i < TeamSelectScene.this.listPanel.items.size(); i++) {
            ((ItemView) TeamSelectScene.this.listPanel.items
                .elementAt(i)).selectionMark = null;
          }

          choiceSelector = null;
        }

        public GameImage createIcon() {
          return loadImage("word_cancel.png", 7);
        }
      }

      // 收取选中的战利品
      public class ConfirmButton extends FrameButton {
        /**
         * Sends sub-command 8 with the team id, a short count and the levelValue of each selected
         * item. It then returns to the normal buttons at once, without waiting for TeamQueryReply.
         * From then on, closing the panel asks whether to discard the remaining loot.
         */
        public void action() {
          SoundEffects.play((byte) 4, 1);
          // 显示加载框
          UiHelper.showLoading();
          // The request is sent only while a selector exists.
          if (choiceSelector != null) {
            Vector<MultipleChoiceConnect> selectedItems = choiceSelector.selected;
            try {
              GameMain.engineBridge.handlers.put(
                  new TeamQueryReply().getKey(),
                  new TeamQueryReply());
              ByteArrayOutputStream outCreate = new ByteArrayOutputStream();
              DataOutputStream dos = new PrefixedDataOutput(outCreate);
              dos.writeByte(8);
              dos.writeLong(TeamSelectHost.this.teamId);
              int size = selectedItems.size();
              dos.writeShort(size);
              for (int i = 0; i < size; i++) {
                ItemView preh =
                    (ItemView) selectedItems.elementAt(i);
                // Items are identified to the server by levelValue, the first int of each loot
                // entry.
                dos.writeInt(preh.prop.levelValue);
              }
              try {
                GameMain.engineBridge.sendPacket((byte) -37,
                    outCreate.toByteArray());
                outCreate.close();
                dos.close();
              } catch (IOException e) {
                e.printStackTrace();
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

          // 恢复按钮
          clearButtons();
          setEventConnect(new EventConnect() {
            public void action() {
              ScreenManager
                  .pushScreen(new DiscardLootDialog());
            }
          });
          addButton(new IncludeButton());

          addButton(new AllIncludeButton());

          addButton(new PackButton());
          // 退出选择状态
          choiceSelector = null;
        }

        public GameImage createIcon() {
          return loadImage("word_confirm.png", 7);
        }
      }

      // 全部收取
      public class AllIncludeButton extends FrameButton {
        /**
         * Sends the same request as ConfirmButton but lists every item; the buttons and close
         * action stay as they are.
         */
        public void action() {
          SoundEffects.play((byte) 4, 1);
          // 显示加载框
          UiHelper.showLoading();
          try {
            GameMain.engineBridge.handlers.put(
                new TeamQueryReply().getKey(),
                new TeamQueryReply());
            ByteArrayOutputStream outCreate = new ByteArrayOutputStream();
            DataOutputStream dos = new PrefixedDataOutput(outCreate);
            dos.writeByte(8);
            dos.writeLong(TeamSelectHost.this.teamId);
            int size = TeamSelectScene.this.listPanel.items.size();
            dos.writeShort(size);
            for (int i = 0; i < size; i++) {
              ItemView preh =
                  (ItemView) TeamSelectScene.this.listPanel.items.elementAt(i);
              dos.writeInt(preh.prop.levelValue);
            }
            try {
              GameMain.engineBridge.sendPacket((byte) -37,
                  outCreate.toByteArray());
              outCreate.close();
              dos.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        public GameImage createIcon() {
          return loadImage("word_allinclude.png", 7);
        }
      }

      // 背包
      public class PackButton extends FrameButton {
        public void action() {
          SoundEffects.play((byte) 4, 1);
          ScreenManager.pushScreen(new FunctionBarPanel(0));
        }

        public GameImage createIcon() {
          return loadImage("word_pack.png", 7);
        }
      }

      // 进入选择收取状态
      public class IncludeButton extends FrameButton {
        /**
         * Switches to selection mode by swapping in cancel and confirm. A selector holding every
         * listed item is created only if none exists, so an existing one is kept.
         */
        public void action() {
          SoundEffects.play((byte) 4, 1);
          // 更换按钮
          clearButtons();
          addButton(new CancelButton());

          addButton(new ConfirmButton());

          if (choiceSelector == null) {
            choiceSelector = new ChoiceSelector();
            for (int i =
                0; i < TeamSelectScene.this.listPanel.items.size(); i++) {
              choiceSelector.addChoice(
                  (ItemView) TeamSelectScene.this.listPanel.items.elementAt(i));
            }
          }
        }

        public GameImage createIcon() {
          return loadImage("word_include.png", 7);
        }
      }

      // 战利品列表
      public class TeamListPanel extends Widget {
        public class TeamSlotList extends SelectableItemPanel {
          public TeamSlotList(int owner, int height) {
            super(owner, height);
            // Four columns, with 12 px between rows.
            this.columns = 4;
            this.rowGap = 12;
          }

          /**
           * A skill slot always opens its detail panel. Other items toggle their selection while a
           * selector exists; otherwise they open a detail panel built from the unit's image, name
           * and intro. Items with no unit do nothing.
           */
          public void onItemSelected(PropShellConnect targetItem) {
            if (targetItem instanceof SkillSlot) {
              SkillData skill = ((SkillSlot) targetItem).skill;
              GameImage icon = skill.iconImage;
              String skillName = skill.name;
              String skillDescription = skill.description;
              SkillDetailPanel overlay = new SkillDetailPanel(icon, skillName,
                  skillDescription);
              ScreenManager.pushScreen(overlay);
            } else {
              if (choiceSelector != null) {
                if (targetItem.hasSelected()) {
                  choiceSelector
                      .deselect(targetItem);
                } else {
                  choiceSelector
                      .select(targetItem);
                }
              } else if (targetItem.getProp() != null) {
                GameImage icon = targetItem.getProp().image;
                String skillName = targetItem.getProp().name;
                String skillDescription = targetItem.getProp().intro;
                ScreenManager.pushScreen(new SkillDetailPanel(icon, skillName,
                    skillDescription));
              }
            }
          }

        }

        public TeamListPanel() {
          // 48 px narrower and 120 px shorter than the scene, which leaves room for the header and
          // buttons.
          setBounds(this.posX, this.posY, TeamSelectScene.this.width3 - 48,
              TeamSelectScene.this.height3 - 120, this.anchor);
          slotList = new TeamSlotList(
              width3, height3);
          items = new Vector();
        }

        public void setItems(Vector items) {
          // Rebuilds items with a new ItemView per unit and adds each one to slotList. When a
          // skill reward exists, centerSlot is put back at position 0, so the reward stays first
          // after each refresh.
          this.slotList.loadedImages.removeAllElements();
          this.items.removeAllElements();
          for (int i = 0; i < items.size(); i++) {
            ItemView prch = new ItemView();
            prch.setProp((Unit) items.elementAt(i));
            this.slotList.addChild((Widget) prch);
            this.items.addElement(prch);
          }
          if (this.centerSlot != null) {
            this.slotList.insertChild(centerSlot, 0);
          }
        }

        public void paint(BitmapGraphics g) {
          slotList.position(getMiddleX(),
              getMiddleY(), 3);
          slotList.paint(g);
        }

        public void pointerDragged(int px, int py) {
          slotList.pointerDragged(px, py);
        }

        public void pointerPressed(int px, int py) {
          if (slotList.contains(px, py)) {
            slotList.pointerPressed(px, py);
          }
        }

        public void pointerReleased(int px, int py) {
          slotList.pointerReleased(px, py);
        }

        public TeamSlotList slotList;
        public Vector items;
        public SkillSlot centerSlot;// 特技奖励槽
      }

      // 远征报告标题
      public class RemoteReportPanel extends Widget {
        /**
         * Sized to its text so it can serve as the scene's sideButton.
         */
        public RemoteReportPanel() {
          reportText = new RichText(UiHelper.font28Style3, "● 远征报告");
          reportText.baseColor = 16777215;
          setBounds(this.posX, this.posY, reportText.width3,
              reportText.height3, this.anchor);
        }

        public void paint(BitmapGraphics g) {
          reportText.position(this.getMiddleX(), this.getMiddleY(), 3);

          reportText.paint(g);
        }

        public RichText reportText;
      }

      public TeamListPanel listPanel;
      public ChoiceSelector choiceSelector;

      /**
       * Centred on the screen with the given width; the second argument is only shown as text
       * after the experience label. Closing starts as BackEventConnect and becomes
       * DiscardLootDialog after Cancel or Confirm.
       */
      public TeamSelectScene(int owner, int height) {
        super(GameCanvas.screenWidth >> 1,
            GameCanvas.screenHeight >> 1, owner, 3);
        this.listPanel = new TeamListPanel();
        this.sideButton = new RemoteReportPanel();
        this.footerWidget = listPanel;
        setEventConnect(new BackEventConnect(this, TeamSelectHost.this));
        setInfoWidget(new TransformedImageItem(null));
        RichText leftDescription =
            new RichText(UiHelper.font20Plain,
                TextUtil.concatInt("远征所得经验：", height));
        leftDescription.baseColor = 16777215;
        this.bottomLeftWidget = leftDescription;
        addButton(new IncludeButton());

        addButton(new AllIncludeButton());

        addButton(new PackButton());
      }

      /**
       * Dims the background before the panel draws.
       */
      public void paint(BitmapGraphics g) {
        UiHelper.drawDimBackground(g);
        super.paint(g);

      }
    }

    public class TeamQueryReply implements NetReply {
      public String getKey() {
        return String.valueOf(219);
      }

      /**
       * Reads the loot left after collection, in the same seven-field layout as
       * ExpeditionStartReply, then two ints. An empty remainder closes the loot screen, reloads
       * the queue and plays a sound. Otherwise the list is refreshed, and a full-bag tip appears
       * when vipCount is at least expeditionAuth.
       */
      public void readData(ByteArrayInputStream in) {
        GameMain.engineBridge.handlers.remove(this.getKey());
        try {
          DataInputStream dis = new PrefixedDataInput(in);
          byte ptc = dis.readByte();
          // 0 成功
          // 1 失败
          // 7 队伍不存在
          // 10 该队伍正在远征中
          byte ret = dis.readByte();
          switch (ret) {
            case 0:
              // 剩余的战利品
              Vector heroAvatars = new Vector();
              // The count is a signed short; a negative value reads no items and is handled as all
              // collected.
              short aliveSize = dis.readShort();
              for (int k = 0; k < aliveSize; k++) {
                Unit prop = new Unit();
                prop.levelValue = dis.readInt();
                prop.name = dis.readUTF();
                prop.spriteOffset = dis.readInt();
                prop.mode = dis.readByte();
                prop.cost = dis.readShort();
                prop.xpValue = dis.readShort();
                prop.intro = dis.readUTF();
                prop.updateImage();
                heroAvatars.addElement(prop);
              }
              int vipCount = dis.readInt();
              int expeditionAuth = dis.readInt();
              // 战利品已全部收取，关闭界面并刷新队列
              if (heroAvatars.isEmpty()) {
                ScreenManager.removeScreen(TeamSelectHost.this);
                ExpeditionScene.reset(ExpeditionScene.this);
                SoundEffects.play((byte) 6, 1);
              } else {
                selectScene.listPanel.setItems(heroAvatars);
                if (vipCount >= expeditionAuth) { // 包满
                  TipManager.getInstance().showTip(null, "您的背包满了");
                }
              }
              break;
            case 1:
              TipManager.getInstance().showTip(null, "收取失败！！");
              break;
            case 7:
              TipManager.getInstance().showTip(null, "队伍不存在");
              break;
            case 10:
              TipManager.getInstance()
                  .showTip(null, "队伍正在远征中");
              break;
          }
          dis.close();
        } catch (Exception e) {

          e.printStackTrace();
        }
        // 关闭加载框
        UiHelper.closeLoading();
      }
    }

    // 放弃未收取的战利品
    public class DiscardLootDialog extends PanelScreen {
      public DiscardLootDialog() {
        super.layoutFirstAt(GameCanvas.screenWidth >> 1,
            GameCanvas.screenHeight >> 1, 3);
      }

      public void cancel() {
        ScreenManager.removeScreen(this);
      }

      /**
       * Sends sub-command 9 with the team id. Only a success reply closes the loot screen;
       * failures leave it open and show a tip.
       */
      public void confirm() {
        ScreenManager.removeScreen(this);
        // 显示加载框
        UiHelper.showLoading();
        try {
          GameMain.engineBridge.handlers.put(
              new DiscardLootReply().getKey(),
              new DiscardLootReply());
          ByteArrayOutputStream outCreate = new ByteArrayOutputStream();
          DataOutputStream dos = new PrefixedDataOutput(outCreate);
          dos.writeByte(9);
          dos.writeLong(teamId);
          try {
            GameMain.engineBridge.sendPacket((byte) -37,
                outCreate.toByteArray());
            outCreate.close();
            dos.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      public String getMessage() {
        return "还有未收取的战利品，是否放弃并关闭界面"
            + "$\u00a4ffff00（小贴士：放弃战利品不可再找回）";
      }

      public class DiscardLootReply implements NetReply {
        public String getKey() {
          return String.valueOf(219);
        }

        public void readData(ByteArrayInputStream in) {
          GameMain.engineBridge.handlers.remove(this.getKey());
          try {
            DataInputStream dis = new PrefixedDataInput(in);
            byte ptc = dis.readByte();
            // 0 成功
            // 1 失败
            // 7 队伍不存在
            // 10 队伍正在远征中
            byte ret = dis.readByte();
            switch (ret) {
              case 0:
                ScreenManager.removeScreen(TeamSelectHost.this);
                ExpeditionScene.reset(ExpeditionScene.this);
                break;
              case 1:
                TipManager.getInstance().showTip(null, "未知错误");
                break;
              case 7:
                TipManager.getInstance().showTip(null, "队伍不存在");
                break;
              case 10:
                TipManager.getInstance()
                    .showTip(null, "队伍正在远征中");
                break;
            }
            dis.close();
          } catch (Exception e) {
            e.printStackTrace();
          }
          // 关闭加载框
          UiHelper.closeLoading();
        }
      }

    }

    public TeamSelectScene selectScene;
    public long teamId;// 队伍Id
    public ExpeditionScene expedition = ExpeditionScene.this;
  }

  /**
   * Root panel set as content; it holds the three buttons and the team list.
   */
  public ItemPanel mapView;
  /**
   * Uniform scale computed once in the constructor.
   */
  public float mapScale;
  /**
   * Non-null while a queue request is pending; onPaint draws it, and the pointer methods ignore
   * input while it is set.
   */
  public LoadingAnimation loadingOverlay;
  /**
   * Field initialisers run before the constructor body, so this list exists when the constructor
   * attaches it as mapView's footer.
   */
  public TeamListScreen teamState = new ExpeditionScene.TeamListScreen();
  /**
   * Replaced by each reset; onPaint polls its loaded flag.
   */
  public ExpeditionInfoReply expeditionInfo;

}

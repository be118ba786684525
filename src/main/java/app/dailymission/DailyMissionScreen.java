/*
 * Presents a seven-day mission list as a modal screen whose missions, progress and rewards come
 * from the server. The constructor loads intro texts from a data file, then builds MainScreen,
 * whose DayPageSelector asks for day 1; picking another day tab sends a new request through
 * sendMissionRequest. Every request goes out as packet -52 with a leading sub-command byte. Each
 * reply class registers under key 204, removes that key before parsing, and reads the answer only
 * if it echoes its own sub-command. MissionListReply turns the answer into MissionInfo records
 * plus summary entries and hands them to MissionPanel.setMissions, which rebuilds the paged rows
 * whose buttons claim rewards, open other screens or show details.
 */
package app.dailymission;

import HD.connect.EventConnect;
import HD.connect.PropShellConnect;

import app.battle.deploy.ExpeditionScene;
import app.battle.queue.SlotList;
import app.career.ui.RuneMenu;
import app.character.ui.ItemDetailPanel;
import app.craft.FunctionBarPanel;
import app.guild.GuildWindow;
import app.iteminfo.connect.ItemInfoPlace;
import app.loading.GameMain;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.prop.ui.CountLabel;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.prop.ui.SelectableItemPanel;
import app.recharge.PurchaseScreen;
import app.reward.AchievementScreen;
import app.reward.BossSelectScreen;
import app.reward.DungeonScreen;
import app.reward.FriendScreen;
import app.reward.InfoScreen;
import app.resources.ResourceHelper;
import app.screen.BuffStatusScreen;
import app.screen.NpcBookScreen;
import app.screen.TaskScreen;
import app.screen.furnace.events.FurnaceScreen;
import app.ui.mainmenu.button.LogoutDialog;
import app.ui.menu.MemberMenuScreen;
import app.ui.paged.PagedView;
import app.util.TextUtil;
import app.evlavia.EvlaViaPanel;
import game.battle2.BattleScene;
import game.effect2.TipManager;
import game.mail.ItemAttribute;
import game.mail.PlayerStats;
import game.sound.SoundEffects;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.SkillInfo;
import game.ui.UiHelper;
import game.ui.UiTextUtil;
import game.unit.Unit;
import game.unit.UnitData;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalList;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoScreen;
import ui.pager.SelectableItem;
import ui.prop.PropCell;
import ui.tiles.TiledBar;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import netPack.NetReply;

/**
 * Screen2 that owns one MainScreen and forwards painting and pointer events to it; the nested
 * classes reach this instance through DailyMissionScreen.this or getScreen() to read texts,
 * gotoFlags and background.
 */
public class DailyMissionScreen extends Screen2 {

    // Requests the mission list of the given day; the answer arrives in MissionListReply.
    public static void sendMissionRequest(final DailyMissionScreen dailyMissionScreen, int day) {
        // The loading indicator shown here is closed at the end of MissionListReply.readData,
        // which calls closeLoading outside its try, so it closes whether parsing succeeds or
        // throws.
        UiHelper.showLoading();
        try {
            // The reply is an inner instance of the given screen, so the parsed list lands in that
            // screen's MissionPanel. Registering it before the packet is sent means the handler is
            // already in place when the answer comes back.
            NetReply reply = dailyMissionScreen.new MissionListReply();
            GameMain.engineBridge.handlers.put(reply.getKey(), reply);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new PrefixedDataOutput(byteArrayOutputStream);
            // The payload is two bytes: sub-command 0, which MissionListReply expects as the first
            // byte of the answer, then the day; callers pass 1 for the first load and the tab
            // position plus one afterwards, so 1 to 7.
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(day);
            try {
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                // Every request in this file uses packet code -52 and differs only in its first
                // payload byte: 0 for the list, 2 for a goto report, 3 for a mission claim, 4 for
                // a day claim and 5 for the seven-day claim.
                GameMain.engineBridge.sendPacket((byte) -52, byteArray);
                byteArrayOutputStream.close();
                dataOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Built once in the constructor and passed to every MissionEntry, whose bounds take this
     * image's size, so all rows are the same size.
     */
    public GameImage background;

    // Indexed by mission id: 1 means an unfinished mission offers a goto button.
    public final byte[] gotoFlags;

    /**
     * Root panel, created last in the constructor; used by onPaint and the pointer handlers, and
     * by MissionListReply to reach MissionPanel.setMissions.
     */
    public MainScreen mainPanel;

    /**
     * Intro text per mission id as a decimal string, read by IntroButton. Filled from
     * daymission_explain.dat, after which keys "0" and "-1" are set for the day and seven-day
     * summary entries.
     */
    public Hashtable<String,String> texts;

    public DailyMissionScreen() {
        this.texts=new Hashtable<String,String>();
        this.gotoFlags= new byte[]{0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1, 1, 1, 1, 1, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 1, 1, 0, 1, 0, 0, 1, 0, 1, 1, 0, 1, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1, 1, 1, 0, 1, 0, 1, 1, 1};
        // Each line of the form key=value becomes one entry in texts; empty lines and lines whose
        // first character is '#' are skipped.
        InputStream inputStream = GameMain.openInputFile("daymission_explain.dat");
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        // The outer loop exists only to resume reading after an exception: the catch continues it,
        // the inner loop picks up at the next line, and the method leaves through the return once
        // readLine gives null.
        while (true) {
            try {
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    // The '#' test looks at the untrimmed line, so a line such as "  #note=x" is
                    // not skipped; it is trimmed and stored under the key "#note".
                    if (!line.equals("") && line.charAt(0) != '#') {
                        String trimmed = new String(line.trim());
                        // 61 is the character code of '='. The key is everything before the first
                        // '=' and the value everything after it, so "a=b=c" gives key "a" and
                        // value "b=c". A line with no '=' makes indexOf return -1, substring(0,
                        // -1) throws, and the catch below handles it.
                        String key = trimmed.substring(0, trimmed.indexOf(61));
                        String value = trimmed.substring(trimmed.indexOf(61) + 1);
                        this.texts.put(key, value);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // a malformed line is skipped and reading goes on
                continue;
            }
            try {
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Set after the file is read, so these two entries replace any file lines with keys 0
            // and -1; 0 and -1 are the ids MissionListReply gives the day and seven-day summary
            // entries.
            this.texts.put("0", "完成今日所有引导任务可获取丰厚奖品。");
            this.texts.put("-1", "完成七日所有引导任务可获取丰厚奖品。");
            // Only the image is kept from the TiledBar; the bar object itself is discarded.
            this.background = new TiledBar(ImageCache.acquireImage("rect5.png", 5), 608).image;
            // Building MainScreen already sends the day-1 request through DayPageSelector. The
            // fields read when that answer is shown (texts, gotoFlags, background) are set before
            // it for that reason.
            this.mainPanel = new MainScreen();
            return;
        }
    }

    @Override // game.Screen2
    public void onPaint(BitmapGraphics graphics) {
        // The dimmed backdrop is drawn first, then the panel is re-positioned on the screen center
        // every frame, so a change in GameCanvas size takes effect on the next paint.
        UiHelper.drawDimBackground(graphics);
        this.mainPanel.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        this.mainPanel.paint(graphics);
    }

    @Override // game.Screen2
    public void onPointerDragged(int x, int y) {
        this.mainPanel.pointerDragged(x, y);
    }

    @Override // game.Screen2
    public void onPointerPressed(int x, int y) {
        // Presses outside the panel are ignored, while drags and releases are always forwarded, so
        // a press that started inside can still end or reset its button after the pointer leaves.
        if (this.mainPanel.contains(x, y)) {
            this.mainPanel.pointerPressed(x, y);
        }
    }

    @Override // game.Screen2
    public void onPointerReleased(int x, int y) {
        this.mainPanel.pointerReleased(x, y);
    }

    /**
     * Hook for the summary entries: when MissionInfo.action is set, ClaimButton calls it instead
     * of sending the per-mission claim, passing the row so the reply can mark that row claimed.
     */
    public interface RewardCallback {
        void onClaim(MissionPanel.MissionEntry missionEntry);
    }

    /**
     * Claim for the day summary entry; it holds the day read from the list answer so the claim
     * names the same day that is on screen.
     */
    public class ClaimDayCallback implements RewardCallback {
        public byte day;

        public ClaimDayCallback(byte day) {
            this.day = day;
        }

        @Override // app.dailymission.DailyMissionScreen.RewardCallback
        public void onClaim(final MissionPanel.MissionEntry missionEntry) {
            // The handler is used once: it removes its own key before parsing, so a later answer
            // under 204 goes elsewhere unless a new handler is registered.
            NetReply reply = new NetReply() { // from class: app.dailymission.DailyMissionScreen.ClaimDayCallback.1

                @Override // netPack.NetReply
                public String getKey() {
                    // Every reply class in this file uses this same key string.
                    return String.valueOf(204);
                }

                @Override // netPack.NetReply
                public void readData(ByteArrayInputStream byteArrayInputStream) {
                    GameMain.engineBridge.handlers.remove(String.valueOf(204));
                    try {
                        DataInputStream dataInputStream = new PrefixedDataInput(byteArrayInputStream);
                        // The status byte is read only when the echoed sub-command is 4; any other
                        // first byte leads straight to closing the stream. Status 0 marks the row
                        // claimed, while 1 to 5 and unknown codes only show a tip and leave the
                        // row unchanged.
                        if (dataInputStream.readByte() == 4) {
                            switch (dataInputStream.readByte()) {
                                case 0:
                                    MissionPanel.MissionEntry.markClaimed(missionEntry);
                                    TipManager.getInstance().showTip(null, "领取成功，奖励已发送至邮箱！");
                                    break;
                                case 1:
                                    TipManager.getInstance().showTip(null, "已超过任务期限");
                                    break;
                                case 2:
                                    TipManager.getInstance().showTip(null, "日期错误");
                                    break;
                                case 3:
                                    TipManager.getInstance().showTip(null, "尚未完成当日任务");
                                    break;
                                case 4:
                                    TipManager.getInstance().showTip(null, "该奖励已领取");
                                    break;
                                case 5:
                                    TipManager.getInstance().showTip(null, "该奖励还不能领取");
                                    break;
                                default:
                                    TipManager.getInstance().showTip(null, "操作失败！");
                                    break;
                            }
                        }
                        dataInputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Outside the try, so it runs whether parsing succeeded or threw.
                    UiHelper.closeLoading();
                }
            };
            // Registered before the packet is sent, as with every request in this file.
            GameMain.engineBridge.handlers.put(reply.getKey(), reply);
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new PrefixedDataOutput(byteArrayOutputStream);
                // Payload: sub-command 4, then the day stored in this callback.
                dataOutputStream.writeByte(4);
                dataOutputStream.writeByte(this.day);
                try {
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    GameMain.engineBridge.sendPacket((byte) -52, byteArray);
                    byteArrayOutputStream.close();
                    dataOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Claim for the seven-day entry, which MissionListReply adds only when the shown day is 7.
     */
    public class ClaimSevenDayCallback implements RewardCallback {
        public ClaimSevenDayCallback() {
        }

        @Override // app.dailymission.DailyMissionScreen.RewardCallback
        public void onClaim(final MissionPanel.MissionEntry missionEntry) {
            NetReply reply = new NetReply() { // from class: app.dailymission.DailyMissionScreen.ClaimSevenDayCallback.1

                @Override // netPack.NetReply
                public String getKey() {
                    return String.valueOf(204);
                }

                @Override // netPack.NetReply
                public void readData(ByteArrayInputStream byteArrayInputStream) {
                    GameMain.engineBridge.handlers.remove(String.valueOf(204));
                    try {
                        DataInputStream dataInputStream = new PrefixedDataInput(byteArrayInputStream);
                        // Same handling as ClaimDayCallback but for sub-command 5; only the tips
                        // for statuses 2 and 3 differ from the day claim.
                        if (dataInputStream.readByte() == 5) {
                            switch (dataInputStream.readByte()) {
                                case 0:
                                    MissionPanel.MissionEntry.markClaimed(missionEntry);
                                    TipManager.getInstance().showTip(null, "领取成功，奖励已发送至邮箱！");
                                    break;
                                case 1:
                                    TipManager.getInstance().showTip(null, "已超过任务期限");
                                    break;
                                case 2:
                                    TipManager.getInstance().showTip(null, "任务类型错误");
                                    break;
                                case 3:
                                    TipManager.getInstance().showTip(null, "尚未完成七日任务");
                                    break;
                                case 4:
                                    TipManager.getInstance().showTip(null, "该奖励已领取");
                                    break;
                                case 5:
                                    TipManager.getInstance().showTip(null, "该奖励还不能领取");
                                    break;
                                default:
                                    TipManager.getInstance().showTip(null, "操作失败！");
                                    break;
                            }
                        }
                        dataInputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    UiHelper.closeLoading();
                }
            };
            GameMain.engineBridge.handlers.put(reply.getKey(), reply);
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new PrefixedDataOutput(byteArrayOutputStream);
                // Payload: sub-command 5 then a fixed byte 1; unlike the day claim, no day is
                // sent.
                dataOutputStream.writeByte(5);
                dataOutputStream.writeByte(1);
                try {
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    GameMain.engineBridge.sendPacket((byte) -52, byteArray);
                    byteArrayOutputStream.close();
                    dataOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A 904 by 480 frame with MissionPanel as its footer and TitleView as its side widget; its
     * close event removes the whole DailyMissionScreen.
     */
    public class MainScreen extends ItemPanel {
        public MissionPanel missionPanel;

        public MainScreen() {
            super(904, 480);
            this.mainBox.lineImage = loadImage("line8.png", 5);
            setEventConnect(new EventConnect() { // from class: app.dailymission.DailyMissionScreen.MainScreen.1
                @Override // HD.connect.EventConnect
                public void action() {
                    ScreenManager.removeScreen(DailyMissionScreen.this);
                }
            });
            // this.missionPanel is assigned only after the MissionPanel constructor returns, and
            // that constructor sends the day-1 request; MissionListReply later reaches the panel
            // through mainPanel.missionPanel.
            this.missionPanel = new MissionPanel();
            this.sideButton = new TitleView();
            this.footerWidget = this.missionPanel;
        }
    }

    /**
     * One row's data, filled by MissionListReply. Ids 0 and -1 mark the day and seven-day summary
     * entries; other ids come from the server and are used as indexes into gotoFlags and as keys
     * into texts.
     */
    public class MissionInfo {
        public int id;
        public String title = "";
        public int target;
        public int progress;
        /**
         * Server flag, counted only to compute the day summary's progress; each row decides
         * reached or not from progress and target instead.
         */
        public boolean finished;
        /**
         * When true, a reached row shows a finished label instead of ClaimButton; markClaimed sets
         * it after a successful claim.
         */
        public boolean rewardClaimed;
        /**
         * Reward units shown by RewardListButton through RewardListScreen; MissionListReply fills
         * it with game.unit.Unit objects.
         */
        public Vector items = new Vector();
        /**
         * Set only for the seven-day entry; a non-null reward makes the row show DetailButton
         * instead of RewardListButton.
         */
        public PlayerStats reward;
        /**
         * Null for ordinary missions, which claim through ClaimButton's own request; set only for
         * the two summary entries.
         */
        public RewardCallback action;

        public MissionInfo() {
        }
    }

    /**
     * Pushed above the mission screen to list one row's reward items; its close button removes
     * only this screen.
     */
    public class RewardListScreen extends Screen2 {
        public RewardDialog dialog;

        public RewardListScreen(Vector vector) {
            this.dialog = new RewardDialog();
            // Each element is cast to game.unit.Unit, the type MissionListReply stores, so any
            // other element type throws ClassCastException here. An empty vector gives a dialog
            // with no cells.
            for (int i = 0; i < vector.size(); i++) {
                PropCell propCell = new PropCell();
                propCell.bindProp((game.unit.Unit) vector.elementAt(i));
                this.dialog.itemView.addChild(propCell);
            }
        }

        @Override // game.Screen2
        public void onPaint(BitmapGraphics graphics) {
            this.dialog.paint(graphics);
        }

        @Override // game.Screen2
        public void onPointerDragged(int x, int y) {
            this.dialog.pointerDragged(x, y);
        }

        @Override // game.Screen2
        public void onPointerPressed(int x, int y) {
            if (this.dialog.contains(x, y)) {
                this.dialog.pointerPressed(x, y);
            }
        }

        @Override // game.Screen2
        public void onPointerReleased(int x, int y) {
            this.dialog.pointerReleased(x, y);
        }

        public class RewardDialog extends ItemPanel {
            public RewardItemView itemView;

            public RewardDialog() {
                super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 224, 3);
                setMainBox(loadImage("rect12.png", 5));
                setEventConnect(new CloseButton());
                {
                    RichText title = new RichText(UiHelper.font28Style3, " ● 奖励一览表");
                    title.baseColor = 16777215;
                    this.sideButton = title;
                }
                // The item view is 48 narrower and 96 shorter than the dialog, so a 400 by 300
                // dialog would give a 352 by 204 grid; it is both the field the constructor fills
                // and the footer that gets painted.
                RewardItemView itemView2 = new RewardItemView(this.width3 - 48, this.height3 - 96);
                this.itemView = itemView2;
                this.footerWidget = itemView2;
            }

            public class CloseButton extends FrameButton {
                public CloseButton() {
                }

                @Override // app.prop.ui.FrameButton
                public void action() {
                    // Removes this screen only, leaving DailyMissionScreen beneath it.
                    SoundEffects.play((byte) 3, 1);
                    ScreenManager.removeScreen(RewardListScreen.this);
                }

                @Override // app.prop.ui.FrameButton
                public GameImage createIcon() {
                    return loadImage("word_close.png", 7);
                }
            }

            public class RewardItemView extends SelectableItemPanel {
                public RewardItemView(int width, int height) {
                    super(width, height);
                    this.columnGap = 10;
                    this.rowGap = 24;
                }

                @Override // app.prop.ui.SelectableItemPanel
                public void onItemSelected(PropShellConnect propShellConnect) {
                    // Opens item details built from the unit's mode and cost, centered on the
                    // screen and pushed above the reward list.
                    SoundEffects.play((byte) 4, 1);
                    Unit prop = propShellConnect.getProp();
                    ItemInfoScreen itemInfoScreen = new ItemInfoScreen(new ItemInfoPlace(prop.mode, prop.cost));
                    itemInfoScreen.setLayout(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                    ScreenManager.pushScreen(itemInfoScreen);
                }
            }
        }
    }

    /**
     * Widget sized to its label: the bounds are set once in the constructor from the label's size,
     * and paint centers the label within them.
     */
    public class TitleView extends Widget {
        public RichText titleLabel;

        public TitleView() {
            RichText title = new RichText(UiHelper.font28Style3, "●  七日嘉年华");
            this.titleLabel = title;
            title.baseColor = 16449520;
            setBounds(this.posX, this.posY, this.titleLabel.width3, this.titleLabel.height3, this.anchor);
        }

        @Override // ui.frame.Widget
        public void paint(BitmapGraphics graphics) {
            this.titleLabel.position(getMiddleX(), getMiddleY(), 3);
            this.titleLabel.paint(graphics);
        }
    }

    /**
     * 880 by 376 area split into the day tabs on the left, the mission list on the right and the
     * page control under the tabs, plus a remaining-time label above that appears only after the
     * first answer.
     */
    public class MissionPanel extends Widget {
        public DayPageSelector dayPager;
        public MissionListView missionList;
        public PageController pageController;
        public RichText titleLabel;

        public MissionPanel() {
            setBounds(this.posX, this.posY, 880, 376, this.anchor);
            // The tab column is 240 wide and 64 shorter than the panel, leaving room for the page
            // control below it; with a panel height of 376 that is 312.
            this.dayPager = new DayPageSelector(240, this.height3 - 64);
            this.missionList = new MissionListView();
            this.pageController = new PageController();
        }

        /**
         * Shows the time left as max(0, endTime - now), so an endTime earlier than now shows zero rather than a
         * negative time.
         */
        public void setMissions(long now, long endTime, Vector vector) {
            StringBuilder prefix = TextUtil.newBuilderFrom("引导任务剩余时间：");
            // For example, now = 100 and endTime = 40 give 0, not -60.
            long remaining = Math.max(0L, endTime - now);
            StringBuilder sb = prefix.append(UiTextUtil.formatDaysHoursMinutes(remaining));
            this.titleLabel = new RichText(UiHelper.font20Plain, sb.toString());
            this.titleLabel.baseColor = 16777215;
            // The list is replaced and the page reset to 0, so switching days always starts at the
            // first page; rebuildEntries then builds the visible rows from the new list.
            this.missionList.missions = vector;
            this.missionList.page = 0;
            this.missionList.rebuildEntries();
        }

        @Override // ui.frame.Widget
        public void paint(BitmapGraphics graphics) {
            // Children are re-positioned from the panel's edges on every paint, so they follow
            // wherever MainScreen places this panel.
            this.dayPager.position(getLeft(), getTop(), 20);
            this.dayPager.paint(graphics);
            this.missionList.position(getRight(), getTop(), 24);
            this.missionList.paint(graphics);
            // The page control is centered under the tab column, 16 above the panel's bottom edge.
            this.pageController.position(this.dayPager.getMiddleX(), getBottom() - 16, 33);
            this.pageController.paint(graphics);
            Widget widget = this.titleLabel;
            // titleLabel stays null until setMissions runs, so nothing is drawn above the panel
            // before the first list arrives.
            if (widget != null) {
                widget.position(getMiddleX() - 128, getTop() - 24, 36);
                this.titleLabel.paint(graphics);
            }
        }

        @Override // ui.frame.Widget
        public void pointerDragged(int x, int y) {
            // Drags and releases go to all three children, while a press goes only to the first
            // child containing the point; every child therefore sees the release that ends any
            // press it received.
            this.dayPager.pointerDragged(x, y);
            this.missionList.pointerDragged(x, y);
            this.pageController.pointerDragged(x, y);
        }

        @Override // ui.frame.Widget
        public void pointerPressed(int x, int y) {
            if (this.dayPager.contains(x, y)) {
                this.dayPager.pointerPressed(x, y);
            } else if (this.missionList.contains(x, y)) {
                this.missionList.pointerPressed(x, y);
            } else if (this.pageController.contains(x, y)) {
                this.pageController.pointerPressed(x, y);
            }
        }

        @Override // ui.frame.Widget
        public void pointerReleased(int x, int y) {
            this.dayPager.pointerReleased(x, y);
            this.missionList.pointerReleased(x, y);
            this.pageController.pointerReleased(x, y);
        }

        /**
         * Vertical list of seven day tabs; the selected tab decides which day's missions are
         * shown, and selecting a different tab sends a new request.
         */
        public class DayPageSelector extends VerticalList {
            public DayTab selectedTab;

            public DayPageSelector(int width, int height) {
                super(width, height);
                int index = 0;
                // Builds tabs for days 1 to 7, each labeled with a prefix, the day's numeral and a
                // suffix; the switch only picks the numeral, and index is advanced to day so the
                // loop ends after the seventh tab.
                while (index < 7) {
                    StringBuilder prefix = TextUtil.newBuilderFrom("第");
                    String dayName = "";
                    int day = index+1;
                    switch (day) {
                        case 1:
                            dayName = "一";
                            break;
                        case 2:
                            dayName = "二";
                            break;
                        case 3:
                            dayName = "三";
                            break;
                        case 4:
                            dayName = "四";
                            break;
                        case 5:
                            dayName = "五";
                            break;
                        case 6:
                            dayName = "六";
                            break;
                        case 7:
                            dayName = "七";
                            break;
                    }
                    String tabLabel = TextUtil.appendStrings(prefix, dayName, "天");
                    DayTab dayTab = new DayTab(tabLabel);
                    addChild(dayTab);
                    index=day;
                }
                // The first tab is marked selected to match the day-1 request sent next;
                // selectedTab is still null at this point because nothing has assigned it yet.
                if (this.selectedTab == null && !isEmpty()) {
                    this.selectedTab = (DayTab) getFirstChild();
                    this.selectedTab.setSelected2(true);
                }
                DailyMissionScreen.sendMissionRequest(DailyMissionScreen.this, 1);
            }

            public class DayTab extends CountLabel {
                public DayTab(String label) {
                    super(UiHelper.font22Style3, label);
                }
            }

            @Override // ui.frame.VerticalList
            public void pointerDragged(int x, int y) {
                this.content.pointerDragged(x, y);
                // Once a drag passes the threshold, every pressed flag is cleared so that lifting
                // the pointer after scrolling does not select a tab.
                if (this.content.isBeyondDragThreshold(y)) {
                    for (int index = 0; index < this.content.children3.size(); index++) {
                        ((DayTab) this.content.children3.elementAt(index)).pressed = false;
                    }
                }
            }

            @Override // ui.frame.VerticalList
            public void pointerPressed(int x, int y) {
                this.content.pointerPressed(x, y);
                // A tab is marked pressed only when content reports dragging after taking the
                // press; pointerReleased needs that flag before it selects the tab.
                if (this.content.dragging) {
                    SelectableItem selectableItem = (DayTab) this.content.findChildAt(x, y);
                    if (selectableItem != null) {
                        selectableItem.pressed = true;
                    }
                }
            }

            @Override // ui.frame.VerticalList
            public void pointerReleased(int x, int y) {
                DayTab dayTab;
                this.content.pointerReleased(x, y);
                this.movementFlag = true;
                // A tab is selected only when the release is not part of a drag, lands on a tab,
                // that tab was pressed, and it is not already selected; tapping the current tab
                // sends no request.
                if (!this.content.isBeyondDragThreshold(y) && (dayTab = (DayTab) this.content.findChildAt(x, y)) != null && dayTab.pressed && this.selectedTab != dayTab) {
                    DayTab dayTab2 = this.selectedTab;
                    if (dayTab2 != null) {
                        dayTab2.pressed = false;
                        dayTab2.setSelected2(false);
                    }
                    dayTab.setSelected2(true);
                    this.selectedTab = dayTab;
                    // The day is the tab's position plus one, so the third tab sends day 3; the
                    // rows change only when MissionListReply answers.
                    DailyMissionScreen.sendMissionRequest(DailyMissionScreen.this, indexOf(dayTab) + 1);
                }
                Vector vector = this.content.children3;
                int size = vector.size();
                // Pressed flags are cleared on every release, whether or not a tab was selected.
                for (int index = 0; index < size; index++) {
                    ((DayTab) vector.elementAt(index)).pressed = false;
                }
            }
        }

        /**
         * Shows one page of missions as MissionEntry rows: missions holds every MissionInfo of the
         * day, page is the zero-based page number, and entries holds the rows built for that page.
         */
        public class MissionListView extends Widget {
            public Vector entries;
            public int page;
            public Vector missions;

            public MissionListView() {
                setBounds(this.posX, this.posY, 624, 376, this.anchor);
                this.entries = new Vector();
            }

            // Shows up to five missions of the current page.
            public final void rebuildEntries() {
                // Old rows are discarded and rebuilt from scratch; missions must already be set,
                // because calling size() on null throws NullPointerException.
                this.entries.removeAllElements();
                // Rows start at page * 5, so page 2 starts at mission 10, and run up to the bound
                // returned by TextUtil.clampedOffset.
                int i = this.page * 5;
                int size = this.missions.size();
                int clampedOffset = TextUtil.clampedOffset(this.page, 5, size, 5, i);
                int index = this.page * 5;
                while (index < clampedOffset) {
                    final MissionEntry missionEntry = new MissionEntry(DailyMissionScreen.this.background);
                    missionEntry.info = (MissionInfo) this.missions.elementAt(index);
                    StringBuffer stringBuffer = new StringBuffer();
                    // A marker made of character 164 and a six-character code precedes the count,
                    // with a different code before and after progress reaches target; a second
                    // marker precedes "/target", so progress 3 of target 5 reads 3/5.
                    if (missionEntry.info.progress < missionEntry.info.target) {
                        stringBuffer.append((char) 164).append("cccccc");
                    } else {
                        stringBuffer.append((char) 164).append("ffff00");
                    }
                    stringBuffer.append(missionEntry.info.progress).append((char) 164).append("ffffff").append("/").append(missionEntry.info.target);
                    missionEntry.progressLabel = new RichText(UiHelper.font18Plain, stringBuffer.toString());
                    missionEntry.progressLabel.baseColor = 16777215;
                    missionEntry.nameLabel = new RichText(UiHelper.font20Style2, TextUtil.newBuilderFrom("· ").append(missionEntry.info.title).toString());
                    missionEntry.nameLabel.baseColor = 16449520;
                    // Only the seven-day entry carries a reward, so it alone gets DetailButton;
                    // every other row, the day summary included, gets the item-list button.
                    if (missionEntry.info.reward == null) {
                        missionEntry.actionWidget = missionEntry.new RewardListButton();
                    } else {
                        missionEntry.actionWidget = missionEntry.new DetailButton();
                    }
                    // A row counts as reached only when target is positive and progress has met
                    // it, so a target of 0 never shows ClaimButton; for example, a day summary
                    // built from an empty list has target 0 and falls into the else branch.
                    if (missionEntry.info.target > 0 && missionEntry.info.progress >= missionEntry.info.target) {
                        if (!missionEntry.info.rewardClaimed) {
                            missionEntry.statusWidget = missionEntry.new ClaimButton();
                        } else {
                            RichText claimedLabel = new RichText(UiHelper.font20Plain, "已达成");
                            missionEntry.statusWidget = claimedLabel;
                            claimedLabel.baseColor = 65280;
                        }
                    } else {
                        // Unreached missions show a goto button only if their id is within
                        // gotoFlags and flagged 1. Otherwise they show a plain in-progress label.
                        int missionId = missionEntry.info.id;
                        byte[] flags = missionEntry.getPanel().getScreen().gotoFlags;
                        // The seven-day entry's id -1 fails the >= 0 test, so until that entry is
                        // reached it always shows the in-progress label.
                        if (missionId < flags.length && missionId >= 0 && flags[missionId] == 1) {
                            missionEntry.statusWidget = missionEntry.new GotoButton();
                        } else {
                            RichText inProgressLabel = new RichText(UiHelper.font20Plain, "进行中");
                            missionEntry.statusWidget = inProgressLabel;
                            inProgressLabel.baseColor = 16776960;
                        }
                    }
                    this.entries.addElement(missionEntry);
                    index++;
                }
            }

            @Override // ui.frame.Widget
            public void paint(BitmapGraphics graphics) {
                // Rows are anchored at the list's horizontal middle and spaced 76 apart from the
                // top, so the fifth row (i = 4) starts at top + 304.
                for (int i = 0; i < this.entries.size(); i++) {
                    MissionEntry missionEntry = (MissionEntry) this.entries.elementAt(i);
                    missionEntry.position(getMiddleX(), getTop() + (i * 76), 17);
                    missionEntry.paint(graphics);
                }
            }

            @Override // ui.frame.Widget
            public void pointerPressed(int x, int y) {
                // A press goes only to rows that contain the point, while a release goes to every
                // row so that any button pressed earlier is reset.
                for (int index = 0; index < this.entries.size(); index++) {
                    MissionEntry missionEntry = (MissionEntry) this.entries.elementAt(index);
                    if (missionEntry.contains(x, y)) {
                        missionEntry.pointerPressed(x, y);
                    }
                }
            }

            @Override // ui.frame.Widget
            public void pointerReleased(int x, int y) {
                for (int index = 0; index < this.entries.size(); index++) {
                    ((MissionEntry) this.entries.elementAt(index)).pointerReleased(x, y);
                }
            }
        }

        /**
         * One mission row: a background image, name, progress, an action widget (reward items or
         * details), IntroButton, and a status widget (claim, goto or a text label). The buttons
         * are inner classes so they can read the row's info and replace its status widget.
         */
        public class MissionEntry extends SelectableItem {
            public Widget actionWidget;
            public RichText progressLabel;
            public Widget statusWidget;
            public ActionButton introButton;
            public RichText nameLabel;
            public MissionInfo info;
            public TransformedImageItem icon;

            public MissionEntry(GameImage gameImage) {
                this.icon = new TransformedImageItem(gameImage, 0, 0, 20);
                this.introButton = new IntroButton();
                // Row bounds are the background image's size, and every row receives the same
                // image.
                setBounds(this.posX, this.posY, this.icon.width3, this.icon.height3, this.anchor);
            }

            /**
             * Static so reply handlers and callbacks can update a row they hold. Replacing
             * statusWidget with a label also removes ClaimButton, so the row offers no further
             * claim.
             */
            public static void markClaimed(MissionEntry missionEntry) {
                missionEntry.info.rewardClaimed = true;
                RichText claimedLabel = new RichText(UiHelper.font20Plain, "已达成");
                missionEntry.statusWidget = claimedLabel;
                claimedLabel.baseColor = 65280;
            }

            @Override // ui.pager.SelectableItem
            public void paint(BitmapGraphics graphics) {
                // The background goes first so the labels and buttons draw over it; the action
                // widget is placed from the icon's right edge and the other widgets from the row's
                // right edge.
                this.icon.position(getMiddleX(), getMiddleY(), 3);
                this.icon.paint(graphics);
                RichText richText = this.progressLabel;
                if (richText != null) {
                    richText.position(getRight() - 276, getBottom() - 16, 40);
                    this.progressLabel.paint(graphics);
                }
                RichText richText2 = this.nameLabel;
                if (richText2 != null) {
                    richText2.position(getLeft() + 24, getTop() + 14, 20);
                    this.nameLabel.paint(graphics);
                }
                // rebuildEntries always sets actionWidget, so unlike the labels it is painted
                // without a null check.
                this.actionWidget.position(this.icon.getRight() - 200, this.icon.getMiddleY() - 2, 10);
                this.actionWidget.paint(graphics);
                this.introButton.position(getRight() - 152, getMiddleY() - 2, 3);
                this.introButton.paint(graphics);
                Widget widget = this.statusWidget;
                if (widget != null) {
                    widget.position(getRight() - 64, getMiddleY() - 2, 3);
                    this.statusWidget.paint(graphics);
                }
            }

            @Override // ui.pager.SelectableItem
            public void pointerPressed(int x, int y) {
                Widget widget = this.statusWidget;
                if (widget != null && (widget instanceof ClaimButton) || (this.statusWidget instanceof GotoButton)) {
                    ActionButton actionButton3 = (ActionButton) this.statusWidget;
                    if (actionButton3.contains(x, y)) {
                        actionButton3.push(true);
                    }
                }
                // A press on the action widget returns before the intro button is checked, so one
                // press arms at most one of those two; the status button check above runs first
                // regardless.
                if (this.actionWidget.contains(x, y) && this.actionWidget instanceof RewardListButton) {
                    ((RewardListButton) this.actionWidget).pressed = true;
                    return;
                }
                if (this.actionWidget.contains(x, y) && this.actionWidget instanceof DetailButton) {
                    ((DetailButton) this.actionWidget).pressed = true;
                    return;
                }
                if (this.introButton.contains(x, y)) {
                    this.introButton.push(true);
                }
            }

            @Override // ui.pager.SelectableItem
            public void pointerReleased(int x, int y) {
                Widget widget = this.statusWidget;
                // A status button fires only if it was pressed and the release is still inside it,
                // and it is un-pushed either way; the action widget and IntroButton below follow
                // the same press-then-release-inside rule.
                if (widget != null && (widget instanceof ClaimButton) || (this.statusWidget instanceof GotoButton)) {
                    ActionButton actionButton2 = (ActionButton) this.statusWidget;
                    if (actionButton2.pressed && actionButton2.contains(x, y)) {
                        actionButton2.action();
                    }
                    actionButton2.push(false);
                }
                Widget actionButton3 = this.actionWidget;
                if (actionButton3 instanceof RewardListButton) {
                    RewardListButton rewardListButton = (RewardListButton) this.actionWidget;
                    if (rewardListButton.pressed && rewardListButton.contains(x, y)) {
                        rewardListButton.action();
                    }
                    rewardListButton.pressed = false;
                } else if (actionButton3 instanceof DetailButton) {
                    DetailButton detailButton = (DetailButton) this.actionWidget;
                    if (detailButton.pressed && detailButton.contains(x, y)) {
                        detailButton.action();
                    }
                    detailButton.pressed = false;
                }
                if (this.introButton.pressed && this.introButton.contains(x, y)) {
                    this.introButton.action();
                }
                this.introButton.push(false);
            }

            public class ClaimButton extends FrameButton {
                public ClaimButton() {
                }

                @Override // app.prop.ui.FrameButton
                public void action() {
                    SoundEffects.play((byte) 4, 1);
                    // Ordinary missions have no callback and send their own claim; summary entries
                    // delegate to info.action, so the day or seven-day claim is sent instead.
                    if (MissionEntry.this.info == null || MissionEntry.this.info.action == null) {
                        try {
                            UiHelper.showLoading();
                            NetReply reply = new ClaimReply();
                            GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            DataOutputStream dataOutputStream = new PrefixedDataOutput(byteArrayOutputStream);
                            // Payload: sub-command 3, then the mission id as a short; 0 is written
                            // when info is null.
                            dataOutputStream.writeByte(3);
                            if (MissionEntry.this.info != null) {
                                dataOutputStream.writeShort(MissionEntry.this.info.id);
                            } else {
                                dataOutputStream.writeShort(0);
                            }
                            try {
                                byte[] byteArray = byteArrayOutputStream.toByteArray();
                                GameMain.engineBridge.sendPacket((byte) -52, byteArray);
                                byteArrayOutputStream.close();
                                dataOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    } else {
                        MissionEntry.this.info.action.onClaim(MissionEntry.this);
                    }
                }

                @Override // app.prop.ui.FrameButton
                public GameImage createIcon() {
                    return loadImage("word_getreward.png", 7);
                }

                /**
                 * Inner to ClaimButton, so a success marks exactly the row whose button sent the
                 * claim.
                 */
                public class ClaimReply implements NetReply {
                    public ClaimReply() {
                    }

                    @Override // netPack.NetReply
                    public String getKey() {
                        return String.valueOf(204);
                    }

                    @Override // netPack.NetReply
                    public void readData(ByteArrayInputStream byteArrayInputStream) {
                        GameMain.engineBridge.handlers.remove(String.valueOf(204));
                        try {
                            DataInputStream dataInputStream = new PrefixedDataInput(byteArrayInputStream);
                            // Status 0 marks the row claimed; 1 to 5 and any other code only show
                            // a tip and leave the row unchanged.
                            if (dataInputStream.readByte() == 3) {
                                switch (dataInputStream.readByte()) {
                                    case 0:
                                        MissionEntry.markClaimed(MissionEntry.this);
                                        TipManager.getInstance().showTip(null, "领取成功，奖励已发送至邮箱！");
                                        break;
                                    case 1:
                                        TipManager.getInstance().showTip(null, "已超过任务期限");
                                        break;
                                    case 2:
                                        TipManager.getInstance().showTip(null, "任务编号错误");
                                        break;
                                    case 3:
                                        TipManager.getInstance().showTip(null, "任务尚未完成");
                                        break;
                                    case 4:
                                        TipManager.getInstance().showTip(null, "已经领取过奖励了");
                                        break;
                                    case 5:
                                        TipManager.getInstance().showTip(null, "该奖励还不能领取");
                                        break;
                                    default:
                                        TipManager.getInstance().showTip(null, "领取失败！");
                                        break;
                                }
                            }
                            dataInputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Closes the indicator opened by showLoading in action, after both success
                        // and caught exceptions.
                        UiHelper.closeLoading();
                    }
                }
            }

            /**
             * Opens InfoScreen for the seven-day entry's PlayerStats reward; the frame and arrow
             * image are loaded once per button.
             */
            public class DetailButton extends ActionButton {
                public TransformedImageItem frame = new TransformedImageItem(loadImage("block.png", 5));
                public TransformedImageItem arrowIcon;

                public DetailButton() {
                    GameImage gameImage;
                    try {
                        gameImage = new GameImage("/res/r.png");
                    } catch (IOException e) {
                        e.printStackTrace();
                        gameImage = null;
                    }

                    this.arrowIcon = new TransformedImageItem(gameImage);
                    setBounds(this.posX, this.posY, this.frame.width3, this.frame.height3, this.anchor);
                }

                @Override // ui.button.ActionButton
                public void action() {
                    SoundEffects.play((byte) 4, 1);
                    if (MissionEntry.this.info != null && MissionEntry.this.info.reward != null) {
                        ScreenManager.pushScreen(new InfoScreen(MissionEntry.this.info.reward));
                    }
                }

                @Override // ui.button.ActionButton
                public void paint(BitmapGraphics graphics) {
                    // While pressed, the frame is drawn one pixel right and down as press
                    // feedback; the arrow follows the frame's center, 3 to its left.
                    if (this.pressed) {
                        this.frame.position(getMiddleX() + 1, getMiddleY() + 1, 3);
                    } else {
                        this.frame.position(getMiddleX(), getMiddleY(), 3);
                    }
                    this.frame.paint(graphics);
                    this.arrowIcon.position(this.frame.getMiddleX() - 3, this.frame.getMiddleY(), 3);
                    this.arrowIcon.paint(graphics);
                }
            }

            public class GotoButton extends FrameButton {
                public GotoButton() {
                }

                // Opens the screen where the mission can be done; some missions are only reported to the server.
                @Override // app.prop.ui.FrameButton
                public void action() {
                    SoundEffects.play((byte) 4, 1);
                    if (MissionEntry.this.info != null) {
                        // screen is the outer DailyMissionScreen; it is removed before the target
                        // screen is pushed, so the mission screen does not remain beneath it.
                        DailyMissionScreen screen = MissionEntry.this.getPanel().getScreen();
                        int taskId = MissionEntry.this.info.id;
                        // Ids with a destination close this screen before pushing the target.
                        // Every case here needs a 1 in gotoFlags to be reachable.
                        switch (taskId) {
                            case 1:
                                LogoutDialog logoutDialog = new LogoutDialog();
                                ScreenManager.removeScreen(screen);
                                ScreenManager.pushScreen(logoutDialog);
                                return;
                            case 2:
                            case 3:
                            case 14:
                            case 15:
                            case 33:
                            case 34:
                            case 42:
                            case 50:
                            case 66:
                            case 70:
                            case 75:
                            case 76:
                            case 77:
                                // These ids have no screen to open: the break leaves the switch,
                                // and the code after it reports the id to the server. Ids not
                                // listed at all reach default and return without doing anything.
                                break;
                            case 11:
                            case 56:
                                RuneMenu runeMenu3 = new RuneMenu(1);
                                ScreenManager.removeScreen(screen);
                                ScreenManager.pushScreen(runeMenu3);
                                return;
                            case 18:
                            case 61:
                            case 83:
                                PurchaseScreen purchaseScreen = new PurchaseScreen(0);
                                ScreenManager.removeScreen(screen);
                                ScreenManager.pushScreen(purchaseScreen);
                                return;
                            case 19:
                                SlotList slotList = new SlotList();
                                ScreenManager.removeScreen(screen);
                                ScreenManager.pushScreen(slotList);
                                return;
                            case 20:
                                RuneMenu runeMenu = new RuneMenu(3);
                                ScreenManager.removeScreen(screen);
                                ScreenManager.pushScreen(runeMenu);
                                return;
                            case 21:
                            case 46:
                                RuneMenu runeMenu2 = new RuneMenu(0);
                                ScreenManager.removeScreen(screen);
                                ScreenManager.pushScreen(runeMenu2);
                                return;
                            case 22:
                                // Opens MemberMenuScreen only when either of these
                                // BattleScene.gameData checks is true; otherwise a tip is shown
                                // and the mission screen stays open.
                                if (battle2.BattleScene.gameData.active || battle2.BattleScene.gameData.reportBuffer.isActive()) {
                                    MemberMenuScreen memberMenuScreen = new MemberMenuScreen();
                                    ScreenManager.removeScreen(screen);
                                    ScreenManager.pushScreen(memberMenuScreen);
                                    return;
                                }
                                TipManager.getInstance().showTip(null, "您还不是VIP玩家，只有VIP玩家可以使用随身仓库");
                                return;
                            case 24:
                            case 25:
                                FriendScreen friendScreen = new FriendScreen();
                                ScreenManager.removeScreen(screen);
                                ScreenManager.pushScreen(friendScreen);
                                return;
                            case 39:
                                FunctionBarPanel functionBarPanel = new FunctionBarPanel(3);
                                ScreenManager.removeScreen(screen);
                                ScreenManager.pushScreen(functionBarPanel);
                                return;
                            case 40:
                                BuffStatusScreen buffStatusScreen = new BuffStatusScreen();
                                ScreenManager.removeScreen(screen);
                                ScreenManager.pushScreen(buffStatusScreen);
                                return;
                            case 41:
                                BossSelectScreen bossSelectScreen = new BossSelectScreen();
                                ScreenManager.removeScreen(screen);
                                ScreenManager.pushScreen(bossSelectScreen);
                                return;
                            case 43:
                                GuildWindow guildWindow = new GuildWindow();
                                ScreenManager.removeScreen(screen);
                                ScreenManager.pushScreen(guildWindow);
                                return;
                            case 55:
                                FurnaceScreen furnaceScreen = new FurnaceScreen(0, null);
                                ScreenManager.removeScreen(screen);
                                ScreenManager.pushScreen(furnaceScreen);
                                return;
                            case 58:
                            case 81:
                                DungeonScreen dungeonScreen = new DungeonScreen();
                                ScreenManager.removeScreen(screen);
                                ScreenManager.pushScreen(dungeonScreen);
                                return;
                            case 63:
                            case 69:
                            case 79:
                                ExpeditionScene expeditionScene = new ExpeditionScene();
                                ScreenManager.removeScreen(screen);
                                ScreenManager.pushScreen(expeditionScene);
                                return;
                            case 64:
                                EvlaViaPanel evlaViaPanel = new EvlaViaPanel();
                                ScreenManager.removeScreen(screen);
                                ScreenManager.pushScreen(evlaViaPanel);
                                return;
                            case 71:
                                FunctionBarPanel functionBarPanel2 = new FunctionBarPanel(1);
                                ScreenManager.removeScreen(screen);
                                ScreenManager.pushScreen(functionBarPanel2);
                                return;
                            case 78:
                                AchievementScreen achievementScreen = new AchievementScreen();
                                ScreenManager.removeScreen(screen);
                                ScreenManager.pushScreen(achievementScreen);
                                return;
                            case 84:
                                TaskScreen taskScreen = new TaskScreen();
                                ScreenManager.removeScreen(screen);
                                ScreenManager.pushScreen(taskScreen);
                                return;
                            case 85:
                                NpcBookScreen npcBookScreen = new NpcBookScreen();
                                ScreenManager.removeScreen(screen);
                                ScreenManager.pushScreen(npcBookScreen);
                                return;
                            default:
                                return;
                        }
                        try {
                            NetReply reply = screen.new MissionOperateReply();
                            GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            DataOutputStream dataOutputStream = new PrefixedDataOutput(byteArrayOutputStream);
                            // Payload: sub-command 2, then the id as a short; MissionOperateReply
                            // handles the answer.
                            dataOutputStream.writeByte(2);
                            dataOutputStream.writeShort(taskId);
                            try {
                                byte[] byteArray = byteArrayOutputStream.toByteArray();
                                GameMain.engineBridge.sendPacket((byte) -52, byteArray);
                                byteArrayOutputStream.close();
                                dataOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override // app.prop.ui.FrameButton
                public GameImage createIcon() {
                    return loadImage("word_goto.png", 7);
                }
            }

            /**
             * Shows the row's reward items in a RewardListScreen pushed above this screen; it is
             * drawn as a frame with a gold box centered on it.
             */
            public class RewardListButton extends ActionButton {
                public TransformedImageItem frame = new TransformedImageItem(loadImage("block.png", 5));
                public TransformedImageItem goldBox = new TransformedImageItem(loadImage("box_gold.png", 6));

                public RewardListButton() {
                    setBounds(this.posX, this.posY, this.frame.width3, this.frame.height3, this.anchor);
                }

                @Override // ui.button.ActionButton
                public void action() {
                    SoundEffects.play((byte) 4, 1);
                    if (MissionEntry.this.info != null) {
                        // RewardListScreen is a non-static inner class of DailyMissionScreen, so
                        // it is created through the outer instance reached by
                        // getPanel().getScreen().
                        ScreenManager.pushScreen(MissionEntry.this.getPanel().getScreen().new RewardListScreen(MissionEntry.this.info.items));
                    }
                }

                @Override // ui.button.ActionButton
                public void paint(BitmapGraphics graphics) {
                    if (this.pressed) {
                        this.frame.position(getMiddleX() + 1, getMiddleY() + 1, 3);
                    } else {
                        this.frame.position(getMiddleX(), getMiddleY(), 3);
                    }
                    this.frame.paint(graphics);
                    this.goldBox.position(this.frame.getMiddleX(), this.frame.getMiddleY(), 3);
                    this.goldBox.paint(graphics);
                }
            }

            public class IntroButton extends FrameButton {
                public IntroButton() {
                }

                @Override // app.prop.ui.FrameButton
                public void action() {
                    SoundEffects.play((byte) 4, 1);
                    if (MissionEntry.this.info != null) {
                        // The id is looked up as a decimal string, matching the keys read from the
                        // data file and the "0" and "-1" entries; ids with no text do nothing.
                        String intro = MissionEntry.this.getPanel().getScreen().texts.get(String.valueOf(MissionEntry.this.info.id));
                        if (intro != null) {
                            // The detail panel is two fifths of the screen in each direction, so a
                            // 960 by 540 screen gives 384 by 216.
                            ScreenManager.pushScreen(new ItemDetailPanel(intro, (GameCanvas.screenWidth * 2) / 5, (GameCanvas.screenHeight * 2) / 5));
                        }
                    }
                }

                @Override // app.prop.ui.FrameButton
                public GameImage createIcon() {
                    return loadImage("word_introduction.png", 7);
                }
            }

            /**
             * Lets the button classes reach MissionPanel and, through its getScreen, the fields of
             * the outer screen.
             */
            final MissionPanel getPanel() {
                return MissionPanel.this;
            }
        }

        public class PageController extends PagedView {
            public PageController() {
                super(208);
            }

            @Override // app.ui.paged.PagedView
            public int onUpdate() {
                // The page count is the ceiling of size / 5: 12 missions give 2 + 1 = 3 pages, 10
                // give 2, and an empty list gives 0. Before any list arrives it reports 1.
                MissionListView missionListView = MissionPanel.this.missionList;
                if (missionListView.missions != null) {
                    return ((missionListView.missions.size() % 5 != 0 ? 1 : 0) + (missionListView.missions.size() / 5));
                }
                return 1;
            }

            @Override // app.ui.paged.PagedView
            public int getCurrentPage() {
                return MissionPanel.this.missionList.page;
            }

            @Override // app.ui.paged.PagedView
            public void onNext() {
                MissionListView missionListView = MissionPanel.this.missionList;
                // Moves forward while the next page would start below size, and otherwise wraps to
                // 0; with 12 missions, page 2 checks 15 < 12, fails, and returns to page 0.
                if ((missionListView.page + 1) * 5 < missionListView.missions.size()) {
                    missionListView.page++;
                } else {
                    missionListView.page = 0;
                }
                missionListView.rebuildEntries();
            }

            @Override // app.ui.paged.PagedView
            public void onPrevious() {
                MissionListView missionListView = MissionPanel.this.missionList;
                if (missionListView.page > 0) {
                    missionListView.page--;
                } else {
                    // Wraps from the first page to the last, (size - 1) / 5; with 12 missions that
                    // is 11 / 5 = 2.
                    missionListView.page = (missionListView.missions.size() - 1) / 5;
                }
                missionListView.rebuildEntries();
            }
        }

        final DailyMissionScreen getScreen() {
            return DailyMissionScreen.this;
        }
    }

    /**
     * Answer to a goto report (sub-command 2). Status 0 shows nothing; 1, 2 and 4 each show their
     * own tip; every other code, 3 and 5 included, shows the generic failure tip.
     */
    public class MissionOperateReply implements NetReply {
        public MissionOperateReply() {
        }

        @Override // netPack.NetReply
        public String getKey() {
            return String.valueOf(204);
        }

        @Override // netPack.NetReply
        public void readData(ByteArrayInputStream byteArrayInputStream) {
            GameMain.engineBridge.handlers.remove(String.valueOf(204));
            try {
                DataInputStream dataInputStream = new PrefixedDataInput(byteArrayInputStream);
                if (dataInputStream.readByte() == 2) {
                    switch (dataInputStream.readByte()) {
                        case 0:
                            break;
                        case 1:
                            TipManager.getInstance().showTip(null, "已超过任务期限");
                            break;
                        case 2:
                            TipManager.getInstance().showTip(null, "任务编号错误");
                            break;
                        case 4:
                            TipManager.getInstance().showTip(null, "此任务已完成");
                            break;
                        default:
                            TipManager.getInstance().showTip(null, "操作失败！");
                            break;
                    }
                }
                dataInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            UiHelper.closeLoading();
        }
    }

    public class MissionListReply implements NetReply {
        public MissionListReply() {
        }

        @Override // netPack.NetReply
        public String getKey() {
            return String.valueOf(204);
        }

        @Override // netPack.NetReply
        public void readData(ByteArrayInputStream byteArrayInputStream) {
            game.unit.Unit rewardUnit;
            game.unit.Unit iconUnit;
            // Removed first so this handler serves one answer; each day request registers a fresh
            // instance.
            GameMain.engineBridge.handlers.remove(String.valueOf(204));
            try {
                DataInputStream dataInputStream = new PrefixedDataInput(byteArrayInputStream);
                // Nothing is shown unless the answer echoes sub-command 0. The list is built in a
                // new vector and handed to setMissions only at the end, so an exception partway
                // leaves the previous rows on screen.
                if (dataInputStream.readByte() == 0) {
                    byte day = dataInputStream.readByte();
                    // These two longs are passed as now and endTime to setMissions. Only their difference
                    // is shown.
                    long now = dataInputStream.readLong();
                    long endTime = dataInputStream.readLong();
                    Vector vector = new Vector();
                    // Per mission the stream carries a short id, a UTF title, int target, int
                    // progress and two booleans, then an item count followed by that many items.
                    int missionCount = dataInputStream.readInt();
                    int i = 0;
                    while (i < missionCount) {
                        MissionInfo missionInfo = new MissionInfo();
                        missionInfo.id = dataInputStream.readShort();
                        missionInfo.title = dataInputStream.readUTF();
                        missionInfo.target = dataInputStream.readInt();
                        missionInfo.progress = dataInputStream.readInt();
                        missionInfo.finished = dataInputStream.readBoolean();
                        missionInfo.rewardClaimed = dataInputStream.readBoolean();
                        int itemCount = dataInputStream.readInt();
                        for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                            int levelValue = dataInputStream.readInt();
                            String name = dataInputStream.readUTF();
                            String intro = dataInputStream.readUTF();
                            byte mode = dataInputStream.readByte();
                            // & 255 reads the byte as unsigned, so the byte 0xC8 becomes 200
                            // rather than -56; maxLevel below is read the same way.
                            int cost = dataInputStream.readByte() & 255;
                            int unitId = dataInputStream.readInt();
                            short xpValue = dataInputStream.readShort();
                            int spriteOffset = dataInputStream.readInt();
                            byte colorR = dataInputStream.readByte();
                            byte rank2 = dataInputStream.readByte();
                            short posY = dataInputStream.readShort();
                            int maxLevel = dataInputStream.readByte() & 255;
                            byte slot = dataInputStream.readByte();
                            String description = dataInputStream.readUTF();
                            byte active = dataInputStream.readByte();
                            // Only mode 7 items carry the extra UnitData block, so its fields are
                            // read here and nowhere else; reading them for other modes would
                            // misalign every field that follows.
                            if (mode == 7) {
                                UnitData unitData = new UnitData();
                                unitData.team = dataInputStream.readByte();
                                unitData.rank = dataInputStream.readByte();
                                unitData.hp = dataInputStream.readShort();
                                unitData.maxHp = dataInputStream.readShort();
                                unitData.attack = dataInputStream.readShort();
                                unitData.defense = dataInputStream.readShort();
                                unitData.speed = dataInputStream.readShort();
                                unitData.range = dataInputStream.readShort();
                                unitData.cost2 = dataInputStream.readShort();
                                unitData.cooldown = dataInputStream.readShort();
                                unitData.radius = dataInputStream.readShort();
                                unitData.width = dataInputStream.readShort();
                                unitData.height = dataInputStream.readShort();
                                unitData.offsetX = dataInputStream.readShort();
                                unitData.offsetY = dataInputStream.readShort();
                                unitData.spawnDelay = dataInputStream.readShort();
                                unitData.kind = dataInputStream.readByte();
                                unitData.damage = dataInputStream.readShort();
                                unitData.healing = dataInputStream.readShort();
                                iconUnit = unitData;
                            } else {
                                iconUnit = null;
                            }
                            // Items of any other mode get a plain Unit; the shared fields are
                            // copied onto whichever object was made, and updateImage runs only
                            // after all of them are set.
                            if (iconUnit == null) {
                                iconUnit = new game.unit.Unit();
                            }
                            iconUnit.levelValue = levelValue;
                            iconUnit.name = name;
                            iconUnit.intro = intro;
                            iconUnit.mode = mode;
                            iconUnit.cost = cost;
                            iconUnit.unitId = unitId;
                            iconUnit.xpValue = xpValue;
                            iconUnit.spriteOffset = spriteOffset;
                            iconUnit.colorR = colorR;
                            iconUnit.rank2 = rank2;
                            iconUnit.posY = posY;
                            iconUnit.maxLevel = maxLevel;
                            iconUnit.slot = slot;
                            iconUnit.description = description;
                            iconUnit.active = active;
                            iconUnit.updateImage();
                            missionInfo.items.add(iconUnit);
                        }
                        vector.add(missionInfo);
                        i++;
                    }
                    // Counts server-finished missions for the summary's progress: 4 of 6 finished
                    // shows 4/6, and ClaimButton appears only once all 6 are finished.
                    int finishedCount = 0;
                    for (int index = 0; index < vector.size(); index++) {
                        if (((MissionInfo) vector.elementAt(index)).finished) {
                            finishedCount++;
                        }
                    }
                    // summary entry: all missions of the day
                    MissionInfo info = new MissionInfo();
                    info.id = 0;
                    info.title = "完成今日所有任务";
                    info.target = vector.size();
                    info.progress = finishedCount;
                    // After the missions, the stream carries the day summary's claimed flag and
                    // its reward items, encoded the same way as the per-mission items above.
                    info.rewardClaimed = dataInputStream.readBoolean();
                    int itemCount = dataInputStream.readInt();
                    for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                        int levelValue = dataInputStream.readInt();
                        String name = dataInputStream.readUTF();
                        String intro = dataInputStream.readUTF();
                        byte mode = dataInputStream.readByte();
                        int cost = dataInputStream.readByte() & 255;
                        int unitId = dataInputStream.readInt();
                        short xpValue = dataInputStream.readShort();
                        int spriteOffset = dataInputStream.readInt();
                        byte colorR = dataInputStream.readByte();
                        byte rank2 = dataInputStream.readByte();
                        short posY = dataInputStream.readShort();
                        int maxLevel = dataInputStream.readByte() & 255;
                        byte slot = dataInputStream.readByte();
                        String description = dataInputStream.readUTF();
                        byte active = dataInputStream.readByte();
                        if (mode == 7) {
                            UnitData unitData2 = new UnitData();
                            unitData2.team = dataInputStream.readByte();
                            unitData2.rank = dataInputStream.readByte();
                            unitData2.hp = dataInputStream.readShort();
                            unitData2.maxHp = dataInputStream.readShort();
                            unitData2.attack = dataInputStream.readShort();
                            unitData2.defense = dataInputStream.readShort();
                            unitData2.speed = dataInputStream.readShort();
                            unitData2.range = dataInputStream.readShort();
                            unitData2.cost2 = dataInputStream.readShort();
                            unitData2.cooldown = dataInputStream.readShort();
                            unitData2.radius = dataInputStream.readShort();
                            unitData2.width = dataInputStream.readShort();
                            unitData2.height = dataInputStream.readShort();
                            unitData2.offsetX = dataInputStream.readShort();
                            unitData2.offsetY = dataInputStream.readShort();
                            unitData2.spawnDelay = dataInputStream.readShort();
                            unitData2.kind = dataInputStream.readByte();
                            unitData2.damage = dataInputStream.readShort();
                            unitData2.healing = dataInputStream.readShort();
                            rewardUnit = unitData2;
                        } else {
                            rewardUnit = null;
                        }
                        if (rewardUnit == null) {
                            rewardUnit = new game.unit.Unit();
                        }
                        rewardUnit.levelValue = levelValue;
                        rewardUnit.name = name;
                        rewardUnit.intro = intro;
                        rewardUnit.mode = mode;
                        rewardUnit.cost = cost;
                        rewardUnit.unitId = unitId;
                        rewardUnit.xpValue = xpValue;
                        rewardUnit.spriteOffset = spriteOffset;
                        rewardUnit.colorR = colorR;
                        rewardUnit.rank2 = rank2;
                        rewardUnit.posY = posY;
                        rewardUnit.maxLevel = maxLevel;
                        rewardUnit.slot = slot;
                        rewardUnit.description = description;
                        rewardUnit.active = active;
                        rewardUnit.updateImage();
                        info.items.add(rewardUnit);
                    }
                    // The day read at the start is kept in the callback, so claiming the summary
                    // names the day whose list is shown.
                    info.action = new ClaimDayCallback(day);
                    vector.add(info);
                    // on the seventh day an entry for the whole week follows
                    if (day == 7) {
                        MissionInfo weekInfo = new MissionInfo();
                        weekInfo.id = -1;
                        weekInfo.title = "完成七日所有任务";
                        // Unlike the day summary, the seven-day target and progress are read from
                        // the stream rather than counted from this list.
                        weekInfo.target = dataInputStream.readInt();
                        weekInfo.progress = dataInputStream.readInt();
                        weekInfo.rewardClaimed = dataInputStream.readBoolean();
                        PlayerStats playerStats = new PlayerStats();
                        playerStats.id = dataInputStream.readInt();
                        playerStats.maxHp = dataInputStream.readInt();
                        playerStats.name = dataInputStream.readUTF();
                        // Counts read with readByte are signed; a count of 0 gives an empty array.
                        int valueCount = dataInputStream.readByte();
                        int[] values = new int[valueCount];
                        for (int valueIndex = 0; valueIndex < valueCount; valueIndex++) {
                            values[valueIndex] = dataInputStream.readInt();
                        }
                        playerStats.values = values;
                        playerStats.minAtk = dataInputStream.readInt();
                        playerStats.maxAtk = dataInputStream.readInt();
                        playerStats.minDef = dataInputStream.readInt();
                        playerStats.maxDef = dataInputStream.readInt();
                        playerStats.minMag = dataInputStream.readInt();
                        playerStats.maxMag = dataInputStream.readInt();
                        playerStats.label = dataInputStream.readUTF();
                        playerStats.type = ResourceHelper.professionNameToId(dataInputStream.readUTF());
                        playerStats.quality = dataInputStream.readByte();
                        playerStats.count = dataInputStream.readByte();
                        playerStats.weight = dataInputStream.readInt();
                        playerStats.volume = dataInputStream.readInt();
                        playerStats.attack = dataInputStream.readInt();
                        playerStats.defense = dataInputStream.readInt();
                        playerStats.evasion = dataInputStream.readInt();
                        playerStats.accuracy = dataInputStream.readInt();
                        playerStats.strength = dataInputStream.readShort();
                        playerStats.vitality = dataInputStream.readShort();
                        playerStats.agility = dataInputStream.readShort();
                        playerStats.intellect = dataInputStream.readShort();
                        playerStats.hpBonus = dataInputStream.readShort();
                        playerStats.mpBonus = dataInputStream.readShort();
                        playerStats.dodgeBonus = dataInputStream.readShort();
                        // These arrive as ints but are stored as shorts, so only the low 16 bits
                        // survive: 70000 becomes 70000 - 65536 = 4464.
                        playerStats.critBonus = (short) dataInputStream.readInt();
                        playerStats.fireRes = (short) dataInputStream.readInt();
                        playerStats.waterRes = (short) dataInputStream.readInt();
                        playerStats.windRes = (short) dataInputStream.readInt();
                        playerStats.earthRes = (short) dataInputStream.readInt();
                        playerStats.holyRes = (short) dataInputStream.readInt();
                        playerStats.darkRes = (short) dataInputStream.readInt();
                        playerStats.poisonRes = (short) dataInputStream.readInt();
                        playerStats.stunRes = (short) dataInputStream.readInt();
                        // Maps each skill id read below to its ItemAttribute so the adjustment
                        // list can find it; a repeated id replaces the earlier map entry.
                        Hashtable<String, ItemAttribute> skillsById = new Hashtable<>();
                        // First list: these skills are marked visible and only put in the map;
                        // they join playerStats.skills only if the adjustment list names them.
                        int firstSkillCount = dataInputStream.readByte();
                        for (int skillIndex = 0; skillIndex < firstSkillCount; skillIndex++) {
                            short skillId = dataInputStream.readShort();
                            ItemAttribute copySkill = SkillInfo.copySkill(skillId);
                            copySkill.visible = true;
                            skillsById.put(String.valueOf(skillId), copySkill);
                        }
                        // Second list: each skill carries its own kind, value range and
                        // durability, and is added to both skills and the map.
                        int secondSkillCount = dataInputStream.readByte();
                        for (int skillIndex = 0; skillIndex < secondSkillCount; skillIndex++) {
                            short skillId2 = dataInputStream.readShort();
                            ItemAttribute copySkill2 = SkillInfo.copySkill(skillId2);
                            copySkill2.kind = dataInputStream.readByte();
                            copySkill2.minValue = dataInputStream.readInt();
                            copySkill2.maxValue = dataInputStream.readInt();
                            copySkill2.durability = (short) (dataInputStream.readByte() & 255);
                            playerStats.skills.addElement(copySkill2);
                            skillsById.put(String.valueOf(skillId2), copySkill2);
                        }
                        // Third list, counted by a short: kind is set to 1, and skills of group 7,
                        // 8 or 9 are kept out of skills but still mapped, so an adjustment can add
                        // them later.
                        int thirdSkillCount = dataInputStream.readShort();
                        for (int skillIndex = 0; skillIndex < thirdSkillCount; skillIndex++) {
                            short skillId3 = dataInputStream.readShort();
                            ItemAttribute copySkill3 = SkillInfo.copySkill(skillId3);
                            copySkill3.kind = 1;
                            if (!(copySkill3.group == 7 || copySkill3.group == 8 || copySkill3.group == 9)) {
                                playerStats.skills.addElement(copySkill3);
                            }
                            skillsById.put(String.valueOf(skillId3), copySkill3);
                        }
                        byte adjustmentCount = dataInputStream.readByte();
                        // Each adjustment adds kindDelta to the mapped skill's kind and sets its
                        // durability to 0 to 255; an id not seen above gets a fresh copy, and the
                        // skill is appended to skills only if the list does not already hold it.
                        for (int adjustmentIndex = 0; adjustmentIndex < adjustmentCount; adjustmentIndex++) {
                            short adjustedSkillId = dataInputStream.readShort();
                            byte kindDelta = dataInputStream.readByte();
                            byte durability = dataInputStream.readByte();
                            ItemAttribute itemAttribute = skillsById.get(String.valueOf(adjustedSkillId));
                            if (itemAttribute == null) {
                                itemAttribute = SkillInfo.copySkill(adjustedSkillId);
                                skillsById.put(String.valueOf(adjustedSkillId), itemAttribute);
                            }
                            itemAttribute.kind += kindDelta;
                            itemAttribute.durability = (short) (durability & 255);
                            if (playerStats.skills.indexOf(itemAttribute) == -1) {
                                playerStats.skills.addElement(itemAttribute);
                            }
                        }
                        playerStats.baseArmor = dataInputStream.readShort();
                        playerStats.baseResist = dataInputStream.readShort();
                        playerStats.baseCrit = dataInputStream.readShort();
                        playerStats.baseDodge = dataInputStream.readShort();
                        playerStats.baseSpeed = dataInputStream.readShort();
                        playerStats.baseHit = dataInputStream.readShort();
                        playerStats.level = dataInputStream.readByte();
                        playerStats.reqStrength = dataInputStream.readInt();
                        playerStats.reqAgility = dataInputStream.readInt();
                        playerStats.reqIntellect = dataInputStream.readInt();
                        playerStats.reqLevel = dataInputStream.readInt();
                        playerStats.refineLevel = dataInputStream.readByte();
                        // A non-null reward makes rebuildEntries give this row DetailButton, and
                        // the callback sends the seven-day claim.
                        weekInfo.reward = playerStats;
                        weekInfo.action = new ClaimSevenDayCallback();
                        vector.add(weekInfo);
                    }
                    // Reached only after the whole answer has been parsed; setMissions also resets
                    // the page to 0.
                    DailyMissionScreen.this.mainPanel.missionPanel.setMissions(now, endTime, vector);
                }
                dataInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Outside the try, so the indicator opened by sendMissionRequest closes even when
            // parsing throws.
            UiHelper.closeLoading();
        }
    }
}

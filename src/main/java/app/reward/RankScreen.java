/*
 * Shows a ranking list fetched from the server, with five ranking types chosen by page buttons.
 * Each request sends command byte 127 with a type code from pageTypes and starts a loading
 * animation that blocks input. The reply handler, registered under the same key, parses the reply,
 * rebuilds the panel through RankPanel.populate and sets loaded. The next paint then drops the
 * loader, which lets input through again. The handler stays registered while the screen is open
 * and is removed in onRemoved.
 */
package app.reward;

import app.digits.DecimalNumber;
import app.digits.SymbolDisplay;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.loading.GameMain;
import app.net.SocketClient;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.ranking.screens.WordRankScreenA;
import app.ranking.screens.WordRankScreenB;
import app.ranking.screens.WordRankScreenC;
import app.ranking.screens.WordRankScreenD;
import app.ranking.screens.WordRankScreenF;
import app.resources.ResourceHelper;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;
import netPack.NetReply;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.playerlist.BadgePlayerRow;
import ui.playerlist.LevelPlayerRow;
import ui.playerlist.OnlinePlayerRow;
import ui.playerlist.RankPlayerRow;
import ui.playerlist.StatPlayerRow;

public class RankScreen extends Screen2 {

    /**
     * Type codes sent with each request, indexed by pageIndex. The reply carries its own type, and
     * that type chooses the list layout in populate.
     */
    public final byte pageTypes[] = {
            1, 2, 3, 4, 5
    };
    public RankPanel panel;
    public LoadingAnimation loader;
    /**
     * Index into pageTypes; the page buttons wrap it around at both ends.
     */
    public int pageIndex;
    /**
     * Set by the reply handler or by a failed send; onPaint reads it to discard the loader.
     */
    public boolean loaded;

    public RankScreen() {
        // The panel is centred on the screen with anchor 3.
        panel = new RankPanel(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        loader = new LoadingAnimation();
        // The reply handler is registered before the first request is sent, under the key "127"
        // that onRemoved removes again.
        SocketClient connClient = GameMain.engineBridge;
        RankReplyHandler h = new RankReplyHandler();
        connClient.handlers.put(h.getKey(), h);
        // The first request is for pageTypes[0], type 1.
        requestRanking();
    }

    @Override
    public void onPaint(BitmapGraphics g) {
        // The loader is painted above the panel. Once loaded is true it is painted for one last
        // frame and then cleared, which lets input through.
        UiHelper.drawDimBackground(g);
        panel.paint(g);
        if (loader != null) {
            loader.paint(g);
        }
        if (loader != null && loaded) {
            loader = null;
        }
    }

    @Override
    public void onRemoved() {
        if (panel != null) {
            panel.onLoaded();
        }
        // String.valueOf(0x7f) is "127", the same key RankReplyHandler.getKey returns.
        GameMain.engineBridge.handlers.remove(String.valueOf(0x7f));
    }

    @Override
    public void onPointerReleased(int x, int y) {
        // Input is ignored while a request is pending.
        if (loader != null) {
            return;
        }
        panel.pointerReleased(x, y);
    }

    public final void requestRanking() {
        // loaded is reset and a fresh loader started before sending, so input stays blocked until
        // the reply is handled.
        loaded = false;
        loader = new LoadingAnimation();
        try {
            GameMain.engineBridge.sendByteValue((byte) 127, pageTypes[pageIndex]);
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            // If sending throws, loaded is set so the next paint drops the loader and the screen
            // can still be used.
            loaded = true;
        }
    }

    @Override
    public void onPointerPressed(int x, int y) {
        if (loader != null) {
            return;
        }
        if (panel.contains(x, y)) {
            panel.pointerPressed(x, y);
        }
    }

    @Override
    public void onPointerDragged(int x, int y) {
        if (loader != null) {
            return;
        }
        panel.pointerDragged(x, y);
    }

    /**
     * An ItemPanel with close, page down and page up buttons, whose list area and side image are
     * rebuilt on every reply.
     */
    public class RankPanel extends ItemPanel {

        /**
         * Builds a list widget for the given type and adds one row per entry, numbered from 1 as
         * "1.", "2." and so on in reply order. For types 1 to 4, the entry's level byte goes
         * through ResourceHelper.getProfessionName into the guild column, and battleValue fills
         * the column for that type. An unknown kind leaves footerWidget and sideButton unchanged
         * but still sets the info widget.
         */
        public void populate(int kind, Vector entries, int myRank) {
            switch (kind) {
                case 1:
                    WordRankScreenA powerList = new WordRankScreenA(344);
                    for (int i = 0; i < entries.size(); i++) {
                        OnlinePlayerRow row = new OnlinePlayerRow(powerList.width3, 24);
                        RankEntry entry = (RankEntry) entries.elementAt(i);
                        String name = entry.name;
                        int profession = entry.level;
                        int bv = entry.battleValue;
                        boolean online = entry.self;
                        row.icon = new DecimalNumber((new StringBuilder()).append(i + 1).append(".").toString());
                        row.name = name;
                        row.guild = ResourceHelper.getProfessionName(profession);
                        row.level = bv;
                        row.online = online;
                        row.columns = powerList.rankXOffsets;
                        powerList.rankList.addChild(row);
                    }
                    footerWidget = powerList;
                    sideButton = new TransformedImageItem(powerList.loadImage("word_rank_battlevalue.png", 7));
                    break;

                case 2:
                    WordRankScreenC levelList = new WordRankScreenC(344);
                    for (int i = 0; i < entries.size(); i++) {
                        BadgePlayerRow row = new BadgePlayerRow(levelList.width3, 24);
                        RankEntry entry = (RankEntry) entries.elementAt(i);
                        String name = entry.name;
                        int profession = entry.level;
                        int bv = entry.battleValue;
                        boolean online = entry.self;
                        row.icon = new DecimalNumber((new StringBuilder()).append(i + 1).append(".").toString());
                        row.name = name;
                        row.guild = ResourceHelper.getProfessionName(profession);
                        row.online = online;
                        // level within the tier, padded to two places, followed by the tier count
                        row.badge = new RichText(row.font, (new StringBuilder()).append(bv % 1000 >= 10 ? "" : " ").append(bv % 1000).append(" [").append(bv / 1000).append("\u8F6C]").toString());
                        row.badge.baseColor = 0xffffff;
                        row.columns = levelList.rankXOffsets;
                        levelList.rankList.addChild(row);
                    }
                    footerWidget = levelList;
                    sideButton = new TransformedImageItem(levelList.loadImage("word_rank_level.png", 7));
                    break;

                case 3:
                    WordRankScreenF wealthList = new WordRankScreenF(344);
                    for (int i = 0; i < entries.size(); i++) {
                        RankPlayerRow row = new RankPlayerRow(wealthList.width3, 24);
                        RankEntry entry = (RankEntry) entries.elementAt(i);
                        String name = entry.name;
                        int profession = entry.level;
                        int bv = entry.battleValue;
                        boolean online = entry.self;
                        row.icon = new DecimalNumber((new StringBuilder()).append(i + 1).append(".").toString());
                        row.name = name;
                        row.guild = ResourceHelper.getProfessionName(profession);
                        row.rank = bv;
                        row.online = online;
                        row.columns = wealthList.rankXOffsets;
                        wealthList.rankList.addChild(row);
                    }
                    footerWidget = wealthList;
                    sideButton = new TransformedImageItem(wealthList.loadImage("word_rank_rich.png", 7));
                    break;

                case 4:
                    WordRankScreenD prestigeList = new WordRankScreenD(344);
                    for (int i = 0; i < entries.size(); i++) {
                        LevelPlayerRow row = new LevelPlayerRow(prestigeList.width3, 24);
                        RankEntry entry = (RankEntry) entries.elementAt(i);
                        String name = entry.name;
                        int profession = entry.level;
                        int bv = entry.battleValue;
                        boolean online = entry.self;
                        row.icon = new DecimalNumber((new StringBuilder()).append(i + 1).append(".").toString());
                        row.name = name;
                        row.guild = ResourceHelper.getProfessionName(profession);
                        row.level = bv;
                        row.online = online;
                        row.columns = prestigeList.rankXOffsets;
                        prestigeList.rankList.addChild(row);
                    }
                    footerWidget = prestigeList;
                    sideButton = new TransformedImageItem(prestigeList.loadImage("word_rank_prestige.png", 7));
                    break;

                case 5:
                    WordRankScreenB guildList = new WordRankScreenB(344);
                    for (int i = 0; i < entries.size(); i++) {
                        StatPlayerRow row = new StatPlayerRow(guildList.width3, 24);
                        RankEntry entry = (RankEntry) entries.elementAt(i);
                        // Type 5 rows describe guilds: the guild name, with score and tier as the
                        // two number columns, plus the title string.
                        String name = entry.guild;
                        int strength = entry.score;
                        int agility = entry.tier;
                        String title = entry.title;
                        row.icon = new DecimalNumber((new StringBuilder()).append(i + 1).append(".").toString());
                        row.name = name;
                        row.strength = strength;
                        row.agility = agility;
                        row.title = title;
                        row.columns = guildList.rankXOffsets;
                        guildList.rankList.addChild(row);
                    }
                    footerWidget = guildList;
                    sideButton = new TransformedImageItem(guildList.loadImage("word_rank_guild.png", 7));
                    break;
            }
            // rankpos stays -1 when the reply type is unknown, and a -1 sent by the server reaches
            // the same branch. Either way a text notice is shown instead of the rank view.
            if (myRank == -1) {
                RichText notify = new RichText(UiHelper.font22Plain, "\u6682\u65E0\u6392\u540D");
                notify.baseColor = 0xffffff;
                setInfoWidget(notify);
            } else {
                setInfoWidget(new MyRankView(myRank));
            }
        }

        public RankPanel(int x, int y, int align) {
            // Fixed width 480, centred at the given point with the given anchor.
            super(x, y, 480, align);
            addButton(new RankCloseButton());
            addButton(new RankPageDownButton());
            addButton(new RankPageUpButton());
        }

        public class MyRankView extends Widget {

            public TransformedImageItem rankLabel;
            public SymbolDisplay rankText;

            /**
             * A strip 184 px wide and as tall as the label image, with the label on the left and
             * the rank number aligned right.
             */
            public MyRankView(int rank) {
                rankLabel = new TransformedImageItem(loadImage("word_myrank.png", 7));
                rankText = new SymbolDisplay(String.valueOf(rank));
                setBounds(posX, posY, 184, rankLabel.height3, anchor);
            }

            @Override
            public void paint(BitmapGraphics g) {
                rankLabel.position(getLeft(), getMiddleY(), 6);
                rankLabel.paint(g);
                rankText.position(getRight(), getMiddleY(), 10);
                rankText.paint(g);
            }
        }

        public class RankCloseButton extends FrameButton {

            @Override
            public void action() {
                SoundEffects.play((byte) 3, 1);
                RankScreen rankScreen = RankScreen.this;
                // Removes this screen from ScreenManager directly.
                ScreenManager.removeScreen(rankScreen);
            }

            @Override
            public GameImage createIcon() {
                return loadImage("word_close.png", 7);
            }
        }

        public class RankPageDownButton extends FrameButton {

            @Override
            public void action() {
                SoundEffects.play((byte) 4, 1);
                // Wraps from the last type to the first, so with five types index 4 goes to 0. A
                // new request is sent every time.
                if (pageIndex < pageTypes.length - 1) {
                    pageIndex++;
                } else {
                    pageIndex = 0;
                }
                requestRanking();
            }

            @Override
            public GameImage createIcon() {
                return loadImage("word_pagedown.png", 7);
            }
        }

        public class RankPageUpButton extends FrameButton {

            @Override
            public void action() {
                SoundEffects.play((byte) 4, 1);
                // Wraps from the first type to the last, so index 0 goes to 4.
                if (pageIndex > 0) {
                    pageIndex--;
                } else {
                    pageIndex = pageTypes.length - 1;
                }
                requestRanking();
            }

            @Override
            public GameImage createIcon() {
                return loadImage("word_pageup.png", 7);
            }
        }
    }

    /**
     * One parsed row: player replies fill name, self, battleValue, level and guild, and guild
     * replies fill guild, title, score and tier.
     */
    public class RankEntry {

        public String name;
        public int level;
        public int battleValue;
        public String title;
        public String guild;
        public boolean self;
        public int score;
        public int tier;
    }

    public class RankReplyHandler implements NetReply {

        @Override
        public String getKey() {
            // Must equal the key removed in onRemoved.
            return String.valueOf(127);
        }

        /**
         * Reads one reply: a status byte, where any nonzero value only shows a tip; otherwise a
         * type byte, an int count, that many records and a final int for the player's own
         * position. Fields must be read in exactly the order and widths the server sends, or every
         * later value shifts.
         */
        @Override
        public void readData(ByteArrayInputStream byteStream) {
            try {
                DataInputStream dataStream = new PrefixedDataInput(byteStream);
                try {
                    if (dataStream.readByte() != 0) {
                        TipManager.getInstance().showTip(null, "\u6392\u884C\u699C\u5F02\u5E38");
                    } else {
                        RankEntry rankEntry;
                        Vector rankEntries = new Vector();
                        int rankpos = -1;
                        // An unknown type reads nothing more and passes an empty list with rankpos
                        // -1 to populate.
                        int rankType = dataStream.readByte();
                        // types 1-4 list players, type 5 lists guilds
                        switch (rankType) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                int j = dataStream.readInt();
                                for (int k = 0; k < j; k++) {
                                    rankEntry = new RankEntry();
                                    // self is true only when the byte is exactly 1.
                                    rankEntry.self = dataStream.readByte() == 1;
                                    rankEntry.name = dataStream.readUTF();
                                    // A short and four ints are read and discarded to keep the
                                    // reads aligned with the record layout.
                                    dataStream.readShort();
                                    dataStream.readInt();
                                    dataStream.readInt();
                                    dataStream.readInt();
                                    dataStream.readInt();
                                    rankEntry.battleValue = dataStream.readInt();
                                    rankEntry.level = dataStream.readByte();
                                    // guild is stored, but populate does not show it for player
                                    // types.
                                    rankEntry.guild = dataStream.readUTF();
                                    rankEntries.addElement(rankEntry);
                                }
                                rankpos = dataStream.readInt();
                                break;

                            case 5:
                                int size = dataStream.readInt();
                                for (int i = 0; i < size; i++) {
                                    rankEntry = new RankEntry();
                                    rankEntry.guild = dataStream.readUTF();
                                    rankEntry.title = dataStream.readUTF();
                                    rankEntry.score = dataStream.readInt();
                                    // tier is read as a single signed byte, so it ranges from -128
                                    // to 127.
                                    rankEntry.tier = dataStream.readByte();
                                    rankEntries.addElement(rankEntry);
                                }
                                rankpos = dataStream.readInt();
                                break;
                        }
                        panel.populate(rankType, rankEntries, rankpos);
                    }
                    dataStream.close();
                    // Reached on the tip path as well as after populate, but only when every read
                    // before it succeeded.
                    loaded = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public RankReplyHandler() {
        }
    }
}

/*
 * Shows a guild's summary panel: name, an eight-entry info table, the player's own note and a row
 * of buttons that each leave for another guild screen. The no-argument constructor registers a
 * one-shot reply handler, sends a request and shows a loading overlay. The reply parses the guild
 * into guildInfo and sets loaded. The next onPaint sees loaded with the overlay still present,
 * drops the overlay, and either swaps this window for GuildScreen when nothing was parsed or fills
 * the panel. The GuildInfo constructor skips the network and the overlay and paints the given data
 * at once.
 */
package app.guild;

import app.guild.invite.apply.ApplyListScreen;
import app.guild.invite.apply.GuildScreen;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.loading.GameMain;
import app.prop.ui.FrameButton;
import app.prop.ui.IconButton;
import app.prop.ui.ItemPanel;
import app.resources.ResourceHelper;
import app.sprite2.ProgressBar;
import battle2.BattleScene;
import game.effect2.LoadingAnimation;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import guild.depot.ui.GuildInfo;
import guild.depot.ui.MemberInfo;
import netPack.NetReply;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import ui.pager.SelectableItem;
import ui.tiles.TiledBox;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class GuildWindow extends Screen2 {

    /**
     * Set by the reply handler, or by a failed send in the constructor, and read by onPaint, which
     * only acts on it while loadingOverlay is still non-null.
     */
    public boolean loaded;
    public GuildPanel menu;
    public GuildInfo guildInfo;
    /**
     * True only for the GuildInfo constructor; GuildPanel reads it in its own constructor to
     * decide whether the bottom button bar is attached.
     */
    public boolean hasGuildInfo;
    /**
     * Static, so it is shared by every window: once the motto screen has been auto-shown it stays
     * off until CloseButton sets it back to true.
     */
    public static boolean introAllowed = true;
    /** Set when a member menu opens a private chat from the guild. */
    public static boolean introPending;
    /** Set when the guild was disbanded. */
    public static boolean guildChanged;
    /**
     * Non-null means the window is still waiting for the reply; while it is set, all pointer input
     * is ignored and only the dim background and overlay are drawn.
     */
    public LoadingAnimation loadingOverlay;

    public GuildWindow() {
        // The panel and its buttons exist before the request goes out, so a reply that adds an
        // ApplyButton always has a menu to add it to.
        menu = new GuildPanel(344);
        menu.addButton(new CloseButton());
        menu.addButton(new IntroButton());
        menu.addButton(new AnnouncementButton());

        loadingOverlay = new LoadingAnimation();

        try {
            // The handler is stored under its own key before the command is sent, so a reply that
            // arrives straight after sendCommand already finds it.
            NetReply reply = new GuildInfoReply();
            GameMain.engineBridge.handlers.put(reply.getKey(), reply);
            GameMain.engineBridge.sendCommand((byte) -76);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed send would leave the overlay up forever; marking loaded lets onPaint drop
            // it and, with guildInfo still null, open GuildScreen instead.
            loaded = true;
        }

    }

    public GuildWindow(GuildInfo guildInfo) {
        // Must be set before GuildPanel is built on the next lines, because its constructor reads
        // this flag and leaves out the button bar when it is true.
        hasGuildInfo = true;

        this.guildInfo = guildInfo;

        menu = new GuildPanel(344);
        menu.addButton(new CloseButton());
        menu.addButton(new IntroButton());

        // No loading overlay is created here, so onPaint paints the filled panel on the first
        // frame and pointer input works straight away.
        menu.setMainBox(guildInfo);
    }

    @Override
    public void onPaint(BitmapGraphics g) {
        UiHelper.drawDimBackground(g);

        // Runs once: clearing loadingOverlay here keeps later frames from redoing the switch or
        // pushing screens again.
        if (loadingOverlay != null && loaded) {

            loadingOverlay = null;

            // A null guildInfo means the reply status was not 0 or the request failed, so this
            // window removes itself and GuildScreen takes its place.
            if (guildInfo == null) {
                ScreenManager.removeScreen(this);
                ScreenManager.pushScreen(new GuildScreen());

            } else {
                menu.setMainBox(guildInfo);

                // The motto screen opens by itself only when a non-blank motto exists and
                // introAllowed is still true; clearing the flag first keeps it from opening on
                // every window.
                if (introAllowed && guildInfo.motto != null && !guildInfo.motto.trim().equals("")) {
                    introAllowed = false;

                    ScreenManager.pushScreen(new GuildInfoScreen(guildInfo));
                }
            }
        }

        // Painting is skipped until data exists, so the panel never shows empty labels while the
        // overlay is up.
        if (guildInfo != null) {
            menu.paint(g);

        }
        
        if (loadingOverlay != null) {
            loadingOverlay.paint(g);

        }
    }

    @Override
    public void onPointerPressed(int x, int y) {
        if (loadingOverlay != null) {
            return;
        }
        
        // Presses outside the panel are dropped, but release and drag always go to the panel so a
        // press that moves off it can still finish.
        if (menu.contains(x, y)) {
            menu.pointerPressed(x, y);
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        if (loadingOverlay != null) {
            return;
        }
        
        menu.pointerReleased(x, y);
    }

    @Override
    public void onPointerDragged(int x, int y) {
        if (loadingOverlay != null) {
            return;
        }
        
        menu.pointerDragged(x, y);
    }

    public static void closeWindow(GuildWindow w) {
        ScreenManager.removeScreen(w);
    }

    /**
     * Handles the guild data reply; its key matches the name it removes itself under, so it runs
     * for one reply only.
     */
    public class GuildInfoReply implements NetReply {

        @Override
        public void readData(ByteArrayInputStream stream) {
            // Removing itself first means a second reply with the same key finds no handler and is
            // not parsed into this window again.
            GameMain.engineBridge.handlers.remove(String.valueOf(180));

            try {

                DataInputStream dataInputStream = new PrefixedDataInput(stream);
                // Any status other than 0 leaves guildInfo null, which onPaint treats as having no
                // guild.
                int status = dataInputStream.readByte();

                if (status == 0) {

                    {
                        guildInfo = new GuildInfo();

                        guildInfo.name = dataInputStream.readUTF();
                        guildInfo.count = dataInputStream.readInt();
                        // skipped value
                        dataInputStream.readInt();
                        guildInfo.max = dataInputStream.readInt();
                        guildInfo.capacity = dataInputStream.readInt();
                        guildInfo.title = dataInputStream.readUTF();
                        guildInfo.motto = dataInputStream.readUTF();
                        guildInfo.notice = dataInputStream.readUTF();
                        guildInfo.level = dataInputStream.readByte();

                        // Members and applicants are each sent as a count followed by that many
                        // strings; a count of 0 leaves the list empty.
                        int i, n = dataInputStream.readInt();
                        for (i = 0; i < n; i++) {
                            guildInfo.members.addElement(dataInputStream.readUTF());
                        }

                        n = dataInputStream.readInt();
                        for (i = 0; i < n; i++) {
                            guildInfo.applicants.addElement(dataInputStream.readUTF());
                        }

                        Vector slotSet = new Vector();
                        n = dataInputStream.readInt();
                        for (i = 0; i < n; i++) {
                            MemberInfo slot = new MemberInfo();
                            slot.name = dataInputStream.readUTF();
                            // skipped value
                            dataInputStream.readInt();
                            slot.online = dataInputStream.readBoolean();

                            // Offline entries stop after the online flag, so the level, rank,
                            // title, score and note reads happen only for online ones and the
                            // stream stays in step.
                            if (slot.online) {
                                slot.level = dataInputStream.readShort();
                                // Masking with 255 turns the signed byte into 0..255, so a sent
                                // byte of -1 becomes rank 255.
                                slot.rank = 255 & dataInputStream.readByte();
                                dataInputStream.readByte();
                                slot.title = ResourceHelper.getZodiacName(255 & dataInputStream.readByte());
                                slot.score = dataInputStream.readInt();
                                slot.note = dataInputStream.readUTF();

                                // Only the current player's own entry is checked; when its score
                                // has the low bit set, for example score 5, an ApplyButton joins
                                // the panel's buttons.
                                if (slot.name.equals(BattleScene.gameData.name)) {
                                    if ((slot.score & 1) == 1) {
                                        menu.addButton(new ApplyButton());
                                    }
                                }

                            }

                            slotSet.addElement(slot);
                        }

                        // Entries go into slots in ascending level order, so the map is filled
                        // from lowest to highest level.
                        slotSet = sortByPosition(slotSet);

                        for (i = 0; i < slotSet.size(); i++) {
                            MemberInfo slot = (MemberInfo) slotSet.elementAt(i);
                            guildInfo.slots.put(slot.name, slot);
                        }
                    }
                }

                // Reached for every status that parses without an exception, so onPaint can act on
                // both the success and the no-guild case.
                loaded = true;

                dataInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // insertion sort by level, using a binary search for the insert position
        public final Vector sortByPosition(Vector set) {
            Vector sortedSet = new Vector();

            if (!set.isEmpty()) {
                sortedSet.addElement(set.firstElement());
            }

            for (int i = 1; i < set.size(); i++) {

                MemberInfo slot1 = (MemberInfo) set.elementAt(i);

                boolean lesser = false;
                int start = 0;
                int end = sortedSet.size() - 1;
                int mid = 0;

                while (start <= end) {
                    mid = (int) ((start + end) >> 1);
                    MemberInfo slot2 = (MemberInfo) sortedSet.elementAt(mid);

                    // Equal levels move right, so a later entry lands after earlier ones of the
                    // same level and their input order is kept.
                    if (slot1.level >= slot2.level) {

                        lesser = false;
                        start = mid + 1;
                    } else {

                        lesser = true;
                        end = mid - 1;
                    }
                }

                // The last comparison decides the side: if the new entry was lower than element
                // mid it goes at mid, otherwise just after it. For levels 5, 3, 5, 1 the result
                // grows [5], [3,5], [3,5,5], [1,3,5,5].
                if (lesser) {
                    sortedSet.insertElementAt(set.elementAt(i), mid);

                } else {
                    sortedSet.insertElementAt(set.elementAt(i), mid + 1);

                }
            }

            return sortedSet;
        }

        @Override
        public String getKey() {
            return String.valueOf(180);
        }
    }

    public class GuildPanel extends ItemPanel {

        public NameLabel nameLabel;
        public InfoTable infoTable;
        public PostBox postBox;
        public ButtonBar buttonBar;

        public GuildPanel(int somint) {
            // Placed at the screen centre; the last argument is passed to ItemPanel with the
            // width-like value given by the caller.
            super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, somint, 3);

            // A 232 by 30 image with the strip drawn into it serves as the background for the post
            // box.
            GameImage bg = GameMain.createBitmapImage(232, 30);
            bg.onLoaded().drawImageAnchored(loadImage("strip7.png", 5), 0, 0, 20);

            nameLabel = new NameLabel();
            infoTable = new InfoTable();
            postBox = new PostBox();
            buttonBar = new ButtonBar();

            sideButton = nameLabel;
            footerWidget = infoTable;
            setInfoWidgetAt(postBox, bg);
            
            // The bottom bar of member, station and function buttons is attached only when the
            // window loaded its own data.
            if (!hasGuildInfo) {
                bottomLeftWidget = buttonBar;
            }
        }

        /**
         * Fills every display field from guildInfo; it is called in onPaint after loading, or
         * directly by the GuildInfo constructor.
         */
        public void setMainBox(GuildInfo guildInfo) {
            nameLabel.nameText.setText(guildInfo.name);
            InfoTable v = infoTable;
            v.guildData = guildInfo;

            // The first row shows max over capacity, for example 12/30.
            v.items[0].label.setText(guildInfo.max + "/" + guildInfo.capacity);
            v.items[1].label.setText(String.valueOf(guildInfo.count));
            v.items[2].label.setText(guildInfo.notice);
            v.items[3].label.setText(String.valueOf(guildInfo.level));
            // Rows 4 and 5 show the first and last member; the last is shown only when there are
            // at least two, so a single member does not appear twice. Rows 6 and 7 do the same for
            // applicants.
            v.items[4].label.setText(guildInfo.members.isEmpty() ? "" : (String) guildInfo.members.firstElement());
            v.items[5].label.setText(guildInfo.members.size() > 1 ? (String) guildInfo.members.lastElement() : "");
            v.items[6].label.setText(guildInfo.applicants.isEmpty() ? "" : (String) guildInfo.applicants.firstElement());
            v.items[7].label.setText(guildInfo.applicants.size() > 1 ? (String) guildInfo.applicants.lastElement() : "");

            // The note comes from the player's own slot, so a player not found among the slots
            // gets an empty note.
            MemberInfo slot = guildInfo.getSlot(BattleScene.gameData.name);
            String note = slot == null ? "" : slot.note;
            postBox.nameText = new RichText(UiHelper.font22Style2, note);
            postBox.nameText.baseColor = 0xFFFFFF;
        }

        public class InfoTable extends Widget {

            public ListItem items[];
            public GuildInfo guildData;

            public InfoTable() {
                // A 560 by 184 box, which fits two columns of four 40-pixel rows.
                setBounds(posX, posY, 560, 184, anchor);

                items = new ListItem[8];
                items[0] = new ListItem(loadImage("word_title_guildmember.png", 7));
                items[1] = new ListItem(loadImage("word_title_guildlevel.png", 7));
                items[2] = new ListItem(loadImage("word_title_guildleader.png", 7));
                items[3] = new ListItem(loadImage("word_title_guildterritory.png", 7));
                items[4] = new ListItem(loadImage("word_title_guildalliance.png", 7));
                // Entries 5 and 7 have no title image and act as the second line under entries 4
                // and 6.
                items[5] = new ListItem(null);
                items[6] = new ListItem(loadImage("word_title_guildhostility.png", 7));
                items[7] = new ListItem(null);
            }

            @Override
            public void paint(BitmapGraphics g) {
                for (int i = 0; i < items.length; i++) {

                    // Index i goes to column i/4 and row i%4, so entry 5 sits 280 to the right and
                    // 40 down from the top-left corner.
                    items[i].position(getLeft() + 280 * (i / 4), getTop() + 40 * (i % 4), 20);
                    items[i].paint(g);
                }
            }

            @Override
            public void pointerPressed(int x, int y) {

                // Only the two applicant rows react to touch; the press marks whichever one is
                // under the pointer.
                if (items[6].contains(x, y)) {
                    items[6].pressed = true;

                } else if (items[7].contains(x, y)) {
                    items[7].pressed = true;

                }
            }

            @Override
            public void pointerReleased(int x, int y) {
                // A popup opens only when the release lands on the same row that was pressed, so
                // sliding off a row cancels it.
                if (items[6].pressed && items[6].contains(x, y)) {
                    if (guildData != null) {
                        ScreenManager.pushScreen(new PopupDialog(guildData.applicants, items[6].getMiddleX(), items[6].getMiddleY()));
                    }

                } else if (items[7].pressed && items[7].contains(x, y)) {
                    if (guildData != null) {
                        ScreenManager.pushScreen(new PopupDialog(guildData.applicants, items[6].getMiddleX(), items[6].getMiddleY()));
                    }
                }

                // Both flags are cleared after every release so a stale press cannot fire on a
                // later release.
                items[6].pressed = false;
                items[7].pressed = false;
            }


            /**
             * Pushed on top of the guild window to list names in a scrolling box at the pressed
             * row's centre, closing on a tap outside it.
             */
            public class PopupDialog extends Screen2 {

                public TransformedImageItem frame;
                public VerticalScrollPanel list;
                public ProgressBar progress;
                public int startX;
                public int startY;
                public boolean pendingClose;

                public PopupDialog(Vector applicants, int offsetX, int offsetY) {
                    startX = offsetX;
                    startY = offsetY;

                    TiledBox r = new TiledBox(InfoTable.this.loadImage("rect5.png", 5), 160, 240);
                    frame = new TransformedImageItem(r.image);

                    // The list is 40 narrower and 64 shorter than the frame, leaving room inside
                    // the frame for the scroll bar on the right.
                    list = new VerticalScrollPanel(frame.width3 - 40, frame.height3 - 64);
                    list.gap = 8;

                    // The scroll bar is five sevenths of the list's height.
                    progress = new ProgressBar(list.height3 * 5 / 7);

                    for (int i = 0; i < applicants.size(); i++) {
                        String applicantName = (String) applicants.elementAt(i);

                        RichText applicant = new RichText(UiHelper.font20Plain, applicantName);
                        applicant.baseColor = 0xFFFFFF;
                        list.addChild(applicant);
                    }
                }

                @Override
                public void onPaint(BitmapGraphics g) {

                    frame.position(startX, startY, 20);
                    frame.paint(g);

                    list.position(frame.getMiddleX(), frame.getMiddleY(), 3);
                    list.paint(g);

                    // With no names there is no first child to measure, so the scroll bar is only
                    // laid out and drawn when the list has entries.
                    if (!list.isEmpty()) {

                        progress.position(list.getRight() + 16, list.getMiddleY(), 3);
                        progress.layout(list.getTop(), list.getFirstChild().getTop(), list.contentHeight, list.height3, list.getScrollOffset());
                        progress.paint(g);
                    }
                }

                @Override
                public void onPointerPressed(int x, int y) {
                    if (list.contains(x, y)) {
                        list.pointerPressed(x, y);
                    }

                    // A press outside the frame only marks the dialog; it is removed on the
                    // following release.
                    if (!frame.contains(x, y)) {
                        pendingClose = true;
                    }
                }

                @Override
                public void onPointerReleased(int x, int y) {
                    list.pointerReleased(x, y);

                    if (pendingClose) {
                        pendingClose = false;

                        ScreenManager.removeScreen(this);
                    }
                }

                @Override
                public void onPointerDragged(int x, int y) {
                    list.pointerDragged(x, y);

                    // The scroll bar is started only while the list reports an active drag.
                    if (list.dragging) {
                        progress.start();
                    }
                }
            }
        }

        public class NameLabel extends Widget {

            public RichText nameText;

            public NameLabel() {
                nameText = new RichText(UiHelper.font28Plain, "");
                nameText.baseColor = 0xFFFFFF;

                // A 240 by 32 box; the text is drawn from its left edge at the vertical middle.
                setBounds(posX, posY, 240, 32, anchor);
            }

            @Override
            public void paint(BitmapGraphics g) {
                nameText.position(getLeft(), getMiddleY(), 6);

                nameText.paint(g);
            }
        }

        public class PostBox extends Widget {

            public RichText nameText;
            public TransformedImageItem postIcon = new TransformedImageItem(loadImage("word_post.png", 7));

            public PostBox() {
                setBounds(posX, posY, 160, 24, anchor);
            }

            @Override
            public void paint(BitmapGraphics g) {
                this.postIcon.position(getLeft(), getMiddleY(), 6);
                this.postIcon.paint(g);

                // nameText stays null until setMainBox sets it, so the icon is drawn alone before
                // data arrives.
                if (this.nameText != null) {
                    this.nameText.position(this.postIcon.getRight() + 8, this.postIcon.getMiddleY(), 6);
                    this.nameText.paint(g);
                }
            }
        }

        public class ButtonBar extends Widget {

            public Vector buttons;

            public ButtonBar() {
                buttons = new Vector();
                buttons.addElement(new MemberButton());
                buttons.addElement(new StationButton());
                buttons.addElement(new FunctionButton());

                // Width grows with the button count, 128 per button, so three buttons give 384.
                setBounds(posX, posY, buttons.size() * 128, 64, anchor);
            }

            @Override
            public void paint(BitmapGraphics g) {
                for (int i = 0; i < buttons.size(); i++) {
                    ActionButton b = (ActionButton) buttons.elementAt(i);
                    b.position(getLeft() + 128 * i, getMiddleY(), 6);
                    b.paint(g);
                }
            }

            @Override
            public void pointerPressed(int x, int y) {
                for (int i = 0; i < buttons.size(); i++) {
                    ActionButton b = (ActionButton) buttons.elementAt(i);

                    // Only the first button under the pointer is pushed, so overlapping buttons
                    // never both become pressed.
                    if (b.contains(x, y)) {
                        b.push(true);
                        break;
                    }
                }
            }

            @Override
            public void pointerReleased(int x, int y) {
                for (int i = 0; i < buttons.size(); i++) {
                    ActionButton b = (ActionButton) buttons.elementAt(i);

                    // A button acts only if it was pressed and the release is still inside it;
                    // every button is then released whether it acted or not.
                    if (b.pressed && b.contains(x, y)) {
                        b.action();
                    }

                    b.push(false);
                }
            }
        }
    }

    public class ListItem extends SelectableItem {

        public TransformedImageItem icon;
        public TransformedImageItem separator;
        public RichText label;

        /**
         * The image is optional; with null no icon is drawn and only the separator and label show.
         */
        public ListItem(GameImage avatar) {

            if (avatar != null) {
                icon = new TransformedImageItem(avatar, 0, 0, 20);
            }

            this.separator = new TransformedImageItem(loadImage("line4.png", 5));
            label = new RichText(UiHelper.font20Plain, "");
            label.baseColor = 0xFFFFFF;
            setBounds(posX, posY, 256, 28, anchor);
        }

        @Override
        public void paint(BitmapGraphics g) {

            if (icon != null) {
                icon.position(getLeft(), getMiddleY(), 6);
                icon.paint(g);
            }

            // The separator sits at the item's bottom-right, and the label is placed from it: 24
            // right of its left edge and 2 above its top.
            separator.position(getRight(), getBottom(), 40);
            separator.paint(g);

            if (label != null) {
                label.position(separator.getLeft() + 24, separator.getTop() - 2, 36);
                label.paint(g);
            }
        }
    }

    /**
     * Added by the reply parser only for the current player with the low score bit set; building
     * it sends a further request whose reply may add a badge.
     */
    public class ApplyButton extends FrameButton {

        public TransformedImageItem roundTips;

        public ApplyButton() {
            try {
                NetReply reply = new ApplyReply();
                GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                // The reply handler is stored before the request goes out so it is present when
                // the answer arrives.
                GameMain.engineBridge.sendByteValue((byte) -77, (byte) 5);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public class ApplyReply implements NetReply {

            @Override
            public void readData(ByteArrayInputStream stream) {
                GameMain.engineBridge.handlers.remove(String.valueOf(179));

                try {

                    DataInputStream dataInputStream = new PrefixedDataInput(stream);

                    // All three checks must pass in order; because && stops early, a first byte
                    // other than 5 leaves the remaining bytes unread.
                    if (dataInputStream.readByte() == 5 && dataInputStream.readByte() == 0 && dataInputStream.readInt() > 0) {
                        // The badge image is created only here, so paint shows it only after a
                        // matching reply.
                        roundTips = new TransformedImageItem(loadImage("roundtips.png", 5));
                    }

                    dataInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getKey() {
                return String.valueOf(179);
            }
        }

        @Override
        public void action() {
            SoundEffects.play((byte) 4, 1);
            GuildWindow.closeWindow(GuildWindow.this);
            ScreenManager.pushScreen(new ApplyListScreen());
        }

        @Override
        public GameImage createIcon() {
            return loadImage("word_apply.png", 7);
        }

        @Override
        public void paint(BitmapGraphics g) {
            // The badge is placed from frame2, 20 inside its top-right corner, so it tracks where
            // drawFrame put the frame.
            drawFrame(g, getMiddleX(), getMiddleY(), 3);

            if (roundTips != null) {
                roundTips.position(frame2.getRight() - 20, frame2.getTop() + 20, 3);
                roundTips.paint(g);
            }

        }
    }

    public class CloseButton extends FrameButton {

        @Override
        public void action() {
            SoundEffects.play((byte) 3, 1);
            GuildWindow.closeWindow(GuildWindow.this);
            // Re-enables the automatic motto screen so the next guild window can show it again.
            GuildWindow.introAllowed = true;

        }

        @Override
        public GameImage createIcon() {
            return loadImage("word_close.png", 7);
        }
    }

    public class IntroButton extends FrameButton {

        @Override
        public void action() {
            SoundEffects.play((byte) 4, 1);
            GuildWindow.closeWindow(GuildWindow.this);
            // hasGuildInfo is passed along so the intro screen knows which way this window was
            // opened.
            ScreenManager.pushScreen(new GuildIntroScreen(guildInfo, hasGuildInfo));
        }

        @Override
        public GameImage createIcon() {
            return loadImage("word_introduction.png", 7);
        }
    }

    public class AnnouncementButton extends FrameButton {

        @Override
        public void action() {
            SoundEffects.play((byte) 4, 1);
            // Unlike the other buttons, this keeps the guild window open and pushes the info
            // screen on top.
            ScreenManager.pushScreen(new GuildInfoScreen(guildInfo));
        }

        @Override
        public GameImage createIcon() {
            return loadImage("word_announcement.png", 7);
        }
    }

    public class FunctionButton extends IconButton {

        @Override
        public void action() {
            SoundEffects.play((byte) 4, 1);

            // Players not found among the slots get the click sound and nothing else; the window
            // stays open.
            MemberInfo mi = guildInfo.getSlot(BattleScene.gameData.name);
            
            if (mi == null) {
                return;
            }

            GuildWindow.closeWindow(GuildWindow.this);
            ScreenManager.pushScreen(new GuildMenu(guildInfo));
        }

        @Override
        public GameImage createIcon() {
            return loadImage("function_icon_function.png", 5);
        }
    }

    public class MemberButton extends IconButton {

        @Override
        public void action() {
            SoundEffects.play((byte) 4, 1);
            GuildWindow.closeWindow(GuildWindow.this);
            ScreenManager.pushScreen(new GuildMemberPage(guildInfo));
        }

        @Override
        public GameImage createIcon() {
            return loadImage("function_icon_member.png", 5);
        }
    }

    public class StationButton extends IconButton {

        @Override
        public void action() {
            SoundEffects.play((byte) 4, 1);
            GuildWindow.closeWindow(GuildWindow.this);
            // The station screen is opened without passing guildInfo.
            ScreenManager.pushScreen(new GuildMenuScreen());
        }

        @Override
        public GameImage createIcon() {
            return loadImage("function_icon_station.png", 5);
        }
    }
}

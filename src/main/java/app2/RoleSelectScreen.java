/*
 * Runs a modal screen where the player picks one of their role names from a paged list, asks the
 * server which characters can be moved for it, pages through those characters' details and submits
 * a transfer, all under packet id 166. Each request starts with a sub-id byte, and all but the
 * initial list request follow it with UTF strings. The single RoleDataReply handler registered by
 * ServerLink branches on the reply's first byte: 2 fills the role list, 3 fills the character
 * pages, and 0, 1 and 4 act on a result byte. reload() shows a LoadingAnimation and clears
 * link.ready before a request, and the reply sets ready so the next onPaint drops the overlay.
 * Nested panels reach shared state through mainPanel.content, so that tree must exist before any
 * reply is handled.
 */
package app2;

import AndroidInput.InputAction;

import android.content.DialogInterface;
import android.widget.EditText;

import app.resources.ItemInfo;
import app.resources.ResourceHelper;
import app.lobby.MainScene;
import model.character.CharacterInfo;
import app.ui.role.RoleCreateModule;
import game.battle2.BattleScene;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import app.game.RoleSprite;
import effect.starfield.WaveText;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import ui.pager.SelectableItem;
import app.prop.ui.FrameButton;
import app.prop.ui.IconButton;
import app.prop.ui.ItemPanel;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import ui.button.ActionButton;
import app.digits.HexDigitDisplay;
import ui.tiles.TiledBox;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.input.InputDialog;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.loading.WordFilter;
import app.net.SocketClient;
import netPack.NetReply;
import game.sound.SoundEffects;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import app.util.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Owns the shared overlay, link and waitPanel fields that every nested panel and the reply handler
 * read and write through RoleSelectScreen.this.
 */
public class RoleSelectScreen extends Screen2 {

    /**
     * Full-screen wait notice pushed onto ScreenManager while a transfer or rename request is in
     * flight; the reply handler removes it.
     */
    public class WaitPanel extends Screen2 {

        @Override
        public void onPaint(BitmapGraphics bmp) {
            // The banner is centred on the screen first, and the text is then centred on the
            // banner's middle, so the text follows wherever the banner lands.
            banner.position(
                GameCanvas.screenWidth >> 1,
                GameCanvas.screenHeight >> 1,
                3);
            banner.paint(bmp);
            text.position(
                banner.getMiddleX(),
                banner.getMiddleY(),
                3);
            text.paint(bmp);
        }


        public WaveText text;

        public TransformedImageItem banner;

        {
            banner = new TransformedImageItem(ImageCache.acquireImage("frame2.png",
                    36));
            // The string is a fixed Chinese wait message drawn in white with the 24-point plain
            // font.
            text = new WaveText(UiHelper.font24Plain, "转移中，请稍后...", 0xffffff);
            // Setting animating here, in the initializer, lets the text animate from the first
            // paint with no extra call.
            text.animating = true;
        }
    }

    /**
     * Right-hand panel with three states. In WAITING and LOADING it shows a one-line tip. In READY
     * it shows one character from servers at position index, with prev and next arrows, a page
     * counter and an enter button.
     */
    public class ServerListPanel extends Widget {


        /**
         * Advances index by one and rebuilds the detail panel for the new character. It differs
         * from PrevServerButton only in the last drawImage argument and the direction of the
         * pressed offset.
         */
        public class NextServerButton extends ActionButton {

            @Override
            public void paint(BitmapGraphics bmp) {

                if (pressed) {
                    icon.position(getLeft(), getTop() + 2, 20);
                    icon.paint(bmp);
                } else {
                    icon.position(getLeft(), getTop(), 20);
                    icon.paint(bmp);
                }
            }

            @Override
            public void action() {
                SoundEffects.play((byte) 4, 1);
                // Stops at the last entry. For example, with three characters and index 2, the
                // test 2 < 2 fails and nothing changes.
                if (index < servers.size() - 1) {
                    index++;
                    // A fresh RoleInfoPanel is built rather than reusing the old one, because
                    // setRoleData may have replaced rows[7] for a negative money value, and that
                    // replacement must not carry over to the next character.
                    roleInfo = new RoleInfoPanel();
                    roleInfo.setRoleData((CharacterInfo) servers.elementAt(
                            index));
                }
            }

            public TransformedImageItem icon;

            {
                // The arrow image is copied onto a new bitmap of the same size through
                // GameCanvas.flipper; the final drawImage argument differs between the two arrow
                // buttons.
                try {
                    GameImage black = loadImage("arrowbtn.png", 5);
                    GameImage image = GameMain.createBitmapImage(black.width, black.height);
                    GameCanvas.flipper.drawImage(image.onLoaded(), black, 0, 0, 8);
                    icon = new TransformedImageItem(image, 0, 0, 20);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If image loading threw, icon stays null and this line fails, so the button
                // depends on arrowbtn.png being loadable.
                setBounds(posX, posY, icon.width3, icon.height3, anchor);
            }
        }


        public class PrevServerButton extends ActionButton {

            @Override
            public void action() {
                SoundEffects.play((byte) 4, 1);
                // Stops at the first entry; index never goes below zero.
                if (index > 0) {
                    index--;
                    roleInfo = new RoleInfoPanel();
                    roleInfo.setRoleData((CharacterInfo) servers.elementAt(
                            index));
                }
            }


            @Override
            public void paint(BitmapGraphics bmp) {

                // When pressed, the icon is drawn two pixels higher, whereas NextServerButton
                // draws it two pixels lower.
                if (pressed) {
                    icon.position(getLeft(), getTop() - 2, 20);
                    icon.paint(bmp);
                } else {
                    icon.position(getLeft(), getTop(), 20);
                    icon.paint(bmp);
                }
            }


            public TransformedImageItem icon;

            {
                try {
                    GameImage black = loadImage("arrowbtn.png", 5);
                    GameImage image = GameMain.createBitmapImage(black.width, black.height);
                    GameCanvas.flipper.drawImage(image.onLoaded(), black, 0, 0, 2);
                    icon = new TransformedImageItem(image, 0, 0, 20);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setBounds(posX, posY, icon.width3, icon.height3, anchor);
            }
        }


        @Override
        public void paint(BitmapGraphics bmp) {
            // Only READY (2) draws the character view; any other state falls through to the tip
            // text.
            if (state == 2) {
                roleInfo.position(
                    getMiddleX(),
                    getMiddleY(),
                    3);
                roleInfo.paint(bmp);
                enterButton.position(
                    getRight(),
                    getBottom() - 8,
                    40);
                enterButton.paint(bmp);
                prevButton.position(
                    getLeft() + 88,
                    enterButton.getMiddleY(),
                    10);
                prevButton.paint(bmp);
                nextButton.position(
                    getLeft() + 192,
                    enterButton.getMiddleY(),
                    6);
                nextButton.paint(bmp);
                // The page counter is one-based and never shows a zero total. For example, index 0
                // of three entries shows "1/3", and an empty list shows "1/1".
                pageLabel.setTextAt(index + 1 + "/" + Math.max(1, servers.size()),
                        getLeft() + 136, prevButton.getMiddleY(),
                        3);
                pageLabel.paint(bmp);
            } else {
                // The tip is chosen in order: no role picked on the left yet, then LOADING, then
                // anything else, which is WAITING after an empty or missing reply to request 3.
                String tip = mainPanel.content.roleList.selected == null ?
                        "请先选择需要合入的服务器" :
                        state == 1 ?
                        "正在检索角色中..." :
                        "没有可转服的角色";
                bmp.setColor(0xffffff);
                bmp.setFont(UiHelper.font20Plain);
                // The text is raised by half the font height so that it sits vertically centred.
                // The canvas font is restored afterwards so later drawing is not left in the
                // 20-point font.
                bmp.drawString(tip, getMiddleX(),
                        getMiddleY() - (UiHelper.font20Plain.height >> 1),
                        17);
                bmp.setFont(GameCanvas.font);
            }
        }


        @Override
        public void pointerReleased(int x, int y) {
            // While the loading overlay exists, taps on this panel are ignored completely, so no
            // button can fire until the pending reply has set link.ready and onPaint has cleared
            // the overlay.
            if (overlay != null) {
                return;
            }
            // A button fires only if it was pressed down and the release is still inside it;
            // dragging off a button cancels it.
            if (prevButton.pressed && prevButton.contains(x, y)) {
                prevButton.action();
            } else if (nextButton.pressed && nextButton.contains(x, y)) {
                nextButton.action();
            } else if (enterButton.pressed && enterButton.contains(x, y)) {
                enterButton.action();
            }
            // All three pressed flags are cleared after any release, including ones that did not
            // fire.
            enterButton.pressed = false;
            prevButton.push(false);
            nextButton.push(false);
        }


        @Override
        public void pointerPressed(int x, int y) {
            if (overlay != null) {
                return;
            }
            // Only the first button hit in the order prev, next, enter is marked pressed.
            if (prevButton.contains(x, y)) {
                prevButton.push(true);
            } else if (nextButton.contains(x, y)) {
                nextButton.push(true);
            } else if (enterButton.contains(x, y)) {
                enterButton.pressed = true;
            }
        }


        /**
         * Called by the reply handler for sub-id 3 with the parsed characters.
         */
        public void setRoles(CharacterInfo[] role_infos) {
            // A null or empty array only sets WAITING, so the panel shows the "no transferable
            // role" tip. servers, index and roleInfo are left as they were.
            if (role_infos == null || role_infos.length <= 0) {
                state = 0;
                return;
            } else {
                // On a non-empty array, index is reset before the list is refilled, so paging
                // always starts from the first character of the new reply.
                index = 0;
                servers.removeAllElements();
                for (int i = 0; i < role_infos.length; i++) {
                    servers.addElement(role_infos[i]);
                }
                // This reuses the current roleInfo rather than building a new one; the role-list
                // tap that triggered this request has already replaced it.
                roleInfo.setRoleData(role_infos[index]);
                state = 2;
            }
        }

        /**
         * The panel state codes are shared with RoleListPanel, which sets WAITING and LOADING
         * directly on this panel.
         */
        protected final static byte READY = 2;

        protected final static byte LOADING = 1;

        protected final static byte WAITING = 0;

        public byte state;

        /**
         * Zero-based position in servers of the character shown. Only the arrow buttons and
         * setRoles change it.
         */
        public int index;

        public RoleInfoPanel roleInfo;

        public EnterButton enterButton;

        public ActionButton prevButton;

        public ActionButton nextButton;

        public HexDigitDisplay pageLabel;

        /**
         * Holds CharacterInfo objects from the last non-empty sub-id 3 reply; elements are cast
         * back on use.
         */
        public Vector servers;


        public ServerListPanel() {
            servers = new Vector();
            state = WAITING;
            roleInfo = new RoleInfoPanel();
            prevButton = new PrevServerButton();
            nextButton = new NextServerButton();
            pageLabel = new HexDigitDisplay();
            enterButton = new EnterButton();
            // The panel takes its size from a freshly built RoleInfoPanel, which fixes its bounds
            // at 415 by 369.
            setBounds(posX, posY, roleInfo.width3, roleInfo.height3, anchor);
        }
    }


    /**
     * Submits the transfer request (sub-id 0) for the character currently shown in the server
     * list.
     */
    public class EnterButton extends IconButton {

        @Override
        public GameImage createIcon() {
            return loadImage("unlock.png", 36);
        }

        @Override
        public void action() {
            SoundEffects.play((byte) 4, 1);
            ServerListPanel panel = mainPanel.content.serverList;
            // If no character is shown yet, the tap only plays the sound; no wait panel is pushed
            // and nothing is sent.
            if (null == panel ||
                    null == panel.roleInfo ||
                    null == panel.roleInfo.roleData) {
                return;
            }
            // A new WaitPanel is created on every tap and stored in the shared field that the
            // reply handler removes later.
            waitPanel = new WaitPanel();
            ScreenManager.pushScreen(waitPanel);
            try {
                // reload() runs before sending, so the overlay is in place and ready is false
                // before any reply can arrive.
                reload();
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                DataOutputStream dos = new PrefixedDataOutput(bao);
                String in = mainPanel.content.serverList.roleInfo.roleData.name;
                // The payload is sub-id 0 followed by the shown character's name as a UTF string.
                dos.writeByte(0);
                dos.writeUTF(in);
                byte[] outBytes = bao.toByteArray();
                bao.close();
                dos.close();
                // The reply to this request comes back as sub-id 0. Result 0 leads to
                // sendCharacter, result 1 opens RenameDialog, and anything else shows an error
                // tip.
                GameMain.engineBridge.sendPacket((byte) 166, outBytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Detail view for one CharacterInfo: an avatar plus nine label/value rows laid out by the
     * offsets table.
     */
    public class RoleInfoPanel extends Widget {

        /**
         * Draws a portrait frame, a shadow and the character sprite stacked at the same centre
         * point.
         */
        public class RoleAvatar extends Widget {
            @Override
            public void paint(BitmapGraphics bmp) {
                portrait.position(
                    getMiddleX(),
                    getMiddleY(),
                    3);
                portrait.paint(bmp);
                // The sprite is centred on the portrait, and the shadow is placed two pixels above
                // the sprite's bottom edge.
                pivot.position(
                    portrait.getMiddleX(),
                    portrait.getMiddleY(),
                    3);
                shadow.position(
                    pivot.getMiddleX(),
                    pivot.getBottom() - 2,
                    3);
                // The shadow is painted before the sprite so the sprite covers it.
                shadow.paint(bmp);
                pivot.paint(bmp);
                // movement() is called once per paint, after drawing.
                pivot.movement();
            }

            public RoleSprite pivot;

            public TransformedImageItem shadow;

            public TransformedImageItem portrait;

            {
                // The portrait is an 89 by 112 TiledBox built from r.png, and its size sets the
                // avatar's bounds.
                portrait = new TransformedImageItem(new TiledBox(ImageCache.acquireImage(
                        "r.png", 5), 89, 112).image);
                shadow = new TransformedImageItem(loadImage(
                        "shadow.png",
                        5));
                pivot = new RoleSprite(0, 0, 0);
                setBounds(posX, posY, portrait.width3, portrait.height3, anchor);
            }
        }


        /**
         * One labelled value line. The one-argument constructor gets line2.png as its right-hand
         * image and right-aligns the value; the two-argument form left-aligns it.
         */
        public class InfoRow extends Widget {


            /**
             * Each call builds a new white RichText, so the previous value is simply dropped.
             */
            public void setValue(String content) {
                valueText = new RichText(UiHelper.font20Plain, content);
                valueText.baseColor = 0xffffff;
            }


            @Override
            public void paint(BitmapGraphics bmp) {
                labelImage.position(
                    getLeft(),
                    getBottom() - 2,
                    36);
                labelImage.paint(bmp);
                iconImage.position(
                    getRight(),
                    getBottom(),
                    40);
                iconImage.paint(bmp);
                if (null != valueText) {
                    // Left-aligned values start 24 pixels right of the label. The others end 8
                    // pixels inside the right edge of the right-hand image.
                    if (leftAligned == true) {
                        valueText.position(
                            labelImage.getRight() + 24,
                            labelImage.getMiddleY(),
                            6);
                    } else {
                        valueText.position(
                            iconImage.getRight() - 8,
                            labelImage.getMiddleY(),
                            10);
                    }
                    valueText.paint(bmp);
                }
            }


            /**
             * Defaults to false; only the two-image constructor sets it.
             */
            public boolean leftAligned;


            public RichText valueText;


            public TransformedImageItem iconImage;


            public TransformedImageItem labelImage;


            public InfoRow(GameImage label) {
                labelImage = new TransformedImageItem(label, 0, 0, 20);
                iconImage = new TransformedImageItem(loadImage(
                        "line2.png",
                        36));
                // Width is label width plus image width plus 4 pixels, and height is a fixed 32.
                setBounds(posX, posY, labelImage.width3 + iconImage.width3 + 4, 32, anchor);
            }

            public InfoRow(GameImage label, GameImage icon) {
                labelImage = new TransformedImageItem(label, 0, 0, 20);
                iconImage = new TransformedImageItem(icon, 0, 0, 20);
                leftAligned = true;
                // This constructor sizes the row with the raw icon width rather than the item's
                // width3.
                setBounds(posX, posY, labelImage.width3 + icon.width + 4, 32, anchor);
            }
        }

        /**
         * Fills the rows from a CharacterInfo. role.appearance must hold at least three entries,
         * because indexes 1 and 2 feed the sprite.
         */
        public void setRoleData(CharacterInfo role) {
            roleData = role;
            avatar.pivot = new RoleSprite(role.appearance[1], role.appearance[2], 0);
            // A negative money value swaps rows[7] for a left-aligned row with a different label.
            // The sign is then dropped when the value is shown, so money -300 displays as 300.
            if (role.money < 0) {
                rows[7] = new InfoRow(loadImage("sl.png",
                        36), loadImage("line2.png",
                                36));
            }
            // Row order is name, level, experience, profession name, zodiac name from camp, guild
            // name, gold, money and coupon.
            rows[0].setValue(role.name);
            rows[1].setValue(String.valueOf(role.level));
            rows[2].setValue(String.valueOf(role.experience));
            rows[3].setValue(ResourceHelper.getProfessionName(role.profession));
            rows[4].setValue(ResourceHelper.getZodiacName(role.camp));
            rows[5].setValue(role.guildName);
            rows[6].setValue(String.valueOf(role.gold));
            rows[7].setValue(String.valueOf(
                    Math.abs(role.money)));
            rows[8].setValue(String.valueOf(role.coupon));
        }

        @Override
        public void paint(BitmapGraphics bmp) {
            avatar.position(
                getLeft() + 50,
                getTop() + 24,
                20);
            avatar.paint(bmp);
            // offsets must have at least as many entries as rows, since row i is placed at
            // offsets[i].
            for (int i = 0; i < rows.length; i++) {
                rows[i].position(
                    getLeft() + offsets[i][0],
                    getTop() + offsets[i][1],
                    20);
                rows[i].paint(bmp);
            }
        }


        /**
         * The empty handlers keep taps on the detail view inert, while the enclosing
         * ServerListPanel handles its own buttons.
         */
        @Override
        public void pointerReleased(int x, int y) {


        }


        @Override
        public void pointerPressed(int x, int y) {


        }


        /**
         * Nine top-left offsets: the first three rows sit in a column at x 160 beside the avatar,
         * and the remaining six form two columns at x 50 and 228 on rows 136, 190 and 244.
         */
        public final int[][] offsets = { {160, 16}, {160, 50},
                {160, 84}, {50, 136}, {50, 190}, {50, 244},
                {228, 136}, {228, 190}, {228, 244}};

        public InfoRow rows[];

        public CharacterInfo roleData;

        public RoleAvatar avatar;

        public RoleInfoPanel() {
            setBounds(posX, posY, 415, 369, anchor);
            avatar = new RoleAvatar();
            // The three rows with a second image are left-aligned; the other six use the
            // single-image constructor.
            rows = new InfoRow[9];
            rows[0] = new InfoRow(loadImage("name.png",
                    36),
                    loadImage("line1.png", 36));
            rows[1] = new InfoRow(loadImage("level.png",
                    36),
                    loadImage("line1.png", 36));
            rows[2] = new InfoRow(loadImage("next.png",
                    36),
                    loadImage("line1.png", 36));
            rows[3] = new InfoRow(loadImage("profess2.png",
                    36));
            rows[4] = new InfoRow(loadImage("constellation2.png",
                    36));
            rows[5] = new InfoRow(loadImage("knighthood.png",
                    36));
            rows[6] = new InfoRow(loadImage("prestige.png",
                    36));
            rows[7] = new InfoRow(loadImage("xe.png",
                    36));
            rows[8] = new InfoRow(loadImage("active.png",
                    36));
        }
    }


    /**
     * Left-hand paged list of role names. names keeps every name received, items holds the
     * RoleItem widgets for the current page, and a tap on a new item asks the server (sub-id 3)
     * for that role's transferable characters.
     */
    public class RoleListPanel extends Widget {


        /**
         * One 200 by 44 list entry. The selected flag switches its name colour between gold and
         * white at paint time.
         */
        public class RoleItem extends SelectableItem {

            @Override
            public void paint(BitmapGraphics bmp) {
                banner.position(
                    getLeft(),
                    getBottom(),
                    36);
                banner.paint(bmp);
                if (selected == true) {
                    nameText.baseColor = 0xffcc33;
                } else {
                    nameText.baseColor = 0xffffff;
                }
                nameText.position(
                    banner.getLeft() + 40,
                    banner.getTop() + 8,
                    36);
                nameText.paint(bmp);
            }

            public RichText nameText;

            public TransformedImageItem banner;

            public RoleItem(String name) {
                banner = new TransformedImageItem(loadImage(
                        "title_bottom.png",
                        5));
                nameText = new RichText(UiHelper.font22Style3, name);
                setBounds(posX, posY, 200, 44, anchor);
            }
        }


        /**
         * Moves to the next page of seven names, rebuilding items for it.
         */
        public class NextPageButton extends ActionButton {

            @Override
            public void paint(BitmapGraphics bmp) {

                if (pressed) {
                    icon.position(getLeft(), getTop() + 2, 20);
                    icon.paint(bmp);
                } else {
                    icon.position(getLeft(), getTop(), 20);
                    icon.paint(bmp);
                }
            }

            @Override
            public void action() {
                SoundEffects.play((byte) 4, 1);
                // A next page exists only if names run past the current page. For example, with 16
                // names, page 0 moves to page 1 (7 < 16) and page 1 moves to page 2 (14 < 16), but
                // page 2 stays because 21 < 16 fails.
                if ((page + 1) * 7 < names.size()) {
                    items.removeAllElements();
                    page++;
                    int start = page * 7;
                    int size = names.size();
                    int count = 7;
                    // The loop starts at page * 7 and ends at the bound returned by
                    // TextUtil.clampedOffset for this page size and name count.
                    int end = TextUtil.clampedOffset(page, count, size, 7, start);
                    for (int i = page * 7; i < end; i++) {
                        items.addElement(new RoleItem((String) names.
                                elementAt(i)));
                    }
                }
            }

            public TransformedImageItem icon;

            {
                try {
                    GameImage black = loadImage("arrowbtn.png", 5);
                    GameImage image = GameMain.createBitmapImage(black.width, black.height);
                    GameCanvas.flipper.drawImage(image.onLoaded(), black, 0, 0, 8);
                    icon = new TransformedImageItem(image, 0, 0, 20);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setBounds(posX, posY, icon.width3, icon.height3, anchor);
            }
        }


        public class PrevPageButton extends ActionButton {

            @Override
            public void action() {
                SoundEffects.play((byte) 4, 1);
                // Page 0 is the floor. items is cleared only after the page actually changes, so a
                // tap on page 0 leaves the list untouched.
                if (page > 0) {
                    page--;
                    items.removeAllElements();
                    int start = page * 7;
                    int size = names.size();
                    int count = 7;
                    int end = TextUtil.clampedOffset(page, count, size, 7, start);
                    for (int i = page * 7; i < end; i++) {
                        items.addElement(new RoleItem((String) names.
                                elementAt(i)));
                    }
                }
            }


            @Override
            public void paint(BitmapGraphics bmp) {

                if (pressed) {
                    icon.position(getLeft(), getTop() - 2, 20);
                    icon.paint(bmp);
                } else {
                    icon.position(getLeft(), getTop(), 20);
                    icon.paint(bmp);
                }
            }


            public TransformedImageItem icon;

            {
                try {
                    GameImage black = loadImage("arrowbtn.png", 5);
                    GameImage image = GameMain.createBitmapImage(black.width, black.height);
                    GameCanvas.flipper.drawImage(image.onLoaded(), black, 0, 0, 2);
                    icon = new TransformedImageItem(image, 0, 0, 20);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setBounds(posX, posY, icon.width3, icon.height3, anchor);
            }
        }

        /**
         * Rebuilds items for the current page from names without changing page. The sub-id 2 reply
         * calls it after appending names.
         */
        public final void refreshPage() {
            items.removeAllElements();
            // If page already lies past the end of names, items is left empty.
            if (page * 7 < names.size()) {
                int start = page * 7;
                int size = names.size();
                int count = 7;
                int end = TextUtil.clampedOffset(page, count, size, 7, start);
                for (int i = page * 7; i < end; i++) {
                    items.addElement(new RoleItem((String) names.elementAt(i)));
                }
            }
        }


        @Override
        public void paint(BitmapGraphics bmp) {
            RoleItem item;
            // Items are stacked 44 pixels apart, matching the RoleItem height.
            for (int i = 0; i < items.size(); i++) {
                item = (RoleItem) items.elementAt(i);
                item.position(
                    getLeft(),
                    getTop() + i * 44,
                    20);
                item.paint(bmp);
            }
            prevPageButton.position(
                getMiddleX() - 16,
                getBottom(),
                40);
            prevPageButton.paint(bmp);
            nextPageButton.position(
                getMiddleX() + 16,
                getBottom(),
                36);
            nextPageButton.paint(bmp);
            // The page is rebuilt when names extend beyond it but it holds fewer than seven items.
            // For example, a page built from 3 names is refilled to 7 once names grows to 10.
            if (((page + 1) * 7 < names.size()) &&
                    (items.size() < 7)) {
                refreshPage();
            }
        }


        /**
         * Page buttons take priority. Otherwise the first item that was pressed and still contains
         * the release point becomes the selection.
         */
        @Override
        public void pointerReleased(int x, int y) {
            if (prevPageButton.pressed &&
                    prevPageButton.contains(x, y)) {
                prevPageButton.action();
            } else if (nextPageButton.pressed &&
                    nextPageButton.contains(x, y)) {
                nextPageButton.action();
            } else {
                for (int i = 0; i < items.size(); i++) {
                    RoleItem role = (RoleItem) items.elementAt(i);
                    if (role.pressed &&
                            role.contains(x, y)) {
                        // Releasing on the already selected item does nothing, so repeat taps send
                        // no new request.
                        if (role != selected) {
                            if (null != selected) {
                                selected.selected = false;
                            }
                            selected = role;
                            selected.selected = true;
                            // The overlay goes up before the request is sent, which makes
                            // ServerListPanel ignore taps until the reply arrives.
                            reload();
                            // The server list is reset, with a new detail panel and index 0, so no
                            // character from the previous role stays visible while the new list
                            // loads.
                            ServerListPanel panel = mainPanel.content.serverList;
                            panel.servers.
                                    removeAllElements();
                            panel.roleInfo = new RoleInfoPanel();
                            panel.index = 0;
                            panel.state = ServerListPanel.WAITING;
                            try {
                                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                                DataOutputStream dos = new PrefixedDataOutput(bao);
                                String in = role.nameText.text;
                                // The payload is sub-id 3 followed by the tapped role's name.
                                dos.writeByte(3);
                                dos.writeUTF(in);
                                byte[] outBytes = bao.toByteArray();
                                bao.close();
                                dos.close();
                                GameMain.engineBridge.sendPacket((byte) 166, outBytes);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // LOADING is set after the send, and it is set even if the send threw,
                            // so the tip changes to the retrieving message.
                            mainPanel.content.serverList.state = ServerListPanel.LOADING;
                            break;
                        }
                    }
                }
            }
            prevPageButton.push(false);
            nextPageButton.push(false);
            // Every item's pressed flag is cleared here, along with the selected item's.
            for (int i = 0; i < items.size(); i++) {
                ((RoleItem) items.elementAt(i)).pressed = false;
            }
            if (selected != null) {
                selected.pressed = false;
            }
        }


        @Override
        public void pointerPressed(int x, int y) {
            // The page buttons are checked before the items, and only one target is marked pressed
            // per tap.
            if (prevPageButton.contains(x, y)) {
                prevPageButton.push(true);
                return;
            }
            if (nextPageButton.contains(x, y)) {
                nextPageButton.push(true);
                return;
            }
            for (int i = 0; i < items.size(); i++) {
                RoleItem role = (RoleItem) items.elementAt(i);
                if (role.contains(x, y)) {
                    role.pressed = true;
                    break;
                }
            }
        }

        public int page;

        /**
         * selected survives page turns even though items is rebuilt, so later requests still read
         * the name from this RoleItem.
         */
        public RoleItem selected;

        /**
         * The sub-id 2 reply appends to this list and never clears it.
         */
        public Vector names;

        public Vector items;

        public ActionButton prevPageButton;

        public ActionButton nextPageButton;


        /**
         * Bounds must be set before the buttons are created, because each button's initializer
         * reads posX, posY and anchor.
         */
        public RoleListPanel(int width, int height) {
            setBounds(posX, posY, width, height, anchor);
            names = new Vector();
            items = new Vector();
            prevPageButton = new PrevPageButton();
            nextPageButton = new NextPageButton();
        }
    }


    /**
     * Framed 480-wide panel holding the title bar, the two content panels and a close button.
     */
    public class MainPanel extends ItemPanel {


        public class TitleBar extends Widget {

            @Override
            public void paint(BitmapGraphics bmp) {
                title.position(getMiddleX(),
                        getMiddleY(),
                        3);
                title.paint(bmp);
            }

            public RichText title;

            {
                // The title is a fixed Chinese heading drawn in white with the 28-point font.
                title = new RichText(UiHelper.font28Plain, " ● 合服角色信息");
                title.baseColor = 0xffffff;
                setBounds(posX, posY, title.width3, title.height3, anchor);
            }
        }


        /**
         * Lays out roleList on the left and serverList on the right, and routes pointer events to
         * them.
         */
        public class ContentPanel extends Widget {

            /**
             * Releases go to both panels whatever the position, so each can clear its own pressed
             * flags.
             */
            @Override
            public void pointerReleased(int x, int y) {
                roleList.pointerReleased(x, y);
                serverList.pointerReleased(x, y);
            }


            /**
             * Presses go only to the panel under the point.
             */
            @Override
            public void pointerPressed(int x, int y) {
                if (roleList.contains(x, y)) {
                    roleList.pointerPressed(x, y);
                } else if (serverList.contains(x, y)) {
                    serverList.pointerPressed(x, y);
                }
            }


            @Override
            public void pointerDragged(int x, int y) {
                roleList.pointerDragged(x, y);
                serverList.pointerDragged(x, y);
            }

            @Override
            public void paint(BitmapGraphics bmp) {
                roleList.position(
                    getLeft(),
                    getMiddleY(),
                    6);
                roleList.paint(bmp);
                serverList.position(getRight(), getMiddleY(), 10);
                serverList.paint(bmp);
                // line2.png is drawn last, 4 pixels right of the role list and 206 pixels above
                // the middle.
                GameCanvas.flipper.drawImage(bmp, background,
                        roleList.getRight() +
                        4, getMiddleY() -
                        206, 2);
            }

            public RoleListPanel roleList;

            public ServerListPanel serverList;

            public GameImage background;

            {
                // The content size is the frame's size minus 48 by 80. It must be set before
                // roleList is built, because the list height reads height3.
                setBounds(posX, posY, MainPanel.this.width3 - 48, MainPanel.this.height3 - 80, anchor);
                // The role list is 200 wide, matching the RoleItem width, and 24 pixels shorter
                // than the content.
                roleList = new RoleListPanel(200, height3 - 24);
                serverList = new ServerListPanel();
                background = loadImage("line2.png",
                        5);
            }
        }


        public class CloseButton extends FrameButton {
            @Override
            public void action() {
                SoundEffects.play((byte) 4, 1);
                // Closing only removes this screen from ScreenManager.
                RoleSelectScreen.close(RoleSelectScreen.this);
            }

            @Override
            public GameImage createIcon() {
                return loadImage("word_close.png", 7);
            }
        }

        public ContentPanel content;


        /**
         * ItemPanel receives 480. The title bar goes in as sideButton, the content as
         * footerWidget, and the close button through setEventConnect.
         */
        public MainPanel() {
            super(480);
            content = new ContentPanel();
            sideButton = new TitleBar();
            footerWidget = content;
            setEventConnect(new CloseButton());
        }
    }


    /**
     * A non-null value means a request is pending. reload() sets it, and onPaint clears it once
     * link.ready is true.
     */
    public LoadingAnimation overlay;

    public MainPanel mainPanel;

    /**
     * Used after a successful unlock as the owner of the new RoleCreateModule and as the source of
     * beginModule.
     */
    public MainScene activity;

    public ServerLink link;

    /**
     * The wait panel currently pushed, if any. The reply branches test it for null before removing
     * it.
     */
    public WaitPanel waitPanel;

    public RoleSelectScreen(MainScene activity) {
        this.activity = activity;
        // mainPanel is built before ServerLink, because creating the link registers the reply
        // handler, and the handler writes into mainPanel.content.
        mainPanel = new MainPanel();
        link = new ServerLink();
        // The overlay is created after the link's initial request has been sent, so the first
        // screen waits for that list reply.
        overlay = new LoadingAnimation();
    }


    @Override
    public void onPaint(BitmapGraphics bmp) {
        UiHelper.drawDimBackground(bmp);
        mainPanel.position(
            GameCanvas.screenWidth >> 1,
            GameCanvas.screenHeight >> 1,
            3);
        mainPanel.paint(bmp);
        // This is the only place the overlay is cleared. The ready flag is reset at the same time
        // so that one reply clears only one overlay.
        if (overlay != null) {
            if (link != null) {
                if (link.ready == true) {
                    overlay = null;
                    link.ready = false;
                }
            }
        }
    }


    @Override
    public void onPointerDragged(int x, int y) {
        mainPanel.pointerDragged(x, y);
    }

    /**
     * Must be called before every request, so that a stale ready left by an earlier reply cannot
     * clear the new overlay early.
     */
    public final void reload() {
        link.ready = false;
        overlay = new LoadingAnimation();
    }


    public static void close(RoleSelectScreen screen) {
        ScreenManager.removeScreen(screen);
    }


    @Override
    public void onPointerPressed(int x, int y) {
        // Presses outside the main panel are dropped, but releases are always forwarded so that
        // pressed flags still get cleared.
        if (mainPanel.contains(x, y)) {
            mainPanel.pointerPressed(x, y);
        }
    }


    @Override
    public void onPointerReleased(int x, int y) {
        mainPanel.pointerReleased(x, y);
    }


    /**
     * Placeholder screen that opens a native name-entry dialog on its first paint, then sends a
     * rename request (sub-id 4).
     */
    public class RenameDialog extends Screen2 {

        @Override
        public void onPaint(BitmapGraphics bmp) {
            // downloadEnd serves as a one-shot guard, so the InputDialog is created on the first
            // paint only, however many frames follow.
            if (downloadEnd == false) {
                downloadEnd = true;
                new InputDialog("请输入新的名称", 100,
                        new InputAction() {
                    @Override
                    public void action(EditText editText) {
                        ScreenManager.removeScreen(RenameDialog.this);
                        // Whatever is chosen, the placeholder screen is removed, and the input is
                        // trimmed before it is checked.
                        String playerName =
                                editText.getText().toString().trim();
                        // Blocked words show a tip and send nothing. An empty name also sends
                        // nothing, and since the dialog screen is already gone, the user must
                        // start the transfer again.
                        if (WordFilter.containsBlocked(playerName)) {
                            TipManager.getInstance().showTip(null, "内容非法，请重新输入");

                        } else if (!playerName.equals("")) {
                            // This reads the selected role and the shown character. It assumes
                            // both still exist, which holds when the rename was triggered by a
                            // sub-id 0 reply.
                            String roleName = mainPanel.content.roleList.selected.nameText.text;
                            String serverName = mainPanel.content.serverList.
                                    roleInfo.roleData.name;
                            try {
                                reload();
                                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                                DataOutputStream dos = new PrefixedDataOutput(bao);
                                // The payload is sub-id 4, then the role name, the server
                                // character name and the new name.
                                dos.writeByte(4);
                                dos.writeUTF(roleName);
                                dos.writeUTF(serverName);
                                dos.writeUTF(playerName);
                                byte[] outBytes = bao.toByteArray();
                                bao.close();
                                dos.close();
                                GameMain.engineBridge.sendPacket((byte) 166, outBytes);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // If a wait panel already exists, it is removed before being pushed
                            // again, so the same instance ends up on top.
                            if (waitPanel == null) {
                                waitPanel = new WaitPanel();
                            } else {
                                ScreenManager.
                                        removeScreen(waitPanel);
                            }
                            ScreenManager.pushScreen(waitPanel);
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    // Cancelling and the dialog's click listener both just remove the placeholder
                    // screen.
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        System.out.println("onCancel");
                        ScreenManager.removeScreen(RenameDialog.this);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        System.out.println("onCancelonClick");
                        ScreenManager.removeScreen(RenameDialog.this);
                    }
                });
            }
        }

        public boolean downloadEnd;


        public RenameDialog() {}
    }


    /**
     * Network side of the screen. Constructing it registers the reply handler and sends the first
     * request.
     */
    public class ServerLink {
        /* 转移应答 */
        public class RoleDataReply implements NetReply {
            @Override
            public String getKey() {
                // The key is the packet id as a string, so it matches the byte id 166 used by
                // every request here.
                return String.valueOf(166);
            }

            /* The first byte selects the kind of reply. */
            @Override
            public void readData(ByteArrayInputStream bais) {
                PrefixedDataInput dis = new PrefixedDataInput(bais);
                // This flag becomes true only when this reply itself sends a follow-up request.
                boolean awaiting = false;
                try {
                    byte pid = dis.readByte();
                    byte res;
                    switch (pid) {
                    case 2: {
                        // The name count is followed by that many UTF strings, and all of them are
                        // read before the list is touched.
                        int size = dis.readInt();
                        String[] roles = new String[size];
                        for (int i = 0; i < roles.length; i++) {
                            roles[i] = dis.readUTF();
                        }
                        RoleListPanel listPanel = mainPanel.content.roleList;
                        for (int i = 0; i < size; i++) {
                            listPanel.names.addElement(roles[i]);
                        }
                        listPanel.refreshPage();
                    }
                    break;
                    case 3: {
                        // Sub-id 3 carries a count and then one self-contained byte block per
                        // character, each parsed with its own reader.
                        int size = dis.readInt();
                        BattleScene[] playerCharacters = new BattleScene[size];
                        ItemInfo[] propInfos = new ItemInfo[size];
                        Object[][] extra = new Object[size][2];
                        for (int i = 0; i < playerCharacters.length; i++) {
                            byte[] part = dis.readBytes16();
                            ByteArrayInputStream in = new ByteArrayInputStream(part);
                            PrefixedDataInput reader = new PrefixedDataInput(in);

                            // Record layout: name, an ignored byte, profession, level, another
                            // ignored byte, then the ints read here as vip, nextExp, exp and hp, a
                            // UTF unit, then mp and water.
                            String name = reader.readUTF();
                            reader.readByte();
                            byte profession = reader.readByte();
                            byte level = reader.readByte();
                            reader.readByte();

                            int vip = reader.readInt();
                            int nextExp = reader.readInt();

                            int exp = reader.readInt();

                            int hp = reader.readInt();
                            String unit = reader.readUTF();
                            int mp = reader.readInt();
                            int water = reader.readInt();
                            // A nested block holds camp, a count of bytes to skip, two more
                            // ignored bytes, then a count of appearance ints.
                            byte[] kenran = reader.readBytes16();
                            ByteArrayInputStream kenranStream = new ByteArrayInputStream(kenran);
                            DataInputStream kenranReader = new PrefixedDataInput(kenranStream);
                            byte camp = kenranReader.readByte();
                            byte skipCount = kenranReader.readByte();
                            for (int skipped = 0; skipped < skipCount; skipped++) {
                                kenranReader.readByte();
                            }
                            kenranReader.readByte();
                            kenranReader.readByte();
                            byte appearanceCount = kenranReader.readByte();
                            int[] appearance = new int[appearanceCount];
                            for (int index = 0; index < appearanceCount; index++) {
                                appearance[index] = kenranReader.readInt();
                            }
                            // The online flag and title follow the nested block in the outer
                            // record.
                            boolean online = reader.readBoolean();
                            String title = reader.readUTF();
                            // BattleScene and ItemInfo fields hold the parsed values until they
                            // are copied into CharacterInfo below.
                            playerCharacters[i] = new BattleScene(appearance, (byte) 5);
                            playerCharacters[i].name = name;
                            playerCharacters[i].level = level;

                            playerCharacters[i].camp = camp;
                            playerCharacters[i].jobIcon = profession;
                            playerCharacters[i].countQ = water;
                            playerCharacters[i].rank = hp;
                            propInfos[i] = new ItemInfo();
                            propInfos[i].id = mp;
                            propInfos[i].x = hp;
                            propInfos[i].y = exp;
                            propInfos[i].width = nextExp;
                            propInfos[i].height = vip;
                            propInfos[i].name = unit;
                            extra[i][0] = new Boolean(online);
                            extra[i][1] = title;

                            in.close();
                            reader.close();
                        }

                        CharacterInfo[] roleInfo = new CharacterInfo[size];
                        for (int i = 0; i < roleInfo.length; i++) {
                            roleInfo[i] = new CharacterInfo();
                        }
                        for (int i = 0; i < roleInfo.length; i++) {
                            roleInfo[i].appearance = playerCharacters[i].stats;
                            roleInfo[i].name = playerCharacters[i].name;
                            roleInfo[i].level = playerCharacters[i].level;
                            // Experience is computed as nextExp minus vip, taken from width and
                            // height. For example, 500 and 120 give 380.
                            roleInfo[i].experience = propInfos[i].width - propInfos[i].
                                    height;
                            roleInfo[i].profession = playerCharacters[i].jobIcon;
                            roleInfo[i].camp = playerCharacters[i].camp;
                            roleInfo[i].guildName = propInfos[i].name;
                            // gold takes exp, money takes hp, and coupon takes mp, so the labels
                            // in the detail view show these fields.
                            roleInfo[i].gold = propInfos[i].y;
                            roleInfo[i].money = propInfos[i].x;
                            roleInfo[i].coupon = propInfos[i].id;
                            roleInfo[i].online = ((Boolean) extra[i][0]).booleanValue();
                            roleInfo[i].title = (String) extra[i][1];
                            roleInfo[i].equipment = playerCharacters[i];
                        }
                        // Handing over an empty array leaves the server list in WAITING.
                        mainPanel.content.serverList.setRoles(roleInfo);
                    }
                    break;

                    case 0:
                        res = dis.readByte();
                        switch (res) {
                        // Result 0 for a transfer check sends the final sub-id 4 request straight
                        // away. The wait panel is kept up for its reply.
                        case 0: {
                            String rolename = mainPanel.content.roleList.selected.
                                    nameText.text;
                            String serverName = mainPanel.content.serverList.roleInfo.
                                    roleData.name;
                            sendCharacter(RoleSelectScreen.this, rolename, serverName);
                            awaiting = true;
                        }
                        break;
                        // Result 1 swaps the wait panel for RenameDialog, so the user supplies a
                        // new name before sub-id 4 is sent.
                        case 1:
                            if (waitPanel != null) {
                                ScreenManager.removeScreen(waitPanel);
                            }
                            ScreenManager.pushScreen(new RenameDialog());
                            break;

                        default:
                            if (waitPanel != null) {
                                ScreenManager.removeScreen(waitPanel);
                            }
                            TipManager.getInstance().showTip(null, "未知异常，请重新登陆或联系客服");

                        }
                        break;

                    // Sub-ids 4 and 1 share identical handling: 0 means success, 1 means the name
                    // is taken, and anything else shows a generic error.
                    case 4:
                        res = dis.readByte();
                        switch (res) {
                        case 0: {
                            if (waitPanel != null) {
                                ScreenManager.removeScreen(waitPanel);
                            }
                            // On success the screen closes before RoleCreateModule is entered from
                            // activity.beginModule.
                            RoleSelectScreen.close(RoleSelectScreen.this);
                            RoleCreateModule createModule = new RoleCreateModule(activity);
                            createModule.enter(activity.beginModule);
                            TipManager.getInstance().showTip(null, "解锁成功");
                        }
                        break;

                        case 1:
                            if (waitPanel != null) {
                                ScreenManager.removeScreen(waitPanel);
                            }
                            TipManager.getInstance().showTip(null, "角色名称已存在");
                            break;

                        default:
                            if (waitPanel != null) {
                                ScreenManager.removeScreen(waitPanel);
                            }
                            TipManager.getInstance().showTip(null, "未知异常，请重新登陆或联系客服");
                        }
                        break;

                    case 1:
                        res = dis.readByte();
                        switch (res) {
                        case 0: {
                            if (waitPanel != null) {
                                ScreenManager.removeScreen(waitPanel);
                            }
                            RoleSelectScreen.close(RoleSelectScreen.this);
                            RoleCreateModule createModule = new RoleCreateModule(activity);
                            createModule.enter(activity.beginModule);
                            TipManager.getInstance().showTip(null, "解锁成功");
                        }
                        break;

                        case 1:
                            if (waitPanel != null) {
                                ScreenManager.removeScreen(waitPanel);
                            }
                            TipManager.getInstance().showTip(null, "角色名称已存在");
                            break;

                        default:
                            if (waitPanel != null) {
                                ScreenManager.removeScreen(waitPanel);
                            }
                            TipManager.getInstance().showTip(null, "未知异常，请重新登陆或联系客服");
                        }
                        break;
                    }
                    // The stream is closed only when parsing succeeded, since an exception jumps
                    // past this line.
                    dis.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This is set after the catch, so ready becomes true even when parsing throws.
                // onPaint then drops the loading overlay. When request 4 was just sent from here,
                // ready stays false so the overlay waits for its reply.
                if (!awaiting) {
                    ready = true;
                }
            }
        }


        /**
         * Set by the reply handler and consumed by RoleSelectScreen.onPaint. reload() clears it.
         */
        public boolean ready;


        {
            try {
                SocketClient engineBridge = GameMain.engineBridge;
                NetReply reply = new RoleDataReply();
                // The handler is registered before the first send, so the reply to it has
                // somewhere to go.
                engineBridge.handlers.put(reply.getKey(), reply);
                /* Ask the server for the initial list. */
                GameMain.engineBridge.sendByteValue((byte) 166, (byte) 2);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Sends the final sub-id 4 request for a role and the server character. The server name fills
     * both trailing string fields, where the rename path puts the typed name in the last one.
     */
    public static void sendCharacter(final RoleSelectScreen that, final String
                                                roleName,
                                                final String serverName) {
        try {
            // reload() restores the overlay for this follow-up, since the handler that calls it
            // leaves ready false.
            that.reload();
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            DataOutputStream dos = new PrefixedDataOutput(bao);
            dos.writeByte(4);
            dos.writeUTF(roleName);
            dos.writeUTF(serverName);
            dos.writeUTF(serverName);
            byte[] outBytes = bao.toByteArray();
            bao.close();
            dos.close();
            GameMain.engineBridge.sendPacket((byte) 166, outBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Shows a dialog that pages through guild members one at a time, marking which of six permission
 * columns each member holds, and sends an authorize request for the member on screen. Building the
 * panel creates the dialog first and then a MemberList, whose constructor registers
 * MemberListReply and sends the list request. That reply fills, filters and sorts the members,
 * refreshes the list view to show the member at index 0, and sets the flag that lets onPaint drop
 * the loading animation. The arrow buttons move the index and refresh again. ConfirmButton
 * registers AuthorizeReply, sends the panel member's name with the shown member's name, and the
 * reply reports the result with a tip.
 */
package app.guild;

import HD.screen.guild.GuildMemberEventConnect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import app.loading.GameMain;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import guild.depot.ui.ItemSlot;
import guild.depot.ui.MemberInfo;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import netPack.NetReply;
import app.util.TextUtil;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

public class GuildAuthorizePanel extends Screen2 {

    // FIELDS
    public AuthorizeDialog authorizeDialog;
    /**
     * Used only by AuthorizeReply on success. No code in this class assigns it, so that notify
     * step runs only when a caller has set it.
     */
    public GuildMemberEventConnect memberConnect;
    /**
     * Its name is the first string in the authorize request, and its note is overwritten with the
     * chosen member's name when the request succeeds.
     */
    public MemberInfo member;
    /**
     * Set to null in onPaint once the member list has loaded. After that it stays null.
     */
    public LoadingAnimation loading;
    public MemberList memberList;

    // INITIALIZATION
    public GuildAuthorizePanel(final MemberInfo member) {
        // The dialog is built before memberList because the MemberList constructor sends the
        // request at once, and its reply handler calls refresh on authorizeDialog.listView, so the
        // dialog has to exist before that request goes out.
        this.member = member;
        (this.authorizeDialog = new AuthorizeDialog()).addButton(new BackButton());
        this.authorizeDialog.addButton(new ConfirmButton());
        this.memberList = new MemberList();
        this.loading = new LoadingAnimation();
    }

    // RENDERING & CONTROL
    @Override
    public void onPaint(final BitmapGraphics g) {
        this.authorizeDialog.paint(g);
        // Both null checks matter: the loading animation is cleared only after MemberListReply has
        // finished parsing and set loaded.
        if (this.loading != null && this.memberList != null && this.memberList.loaded) {
            this.loading = null;
        }
    }

    @Override
    public void onPointerPressed(final int x, final int y) {
        // Presses outside the dialog are dropped. Releases and drags are forwarded without this
        // test, so a press that ends outside the dialog still reaches the list view's release
        // handler, which clears the arrow buttons' pressed flags.
        if (this.authorizeDialog.contains(x, y)) {
            this.authorizeDialog.pointerPressed(x, y);
        }
    }

    @Override
    public void onPointerReleased(final int x, final int y) {
        this.authorizeDialog.pointerReleased(x, y);
    }

    @Override
    public void onPointerDragged(final int x, final int y) {
        this.authorizeDialog.pointerDragged(x, y);
    }

    public class AuthorizeDialog extends ItemPanel {

        public AuthorizeListView listView;

        public AuthorizeDialog() {
            // Centres the dialog at half the screen width and half the screen height.
            super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 192, 3);
            // The list view becomes the dialog's footer widget and the title its side element, so
            // the dialog draws both as part of its own paint.
            this.footerWidget = (this.listView = new AuthorizeListView());
            this.sideButton = new AuthorizeTitle();
        }

        public class AuthorizeTitle extends Widget {

            public RichText titleLabel;

            public AuthorizeTitle() {
                (this.titleLabel = new RichText(UiHelper.font28Plain, " ● 委任公会职位")).baseColor = 16777215;
                this.setBounds(this.posX, this.posY, 240, 32, this.anchor);
            }

            @Override
            public void paint(final BitmapGraphics g) {
                // The label is repositioned on every paint, so it follows the widget whenever the
                // dialog lays it out again.
                this.titleLabel.position(this.getLeft(), this.getMiddleY(), 6);
                this.titleLabel.paint(g);
            }
        }

        public class AuthorizeListView extends Widget {

            public TransformedImageItem frame;
            public TransformedImageItem nameTitle;
            public TransformedImageItem[] titleButtons;
            public TransformedImageItem[] checkIcons;
            public PrevButton prevButton;
            public NextButton nextButton;
            /**
             * Position in memberList.members of the member being shown. It starts at 0 and is
             * changed only by the arrow buttons.
             */
            public int index;
            /**
             * Stays null until the first successful refresh, and paint skips drawing the name
             * until then.
             */
            public RichText nameLabel;

            public AuthorizeListView() {
                this.setBounds(this.posX, this.posY, 600, 96, this.anchor);
                this.frame = new TransformedImageItem(ImageCache.acquireImage("line11.png", 5));
                this.nameTitle = new TransformedImageItem(ImageCache.acquireImage("word_title_name.png", 7));
                (this.titleButtons = new TransformedImageItem[6])[0] = new TransformedImageItem(ImageCache.acquireImage("word_title_invite.png", 7));
                this.titleButtons[1] = new TransformedImageItem(ImageCache.acquireImage("word_title_kick.png", 7));
                this.titleButtons[2] = new TransformedImageItem(ImageCache.acquireImage("word_title_announcement.png", 7));
                this.titleButtons[3] = new TransformedImageItem(ImageCache
                        .acquireImage("word_title_introduction.png", 7));
                this.titleButtons[4] = new TransformedImageItem(ImageCache.acquireImage("word_title_position.png", 7));
                this.titleButtons[5] = new TransformedImageItem(
                        ImageCache.acquireImage("word_title_authorize.png", 7));
                // Runs parallel to titleButtons. Entry j is non-null exactly when bit j of the
                // shown member's height is set, and every entry is null before the first refresh.
                this.checkIcons = new TransformedImageItem[this.titleButtons.length];
                this.prevButton = new PrevButton();
                this.nextButton = new NextButton();
            }

            /**
             * If the index is out of range, for example while the list is still empty, nothing
             * changes and the previous name and icons stay on screen.
             */
            public static void refresh(final AuthorizeListView view) {
                if (view.index >= 0 && view.index < view.dialog().panel().memberList.members.size()) {
                    ItemSlot memberInfo;
                    memberInfo = (ItemSlot) (view.dialog().panel().memberList.members.elementAt(view.index));
                    view.nameLabel = new RichText(UiHelper.font18Plain, memberInfo.caption);
                    view.nameLabel.baseColor = 16777215;

                    // one check icon per permission bit
                    for (int j = 0; j < view.checkIcons.length; ++j) {
                        // Bit j of the member's height maps to column j. For example, height 5
                        // (binary 101) checks column 0 (the invite title) and column 2 (the
                        // announcement title). Masking j with 0xFFFFFFFF leaves the int unchanged.
                        if ((memberInfo.height & 1 << (j & 0xFFFFFFFF)) != 0x0) {
                            // An icon that already exists is kept, so only bits that were newly
                            // set cause the image to be loaded.
                            if (view.checkIcons[j] == null) {
                                view.checkIcons[j] = new TransformedImageItem(view.loadImage("icon_right.png", 6));
                            }
                        } else {
                            // A cleared bit nulls the slot, which makes paint draw a dash in that
                            // column instead.
                            view.checkIcons[j] = null;
                        }
                    }

                }
            }

            @Override
            public void paint(final BitmapGraphics g) {
                this.frame.position(this.getMiddleX(), this.getMiddleY(), 3);
                this.frame.paint(g);
                TextUtil.placeAtMiddleY(this.frame, -8, this.nameTitle, this.frame.getLeft() + 16, 36);
                this.nameTitle.paint(g);

                if (this.nameLabel != null) {
                    this.nameLabel.position(this.nameTitle.getRight() + 8, this.nameTitle.getBottom(), 36);
                    this.nameLabel.paint(g);
                }

                // Columns are placed from the right edge in steps of 72. With six titles, column 5
                // sits at frame right minus 16 and column 0 at frame right minus 16 minus 5×72,
                // which is right minus 376.
                for (int i = this.titleButtons.length - 1; i >= 0; --i) {
                    final int x = this.frame.getRight() - 16 - (this.titleButtons.length - i - 1) * 72;
                    TextUtil.placeAtMiddleY(this.frame, 8, this.titleButtons[i], x, 24);
                    this.titleButtons[i].paint(g);

                    if (this.checkIcons[i] != null) {
                        this.checkIcons[i].position(this.titleButtons[i].getLeft() - 4,
                                this.titleButtons[i].getMiddleY(), 10);
                        this.checkIcons[i].paint(g);
                    } else {
                        // The dash is drawn in its own font and colour, and GameCanvas.font is
                        // restored afterwards so the text drawn next is not affected.
                        g.setFont(UiHelper.font20Plain);
                        g.setColor(16777215);
                        g.drawString("-", this.titleButtons[i].getLeft() - 8, this.titleButtons[i].getMiddleY(), 10);
                        g.setFont(GameCanvas.font);
                    }
                }

                // The arrows are repositioned on every paint, so the hit tests in pointerPressed
                // and pointerReleased use the bounds from the last frame drawn.
                this.prevButton.position(this.getLeft(), this.getMiddleY(), 6);
                this.prevButton.paint(g);
                this.nextButton.position(this.getRight(), this.getMiddleY(), 10);
                this.nextButton.paint(g);
            }

            @Override
            public void pointerPressed(final int x, final int y) {
                // A press only marks the button. The action runs on release, and only when the
                // release lands on the same button.
                if (this.prevButton.contains(x, y)) {
                    this.prevButton.pressed = true;
                } else if (this.nextButton.contains(x, y)) {
                    this.nextButton.pressed = true;
                }
            }

            @Override
            public void pointerReleased(final int x, final int y) {
                // Both flags are cleared after every release, so sliding off a button before
                // letting go cancels it without firing.
                if (this.prevButton.pressed && this.prevButton.contains(x, y)) {
                    this.prevButton.action();
                } else if (this.nextButton.pressed && this.nextButton.contains(x, y)) {
                    this.nextButton.action();
                }
                this.prevButton.pressed = false;
                this.nextButton.pressed = false;
            }

            public class PrevButton extends ActionButton {

                public GameImage image;

                public PrevButton() {
                    this.image = loadImage("arrowbtn.png", 5);
                    this.setBounds(this.posX, this.posY, this.image.width, this.image.height, this.anchor);
                }

                @Override
                public void paint(final BitmapGraphics g) {
                    if (this.pressed) {
                        // While pressed, the image is drawn one pixel down and to the right to
                        // show it being held.
                        g.drawImageAnchored(this.image, this.getMiddleX() + 1, this.getMiddleY() + 1, 3);
                    } else {
                        g.drawImageAnchored(this.image, this.getMiddleX(), this.getMiddleY(), 3);
                    }
                }

                @Override
                public void action() {
                    SoundEffects.play((byte) 4, 1);
                    // Clamps the index at 0 and then refreshes, which reloads the name label and
                    // check icons for the new index.
                    AuthorizeListView.this.index = Math.max(0, AuthorizeListView.this.index - 1);
                    AuthorizeListView.refresh(AuthorizeListView.this);
                }
            }

            public class NextButton extends ActionButton {

                public GameImage image;

                public NextButton() {
                    this.image = loadImage("arrowbtn.png", 5);
                    this.setBounds(this.posX, this.posY, this.image.width, this.image.height, this.anchor);
                }

                @Override
                public void paint(final BitmapGraphics g) {
                    if (this.pressed) {
                        GameCanvas.flipper.drawImage(g, this.image, this.getLeft() + 1, this.getTop() + 1, 1);
                    } else {
                        GameCanvas.flipper.drawImage(g, this.image, this.getLeft(), this.getTop(), 1);
                    }
                }

                @Override
                public void action() {
                    SoundEffects.play((byte) 4, 1);
                    // Clamps the index at the last member. For example, with 3 members and index
                    // 2, min(2, 3) keeps it at 2.
                    AuthorizeListView.this.index = Math.min(AuthorizeListView.this
                            .getDialog().panel().memberList.members.size() - 1, AuthorizeListView.this.index + 1);
                    AuthorizeListView.refresh(AuthorizeListView.this);
                }
            }

            /**
             * dialog() and getDialog() both return the enclosing dialog and are the path from the
             * list view to the panel's memberList.
             */
            private AuthorizeDialog dialog() {
                return AuthorizeDialog.this;
            }

            final AuthorizeDialog getDialog() {
                return AuthorizeDialog.this;
            }

            /**
             * Returns null when the index is out of range. ConfirmButton checks for null before it
             * sends anything.
             */
            public ItemSlot selectedMember() {
                if (this.index >= 0 && this.index < GuildAuthorizePanel.this.memberList.members.size()) {
                    return (ItemSlot) GuildAuthorizePanel.this.memberList.members
                            .elementAt(this.index);
                }
                return null;
            }
        }

        /**
         * Gives nested widgets access to the outer panel's memberList and other fields.
         */
        final GuildAuthorizePanel panel() {
            return GuildAuthorizePanel.this;
        }
    }

    public class ConfirmButton extends FrameButton {

        @Override
        public void action() {
            SoundEffects.play((byte) 4, 1);
            // The screen is removed before the request is sent. The reply handler still runs
            // afterwards because it is held in handlers and keeps its reference to this panel.
            ScreenManager.removeScreen(GuildAuthorizePanel.this);
            // When no member is selected, the screen closes and no packet is sent.
            if (GuildAuthorizePanel.this.authorizeDialog.listView.selectedMember() != null) {
                try {
                    final NetReply reply = new AuthorizeReply(GuildAuthorizePanel.this.authorizeDialog.listView
                            .selectedMember().caption);
                    // The reply is registered before the packet is sent, so it is already in place
                    // when the answer arrives.
                    GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                    final ByteArrayOutputStream output = new ByteArrayOutputStream();
                    final DataOutputStream out = new PrefixedDataOutput(output);
                    // The payload is command byte 2, then this panel member's name, then the
                    // chosen member's name, written through PrefixedDataOutput.
                    out.writeByte(2);
                    out.writeUTF(GuildAuthorizePanel.this.member.name);
                    out.writeUTF(GuildAuthorizePanel.this.authorizeDialog.listView.selectedMember().caption);
                    // The bytes are taken from the buffer before the streams are closed.
                    byte[] data = output.toByteArray();
                    output.close();
                    out.close();

                    // As an unsigned byte, -75 equals 181, the same number the reply classes use
                    // as their key.
                    GameMain.engineBridge.sendPacket((byte) -75, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public GameImage createIcon() {
            return loadImage("word_confirm.png", 7);
        }
    }

    public class BackButton extends FrameButton {

        @Override
        public void action() {
            SoundEffects.play((byte) 3, 1);
            ScreenManager.removeScreen(GuildAuthorizePanel.this);
        }

        @Override
        public GameImage createIcon() {
            return loadImage("word_return.png", 7);
        }
    }

    public class MemberList {

        /**
         * Holds ItemSlot entries: caption is the member name, scale is the rank value used for
         * sorting, and height holds the permission bits. After the reply, it is replaced with a
         * sorted copy.
         */
        public Vector members;
        /**
         * Set at the end of reply parsing. onPaint polls it to drop the loading animation.
         */
        public boolean loaded;

        public MemberList() {
            this.members = new Vector();

            try {
                NetReply reply = new MemberListReply();
                GameMain.engineBridge.handlers.put(reply.getKey(), reply);

                // Sends command byte 6, which is the value MemberListReply checks for before
                // parsing the members.
                GameMain.engineBridge.sendByteValue((byte) -75, (byte) 6);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // binary insertion sort by rank, ascending
        public static Vector sortMembers(MemberList memberList, Vector old) {
            // Builds a new Vector and leaves the old one as it was. Empty input gives an empty
            // result, and otherwise the first element seeds the result.
            Vector newMembers = new Vector();
            if (!old.isEmpty()) {
                newMembers.addElement(old.firstElement());
            }
            for (int i = 1; i < old.size(); ++i) {
                ItemSlot slot = (ItemSlot) (old.elementAt(i));

                boolean movedLeft = false;
                int high = newMembers.size() - 1;
                int low = 0;
                int mid = 0;
                while (low <= high) {
                    // The addition binds before the shift, so this is (low + high) >> 1.
                    mid = low + high >> 1;
                    final ItemSlot probe = (ItemSlot) newMembers.elementAt(mid);
                    // An equal rank moves right, so members with the same scale keep the order in
                    // which they arrived.
                    if (slot.scale < probe.scale) {
                        high = mid - 1;
                        movedLeft = true;
                    } else {
                        low = mid + 1;
                        movedLeft = false;
                    }
                }
                // movedLeft records whether the last step went left. If so, insert at mid; otherwise
                // insert just after it.
                if (movedLeft) {
                    // Worked example: inserting rank 3 into [1,3,5] gives mid 1 with probe 3 (not
                    // less, so low becomes 2), then mid 2 with probe 5 (less, so high becomes 1
                    // and the last step went left). The element is inserted at index 2, giving
                    // [1,3,3,5].
                    newMembers.insertElementAt(old.elementAt(i), mid);
                } else {
                    newMembers.insertElementAt(old.elementAt(i), mid + 1);
                }
            }
            return newMembers;
        }

        // REPLIES
        public class MemberListReply implements NetReply {

            @Override
            public String getKey() {
                return String.valueOf(181);
            }

            @Override
            public void readData(final ByteArrayInputStream input) {
                // The handler removes itself before parsing, so it handles only a single reply.
                GameMain.engineBridge.handlers.remove(this.getKey());

                try {
                    final DataInputStream in = new PrefixedDataInput(input);
                    final byte command = in.readByte();
                    final byte status = in.readByte();

                    // Only command 6 is parsed. Any other command, and statuses 1 and 2, still
                    // fall through to setting loaded.
                    if (command == 6) {
                        switch (status) {
                        case 0:
                            // Each of the count records holds a UTF name, an int rank and an int
                            // of permission bits.
                            final int count = in.readInt();
                            ItemSlot slot;
                            for (int i = 0; i < count; ++i) {
                                slot = new ItemSlot();
                                slot.caption = in.readUTF();
                                slot.scale = in.readInt();
                                slot.height = in.readInt();
                                // Records with rank 0 are read in full but left out, which keeps
                                // the stream aligned for the records that follow.
                                if (slot.scale != 0) {
                                    MemberList.this.members.addElement(slot);
                                }
                            }
                            MemberList.this.members = MemberList.sortMembers(MemberList.this, MemberList.this.members);
                            break;
                        case 1:
                            TipManager.getInstance().showTip(null, "你还没有公会");
                            break;
                        case 2:
                            TipManager.getInstance().showTip(null, "你的权限不足");
                            break;
                        }
                    }
                    in.close();

                    // Refresh runs only when there are members. Index 0 then shows the
                    // lowest-ranked member left after the ascending sort.
                    if (!MemberList.this.members.isEmpty()) {
                        AuthorizeDialog.AuthorizeListView.refresh(GuildAuthorizePanel.this.authorizeDialog.listView);
                    }

                    // Stays false if an exception was thrown earlier, and in that case onPaint
                    // never clears the loading animation.
                    MemberList.this.loaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // REPLIES
    public class AuthorizeReply implements NetReply {

        /**
         * The chosen member's name, captured at confirm time and written into member.note on
         * success.
         */
        public String name;

        public AuthorizeReply(final String text) {
            this.name = text;
        }

        @Override
        public String getKey() {
            return String.valueOf(181);
        }

        @Override
        public void readData(final ByteArrayInputStream input) {
            // The handler removes itself first, as MemberListReply does.
            GameMain.engineBridge.handlers.remove(this.getKey());

            try {
                final DataInputStream in = new PrefixedDataInput(input);
                final byte command = in.readByte();
                final byte status = in.readByte();

                // Only command 2 is acted on. For any other command, or for a status other than 0
                // to 4, nothing is shown.
                if (command == 2) {
                    switch (status) {
                    case 0:
                        // On success, member.note gets the chosen name and memberConnect is
                        // notified only if it is set. The sound and the tip play in either case.
                        if (GuildAuthorizePanel.this.memberConnect != null) {
                            GuildAuthorizePanel.this.member.note = this.name;
                            GuildAuthorizePanel.this.memberConnect.editorMember(GuildAuthorizePanel.this.member);
                        }
                        SoundEffects.play((byte) 6, 1);
                        TipManager.getInstance().showTip(null, "授权成功！");
                        break;
                    case 1:
                        TipManager.getInstance().showTip(null, "你还没有公会");
                        break;
                    case 2:
                        TipManager.getInstance().showTip(null, "你的权限不足");
                        break;
                    case 3:
                        TipManager.getInstance().showTip(null, "该职位不存在");
                        break;
                    case 4:
                        TipManager.getInstance().showTip(null, "没有该会员");
                        break;
                    }
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This call sits outside the try, so it runs even after a parsing exception.
            UiHelper.closeLoading();

        }

    }
}

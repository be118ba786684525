/*
 * Shows the guild's member list as a screen. The constructor turns each MemberInfo in
 * guildInfo.slots into a GuildMemberRow inside a scrolling grid, and places that grid in a titled
 * ItemPanel with an online/total count. Pointer events go from the screen to the panel and on to
 * MemberGrid. MemberGrid tracks the pressed row in selectedItem and, on a tap, opens a
 * MemberActionMenu for that member. The menu reports kicks and edits back through a
 * MemberEventListener, which changes guildInfo.slots and the grid rows that this page shares. The
 * panel's event connect swaps this screen for a GuildWindow.
 */
package app.guild;

import HD.connect.EventConnect;
import HD.screen.guild.GuildMemberEventConnect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.prop.ui.ItemPanel;
import app.sprite2.ProgressBar;
import app.util.TextUtil;
import battle2.BattleScene;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import guild.depot.ui.GuildInfo;
import guild.depot.ui.GuildMemberRow;
import guild.depot.ui.MemberInfo;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import ui.tiles.TiledBar;

import java.util.Enumeration;
import java.util.Vector;

public class GuildMemberPage
extends Screen2 {
    public MemberListPanel listPanel;
    /**
     * Shared source for the rows, the count label, the slot lookups in MemberGrid.pointerReleased
     * and the removals made by MemberEventListener.
     */
    public GuildInfo guildInfo;

    public GuildMemberPage(GuildInfo guildInfo) {
        this.guildInfo = guildInfo;
        // The panel is placed at half the screen width and height, and it must exist before the
        // loop below, which fills its grid.
        this.listPanel = new MemberListPanel(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        // Slots are first copied into a Vector so rows can be created by index, in the order
        // elements() yields them. Each slot gets exactly one row, and an empty guild gives an
        // empty grid.
        Vector<MemberInfo> vector = new Vector<MemberInfo>();
        Enumeration<MemberInfo> enumeration = guildInfo.slots.elements();
        while (enumeration.hasMoreElements()) {
            vector.addElement(enumeration.nextElement());
        }
        MemberListPanel.MemberGrid memberGrid = this.listPanel.memberList;
        int n = 0;
        while (n < vector.size()) {
            GuildMemberRow guildMemberRow = new GuildMemberRow();
            guildMemberRow.setMember((MemberInfo)vector.elementAt(n));
            memberGrid.memberGrid.addChild(guildMemberRow);
            ++n;
        }
    }

    @Override
    public void onPaint(BitmapGraphics graphics) {
        this.listPanel.paint(graphics);
    }

    @Override
    public void onPointerPressed(int x, int y) {
        // Presses are forwarded only inside the panel. Release and drag below are forwarded
        // unconditionally, so a gesture that starts inside still finishes if the pointer leaves
        // the panel.
        if (this.listPanel.contains(x, y)) {
            this.listPanel.pointerPressed(x, y);
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        this.listPanel.pointerReleased(x, y);
    }

    @Override
    public void onPointerDragged(int x, int y) {
        this.listPanel.pointerDragged(x, y);
    }

    @Override
    public void onRemoved() {
        if (this.listPanel == null) return;
        this.listPanel.onLoaded();
    }

    public class MemberListPanel
    extends ItemPanel {
        public MemberGrid memberList;

        /**
         * Wires three parts into the ItemPanel: the title as sideButton, the count label as info
         * widget and the grid as footerWidget. The grid is built first, so footerWidget never
         * receives null.
         */
        public MemberListPanel(int x, int y, int anchor) {
            super(x, y, 480, anchor);
            this.memberList = new MemberGrid(344);
            this.setEventConnect(new EventConnect() {
                @Override
                public void action() {
                    // This page is removed before the GuildWindow is pushed, so the two screens
                    // are swapped rather than stacked.
                    ScreenManager.removeScreen(GuildMemberPage.this);
                    ScreenManager.pushScreen(new GuildWindow());
                }
            });
            MemberListTitle memberListTitle = new MemberListTitle();
            this.sideButton = memberListTitle;
            MemberCountLabel memberCountLabel = new MemberCountLabel();
            this.setInfoWidget(memberCountLabel);
            this.footerWidget = this.memberList;
        }

        public class MemberListTitle
        extends Widget {
            public RichText titleLabel;

            public MemberListTitle() {
                this.titleLabel = new RichText(UiHelper.font28Plain, " \u25cf \u516c\u4f1a\u6210\u5458\u5217\u8868");
                this.titleLabel.baseColor = 0xFFFFFF;
                // Fixed 240 by 32 bounds, keeping the current posX, posY and anchor. paint places
                // the text at the left edge and the middle height of these bounds.
                this.setBounds(this.posX, this.posY, 240, 32, this.anchor);
            }

            @Override
            public void paint(BitmapGraphics graphics) {
                this.titleLabel.position(this.getLeft(), this.getMiddleY(), 6);
                this.titleLabel.paint(graphics);
            }
        }

        public class MemberCountLabel
        extends Widget {
            public RichText countLabel;

            public MemberCountLabel() {
                Enumeration enumeration = GuildMemberPage.this.guildInfo.slots.elements();
                int onlineCount = 0;
                // counts online members only
                while (enumeration.hasMoreElements()) {
                    if (!((MemberInfo)enumeration.nextElement()).online) continue;
                    ++onlineCount;
                }
                // Joins the online count, a slash and the total slot count, so 3 online of 10
                // slots ends in 3/10. The text is computed once here, so later changes to slots do
                // not alter it.
                String text = TextUtil.buildString("\u516c\u4f1a\u6210\u5458\uff1a", onlineCount, "/").append(GuildMemberPage.this.guildInfo.slots.size()).toString();
                RichText richText = new RichText(UiHelper.font20Plain, text);
                this.countLabel = richText;
                richText.baseColor = 0xFFFFFF;
                // Bounds take the text's measured size, so paint can place the text at this
                // widget's middle.
                this.setBounds(this.posX, this.posY, richText.width3, richText.height3, this.anchor);
            }

            @Override
            public void paint(BitmapGraphics graphics) {
                this.countLabel.position(this.getMiddleX(), this.getMiddleY(), 3);
                this.countLabel.paint(graphics);
            }
        }

        /**
         * Draws a framed header of image tabs above a VerticalScrollPanel of member rows, with a
         * scrollbar to its right. It turns a press and release on the same row into a selection.
         */
        public class MemberGrid
        extends Widget {
            public TiledBar frame;
            public TransformedImageItem divider;
            public VerticalScrollPanel memberGrid;
            public ProgressBar scrollbar;
            public final String[] tabLabels;
            public final int[] tabX;
            public TransformedImageItem[] tabs;
            /**
             * The row under the last press inside the grid. It is cleared only when a drag passes
             * the threshold, and its pressed flag is reset on every release.
             */
            public GuildMemberRow selectedItem;

            /**
             * height is the grid height. tabX holds each header's x offset from the frame's left edge
             * and must have at least as many entries as tabLabels.
             */
            public MemberGrid(int height) {
                this.tabLabels = new String[]{"word_rank_2.png", "word_rank_7.png", "word_rank_3.png", "word_title_position.png", "word_rank_4.png"};
                // Offsets step by 112 or 114 pixels (48, 160, 274, 388, 502), all inside the
                // 560-pixel width set below. Index i pairs with tabLabels[i].
                this.tabX = new int[]{48, 160, 274, 388, 502};
                this.setBounds(this.posX, this.posY, 560, height, this.anchor);
                // The frame bar is sized from this.width3, so it must be created after setBounds
                // has set the width.
                this.frame = new TiledBar(loadImage("rect9.png", 5), this.width3);
                this.divider = new TransformedImageItem(loadImage("line9.png", 5));
                // One header image per label, so tabs and tabLabels always have the same length.
                this.tabs = new TransformedImageItem[this.tabLabels.length];
                int i = 0;
                while (i < this.tabs.length) {
                    this.tabs[i] = new TransformedImageItem(loadImage(this.tabLabels[i], 7));
                    ++i;
                }
                // The scroll area is the grid height minus 40 for the header band. With height = 344
                // that is 304, and the scrollbar length is 304 * 6 / 7 = 260.
                VerticalScrollPanel verticalScrollPanel = new VerticalScrollPanel(this.width3, this.height3 - 40);
                this.memberGrid = verticalScrollPanel;
                // Rows are spaced 4 pixels apart in the scroll list.
                verticalScrollPanel.gap = 4;
                this.scrollbar = new ProgressBar(verticalScrollPanel.height3 * 6 / 7);
            }

            @Override
            public void paint(BitmapGraphics graphics) {
                // The frame is positioned on every paint from the grid's current place. The
                // divider, tabs and list drawn after it read its edges, so it must be placed
                // first.
                this.frame.position(this.getMiddleX(), this.getTop(), 17);
                TiledBar tiledBar = this.frame;
                GameImage image = tiledBar.image;
                // The frame image is drawn directly at the frame's position and anchor, and is
                // skipped when it is null.
                if (image != null) {
                    graphics.drawImageAnchored(image, tiledBar.posX, tiledBar.posY, tiledBar.anchor);
                }
                this.divider.position(this.frame.getMiddleX(), this.frame.getBottom(), 33);
                this.divider.paint(graphics);
                int n = 0;
                while (n < this.tabs.length) {
                    // Each tab is placed at frame.getLeft() + tabX[n] and the frame's middle
                    // height. With the frame's left edge at 100, the third tab goes to x 374.
                    this.tabs[n].position(this.frame.getLeft() + this.tabX[n], this.frame.getMiddleY(), 3);
                    this.tabs[n].paint(graphics);
                    ++n;
                }
                // The list starts 8 pixels below the frame's bottom edge, so its place depends on
                // the frame having just been positioned.
                this.memberGrid.position(this.getMiddleX(), this.frame.getBottom() + 8, 17);
                this.memberGrid.paint(graphics);
                // When memberGrid.isEmpty() returns true, the scrollbar is not laid out or drawn.
                if (this.memberGrid.isEmpty()) return;
                // The scrollbar sits 8 pixels right of the list and reads the list's edges, so the
                // list must be positioned before it.
                this.scrollbar.position(this.memberGrid.getRight() + 8, this.memberGrid.getMiddleY(), 6);
                ProgressBar progressBar = this.scrollbar;
                n = this.memberGrid.getTop();
                int contentTop = this.memberGrid.getFirstChild().getTop();
                int contentHeight = this.memberGrid.contentHeight;
                int viewHeight = this.memberGrid.height3;
                int scrollOffset = this.memberGrid.getScrollOffset();
                // layout gets the list's top (n is reused to hold it), the first row's top, the
                // full content height, the visible height and the scroll offset.
                progressBar.layout(n, contentTop, contentHeight, viewHeight, scrollOffset);
                this.scrollbar.paint(graphics);
            }

            @Override
            public void pointerPressed(int x, int y) {
                // Presses outside the scroll list are ignored, so header taps neither scroll nor
                // select.
                if (!this.memberGrid.contains(x, y)) return;
                this.memberGrid.pointerPressed(x, y);
                // Only the first row that contains the point is marked. If no row does,
                // selectedItem keeps its earlier value.
                int i = 0;
                while (i < this.memberGrid.childCount()) {
                    GuildMemberRow guildMemberRow = (GuildMemberRow)this.memberGrid.getChild(i);
                    if (guildMemberRow.contains(x, y)) {
                        guildMemberRow.pressed = true;
                        this.selectedItem = guildMemberRow;
                        break;
                    }
                    ++i;
                }
            }

            @Override
            public void pointerReleased(int x, int y) {
                this.memberGrid.pointerReleased(x, y);
                if (this.selectedItem != null) {
                    // A tap counts only if the row is still flagged pressed, which a long drag
                    // clears, and the release also lands inside that same row.
                    if (this.selectedItem.pressed && this.selectedItem.contains(x, y)) {
                        SoundEffects.play((byte) 4, 1);
                        // Both the operator, found by the player's name, and the target, found by
                        // the row member's name, come from guildInfo.getSlot. If either lookup
                        // gives null, no menu opens.
                        MemberInfo memberInfo = GuildMemberPage.this.guildInfo.getSlot(BattleScene.gameData.name);
                        MemberInfo selectedMember = null;
                        if (this.selectedItem.member != null) {
                            MemberInfo member = this.selectedItem.member;
                            selectedMember = GuildMemberPage.this.guildInfo.getSlot(member.name);
                        }
                        // no menu for the player's own row
                        if (memberInfo != null && selectedMember != null && memberInfo != selectedMember) {
                            MemberActionMenu memberActionMenu = new MemberActionMenu(memberInfo, selectedMember);
                            // The listener lets a successful kick in the menu remove this member's
                            // slot and row from this page.
                            memberActionMenu.memberListener = new MemberEventListener();
                            ScreenManager.pushScreen(memberActionMenu);
                        }
                    }
                    // Reset on every release, whether it was a tap or not, so no row keeps the
                    // pressed flag.
                    this.selectedItem.pressed = false;
                }
            }

            @Override
            public void pointerDragged(int x, int y) {
                this.memberGrid.pointerDragged(x, y);
                // While the list reports dragging, the scrollbar is started again on each drag
                // event.
                if (this.memberGrid.dragging) {
                    this.scrollbar.start();
                }
                // Once the drag moves past the list's threshold, the pending selection is dropped,
                // so a scroll gesture never ends in a tap.
                if (!this.memberGrid.isBeyondDragThreshold(y)) return;
                if (this.selectedItem == null) return;
                this.selectedItem.pressed = false;
                this.selectedItem = null;
            }
        }

    }

    /**
     * Callback the action menu uses to carry member changes into this page's slots and grid rows.
     */
    public class MemberEventListener
    implements GuildMemberEventConnect {
        public MemberEventListener() {
        }

        @Override
        public void removeMember(String string) {
            // The slot is removed by its name key first, and then the first row with that name
            // leaves the grid. A name with no row changes only slots.
            GuildMemberPage.this.guildInfo.slots.remove(string);
            MemberListPanel.MemberGrid memberGrid = GuildMemberPage.this.listPanel.memberList;
            int n = 0;
            while (n < memberGrid.memberGrid.childCount()) {
                GuildMemberRow guildMemberRow = (GuildMemberRow)memberGrid.memberGrid.getChild(n);
                MemberInfo memberInfo = guildMemberRow.member;
                // Rows without a member are skipped, and the loop stops at the first match.
                if (memberInfo != null && memberInfo.name.equals(string)) {
                    memberGrid.memberGrid.removeChild(guildMemberRow);
                    break;
                }
                ++n;
            }
        }

        @Override
        public void editorMember(MemberInfo memberInfo) {
            MemberListPanel.MemberGrid memberGrid = GuildMemberPage.this.listPanel.memberList;
            int n = 0;
            while (n < memberGrid.memberGrid.childCount()) {
                GuildMemberRow guildMemberRow = (GuildMemberRow)memberGrid.memberGrid.getChild(n);
                MemberInfo memberInfo2 = guildMemberRow.member;
                if (memberInfo2 != null && memberInfo2.name.equals(memberInfo.name)) {
                    // Only the matching row gets the new MemberInfo; guildInfo.slots keeps the
                    // entry it already held.
                    guildMemberRow.setMember(memberInfo);
                    break;
                }
                ++n;
            }
        }
    }

}

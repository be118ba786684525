/*
 * Wraps a ChatPanel in a framed window with a scrollbar menu, a side button row and an arrow
 * toggle. The constructor hands the panel to NetHandlerRegistry.chatHandler. The add and show
 * methods wrap text in a ChatMessage, store it in a ResourceHelper history and prepend it through
 * insertMessage. paint both lays out and draws, sliding the newest line in by 8 px per frame.
 * While the arrow's expanded flag is set, only the arrow is drawn and contains reports only the
 * arrow.
 */
package app.chat;

import HD.ui.map.uiinterface.UIConnect;

import app.game.NetHandlerRegistry;
import game.ui.ImageCache;
import game.ui.UiHelper;
import app.ui.autowalk.ButtonRow;
import ui.menu.MenuPanel;
import ui.button.ActionButton;
import app.resources.ResourceHelper;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.TiledFrame;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import app.loading.GameMain;
import game.GameCanvas;
import app.util.TextUtil;

public class ChatWindow extends Widget implements UIConnect {
    /**
     * While the arrow's flag is clear, this chooses between drawing the framed panel (true) and
     * only the footer image (false); it starts true.
     */
    public boolean expanded = true;
    public TiledFrame frame;
    public GameImage footer;
    public ChatPanel panel;
    public MenuPanel scrollbar;
    public ButtonRow sideButton;
    public ToggleArrow toggle;

    public ChatWindow(int x, int y, int anchor) {
        this.frame = new TiledFrame(loadImage("rect5.png", 5), 384, 80);
        int width = this.frame.width3;
        int height = this.frame.height3;
        this.posX = x;
        this.posY = y;
        this.width3 = width;
        this.height3 = height;
        this.anchor = anchor;
        this.footer = ImageCache.acquireImage("chat_bottom.png", 49);
        // The panel is inset 16 px from each side of the frame.
        int panelWidth = this.frame.width3 - 32;
        int startX = this.frame.getLeft() + 16;
        // The panel is three rows of (font14Plain.height + 4) px, centered vertically inside the frame.
        int startY = (this.frame.height3 - ((UiHelper.font14Plain.height + 4) * 3)) / 2;
        // The panel is created without a touch handler, so every line it builds receives null.
        ChatPanel chatPanel = new ChatPanel(startX, startY, panelWidth, (UiHelper.font14Plain.height + 4) * 3, 20, null);
        this.panel = chatPanel;
        chatPanel.font = UiHelper.font14Plain;
        NetHandlerRegistry.chatHandler.chatPanel = this.panel;
        this.panel.channel = 1;
        this.scrollbar = new MenuPanel(getLeft(), getBottom() + 4, 20);
        this.sideButton = new ButtonRow();
        this.toggle = new ToggleArrow();
    }

    public void addChatMessage(ChatMessage msg) {
        ResourceHelper.addToChatHistory(msg);
        // The message is stored in the chat history and shown with an empty speaker and the table
        // from build().
        this.panel.insertMessage(msg.channel, "", msg.tween, msg.build(), msg.attach);
    }

    public void addMessageIfText(ChatMessage msg) {
        // Messages with a null or empty tween are neither stored nor shown.
        if (msg.tween != null && msg.tween.length() > 0) {
            ResourceHelper.addToMixedHistory(msg);
            this.panel.insertMessage(msg.channel, null, msg.tween, null, msg.attach);
        }
    }

    public void resetScroll() {
        if (MenuPanel.currentPopup != null) {
            MenuPanel.currentPopup = null;
        }
    }

    @Override
    public boolean contains(int x, int y) {
        // Outside the collapsed state, the arrow, scrollbar and side buttons count, but the chat
        // panel's own area does not.
        if (this.toggle.expanded) {
            if (this.toggle.contains(x, y)) {
                return true;
            }
        } else if (this.toggle.contains(x, y) || this.scrollbar.contains(x, y) || this.sideButton.contains(x, y)) {
            return true;
        }
        return false;
    }

    public void showCompetitionPoints(int point) {
        StringBuffer textBuffer = new StringBuffer();
        // For point 5 this gives 获得¤7FFF00『¤6666CC5点竞技点¤7FFF00』. The other show methods follow the
        // same pattern with their own middle code and suffix, each posting on channel 64 to the
        // mixed history.
        textBuffer.append("获得").append('¤').append("7FFF00").append("『").append('¤').append("6666CC").append(new StringBuilder(String.valueOf(point)).append("点竞技点").toString()).append('¤').append("7FFF00").append("』");
        ChatMessage msg = new ChatMessage(64, "", textBuffer.toString());
        ResourceHelper.addToMixedHistory(msg);
        this.panel.insertMessage(msg.channel, null, msg.tween, null, msg.attach);
    }

    public void showExperience(int exp) {
        StringBuffer textBuffer = new StringBuffer();
        textBuffer.append("获得").append('¤').append("7FFF00").append("『").append('¤').append("FAFFF0").append(new StringBuilder(String.valueOf(exp)).append("经验").toString()).append('¤').append("7FFF00").append("』");
        ChatMessage msg = new ChatMessage(64, "", textBuffer.toString());
        ResourceHelper.addToMixedHistory(msg);
        this.panel.insertMessage(msg.channel, null, msg.tween, null, msg.attach);
    }

    public void showBattlePoints(int point) {
        StringBuffer textBuffer = new StringBuffer();
        textBuffer.append("获得").append('¤').append("7FFF00").append("『").append('¤').append("6666CC").append(new StringBuilder(String.valueOf(point)).append("角斗点").toString()).append('¤').append("7FFF00").append("』");
        ChatMessage msg = new ChatMessage(64, "", textBuffer.toString());
        ResourceHelper.addToMixedHistory(msg);
        this.panel.insertMessage(msg.channel, null, msg.tween, null, msg.attach);
    }

    public void showGold(int gold) {
        StringBuffer textBuffer = new StringBuffer();
        textBuffer.append("获得").append('¤').append("7FFF00").append("『").append('¤').append("FFD700").append(new StringBuilder(String.valueOf(gold)).append("金币").toString()).append('¤').append("7FFF00").append("』");
        ChatMessage msg = new ChatMessage(64, "", textBuffer.toString());
        ResourceHelper.addToMixedHistory(msg);
        this.panel.insertMessage(msg.channel, null, msg.tween, null, msg.attach);
    }

    public void showReputation(int point) {
        StringBuffer textBuffer = new StringBuffer();
        textBuffer.append("获得").append('¤').append("7FFF00").append("『").append('¤').append("DDA0DD").append(new StringBuilder(String.valueOf(point)).append("声望").toString()).append('¤').append("7FFF00").append("』");
        ChatMessage msg = new ChatMessage(64, "", textBuffer.toString());
        ResourceHelper.addToMixedHistory(msg);
        this.panel.insertMessage(msg.channel, null, msg.tween, null, msg.attach);
    }

    @Override
    public void paint(BitmapGraphics g) {
        // The scrollbar is positioned every frame, even when hidden, because the arrow is placed
        // from its left and middle.
        this.scrollbar.position(getLeft() + 14, getBottom() + 4, 20);
        if (!this.toggle.expanded) {
            if (this.expanded) {
                this.frame.position(this.posX, this.posY, this.anchor);
                this.frame.paint(g);
                // The panel is re-anchored under the frame top each frame, so the frame position
                // decides where lines appear.
                this.panel.position(this.frame.getMiddleX(), this.frame.getTop() + 12, 17);
                ChatPanel chatPanel = this.panel;
                g.setClip(chatPanel.getLeft(), chatPanel.getTop(), chatPanel.width3, chatPanel.height3);
                g.setFont(chatPanel.font);
                int len = chatPanel.bubbles.size();
                for (int i = 0; i < len; i++) {
                    RichTextLine bubble = (RichTextLine) chatPanel.bubbles.elementAt(i);
                    bubble.anchor = 20;
                    bubble.setLeft(chatPanel.getLeft());
                    // the first line slides down towards the panel top
                    if (i == 0) {
                        // The line moves 8 px per frame and then snaps to the top. For example, a
                        // line inserted at -10 above a panel top of 10 goes to -2, then 6, then
                        // 10.
                        if (bubble.getTop() + 8 < chatPanel.getTop()) {
                            bubble.setTop(bubble.getTop() + 8);
                        } else {
                            bubble.setTop(chatPanel.getTop());
                        }
                    } else {
                        bubble.setTop(((RichTextLine) chatPanel.bubbles.elementAt(i - 1)).getBottom());
                    }
                    // The loop ends at the first line starting at or below the panel bottom, so
                    // later lines are not re-stacked this frame.
                    if (bubble.getTop() >= chatPanel.getBottom()) {
                        break;
                    }
                    bubble.paint(g);
                }
                g.setFont(GameCanvas.font);
                UiHelper.fillScreen(g);
                this.sideButton.position(getRight() - 64, getTop() - 2, 40);
            } else {
                // With the frame hidden, the same layout and slide still run without drawing, so
                // lines keep settling.
                ChatPanel chatPanel = this.panel;
                int next = 0;
                int len = chatPanel.bubbles.size();
                while (true) {
                    int i = next;
                    if (i >= len) {
                        break;
                    }
                    RichTextLine bubble = (RichTextLine) chatPanel.bubbles.elementAt(i);
                    bubble.anchor = 20;
                    bubble.setLeft(chatPanel.getLeft());
                    if (i == 0) {
                        if (bubble.getTop() + 8 < chatPanel.getTop()) {
                            bubble.setTop(bubble.getTop() + 8);
                        } else {
                            bubble.setTop(chatPanel.getTop());
                        }
                    } else {
                        bubble.setTop(((RichTextLine) chatPanel.bubbles.elementAt(i - 1)).getBottom());
                    }
                    if (bubble.getTop() >= chatPanel.getBottom()) {
                        break;
                    }
                    next = i + 1;
                }
                g.drawImageAnchored(this.footer, this.frame.getMiddleX(), this.frame.getBottom(), 33);
                this.sideButton.position(getRight() - 64, this.scrollbar.getTop() - 4, 40);
            }
            this.scrollbar.paint(g);
        }
        // The arrow is placed and drawn in every state.
        this.toggle.position(this.scrollbar.getLeft(), this.scrollbar.getMiddleY() - 2, 10);
        this.toggle.paint(g);
    }

    @Override
    public void pointerPressed(int x, int y) {
        // Presses reach the scrollbar and side buttons whatever the arrow state.
        this.scrollbar.pointerPressed(x, y);
        this.sideButton.pointerPressed(x, y);
        if (this.toggle.contains(x, y)) {
            this.toggle.pressed = true;
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        this.scrollbar.pointerReleased(x, y);
        this.sideButton.pointerReleased(x, y);
        // The arrow toggles only when both the press and the release land on it.
        if (this.toggle.pressed && this.toggle.contains(x, y)) {
            this.toggle.action();
        }
        this.toggle.pressed = false;
    }

    public void addWhisper(String speaker, String text) {
        ChatMessage msg = new ChatMessage(128, speaker, text);
        ResourceHelper.addToChatHistory(msg);
        // The speaker is shown as a "speaker:" prefix, while build() puts the speaker into the
        // parsed table as its text.
        this.panel.insertMessage(128, "", speaker + ":" + msg.tween, msg.build(), msg.attach);
    }

    /**
     * Only the frame and scrollbar are replaced; the panel keeps its lines and size.
     */
    public void reloadLayout() {
        this.frame = new TiledFrame(loadImage("rect5.png", 5), 384, 80);
        this.scrollbar = new MenuPanel(getLeft(), getBottom() + 4, 20);
    }

    public void addSystemText(String speaker, String text) {
        // The speaker stays in the stored message but is left out of the live line.
        ChatMessage msg = new ChatMessage(64, speaker, text);
        ResourceHelper.addToMixedHistory(msg);
        this.panel.insertMessage(msg.channel, null, msg.tween, null, msg.attach);
    }

    public void showItemReward(String itemName, int count, int quality) {
        // The item name follows the code that getColorHexByQuality returns for the quality, and
        // the text ends with × and the count, e.g. ×3.
        ChatMessage msg = new ChatMessage(64, "", TextUtil.newBuilderFrom("获得¤7FFF00[¤").append(ResourceHelper.getColorHexByQuality(0, quality)).append(itemName).append("¤7FFF00]¤fafff0×").append(count).toString());
        ResourceHelper.addToMixedHistory(msg);
        this.panel.insertMessage(msg.channel, null, msg.tween, null, msg.attach);
    }

    public void addNotice(String text) {
        ChatMessage msg = new ChatMessage(1024, "", text);
        ResourceHelper.addToChatHistory(msg);
        this.panel.insertMessage(1024, null, msg.tween, null, msg.attach);
    }

    /**
     * Arrow button whose expanded flag is flipped by action(). ChatWindow reads this flag to hide
     * everything except the arrow.
     */
    public class ToggleArrow extends ActionButton {
        public boolean expanded;
        public TransformedImageItem collapsedImage;
        public TransformedImageItem expandedImage;

        public ToggleArrow() {
            GameImage arrow = ImageCache.acquireImage("arrow.png", 53);
            // The second image is a new bitmap of the same size with the arrow drawn into it using
            // transform 2.
            GameImage arrowReverse = GameMain.createBitmapImage(arrow.width, arrow.height);
            arrowReverse.onLoaded().drawRegion(arrow, 0, 0, arrow.width, arrow.height, 2, 0, 0, 20);
            this.collapsedImage = new TransformedImageItem(arrow, 0, 0, 20);
            this.expandedImage = new TransformedImageItem(arrowReverse, 0, 0, 20);
            // The extra 4 px of width leaves room for the 2 px shift when pressed.
            setBounds(this.posX, this.posY, this.collapsedImage.width3 + 4, this.collapsedImage.height3, this.anchor);
        }

        @Override
        public void action() {
            this.expanded = !this.expanded;
        }

        @Override
        public void paint(BitmapGraphics g) {
            // A pressed arrow is drawn 2 px to the right when expanded and 2 px to the left when
            // collapsed.
            if (this.expanded) {
                if (this.pressed) {
                    this.expandedImage.position(getMiddleX() + 2, getMiddleY(), 3);
                } else {
                    this.expandedImage.position(getMiddleX(), getMiddleY(), 3);
                }
                this.expandedImage.paint(g);
                return;
            }
            if (this.pressed) {
                this.collapsedImage.position(getMiddleX() - 2, getMiddleY(), 3);
            } else {
                this.collapsedImage.position(getMiddleX(), getMiddleY(), 3);
            }
            this.collapsedImage.paint(g);
        }
    }
}

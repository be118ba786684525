/*
 * Builds the reward panel that the reward dialog shows: a title bar and a body. The body stacks a
 * subject header, a text area with message and requirement list, and a chooser with one or two
 * rows of item cells, plus a strip of numeric rewards. The constructor creates empty panels.
 * loadReward fills them from a MailListing and must run before pointer events reach the body,
 * which use the requirement text directly. Each paint places every child relative to the edges of
 * the one before it, and hit tests use those positions. Cell taps and requirement links open item
 * information screens; the close button runs onClose.
 */
package app.dailytask;

import HD.connect.EventConnect;

import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.digits.SymbolDisplay;
import app.iteminfo.connect.ItemInfoAssignRequest;
import app.util.TextUtil;

import game.data.PropTable;
import game.effect.RectFlashEffect;
import game.mail.MailListing;
import game.mail.MailTip;
import game.sound.SoundEffects;
import game.ui.CharGroup;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;

import game.GameCanvas;
import game.ScreenManager;
import ui.frame.HorizontalList;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoScreen;
import ui.pager.SelectableItem;
import ui.prop.PropCell;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public class RewardScreen extends ItemPanel {
    public TitlePanel titlePanel;
    public BodyPanel bodyPanel;
    public RewardListPanel rewardList;
    /**
     * Run by the close button; when null the button only plays its sound.
     */
    public EventConnect onClose;

    /**
     * Hands the title, body and reward strip to ItemPanel and adds the close button; until
     * loadReward runs, the text fields are null.
     */
    public RewardScreen() {
        super(480);
        this.titlePanel = new TitlePanel();
        this.bodyPanel = new BodyPanel();
        RewardListPanel sideBox = new RewardListPanel();
        this.rewardList = sideBox;
        sideButton = titlePanel;
        footerWidget = bodyPanel;
        setInfoWidget(sideBox);
        addButton(new CloseAction());
    }

    /**
     * Rows and texts are rebuilt on each call, but reward strip entries are appended rather than
     * replaced.
     */
    public void loadReward(MailListing listing) {
        TitlePanel title = this.titlePanel;
        title.titleText = new RichText(Font.getFont(3, 28), listing.title);
        // 16777215 is 0xFFFFFF, white; the requirement text below uses 16776960, which is
        // 0xFFFF00, yellow.
        title.titleText.baseColor = 16777215;

        BodyPanel body = this.bodyPanel;
        BodyPanel.HeaderPanel header = body.headerPanel;
        header.titleText = new RichText(GameCanvas.font, listing.subject);
        header.titleText.baseColor = 16777215;

        BodyPanel.InfoPanel info = body.infoPanel;
        // Wrap width is the divider line's width less 32, matching the 16-pixel left inset that
        // paint gives the text.
        info.bodyText = new RichText(GameCanvas.font, listing.body, info.lineLeft.width3 - 32, 19);
        info.bodyText.baseColor = 16777215;

        // Requirement list: "name have/need" entries joined by an ideographic comma
        StringBuffer buffer = new StringBuffer();
        // Status 4 leaves the list empty. Otherwise each row becomes its text, a space, x, a slash
        // and y. Rows (Ore, 2, 5) and (Wood, 0, 1) give "Ore 2/5" and "Wood 0/1". Priority 4
        // instead puts a leading character first and "# " after the name.
        if (listing.status != 4) {
            for (int idx = 0; idx < listing.rows.size(); idx++) {
                MailTip tip = (MailTip) listing.rows.elementAt(idx);
                if (listing.priority == 4) {
                    TextUtil.appendIntToBuffer(TextUtil.newStringBuilder('\u221a').append(tip.text).append("# ").append(tip.x).append("/"), tip.y,
                            buffer);
                } else {
                    TextUtil.appendIntToBuffer(new StringBuilder().append(tip.text).append(" ").append(tip.x).append("/"), tip.y, buffer);
                }
                // The separator goes only between entries, never after the last one.
                if (idx < listing.rows.size() - 1) {
                    buffer.append("\u3001");
                }
            }
        }
        info.rewardsText = new RichText(GameCanvas.font, buffer.toString(), info.lineLeft.width3 - 32, 19);
        info.rewardsText.baseColor = 16776960;

        // Link each named requirement in the text to its item details
        if (listing.priority == 4) {
            for (int idx = 0; idx < listing.rows.size(); idx++) {
                MailTip tip = (MailTip) listing.rows.elementAt(idx);
                PropTable table = PropTable.getInstance();
                Unit template = table.byName.get(tip.text);
                Unit prop;
                if (template != null) {
                    prop = new Unit(template);
                } else {
                    prop = null;
                }
                if (prop != null) {
                    RichText text = info.rewardsText;
                    ItemDetailConnect connect = new ItemDetailConnect(info, prop);
                    CharGroup group = text.links.get(tip.text);
                    if (group != null) {
                        group.connect = connect;
                    }
                }
            }
        }

        BodyPanel.ChooserPanel chooser = body.chooserPanel;
        chooser.listing = listing;
        Unit[] rewards = listing.items;
        if (rewards != null && rewards.length > 0) {
            // Without extras, the main row takes the narrower of the panel less 8 and one
            // cellWidth per item. With extras it is capped at half the panel less 8, so both rows
            // fit side by side. A 400-wide chooser with 5 items and extras gives min(480, 192) =
            // 192.
            int rowWidth = chooser.width3 - 8;
            Unit[] extras = listing.extras;
            int limit;
            if (extras != null && extras.length > 0) {
                // Set here and again for the extra row; paint draws it only when the extra row
                // exists.
                chooser.background = new TransformedImageItem(chooser.loadImage("word_choosereward.png", 7));
                rowWidth = chooser.cellWidth * listing.items.length;
                limit = (chooser.width3 >> 1) - 8;
                if (rowWidth > limit) {
                    rowWidth = limit;
                }
            } else {
                limit = chooser.cellWidth * listing.items.length;
                if (rowWidth > limit) {
                    rowWidth = limit;
                }
            }
            chooser.mainRow = new HorizontalList(rowWidth, 112);
            for (int idx = 0; idx < listing.items.length; idx++) {
                PropCell cell = new PropCell();
                // ChoiceCell is an inner class of the chooser, so it is created through chooser
                // and takes that panel's cellWidth.
                BodyPanel.ChooserPanel.ChoiceCell choice = chooser.new ChoiceCell(cell);
                cell.bindProp(listing.items[idx]);
                chooser.mainRow.addChild(choice);
            }
        }
        Unit[] extraRewards = listing.extras;
        if (extraRewards != null && extraRewards.length > 0) {
            chooser.background = new TransformedImageItem(chooser.loadImage("word_choosereward.png", 7));
            int panelWidth = chooser.width3;
            int rowWidth = panelWidth - 8;
            Unit[] mainRewards = listing.items;
            int limit;
            // Mirrors the main-row sizing: when main items exist, the extra row is also limited to
            // half the panel less 8.
            if (mainRewards != null && mainRewards.length > 0) {
                rowWidth = chooser.cellWidth * listing.extras.length;
                limit = (panelWidth >> 1) - 8;
                if (rowWidth > limit) {
                    rowWidth = limit;
                }
            } else {
                limit = chooser.cellWidth * listing.extras.length;
                if (rowWidth > limit) {
                    rowWidth = limit;
                }
            }
            chooser.extraRow = new HorizontalList(rowWidth, 112);
            for (int idx = 0; idx < listing.extras.length; idx++) {
                PropCell cell = new PropCell();
                BodyPanel.ChooserPanel.ChoiceCell choice = chooser.new ChoiceCell(cell);
                cell.bindProp(listing.extras[idx]);
                chooser.extraRow.addChild(choice);
            }
            // The first extra starts as both the last-pressed and the chosen cell, though its
            // selected flag stays false until tapped.
            if (chooser.multiSelect) {
                chooser.mainSelected = chooser.extraSelected = (BodyPanel.ChooserPanel.ChoiceCell) chooser.extraRow.firstChild();
            }
        }

        // Each amount appears only when positive. Paint lays entries right to left, so the first
        // one added sits at the right edge.
        RewardListPanel list = this.rewardList;
        if (listing.startIndex > 0) {
            list.entries.addElement(list.new RewardEntry(list.loadImage("icon_gem.png", 6), listing.startIndex));
        }
        if (listing.endIndex > 0) {
            list.entries.addElement(list.new RewardEntry(list.loadImage("icon_money.png", 6), listing.endIndex));
        }
        if (listing.timestamp > 0) {
            list.entries.addElement(list.new RewardEntry(list.loadImage("icon_exp.png", 6), listing.timestamp));
        }
        if (listing.size > 0) {
            list.entries.addElement(list.new RewardEntry(list.loadImage("prestige.png", 9), listing.size));
        }
    }

    public class BodyPanel extends Widget {

        public InfoPanel infoPanel;

        public ChooserPanel chooserPanel;

        public HeaderPanel headerPanel;

        /**
         * Subpanels size themselves from this panel's width3 in their constructors, so setBounds
         * must run first.
         */
        public BodyPanel() {
            setBounds(posX, posY, RewardScreen.this.width3 - 64, 312, anchor);
            this.headerPanel = new HeaderPanel();
            this.infoPanel = new InfoPanel();
            this.chooserPanel = new ChooserPanel();
        }

        public class ChooserPanel extends Widget {
            public RectFlashEffect flashEffect;
            public TransformedImageItem background;
            /**
             * Width of each cell and the unit for row widths.
             */
            public int cellWidth = 96;
            /**
             * The extra counted as chosen; ConfirmAction looks up its index in extraRow.
             */
            public ChoiceCell extraSelected;
            public HorizontalList extraRow;
            public TransformedImageItem extraStrip;
            public MailListing listing;
            /**
             * Last cell pressed in either row; release handling reads it.
             */
            public ChoiceCell mainSelected;
            public HorizontalList mainRow;
            public TransformedImageItem mainStrip;
            /**
             * Turns on tracking of one chosen extra; RewardDialog sets it before loadReward.
             */
            public boolean multiSelect;
            /**
             * 2 after a press in the main row, 1 after one in the extra row; sent in the item info
             * request.
             */
            public byte quantity;
            public TransformedImageItem rewardTitle;

            /**
             * Wraps a PropCell: pressed state lives in the PropCell, the chosen flag in this cell.
             */
            public class ChoiceCell extends SelectableItem {
                public PropCell propCell;
                public boolean selected;

                public ChoiceCell(PropCell propCell) {
                    this.propCell = propCell;
                    setBounds(posX, posY, ChooserPanel.this.cellWidth, propCell.height3, anchor);
                }

                @Override
                public void onLoaded() {
                    PropCell propCell = this.propCell;
                    if (propCell != null) {
                        propCell.onLoaded();
                    }
                }

                @Override
                public boolean isSelected() {
                    return this.selected;
                }

                @Override
                public boolean ispush() {
                    return this.propCell.pressed;
                }

                @Override
                public void paint(BitmapGraphics g) {
                    // The PropCell is re-centred on this cell each frame, so it follows wherever
                    // the row places the cell.
                    this.propCell.position(getMiddleX(), getMiddleY(), 3);
                    this.propCell.paint(g);
                }

                @Override
                public void push(boolean pushed) {
                    this.propCell.push(pushed);
                }

                @Override
                public void setSelected(boolean selected) {
                    this.selected = selected;
                }
            }

            public ChooserPanel() {
                setBounds(posX, posY, BodyPanel.this.width3, 144, anchor);
                this.mainStrip = new TransformedImageItem(loadImage("name_strip.png", 5));
                this.extraStrip = new TransformedImageItem(loadImage("name_strip.png", 5));
                this.rewardTitle = new TransformedImageItem(loadImage("word_propreward.png", 7));
            }

            @Override
            public void paint(BitmapGraphics g) {
                // With an extra row, extras take the left half under the choose-reward image and
                // the main row starts at the middle; otherwise the main strip starts at the left.
                // background is set whenever extraRow is, so it is non-null in this branch.
                if (this.extraRow != null) {
                    this.extraStrip.position(getLeft(), getTop(), 20);
                    this.extraStrip.paint(g);
                    this.background.position(this.extraStrip.getLeft() + 16, this.extraStrip.getMiddleY(), 6);
                    this.background.paint(g);
                    this.extraRow.position(this.extraStrip.getLeft(), this.extraStrip.getBottom() + 8, 20);
                    this.extraRow.paint(g);
                    if (this.mainRow != null) {
                        this.mainStrip.position(getMiddleX(), getTop(), 20);
                        this.mainStrip.paint(g);
                        this.rewardTitle.position(this.mainStrip.getLeft() + 16, this.mainStrip.getMiddleY(), 6);
                        this.rewardTitle.paint(g);
                        this.mainRow.position(this.mainStrip.getLeft(), this.mainStrip.getBottom() + 8, 20);
                        this.mainRow.paint(g);
                    }
                } else {
                    this.mainStrip.position(getLeft(), getTop(), 20);
                    this.mainStrip.paint(g);
                    this.rewardTitle.position(this.mainStrip.getLeft() + 16, this.mainStrip.getMiddleY(), 6);
                    this.rewardTitle.paint(g);
                    if (this.mainRow != null) {
                        this.mainRow.position(this.mainStrip.getLeft(), this.mainStrip.getBottom() + 8, 20);
                        this.mainRow.paint(g);
                    }
                }
                // The flash follows the chosen extra and shifts one more pixel right and down
                // while that cell is pressed.
                if (this.flashEffect != null && this.extraSelected != null) {
                    if (this.extraSelected.propCell.pressed) {
                        this.flashEffect.position(this.extraSelected.getMiddleX() + 2, this.extraSelected.getMiddleY() + 1, 3);
                    } else {
                        this.flashEffect.position(this.extraSelected.getMiddleX() + 1, this.extraSelected.getMiddleY(), 3);
                    }
                    this.flashEffect.paint(g);
                }
            }

            @Override
            public void pointerDragged(int mx, int my) {
                // Drags go to both rows whatever the position, so a scroll continues after the
                // pointer leaves the row.
                if (this.mainRow != null) {
                    this.mainRow.container.pointerDragged(mx, my);
                }
                if (this.extraRow != null) {
                    this.extraRow.container.pointerDragged(mx, my);
                }
            }

            @Override
            public void pointerPressed(int mx, int my) {
                // A press inside a row pushes the cell under the pointer and records it; a press
                // between cells changes nothing.
                if (this.mainRow != null && this.mainRow.contains(mx, my)) {
                    this.mainRow.container.pointerPressed(mx, my);
                    ChoiceCell choiceCell = (ChoiceCell) this.mainRow.findChildAt(mx, my);
                    if (choiceCell != null) {
                        choiceCell.propCell.push(true);
                        this.mainSelected = choiceCell;
                        this.quantity = 2;
                    }
                }
                if (this.extraRow != null && this.extraRow.contains(mx, my)) {
                    this.extraRow.container.pointerPressed(mx, my);
                    ChoiceCell child = (ChoiceCell) this.extraRow.findChildAt(mx, my);
                    if (child != null) {
                        child.propCell.push(true);
                        // Extra presses also become mainSelected, so release handling treats both
                        // rows alike.
                        this.mainSelected = child;
                        if (this.multiSelect) {
                            ChoiceCell previous = this.extraSelected;
                            // Clearing the previous flag keeps at most one extra selected.
                            if (previous != null && child != previous) {
                                previous.selected = false;
                            }
                            this.extraSelected = child;
                        }
                        this.quantity = 1;
                    }
                }
            }

            @Override
            public void pointerReleased(int mx, int my) {
                if (this.mainRow != null) {
                    this.mainRow.container.pointerReleased(mx, my);
                    this.mainRow.movementFlag = true;
                }
                if (this.extraRow != null) {
                    this.extraRow.container.pointerReleased(mx, my);
                    this.extraRow.movementFlag = true;
                }
                ChoiceCell choiceCell = this.mainSelected;
                if (choiceCell != null) {
                    // Only a release over the same pressed cell counts as a tap.
                    if (choiceCell.propCell.pressed && choiceCell.contains(mx, my)) {
                        SoundEffects.play(SoundEffects.SFX_OPEN, 1);
                        if (this.listing != null) {
                            // With a chosen extra, a tap opens details only if that extra is
                            // already selected, then marks it selected. A first tap on a new extra
                            // selects it, and a second tap opens its info. A main-row tap while
                            // the chosen extra is unselected opens nothing and marks that extra
                            // selected. When extraSelected is null, every tap opens info.
                            if (this.extraSelected != null) {
                                if (this.extraSelected.selected) {
                                    // The request carries listing.total, quantity and the prop's
                                    // levelValue; the screen is placed 48 pixels left of the
                                    // cell's right edge and 48 below its top.
                                    ItemInfoScreen screen = new ItemInfoScreen(new ItemInfoAssignRequest(this.listing.total, this.quantity, this.mainSelected.propCell.prop.levelValue));
                                    screen.setLayout(this.mainSelected.propCell.getRight() - 48, this.mainSelected.propCell.getTop() + 48, 36);
                                    ScreenManager.pushScreen(screen);
                                }
                                this.extraSelected.selected = true;
                            } else {
                                ItemInfoScreen screen2 = new ItemInfoScreen(new ItemInfoAssignRequest(this.listing.total, this.quantity, this.mainSelected.propCell.prop.levelValue));
                                screen2.setLayout(this.mainSelected.propCell.getRight() - 48, this.mainSelected.propCell.getTop() + 48, 36);
                                ScreenManager.pushScreen(screen2);
                            }
                        }
                    }
                    // The last-pressed cell is released visually even when the pointer ends
                    // elsewhere.
                    this.mainSelected.propCell.push(false);
                }
            }
        }

        @Override
        public void paint(BitmapGraphics g) {
            // Header, info and chooser stack downwards with 8-pixel gaps; positions are set only
            // here, so hit tests use the last painted layout.
            this.headerPanel.position(getLeft(), getTop(), 20);
            this.headerPanel.paint(g);
            this.infoPanel.position(this.headerPanel.getLeft(), this.headerPanel.getBottom() + 8, 20);
            this.infoPanel.paint(g);
            this.chooserPanel.position(this.infoPanel.getLeft(), this.infoPanel.getBottom() + 8, 20);
            this.chooserPanel.paint(g);
        }

        @Override
        public void pointerDragged(int mx, int my) {
            // The requirement text gets every event so its links respond; the chooser gets presses
            // only inside its bounds.
            this.chooserPanel.pointerDragged(mx, my);
            this.infoPanel.rewardsText.pointerDragged(mx, my);
        }

        @Override
        public void pointerPressed(int mx, int my) {
            if (this.chooserPanel.contains(mx, my)) {
                this.chooserPanel.pointerPressed(mx, my);
            }
            this.infoPanel.rewardsText.pointerPressed(mx, my);
        }

        @Override
        public void pointerReleased(int mx, int my) {
            this.chooserPanel.pointerReleased(mx, my);
            this.infoPanel.rewardsText.pointerReleased(mx, my);
        }

        public class InfoPanel extends Widget {
            public TransformedImageItem contextImage;
            public RichText rewardsText;
            public RichText bodyText;
            public TransformedImageItem lineLeft;
            public TransformedImageItem lineMiddle;
            public TransformedImageItem lineRight;

            public InfoPanel() {
                setBounds(posX, posY, BodyPanel.this.width3, 120, anchor);
                this.contextImage = new TransformedImageItem(loadImage("word_context.png", 7));
                this.lineLeft = new TransformedImageItem(loadImage("line9.png", 5));
                this.lineMiddle = new TransformedImageItem(loadImage("line9.png", 5));
                this.lineRight = new TransformedImageItem(loadImage("line9.png", 5));
            }

            @Override
            public void paint(BitmapGraphics g) {
                this.contextImage.position(getLeft() + 24, getTop() + 8, 17);
                this.contextImage.paint(g);
                // Lines are spaced by a third of the panel height, 120 / 3 = 40 pixels.
                int elementHeight = this.height3 / 3;
                this.lineLeft.position(this.contextImage.getRight() + 16, this.contextImage.getBottom() + 4, 36);
                this.lineLeft.paint(g);
                this.lineMiddle.position(this.lineLeft.getLeft(), this.lineLeft.getTop() + elementHeight, 36);
                this.lineMiddle.paint(g);
                this.lineRight.position(this.lineMiddle.getLeft(), this.lineMiddle.getTop() + elementHeight, 36);
                this.lineRight.paint(g);
                // loadReward sets bodyText and rewardsText together, so checking one guards both.
                if (this.bodyText != null) {
                    this.bodyText.position(this.lineLeft.getLeft() + 16, this.contextImage.getMiddleY() - 10, 20);
                    this.bodyText.paint(g);
                    this.rewardsText.position(this.bodyText.getLeft(), this.bodyText.getBottom(), 20);
                    this.rewardsText.paint(g);
                }
            }

            @Override
            public void pointerDragged(int mx, int my) {
                this.rewardsText.pointerDragged(mx, my);
            }

            @Override
            public void pointerPressed(int mx, int my) {
                this.rewardsText.pointerPressed(mx, my);
            }

            @Override
            public void pointerReleased(int mx, int my) {
                this.rewardsText.pointerReleased(mx, my);
            }
        }

        public class HeaderPanel extends Widget {
            public TransformedImageItem consignImage;
            public TransformedImageItem divider;
            public RichText titleText;

            public HeaderPanel() {
                setBounds(posX, posY, BodyPanel.this.width3, 28, anchor);
                this.consignImage = new TransformedImageItem(loadImage("word_consign.png", 7));
                this.divider = new TransformedImageItem(loadImage("line5.png", 5));
            }

            @Override
            public void paint(BitmapGraphics g) {
                this.consignImage.position(getLeft() + 24, getMiddleY(), 3);
                this.consignImage.paint(g);
                this.divider.position(this.consignImage.getRight() + 16, getBottom(), 36);
                this.divider.paint(g);
                if (this.titleText != null) {
                    this.titleText.position(this.divider.getLeft() + 16, this.consignImage.getMiddleY(), 6);
                    this.titleText.paint(g);
                }
            }
        }
    }

    public class TitlePanel extends Widget {
        public RichText titleText;
        public TransformedImageItem titleImage;

        public TitlePanel() {
            TransformedImageItem image = new TransformedImageItem(loadImage("title_quest.png", 5));
            this.titleImage = image;
            // Sized to the title image alone, so the title text drawn to its right lies outside
            // these bounds.
            setBounds(posX, posY, image.width3, image.height3, anchor);
        }

        @Override
        public void paint(BitmapGraphics g) {
            this.titleImage.position(getLeft(), getMiddleY(), 6);
            this.titleImage.paint(g);
            if (this.titleText != null) {
                this.titleText.position(this.titleImage.getRight() + 16, getMiddleY(), 6);
                this.titleText.paint(g);
            }
        }
    }

    public class RewardListPanel extends Widget {
        public GameImage image;
        public Vector entries;

        public RewardListPanel() {
            setBounds(posX, posY, 304, 24, anchor);
            this.image = loadImage("word_taskreward.png", 7);
            this.entries = new Vector<>();
        }

        @Override
        public void paint(BitmapGraphics g) {
            // The label goes at the left. The first entry is right-aligned on the panel's right
            // edge, and each later one ends 8 pixels left of the previous one's left edge. With a
            // right edge at 300 and a 60-wide first entry, the second ends at 232.
            g.drawImageAnchored(this.image, getLeft(), getMiddleY(), 6);
            int idx = 0;
            while (idx < this.entries.size()) {
                RewardEntry entry = (RewardEntry) this.entries.elementAt(idx);
                if (idx > 0) {
                    RewardEntry prev = (RewardEntry) this.entries.elementAt(idx - 1);
                    entry.position(prev.getLeft() - 8, prev.getMiddleY(), 10);
                } else {
                    entry.position(getRight(), getMiddleY(), 10);
                }
                entry.paint(g);
                idx++;
            }
        }

        public class RewardEntry extends Widget {
            public GameImage image;
            public SymbolDisplay amount;

            public RewardEntry(GameImage image2, int value) {
                this.image = image2;
                SymbolDisplay display = this.amount = new SymbolDisplay(String.valueOf(value));
                // Width is the icon, a 4-pixel gap and the digits; paint right-aligns the digits
                // so the gap falls between them and the icon.
                setBounds(posX, posY, image2.width + 4 + display.width3, 24, anchor);
            }

            @Override
            public void onLoaded() {
                SymbolDisplay symbolDisplay = this.amount;
                if (symbolDisplay != null) {
                    symbolDisplay.onLoaded();
                }
            }

            @Override
            public void paint(BitmapGraphics g) {
                g.drawImageAnchored(this.image, getLeft(), getMiddleY(), 6);
                this.amount.position(getRight(), getMiddleY(), 10);
                this.amount.paint(g);
            }
        }
    }

    public class CloseAction extends FrameButton {
        CloseAction() {
        }

        @Override
        public GameImage createIcon() {
            return loadImage("word_close.png", 7);
        }

        @Override
        public void action() {
            // The cancel sound plays even when no onClose is set.
            SoundEffects.play(SoundEffects.SFX_CANCEL, 1);
            if (RewardScreen.this.onClose != null) {
                RewardScreen.this.onClose.action();
            }
        }
    }
}

/*
 * Builds the fusion detail window: a tiled frame holding the prop's image, a name label, a label
 * for the slot the prop type maps to, and a detail panel listing the prop's descriptions. Every
 * child is positioned again from the frame's edges on each paint. Every pointer event the window
 * receives goes to the detail panel, which owns the only interactive parts: a two-way switch
 * between the prop's own descriptions and its suit descriptions, and the scrolling list that shows
 * them. Switching rebuilds that list from the PropData given at construction.
 */
package app.shop2;

import HD.connect.EventConnect;
import HD.ui.describe.propdata.PropDescribeConnect;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.sprite2.ProgressBar;
import app.util.TextUtil;
import describe.attr.CompositeProp;
import describe.attr.SpecialProp;
import game.ui.RichText;
import game.ui.UiHelper;
import ui.button.ActionButton;
import ui.frame.TiledFrame;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import ui.pager.SelectableItem;
import java.util.Vector;

public class FusionWindow extends SelectableItem {
    public TiledFrame frame;
    public PropPanel propPanel;
    public NameLabel nameLabel;
    public NameLabel sideLabel;
    public DetailPanel detailPanel;

    public FusionWindow(PropData data) {
        setBounds(posX, posY, 240, 320, anchor);

        // The frame is created after setBounds and takes this window's width3 and height3, so it
        // matches the bounds set there.
        frame = new TiledFrame(loadImage("rect3.png", 5), width3, height3);

        propPanel = new PropPanel(data.propType, data.propGrade);

        nameLabel = new NameLabel(loadImage("word_fusion_name.png", 7), data.propName, 0xff6103);

        String sideText;

        // Picks the side label text from the prop type: type 1, types 5 and 6 together, and type 4
        // each get their own text, and any other type gets the fallback text.
        switch (data.propType) {
            case 1:
                sideText = "服饰";
                break;

            case 5:
            case 6:
                sideText = "头饰";
                break;

            case 4:
                sideText = "饰品";
                break;

            default:
                sideText = "无";
                break;
        }

        sideLabel = new NameLabel(loadImage("word_fusion_side.png", 7), sideText, 0xffffff);

        detailPanel = new DetailPanel(data);
    }

    /**
     * The frame is placed at the window's top-left and every other child is positioned from the
     * frame's edges with 16-pixel insets. The side label goes 8 pixels below the name label's
     * bottom, so the name label has to be positioned first.
     */
    @Override
    public void paint(BitmapGraphics g) {
        frame.position(getLeft(), getTop(), 20);
        frame.paint(g);

        propPanel.position(frame.getLeft() + 16, frame.getTop() + 16, 20);
        propPanel.paint(g);

        nameLabel.position(frame.getRight() - 16, frame.getTop() + 16, 24);
        nameLabel.paint(g);

        sideLabel.position(frame.getRight() - 16, nameLabel.getBottom() + 8, 24);
        sideLabel.paint(g);

        detailPanel.position(frame.getMiddleX(), frame.getBottom() - 16, 33);
        detailPanel.paint(g);
    }

    /**
     * Only the detail panel reacts to pointer input; the prop panel and both labels are display
     * only.
     */
    @Override
    public void pointerDragged(int x, int y) {
        detailPanel.pointerDragged(x, y);
    }

    @Override
    public void pointerPressed(int x, int y) {
        detailPanel.pointerPressed(x, y);
    }

    @Override
    public void pointerReleased(int x, int y) {
        detailPanel.pointerReleased(x, y);
    }

    /**
     * Wraps a description view in a slot 16 pixels wider than the view and of the same height; it
     * is used only for suit-mode descriptions, and paint places the view from the slot's right
     * edge and vertical middle.
     */
    public class IconSlot extends Widget {
        public Widget icon;

        public IconSlot(Widget view) {
            icon = view;

            setBounds(posX, posY, icon.getWidth() + 16, icon.getHeight(), anchor);
        }

        @Override
        public void paint(BitmapGraphics g) {
            icon.position(getRight(), getMiddleY(), 10);
            icon.paint(g);
        }
    }

    /**
     * Holds the suit switch and the scrolling description list; suitMode decides which set of
     * descriptions refreshList puts into the list.
     */
    public class DetailPanel extends Widget {
        public SuitSwitchPanel suitSwitch;

        public PropData prop;
        public boolean suitMode;

        public ProgressBar tooltip;
        public VerticalScrollPanel list;

        public DetailPanel(PropData data) {
            // Width is the window's width less 32, matching the 16-pixel insets the window uses on
            // each side; the height is fixed at 168.
            setBounds(posX, posY, FusionWindow.this.width3 - 32, 168, anchor);

            prop = data;

            suitSwitch = new SuitSwitchPanel();

            // The list takes this panel's width and is 40 pixels shorter; paint hangs it from the
            // panel's bottom while the suit switch is drawn at the panel's top.
            list = new VerticalScrollPanel(width3, height3 - 40);

            // The scroll indicator's length is six sevenths of the list height with integer
            // division, e.g. a 128-high list gives 128 * 6 / 7 = 109.
            tooltip = new ProgressBar(list.height3 * 6 / 7);

            // Fills the list once for the initial non-suit mode; the toggles call refreshList
            // again on every switch.
            refreshList();
        }

        /**
         * Clears the list and rebuilds it on each call, so repeated switching never duplicates
         * rows. In both modes only descriptions of type 7 (cast to SpecialProp) and type 9 (cast
         * to CompositeProp) produce a view, composite views get 24 pixels less width, and any
         * other type is skipped.
         */
        public final void refreshList() {
            list.removeAllChildren();

            if (suitMode) {
                list.gap = 2;

                if (prop.suitInfo != null) {
                    // Suit rows in order: the suit name, one indented line per group label, a
                    // blank spacer, then for each suit entry a header label followed by that
                    // entry's description views.
                    Vector<Widget> components = new Vector<>();

                    RichText title = new RichText(UiHelper.font18Plain, prop.suitInfo.name);
                    title.baseColor = 0x32cd32;
                    components.addElement(title);

                    // 部件名称
                    Vector<CategoryLabel> parts = prop.suitInfo.groups;
                    for (int i = 0; i < parts.size(); i++) {
                        CategoryLabel part = parts.elementAt(i);

                        // Four leading spaces indent each group label under the suit title.
                        RichText text = new RichText(UiHelper.font16Plain,
                                TextUtil.newBuilderFrom("    ").append(part.label).toString());
                        text.baseColor = 0x32cd32;

                        components.addElement(text);
                    }

                    // A single space in the larger font serves as a blank gap between the group
                    // labels and the suit entries.
                    components.addElement(new RichText(UiHelper.font20Plain, " "));

                    Vector<ShopItem> suits = prop.suitInfo.items;
                    for (int i = 0; i < suits.size(); i++) {
                        ShopItem suit = suits.elementAt(i);

                        RichText entryLabel = new RichText(UiHelper.font14Plain, TextUtil.appendIntString(
                                TextUtil.newBuilderFrom("("), suit.type, ")  套装："));
                        entryLabel.baseColor = 0x32cd32;
                        components.addElement(entryLabel);

                        Vector<PropDescribeConnect> describes = suit.describes;
                        for (int j = 0; j < describes.size(); j++) {
                            PropDescribeConnect describeConnect = describes.elementAt(j);

                            Widget view;

                            switch (describeConnect.getType()) {
                                case 7:
                                    view = new IconSlot(((SpecialProp) describeConnect).
                                            createView(list.width3, UiHelper.font14Plain));
                                    break;

                                case 9:
                                    view = new IconSlot(((CompositeProp) describeConnect).
                                            createView(list.width3 - 24, UiHelper.font14Plain));
                                    break;

                                // This continue skips to the next description rather than only
                                // leaving the switch, so an unsupported type never reaches
                                // addElement.
                                default:
                                    continue;
                            }

                            components.addElement(view);
                        }
                    }

                    // Rows are collected first and then added in the same order, so the title
                    // stays the list's first child.
                    for (int i = 0; i < components.size(); i++) {
                        Widget component = components.elementAt(i);

                        list.addChild(component);
                    }
                } else {
                    // Without suit info the list holds only this grey notice.
                    RichText noSuitText = new RichText(UiHelper.font16Plain, "该装备无套装属性");
                    noSuitText.baseColor = 0xc0c0c0;
                    list.addChild(noSuitText);
                }
            } else {
                // Non-suit mode adds the prop's own description views directly, without an
                // IconSlot around them.
                list.gap = 2;

                Vector<PropDescribeConnect> describes = prop.describes;

                for (int i = 0; i < describes.size(); i++) {
                    PropDescribeConnect describeConnect = describes.elementAt(i);

                    Widget widget;

                    switch (describeConnect.getType()) {
                        // Though listed first, the default branch only applies to types other than
                        // 7 and 9, and its continue skips adding a view.
                        default:
                            continue;

                        case 7:
                            widget = ((SpecialProp) describeConnect).
                                    createView(list.width3, UiHelper.font14Plain);
                            break;

                        case 9:
                            widget = ((CompositeProp) describeConnect).
                                    createView(list.width3 - 24, UiHelper.font14Plain);
                            break;
                    }

                    list.addChild(widget);
                }
            }
        }

        @Override
        public void paint(BitmapGraphics g) {
            suitSwitch.position(getMiddleX(), getTop(), 17);
            suitSwitch.paint(g);

            list.position(getMiddleX(), getBottom(), 33);
            list.paint(g);

            // The indicator is drawn only when the list has rows, because layout reads the first
            // child's top.
            if (!list.isEmpty()) {
                tooltip.position(list.getRight() + 8, list.getMiddleY(), 3);
                // layout is given the list's top, the first row's current top, the total content
                // height, the visible height and the scroll offset.
                tooltip.layout(list.getTop(), list.getFirstChild().getTop(),
                        list.contentHeight,
                        list.height3,
                        list.getScrollOffset());
                tooltip.paint(g);
            }
        }

        @Override
        public void pointerDragged(int x, int y) {
            list.pointerDragged(x, y);

            // Each drag event while the list reports dragging calls start on the indicator again.
            if (list.dragging)
                tooltip.start();
        }

        @Override
        public void pointerPressed(int x, int y) {
            // The switch sees every press and does its own hit-testing, while the list gets only
            // presses inside its bounds.
            suitSwitch.pointerPressed(x, y);

            if (list.contains(x, y))
                list.pointerPressed(x, y);
        }

        @Override
        public void pointerReleased(int x, int y) {
            // Both always receive the release, even outside their bounds, so a drag that ends
            // elsewhere still finishes in the list and the switch's pressed flags are still
            // cleared.
            suitSwitch.pointerReleased(x, y);

            list.pointerReleased(x, y);
        }

        /**
         * Two toggles that act as a mutually exclusive pair: each handler sets suitMode, checks
         * its own toggle, unchecks the other and rebuilds the list.
         */
        public class SuitSwitchPanel extends Widget {
            public TransformedImageItem frameImage;
            public ToggleButton equipToggle;
            public ToggleButton suitToggle;

            public SuitSwitchPanel() {
                frameImage = new TransformedImageItem(loadImage("ui_button_back1.png", 5));

                equipToggle = new ToggleButton(
                        loadImage("ui_word_fusionstatus_on.png", 5),
                        loadImage("ui_word_fusionstatus_off.png", 5));
                // The equipment toggle starts checked, matching the initial false suitMode.
                equipToggle.checked = true;
                // Selecting an already checked toggle still runs its handler and rebuilds the
                // list.
                equipToggle.onAction = new EventConnect() {
                    @Override
                    public void action() {
                        DetailPanel.this.suitMode = false;

                        SuitSwitchPanel.this.equipToggle.checked = true;
                        SuitSwitchPanel.this.suitToggle.checked = false;

                        DetailPanel.this.refreshList();
                    }
                };

                suitToggle = new ToggleButton(
                        loadImage("ui_word_suitstatus_on.png", 5),
                        loadImage("ui_word_suitstatus_off.png", 5));
                suitToggle.onAction = new EventConnect() {
                    @Override
                    public void action() {
                        DetailPanel.this.suitMode = true;

                        SuitSwitchPanel.this.equipToggle.checked = false;
                        SuitSwitchPanel.this.suitToggle.checked = true;

                        DetailPanel.this.refreshList();
                    }
                };

                setBounds(posX, posY, frameImage.width3, frameImage.height3, anchor);
            }

            @Override
            public void paint(BitmapGraphics g) {
                frameImage.position(getMiddleX(), getMiddleY(), 3);
                frameImage.paint(g);

                equipToggle.position(frameImage.getMiddleX(), frameImage.getMiddleY(), 10);
                equipToggle.paint(g);

                suitToggle.position(frameImage.getMiddleX(), frameImage.getMiddleY(), 6);
                suitToggle.paint(g);
            }

            @Override
            public void pointerPressed(int x, int y) {
                // The equipment toggle is tested first, so where the two overlap only it is marked
                // pressed.
                if (equipToggle.contains(x, y))
                    equipToggle.pressed = true;
                else if (suitToggle.contains(x, y))
                    suitToggle.pressed = true;
            }

            @Override
            public void pointerReleased(int x, int y) {
                // A toggle fires only when the release lands on the same toggle that was pressed,
                // e.g. pressing the suit toggle and releasing over the equipment toggle fires
                // neither.
                if (equipToggle.pressed && equipToggle.contains(x, y))
                    equipToggle.action();
                else if (suitToggle.pressed && suitToggle.contains(x, y))
                    suitToggle.action();
                // Both flags are cleared after every release, whether or not an action fired.
                suitToggle.pressed = false;
                equipToggle.pressed = false;
            }

            /**
             * A switch button that draws the on or off background and the matching word image
             * according to checked; action only forwards to onAction and does nothing when it is
             * unset.
             */
            public class ToggleButton extends ActionButton {
                public TransformedImageItem onImage = new TransformedImageItem(loadImage("ui_button_on1.png", 5));
                public TransformedImageItem offImage = new TransformedImageItem(loadImage("ui_button_off1.png", 5));

                public TransformedImageItem onIcon;
                public TransformedImageItem offIcon;

                public boolean checked;

                public EventConnect onAction;

                public ToggleButton(GameImage on, GameImage off) {
                    onIcon = new TransformedImageItem(on, 0, 0, 20);
                    offIcon = new TransformedImageItem(off, 0, 0, 20);

                    setBounds(posX, posY, onImage.width3, onImage.height3, anchor);
                }

                @Override
                public void action() {
                    if (onAction != null)
                        onAction.action();
                }

                @Override
                public void paint(BitmapGraphics g) {
                    if (checked) {
                        onImage.position(getMiddleX(), getMiddleY(), 3);
                        onImage.paint(g);

                        // The word image sits 2 pixels below the background's centre.
                        onIcon.position(getMiddleX(), getMiddleY() + 2, 3);
                        onIcon.paint(g);
                    } else {
                        offImage.position(getMiddleX(), getMiddleY(), 3);
                        offImage.paint(g);

                        offIcon.position(getMiddleX(), getMiddleY() + 2, 3);
                        offIcon.paint(g);
                    }
                }
            }
        }
    }

    /**
     * Shows a caption image over a line image together with a coloured value text, in a fixed 112
     * by 48 area.
     */
    public class NameLabel extends Widget {
        public TransformedImageItem nameText;
        public TransformedImageItem lineImage;

        public RichText nameValue;

        public NameLabel(GameImage label, String value, int fillColor) {
            setBounds(posX, posY, 112, 48, anchor);

            nameText = new TransformedImageItem(label, 0, 0, 20);

            lineImage = new TransformedImageItem(loadImage("line3.png", 5));

            // Values longer than six characters use the 16 font: a seven-character name gets
            // font16Style3, while a six-character one keeps font20Style1.
            if (value.length() > 6)
                nameValue = new RichText(UiHelper.font16Style3, value);
            else
                nameValue = new RichText(UiHelper.font20Style1, value);
            nameValue.baseColor = fillColor;
        }

        @Override
        public void paint(BitmapGraphics g) {
            // The line is drawn first so the caption, placed against it by placeAtTop, and the
            // value text paint over it.
            lineImage.position(getLeft(), getMiddleY(), 6);
            lineImage.paint(g);

            TextUtil.placeAtTop(lineImage, -4, nameText, getLeft(), 36);
            nameText.paint(g);

            nameValue.position(getRight(), getBottom(), 40);
            nameValue.paint(g);
        }
    }
}

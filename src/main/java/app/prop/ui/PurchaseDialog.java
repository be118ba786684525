/*
 * A screen for buying a chosen quantity of one item. The constructor builds an ItemPanel and fills
 * its side, footer and info slots with a prompt label, the amount panel and the cost bar, then
 * adds cancel, confirm and detailed buttons. Screen pointer and paint events go to the panel,
 * which passes them down to these widgets. The amount panel's slider holds the quantity: the cost
 * bar reads it on every paint to draw the total, and confirm passes it to amountsConnect.
 * priceMode picks which unit price field is charged, and currency picks the icon and whether the
 * total is shown with two decimals.
 */
package app.prop.ui;

import HD.screen.connect.PropAmountsConnect;
import app.digits.DecimalNumber;
import app.digits.HexDigitDisplay;
import app.digits.SymbolDisplay;
import app.digits.TextDisplay;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.resources.ResourceHelper;
import app.util.TextUtil;
import game.sound.SoundEffects;
import game.ui.UiHelper;
import game.ui.RichText;
import game.unit.Unit;
import game.Screen2;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.widget.PropIcon;

/**
 * 购买道具对话框
 */
public class PurchaseDialog extends Screen2 {

    /**
     * A new Unit built from the item passed in; the amount panel and cost bar both read their data
     * from this object.
     */
    public Unit itemData;
    public ItemPanel container;      // 对话框面板
    public QuantityField quantityBar;  // 数量标签
    public AmountPanel amountPanel;    // 数量面板，含名字、滑块、按钮
    public CostBar costBar;          // 消费面板，显示价格
    public DetailedButton detailedButton;
    /**
     * Callback for the confirm and detailed buttons. While it is null, detailed only plays a
     * sound, and confirm plays a sound and closes the dialog.
     */
    public PropAmountsConnect amountsConnect;
    /**
     * 0 charges the item's posX per unit. Any other value charges posY, raised by a tenth while
     * battle game data is active.
     */
    public byte priceMode;
    /**
     * Value 2 makes the cost bar format the integer total as hundredths with two decimals; it is
     * set only through setCurrency.
     */
    public byte currency;

    /**
     * @param item 道具数据
     * @param x    对话框 x 坐标
     * @param y    对话框 y 坐标
     */
    public PurchaseDialog(Unit item, int x, int y, int priceType) {
        this.itemData = new Unit(item);

        // 构造对话框面板
        container = new ItemPanel(x, y, 368, priceType);
        // These widgets must be created after container, because the AmountPanel constructor reads
        // container.width3 for its width.
        quantityBar = new QuantityField();
        amountPanel = new AmountPanel(itemData);
        costBar = new CostBar(itemData);
        container.sideButton = quantityBar;
        container.footerWidget = amountPanel;
        container.setInfoWidget(costBar);

        detailedButton = new DetailedButton();
        // Buttons are added in the order cancel, confirm, detailed; their layout comes from
        // ItemPanel.
        container.addButton(new CancelButton());
        container.addButton(new ConfirmButton());
        container.addButton(detailedButton);
    }

    /**
     * 设置购买货币类型并更新价格图标
     */
    public void setCurrency(byte currencyType) {
        currency = currencyType;
        // Swaps the icon. For type 2, setPriceIcon also replaces the value text widget with a
        // DecimalNumber.
        costBar.setPriceIcon(currencyType);
    }

    @Override
    public void onPointerPressed(int pointerX, int pointerY) {
        // Presses outside the panel are ignored. Release and drag are forwarded unconditionally,
        // so widgets inside always receive the end of a gesture.
        if (container.contains(pointerX, pointerY)) {
            container.pointerPressed(pointerX, pointerY);
        }
    }

    @Override
    public void onPointerReleased(int pointerX, int pointerY) {
        container.pointerReleased(pointerX, pointerY);
    }

    @Override
    public void onPaint(BitmapGraphics g) {
        container.paint(g);
    }

    @Override
    public void onPointerDragged(int pointerX, int pointerY) {
        container.pointerDragged(pointerX, pointerY);
    }

    /**
     * 数量面板，含名称、滑块与增减按钮
     */
    public class AmountPanel extends Widget {

        /**
         * Upper bound for the slider and the target of the max button, taken from the item's level
         * field.
         */
        public int maxAmount;
        public PropIcon ownedBar;          // 物品图标
        public RichText nameLabel;          // 物品名称标签
        public AmountSelector slider;       // 购买数量滑块
        public HexDigitDisplay valueLabel;         // 选中数量 / 最大数量文本
        public Unit itemData;
        public TransformedImageItem icon;
        public ActionButton[] amountButtons;    // 数量选择按钮行（最小、+5、+10、+100、最大）

        public AmountPanel(Unit item) {
            // The width comes from the enclosing dialog's container, so that container must exist
            // before this panel is created.
            setBounds(posX, posY, container.width3, 200, anchor);
            itemData = item;
            maxAmount = item.level;

            icon = new TransformedImageItem(loadImage("name_strip.png", 5));
            ownedBar = new PropIcon(item);
            StringBuilder sb = TextUtil.newStringBuilder('¤');
            sb.append(ResourceHelper.getColorHexByQuality(item.mode, item.rank2)).append(item.name);
            String nameText = sb.toString();
            nameLabel = new RichText(UiHelper.font24Style3, nameText);
            // 16777215 is 0xFFFFFF, white.
            nameLabel.baseColor = 16777215;
            // The slider range runs from 1 up to maxAmount.
            slider = new AmountSelector(1, maxAmount);
            valueLabel = new HexDigitDisplay();
            // Each label both names the button's word image and is matched by string in
            // AmountButton.action, so the two must agree.
            String[] buttonNames = {"min", "5", "10", "100", "max"};
            amountButtons = new ActionButton[buttonNames.length];
            for (int i = 0; i < amountButtons.length; i++) {
                amountButtons[i] = new AmountButton(buttonNames[i]);
            }
        }

        @Override
        public void onLoaded() {
            if (slider != null) {
                slider.onLoaded();
            }
            if (amountButtons != null) {
                for (int i = 0; i < amountButtons.length; i++) {
                    amountButtons[i].onLoaded();
                }
            }
        }

        @Override
        public void paint(BitmapGraphics g) {
            icon.position(getLeft(), getTop(), 20);
            icon.paint(g);
            ownedBar.position(icon.getLeft() + 40, icon.getMiddleY(), 6);
            ownedBar.paint(g);
            nameLabel.position(ownedBar.getRight() + 4, ownedBar.getMiddleY(), 6);
            nameLabel.paint(g);
            slider.position(getMiddleX(), getMiddleY(), 3);
            slider.paint(g);
            // The shown quantity is at least 1; for example, amount 0 with a max of 20 displays
            // "1/20".
            valueLabel.setTextAt(Math.max(1, slider.amount) + "/" + maxAmount, slider.getRight() - 96, slider.getTop() - 8, 40);
            valueLabel.paint(g);
            for (int i = 0; i < amountButtons.length; i++) {
                // Buttons are spaced 84 px apart and centred as a row. With five buttons the row
                // spans 420 px, so the first centre is at middle − 210 + 42 = middle − 168 and the
                // last at middle + 168. Each button is 64 px wide, leaving 20 px gaps.
                int btnX = getMiddleX() - (amountButtons.length * 84 >> 1) + 42 + i * 84;
                amountButtons[i].position(btnX, getBottom(), 33);
                amountButtons[i].paint(g);
            }
        }

        @Override
        public void pointerDragged(int pointerX, int pointerY) {
            slider.pointerDragged(pointerX, pointerY);
        }

        @Override
        public void pointerPressed(int pointerX, int pointerY) {
            // The slider takes priority. Only a press outside it is tested against the buttons,
            // and the first button that contains the point is pushed.
            if (!slider.contains(pointerX, pointerY)) {
                // 检查是否按下了数量按钮
                for (int i = 0; i < amountButtons.length; i++) {
                    if (amountButtons[i].contains(pointerX, pointerY)) {
                        amountButtons[i].push(true);
                        return;
                    }
                }
            }
            else {
                slider.pointerPressed(pointerX, pointerY);
            }
        }

        @Override
        public void pointerReleased(int pointerX, int pointerY) {
            // The slider always gets the release. A button fires only if it was pushed and the
            // release is inside it, and every button is un-pushed afterwards.
            slider.pointerReleased(pointerX, pointerY);
            for (int i = 0; i < amountButtons.length; i++) {
                if (amountButtons[i].pressed && amountButtons[i].contains(pointerX, pointerY)) {
                    amountButtons[i].action();
                }
                amountButtons[i].push(false);
            }
        }

        public class AmountButton extends ActionButton {
            public GameImage normalFrame;
            public GameImage lightFrame;
            public GameImage wordImage;
            public String label;

            public AmountButton(String label) {
                setBounds(posX, posY, 64, 30, anchor);
                this.label = label;
                normalFrame = loadImage("frame_button3.png", 5);
                lightFrame = loadImage("frame_button3_light.png", 5);
                wordImage = loadImage("amount_word_" + label + ".png", 7);
            }

            @Override
            public void paint(BitmapGraphics g) {
                // When pressed, everything is drawn 1 px down-right, with the light frame painted
                // under the normal frame.
                if (pressed) {
                    g.drawImageAnchored(lightFrame, getMiddleX() + 1, getMiddleY() + 1, 3);
                    g.drawImageAnchored(normalFrame, getMiddleX() + 1, getMiddleY() + 1, 3);
                    g.drawImageAnchored(wordImage, getMiddleX() + 1, getMiddleY() + 1, 3);
                }
                else {
                    g.drawImageAnchored(normalFrame, getMiddleX(), getMiddleY(), 3);
                    g.drawImageAnchored(wordImage, getMiddleX(), getMiddleY(), 3);
                }
            }

            @Override
            public void action() {
                // min and max set absolute values. The numeric labels add to the current amount
                // through the slider, which owns any limit on the result.
                if (label.equals("min")) {
                    slider.setAmount(1);
                }
                else if (label.equals("5")) {
                    slider.addAmount(5);
                }
                else if (label.equals("10")) {
                    slider.addAmount(10);
                }
                else if (label.equals("100")) {
                    slider.addAmount(100);
                }
                else if (label.equals("max")) {
                    slider.setAmount(maxAmount);
                }
            }
        }
    }

    /**
     * Line showing the settlement title, the currency icon and the total price for the slider's
     * current amount.
     */
    public class CostBar extends Widget {

        public GameImage titleImage;
        public Unit data;
        public Widget priceIcon;          // 价格货币图标
        public TextDisplay valueText;            // 价格值文本

        public CostBar(Unit item) {
            data = item;
            titleImage = loadImage("word_settlement.png", 7);
            valueText = new SymbolDisplay();
            // The initial icon comes from the item's colorG field; setCurrency can replace it
            // later.
            setPriceIcon(item.colorG);
            setBounds(posX, posY, 200, 24, anchor);
        }

        /**
         * 设置货币图标
         */
        public void setPriceIcon(int quality) {
            // A value outside 0–5 keeps the previous icon. On first use that icon is null, and
            // paint then positions the text without one.
            switch (quality) {
                case 0: {
                    priceIcon = new TransformedImageItem(loadImage("icon_money.png", 6));
                    break;
                }

                case 1: {
                    priceIcon = new TransformedImageItem(loadImage("icon_gem.png", 6));
                    break;
                }

                case 2: {
                    priceIcon = new TransformedImageItem(loadImage("rmb.png", 8));
                    // Only type 2 swaps the text widget. The old one is given onLoaded and
                    // dropped, and a DecimalNumber takes its place.
                    if (valueText != null) {
                        valueText.onLoaded();
                        valueText = null;
                        System.gc();
                    }
                    valueText = new DecimalNumber();
                    break;
                }

                case 3: {
                    priceIcon = new TransformedImageItem(loadImage("icon_honor.png", 6));
                    break;
                }

                case 4: {
                    priceIcon = new TransformedImageItem(loadImage("icon_point.png", 6));
                    break;
                }

                case 5: {
                    priceIcon = new ShapeWidget(24, 24, 0);
                    break;
                }
            }
        }

        @Override
        public void paint(BitmapGraphics g) {
            g.drawImageAnchored(titleImage, getLeft(), getMiddleY(), 3);
            if (priceIcon != null) {
                // The icon sits 132 px left of the bar's right edge. The text follows 4 px after
                // it, or at the same offset plus 4 when there is no icon.
                priceIcon.position(getRight() - 80 - 52, getMiddleY(), 10);
                priceIcon.paint(g);
            }

            int textX = priceIcon != null ? priceIcon.getRight() + 4 : getRight() - 80 - 52 + 4;
            int textY = priceIcon != null ? priceIcon.getMiddleY() : getMiddleY();

            if (priceMode == 0) {
                // Example: amount 3 at posX 250 gives 750.
                int totalPrice = amountPanel.slider.amount * data.posX;
                if (currency == 2) {
                    // The total is in hundredths. 750 becomes "7.50", and 705 gives remainder 5,
                    // which is padded to "05", so the result is "7.05".
                    valueText.setTextAt(totalPrice / 100 + "." + (totalPrice % 100 > 9 ? String.valueOf(totalPrice % 100) : TextUtil.concatInt("0", totalPrice % 100)), textX, textY, 6);
                }
                else {
                    valueText.setTextAt(String.valueOf(totalPrice), textX, textY, 6);
                }
            }
            else {
                int unitPrice = data.posY;
                if (battle2.BattleScene.gameData.isActive()) {
                    // Integer division adds a tenth, rounded down: a unit price of 25 becomes 27.
                    unitPrice += unitPrice / 10;
                }

                int totalPrice = amountPanel.slider.amount * unitPrice;
                if (currency == 2) {
                    valueText.setTextAt(totalPrice / 100 + "." + (totalPrice % 100 > 9 ? String.valueOf(totalPrice % 100) : TextUtil.concatInt("0", totalPrice % 100)), textX, textY, 6);
                }
                else {
                    valueText.setTextAt(String.valueOf(totalPrice), textX, textY, 6);
                }
            }

            valueText.paint(g);
        }
    }

    /**
     * 数量标签，显示"输入购买数量"提示文本
     */
    public class QuantityField extends Widget {

        public GameImage iconImage;
        public RichText labelText;

        public QuantityField() {
            iconImage = loadImage("icon_shop.png", 6);
            labelText = new RichText(UiHelper.font28Style3, " \u25cf 输入购买数量");
            labelText.baseColor = 16777215;
            // The width fits the icon, the label and 16 px of padding; the height follows the
            // icon.
            setBounds(posX, posY, iconImage.width + labelText.width3 + 16, iconImage.height, anchor);
        }

        @Override
        public void paint(BitmapGraphics g) {
            g.drawImageAnchored(iconImage, getLeft(), getMiddleY(), 6);
            // The label is positioned from the widget's right edge while the icon is drawn from
            // its left edge.
            labelText.position(getRight(), getMiddleY(), 10);
            labelText.paint(g);
        }
    }

    /**
     * 取消按钮，关闭对话框
     */
    public class CancelButton extends FrameButton {
        @Override
        public GameImage createIcon() {
            return loadImage("word_cancel.png", 7);
        }

        @Override
        public void action() {
            SoundEffects.play((byte) 3, 1);
            // Closing the dialog is all cancel does; no callback is made.
            ScreenManager.removeScreen(PurchaseDialog.this);
        }
    }

    /**
     * 详情按钮，查看道具详细信息
     */
    public class DetailedButton extends FrameButton {
        @Override
        public GameImage createIcon() {
            return loadImage("word_detailed.png", 7);
        }

        @Override
        public void action() {
            SoundEffects.play((byte) 4, 1);
            if (amountsConnect != null) {
                // The dialog stays open, and the callback receives the dialog's item copy.
                amountsConnect.detailed(itemData);
            }
        }
    }

    /**
     * 确认按钮，执行购买
     */
    public class ConfirmButton extends FrameButton {
        @Override
        public GameImage createIcon() {
            return loadImage("word_confirm.png", 7);
        }

        @Override
        public void action() {
            SoundEffects.play((byte) 4, 1);
            // The dialog is removed first, then the callback receives the slider amount that was
            // current at the time of the tap.
            ScreenManager.removeScreen(PurchaseDialog.this);
            if (amountsConnect != null) {
                amountsConnect.action(amountPanel.slider.amount);
            }
        }
    }
}

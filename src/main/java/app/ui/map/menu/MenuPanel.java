/*
 * Map menu that is either collapsed to a single open button, with an optional hot bar beside it,
 * or expanded into a grid of 80-pixel cells of menu buttons that extends left and upward from that
 * button. setGridMode switches between the two and starts a fly-out or fly-in animation that paint
 * advances frame by frame, and pointer input is ignored until it ends. gridMode and overlay are
 * static, so every instance shares them and a new panel opens in whichever mode was last set.
 */
package app.ui.map.menu;

import HD.ui.map.uiinterface.UIConnect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.loading.GameMain;
import game.ui.UiTextUtil;
import game.ui.hotbar.HotBar;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

import java.util.Vector;

//菜单界面
public class MenuPanel extends Widget implements UIConnect {
    public static boolean gridMode = true;
    public static HotBar overlay = null;
    public int columns = 7;
    public OpenButton centerButton;
    public Vector buttons;
    public byte state = 0;  //菜单界面的状态：0 静止，1 展开动画，2 收起动画

    //**************************按钮内部类***************************

    public class BackButton extends ActionButton { //返回部分菜单的按钮
        public TransformedImageItem icon;

        public BackButton() {
            this.icon = new TransformedImageItem(loadImage("btn_task_back_nor.png", 5));    //返回按钮的画像
            setBounds(posX, posY, icon.width3, icon.height3, anchor);   //返回按钮的位置
        }

        /**
         * The back button is added at index 0, whose grid offset is zero, so in grid mode it sits
         * on the open button's spot and collapses the menu from there.
         */
        @Override
        public void action() {
            setGridMode(false);
        }

        @Override
        public void paint(BitmapGraphics g) {
            if (pressed)
                icon.position(getMiddleX() + 1, getMiddleY() + 1, 3);
            else
                icon.position(getMiddleX(), getMiddleY(), 3);
            icon.paint(g);
        }
    }

    public class OpenButton extends ActionButton { //菜单界面的中央按钮，用来打开菜单
        public TransformedImageItem icon;

        public OpenButton() {
            // Reuses the back button's bitmap, copying it into a buffer of the same size through
            // drawRegion with transform argument 1, so both buttons come from one image file.
            GameImage back = loadImage("btn_task_back_nor.png", 5); //菜单界面中央按钮图片
            GameImage bufferImage = GameMain.createBitmapImage(back.width, back.height);
            bufferImage.onLoaded().drawRegion(back, 0, 0, back.width, back.height, 1, 0, 0, 20); //画出变换后的返回按钮图片
            this.icon = new TransformedImageItem(bufferImage, 0, 0, 20);    //打开按钮的画像
            setBounds(posX, posY, icon.width3, icon.height3, anchor);   //打开按钮的位置
        }

        @Override
        public void action() {
            setGridMode(true);

        }

        @Override
        public void paint(BitmapGraphics g) {
            if (pressed)    //被按下且没调出菜单则向右下方时移位
                icon.position(getMiddleX() + 1, getMiddleY() + 1, 3);
            else    //没被按下且没调出菜单
                icon.position(getMiddleX(), getMiddleY(), 3);
            icon.paint(g);
        }
    }

    /**
     * This only starts the animation (state 1 expands, 2 collapses), while the bounds jump at once
     * to the final size. The grid is min(columns, count) times 80 wide and ceil(count / columns)
     * times 80 high; 8 buttons in 7 columns give 560 by 160.
     */
    public void setGridMode(boolean enabled) {
        gridMode = enabled;
        if (gridMode) {
            this.state = (byte) 1;
            setBounds(this.posX, this.posY, Math.min(this.columns, this.buttons.size()) * 80, ((this.buttons.size() % this.columns != 0 ? 1 : 0) + (this.buttons.size() / this.columns)) * 80, this.anchor);
            return;
        }
        this.state = (byte) 2;
        setBounds(this.posX, this.posY, this.centerButton.width3, this.centerButton.height3, this.anchor);
    }

    /**
     * centerButton must exist before initButtons runs, because addButton reads its middle. The
     * panel starts at rest in state 0 at its final size, with no animation.
     */
    public MenuPanel(int x, int y, int anchor) {
        //主界面的菜单界面中心按钮
        this.centerButton = new OpenButton();   //菜单界面的中央部分的按钮（用来打开各按钮）
        this.centerButton.posX = x;
        this.centerButton.posY = y;
        this.centerButton.anchor = anchor;

        this.buttons = new Vector();    //各个按钮的集合（飞出的按钮，不是中央按钮）
        initButtons();  //各个按钮的信息指向（飞出的按钮，不是中央按钮）

        if (gridMode) { //grid模式
            int width = Math.min(this.columns, this.buttons.size()) * 80;
            int height = (this.buttons.size() % this.columns != 0 ? 1 : 0) + (this.buttons.size() / this.columns);
            this.posX = x;
            this.posY = y;
            this.width3 = width;
            this.height3 = height * 80;
            this.anchor = anchor;
            return;
        }
        this.posX = x;  //开始的面板位置，在中间
        this.posY = y;
        this.width3 = this.centerButton.width3;     //收起时与中央按钮同大
        this.height3 = this.centerButton.height3;
        this.anchor = anchor;
    }

    /**
     * Clears the vector first, so calling this again rebuilds the buttons rather than duplicating
     * them. Insertion order fixes each cell: button i sits i % columns cells to the left and i /
     * columns cells up.
     */
    public void initButtons() { //初始化各个按钮的信息指向
        this.columns = 7;
        this.buttons.removeAllElements();
        addButton(new BackButton());
        addButton(new ActivityButton());
        addButton(new HandButton());
        addButton(new DungeonButton());
        addButton(new GuildButton());
        addButton(new BagButton());
        addButton(new FigureButton());
        addButton(new ConfigButton());
    }

    @Override
    public boolean contains(int x, int y) { //判断点是否落在菜单或按钮上
        // The hot bar counts as a hit only while collapsed, which is when it is painted. Button
        // rectangles are tested in both modes.
        if (!gridMode && overlay != null && overlay.contains(x, y)) {
            return true;
        }
        for (int i = 0; i < this.buttons.size(); i++) {
            if (((Widget) this.buttons.elementAt(i)).contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void paint(BitmapGraphics g) {
        switch (this.state) {
            case 0:
                if (!gridMode) {
                    this.centerButton.position(getMiddleX(), getMiddleY(), 3);
                    this.centerButton.paint(g);
                    if (overlay != null) {
                        // The hot bar is placed 8 pixels left of the center button, level with its
                        // middle.
                        overlay.position(this.centerButton.getLeft() - 8, this.centerButton.getMiddleY(), 10);
                        overlay.paint(g);
                        return;
                    }
                    return;
                }
                // In grid mode the center button itself is not painted, because the back button at
                // index 0 covers its cell. With 7 columns, button 7 lands one row, 80 pixels,
                // straight above the center.
                for (int i = 0; i < this.buttons.size(); i++) {
                    ActionButton button = (ActionButton) this.buttons.elementAt(i);
                    button.position(this.centerButton.getMiddleX() - ((i % this.columns) * 80), this.centerButton.getMiddleY() - ((i / this.columns) * 80), 3);
                    button.paint(g);
                }
                return;
            case 1:
                for (int i = 0; i < this.buttons.size(); i++) {
                    ActionButton button = (ActionButton) this.buttons.elementAt(i);

                    int middleX = this.centerButton.getMiddleX() - ((i % this.columns) * 80);
                    int middleY = this.centerButton.getMiddleY() - ((i / this.columns) * 80);

                    // Each frame moves every button from its current middle toward its grid target
                    // through UiTextUtil.moveHalfway. The expansion ends only when the button at
                    // index columns - 1 reaches its target x exactly, so at least columns buttons
                    // must exist, or elementAt throws.
                    button.position(UiTextUtil.moveHalfway(middleX, button.getMiddleX()), UiTextUtil.moveHalfway(middleY, button.getMiddleY()), 3);
                    button.paint(g);
                }
                if (((ActionButton) this.buttons.elementAt(this.columns - 1)).getMiddleX() == this.centerButton.getMiddleX() - ((this.columns - 1) * 80)) {
                    this.state = (byte) 0;
                    return;
                }
                return;
            // The collapse pulls every button toward the center button's middle and ends when the
            // button at index columns - 1 reaches the center's x.
            case 2:
                for (int i = 0; i < this.buttons.size(); i++) {
                    ActionButton button = (ActionButton) this.buttons.elementAt(i);
                    button.position(UiTextUtil.moveHalfway(this.centerButton.getMiddleX(), button.getMiddleX()), UiTextUtil.moveHalfway(this.centerButton.getMiddleY(), button.getMiddleY()), 3);
                    button.paint(g);
                }
                if (((ActionButton) this.buttons.elementAt(this.columns - 1)).getMiddleX() == this.centerButton.getMiddleX()) {
                    this.state = (byte) 0;
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void pointerPressed(int x, int y) { //pointerpressed界面的消息反应
        // Input is dropped during either animation, so a press cannot start on a moving button.
        if (this.state != 0) {
            return;
        }
        if (gridMode) {
            for (int i = 0; i < this.buttons.size(); i++) {
                ActionButton button = (ActionButton) this.buttons.elementAt(i);
                if (button.contains(x, y)) {
                    // Only the first button under the point is pushed; any button overlapping it
                    // later in the vector stays unpressed.
                    button.push(true);
                    return;
                }
            }
            return;
        } else if (this.centerButton.contains(x, y)) {
            this.centerButton.pressed = true;
        } else if (overlay != null && overlay.contains(x, y)) {
            overlay.pointerPressed(x, y);
        }
    }

    @Override
    public void pointerReleased(int x, int y) {    //pointerreleased界面的消息反应
        if (this.state != 0) {
            return;
        }
        if (gridMode) {
            for (int i = 0; i < this.buttons.size(); i++) {
                ActionButton button = (ActionButton) this.buttons.elementAt(i);
                // A button fires only if both the press and the release land on it. Every button
                // is then un-pushed, including ones the release missed, so dragging off a pressed
                // button cancels it.
                if (button.pressed && button.contains(x, y)) {
                    button.action();
                }
                button.push(false);
            }
            return;
        }
        // The center button follows the same press-and-release rule, while the hot bar receives
        // every release in collapsed mode, wherever it lands.
        if (this.centerButton.pressed && this.centerButton.contains(x, y)) {
            this.centerButton.action();
        }
        this.centerButton.pressed = false;
        if (overlay != null) {
            overlay.pointerReleased(x, y);
        }
    }

    public void addButton(ActionButton actionButton) { //按钮先放在中央按钮处，再加入集合
        actionButton.position(this.centerButton.getMiddleX(), this.centerButton.getMiddleY(), 3);
        this.buttons.add(actionButton);
    }
}

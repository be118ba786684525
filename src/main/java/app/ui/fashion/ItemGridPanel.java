/*
 * Shows a vertically scrolling list of PlayerInfoBar rows filling a 320x290 widget. A press
 * highlights the row under the pointer, a drag past the scroll panel's threshold removes that
 * highlight, and a release within the threshold on the same row opens an item info screen for the
 * row's ItemAttribute.
 */
package app.ui.fashion;

import app.graphics.BitmapGraphics;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import game.mail.ItemAttribute;
import ui.status.widget.PlayerInfoBar;
import game.ScreenManager;

public class ItemGridPanel extends Widget {
    /**
     * 滚动容器
     */
    public VerticalScrollPanel grid;
    /**
     * 选中的列表项
     */
    public PlayerInfoBar selected;
    
    public ItemGridPanel() {
        // 容器
        setBounds(posX, posY, 320, 290, anchor);
        
        // 滚动容器
        grid = new VerticalScrollPanel(width3, height3);
    }
    
    @Override
    public void paint(BitmapGraphics g) {
        grid.position(getMiddleX(), getTop(), 17);
        grid.paint(g);
    }
    
    
    @Override
    public void pointerDragged(int x, int y) {
        grid.pointerDragged(x, y);
        // A drag past the threshold turns the gesture into a scroll, so the highlighted row is
        // released.
        if (grid.isBeyondDragThreshold(y)) {
            if (selected != null) {
                selected.push(false);
            }
        }
    }
    
    
    @Override
    public void pointerPressed(int x, int y) {
        this.grid.pointerPressed(x, y);
        // A row is chosen only when the scroll panel reports dragging after handling the press;
        // children are cast to PlayerInfoBar.
        if (this.grid.dragging) {
            PlayerInfoBar bar = (PlayerInfoBar) this.grid.findChildAt(x, y);
            if (bar != null) {
                bar.push(true);
                selected = bar;
            }
        }
        
        
    }
    
    
    @Override
    public void pointerReleased(int x, int y) {
        this.grid.pointerReleased(x, y);
        if (!grid.isBeyondDragThreshold(y)) {
            if (selected != null) {
                if (selected.pressed && selected.contains(x, y)) {
                    // 打开图鉴
                    ItemAttribute item = selected.info;
                    if (item != null) {
                        // Fully qualified to open the ItemInfoPanel in app.character.ui, not the
                        // same-named class in this package.
                        ScreenManager.pushScreen(new app.character.ui.ItemInfoPanel(item.value, item.text));
                    }
                }
                // selected is un-pushed but kept, so a later scroll release still refers to it.
                selected.push(false);
            }
        }
    }
    
}

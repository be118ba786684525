/*
 * A vertical list of category tabs, built by either constructor as one ItemTab per categoryNames
 * entry in array order, so child index i always carries name i. A tap selects a tab. A press marks
 * the tab under the pointer as pressed. A drag past the content's threshold clears every pressed
 * mark. A release that is not beyond the threshold, on a tab that is still pressed, moves
 * selectedTab to that tab and hands it to the subclass through addTab. updateCounts writes the
 * reply's bucket sizes onto the tabs by index.
 */
package app.prop.ui;

import game.net.reply.ItemListReply;
import game.ui.UiHelper;
import java.util.Vector;
import ui.frame.VerticalList;

public abstract class ItemTabPanel extends VerticalList {

    /**
     * The order fixes child indices: updateCounts writes buckets[i] onto child i, and
     * selectDefaultTab's last child is the final name here.
     */
    public String[] categoryNames = {"武器", "防具", "消耗品", "材料", "特殊", "全部"};
    /**
     * The tab currently marked selected. It stays null until selectDefaultTab or a qualifying
     * release sets it, and it is kept in step with setSelected2 on both paths.
     */
    public ItemTab selectedTab;

    public ItemTabPanel(int startX, int startY, int visibleWidth, int visibleHeight, int rowHeight) {
        super(startX, startY, visibleWidth, visibleHeight, rowHeight);
        for (int i = 0; i < categoryNames.length; i++) {
            addChild(new ItemTab(categoryNames[i]));
        }
    }

    public ItemTabPanel(int startX, int startY) {
        super(startX, startY);
        for (int i = 0; i < categoryNames.length; i++) {
            addChild(new ItemTab(categoryNames[i]));
        }
    }

    /**
     * 根据物品列表回复中的各类型数量更新标签上的计数。
     */
    public void updateCounts(ItemListReply reply) {
        ((ItemTab) getChild(0)).setCount(reply.buckets[0].size(), 0);
        ((ItemTab) getChild(1)).setCount(reply.buckets[1].size(), 0);
        ((ItemTab) getChild(2)).setCount(reply.buckets[2].size(), 0);
        ((ItemTab) getChild(3)).setCount(reply.buckets[3].size(), 0);
        ((ItemTab) getChild(4)).setCount(reply.buckets[4].size(), 0);
        ((ItemTab) getChild(5)).setCount(reply.buckets[5].size(), reply.mode);
    }

    /**
     * 选中默认标签（"全部"），若尚未选中则选中最后一个标签。
     */
    public void selectDefaultTab() {
        // Only the first call picks a tab. Later calls keep the current selection but still report
        // it to the subclass through addTab.
        if (selectedTab == null) {
            selectedTab = (ItemTab) lastChild();
            selectedTab.setSelected2(true);
        }
        addTab(selectedTab);
    }

    /**
     * 拖动超过阈值时取消所有标签的按下状态。
     */
    @Override
    public void pointerDragged(int pointerX, int pointerY) {
        content.pointerDragged(pointerX, pointerY);
        // Past the drag threshold the gesture counts as a scroll, so the pressed tab loses its
        // pressed mark.
        if (content.isBeyondDragThreshold(pointerY)) {
            // Clears the mark on every child, not only the one pressed, because the press handler
            // does not record which tab it marked.
            for (int j = 0, size = content.children3.size(); j < size; j++) {
                ((ItemTab) content.children3.elementAt(j)).pressed = false;
            }
        }
    }

    /**
     * 按下时标记指针下的标签为按下状态。
     */
    @Override
    public void pointerPressed(int pointerX, int pointerY) {
        content.pointerPressed(pointerX, pointerY);
        // A tab is marked only when the content took the press as the start of a gesture and set
        // dragging; otherwise the press leaves every tab unmarked, and the next release cannot
        // select anything.
        if (!content.dragging) {
            return;
        }
        ItemTab tab = (ItemTab) content.findChildAt(pointerX, pointerY);
        if (tab != null) {
            tab.pressed = true;
        }
    }

    /**
     * 未超过拖动阈值时切换到指针下已按下的标签。
     */
    @Override
    public void pointerReleased(int pointerX, int pointerY) {
        content.pointerReleased(pointerX, pointerY);
        movementFlag = true;
        // A release after a scroll-sized movement changes nothing. Otherwise the tab must still
        // carry the mark from the press and differ from the current one, so tapping the already
        // selected tab does not call addTab again.
        if (!content.isBeyondDragThreshold(pointerY)) {
            ItemTab tab = (ItemTab) content.findChildAt(pointerX, pointerY);
            if ((tab != null && tab.pressed) && selectedTab != tab) {
                if (selectedTab != null) {
                    selectedTab.pressed = false;
                    selectedTab.setSelected2(false);
                }
                tab.setSelected2(true);
                selectedTab = tab;
                addTab(selectedTab);
            }
        }

        // 释放所有标签的按下状态
        Vector children = content.children3;
        // Runs after every release, selecting or not, so no pressed mark carries over into the
        // next gesture.
        for (int j = 0, size = children.size(); j < size; j++) {
            ((ItemTab) children.elementAt(j)).pressed = false;
        }
    }

    /**
     * 选中标签时由子类处理。
     */
    public abstract void addTab(CountLabel tab);

    /**
     * Tab cell of this list, drawn with a fixed font style and holding a count set by
     * updateCounts.
     */
    public class ItemTab extends CountLabel {
        public ItemTab(String label) {
            super(UiHelper.font22Style3, label);
        }
    }
}

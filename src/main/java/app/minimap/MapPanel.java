/*
 * Keeps a task panel's list in step with the role's cached task table, doing the sync inside paint
 * so the list is reconciled on each paint. Each paint first drops entries whose record key is gone
 * from RoleCache.tasks and restacks the rest. It then inserts any cached record not yet listed,
 * placed by a kind ranking. Hit tests, drags and releases go straight to the task panel or its
 * list, while presses are forwarded only when the task table is non-empty.
 */
package app.minimap;

import HD.connect.EventConnect;
import HD.ui.map.uiinterface.UIConnect;

import app.graphics.BitmapGraphics;
import app.role.net.DataRecord;
import app.role.net.RoleCache;
import app.screen.TaskScreen;
import game.ScreenManager;
import ui.frame.Widget;
import ui.tasks.ScrollList;
import ui.tasks.TaskEntry;
import ui.tasks.TaskPanel;

import java.util.Enumeration;
import java.util.Vector;

public class MapPanel extends Widget implements UIConnect {
    public TaskPanel taskPanel;

    /**
     * The widget's own bounds start at a fixed 184 by 42, and its height is later replaced by the
     * task panel's height once a task is inserted. One fixed entry is added up front, and its
     * connect callback pushes a TaskScreen.
     */
    public MapPanel(int x, int y, int anchor) {
        this.taskPanel = new TaskPanel(x, y, anchor);
        this.posX = x;
        this.posY = y;
        this.width3 = 184;
        this.height3 = 42;
        this.anchor = anchor;
        TaskEntry taskEntry = new TaskEntry(3, "当前可接任务");
        taskEntry.connect = new EventConnect() {
            @Override
            public void action() {
                ScreenManager.pushScreen(new TaskScreen());
            }
        };
        this.taskPanel.list.addItem(taskEntry);
    }

    @Override
    public boolean contains(int x, int y) {
        return this.taskPanel.contains(x, y);
    }

    @Override
    public void paint(BitmapGraphics graphics) {
        this.taskPanel.paint(graphics);
        // 移除任务表中已不存在的条目，并重新排列剩余条目
        Enumeration elements = ((Vector) this.taskPanel.list.items.clone()).elements();
        while (elements.hasMoreElements()) {
            TaskEntry taskEntry = (TaskEntry) elements.nextElement();
            if (taskEntry != null) {
                DataRecord taskInfo = taskEntry.taskInfo;
                // Entries with no record are never removed here; only entries whose record key is
                // missing from RoleCache.tasks are dropped.
                if (taskInfo != null && !RoleCache.tasks.containsKey(taskInfo.key)) {
                    TaskPanel taskPanel = this.taskPanel;
                    ScrollList list = taskPanel.list;
                    if (!list.items.isEmpty()) {
                        // Content height shrinks by exactly the removed entry's height, mirroring
                        // the growth applied on the insert path below.
                        list.contentHeight -= taskEntry.getHeight() + 0;
                        list.items.removeElement(taskEntry);
                    }
                    ScrollList layoutList = taskPanel.list;
                    // Restacks the list: the first remaining entry goes to the list's left and
                    // top, and each later entry's top is set to the previous entry's bottom, so
                    // the gap left by a removal closes up.
                    if (!layoutList.items.isEmpty()) {
                        ((Widget) layoutList.items.firstElement()).position(layoutList.getLeft(), layoutList.getTop(), 20);
                        int size = layoutList.items.size();
                        for (int i = 1; i < size; i++) {
                            ((Widget) layoutList.items.elementAt(i)).setTop(((Widget) layoutList.items.elementAt(i - 1)).getBottom() + 0);
                        }
                    }
                    taskEntry.onLoaded();
                    // The counter shows the item count minus one, floored at zero, over 20. A list
                    // of 4 entries reads 3/20, and an empty list reads 0/20.
                    taskPanel.moreIcon.setText(Math.max(0, taskPanel.list.itemCount() - 1) + "/20");
                }
            }
        }
        // 把任务表中新出现的任务按类型顺序插入列表
        Enumeration records = RoleCache.tasks.elements();
        // For each cached record, a scan of the list by key decides whether it is already shown,
        // so a record is inserted at most once even though this runs on every paint.
        while (records.hasMoreElements()) {
            DataRecord dataRecord = (DataRecord) records.nextElement();
            if (dataRecord != null) {
                ScrollList list = this.taskPanel.list;
                boolean listed = false;
                for (int i = 0; i < list.itemCount(); i++) {
                    TaskEntry entry = (TaskEntry) (Widget) list.items.elementAt(i);
                    if (entry != null) {
                        DataRecord entryInfo = entry.taskInfo;
                        if (entryInfo != null && dataRecord.key.equals(entryInfo.key)) {
                            listed = true;
                            break;
                        }
                    }
                }
                if (!listed) {
                    TaskPanel taskPanel2 = this.taskPanel;
                    if (taskPanel2.list.itemCount() != 0) {
                        // A new record goes before the first listed entry whose kindOrder rank is
                        // equal to or higher than its own, so it lands ahead of existing entries
                        // of the same rank. kind indexes the table directly, so it must lie
                        // between 0 and 4.
                        byte[] kindOrder = {0, 1, 2, 0, 3};
                        byte kind = dataRecord.kind;
                        boolean inserted = false;
                        for (int i = 0; i < taskPanel2.list.itemCount(); i++) {
                            TaskEntry taskEntry2 = (TaskEntry) taskPanel2.list.items.elementAt(i);
                            if (taskEntry2 != null) {
                                DataRecord entryInfo = taskEntry2.taskInfo;
                                if (entryInfo != null && kindOrder[kind] <= kindOrder[entryInfo.kind]) {
                                    ScrollList scrollList = taskPanel2.list;
                                    Widget taskEntry3 = new TaskEntry(dataRecord);
                                    taskEntry3.position(scrollList.getLeft(), scrollList.getTop(), 20);
                                    scrollList.items.insertElementAt(taskEntry3, i);
                                    int contentHeight = scrollList.contentHeight;
                                    scrollList.contentHeight = taskEntry3.getHeight() + 0 + contentHeight;
                                    inserted = true;
                                    break;
                                }
                            }
                        }
                        // No listed entry with a record tied or outranked the new one, so it is
                        // appended at the end.
                        if (!inserted) {
                            taskPanel2.list.addItem(new TaskEntry(dataRecord));
                        }
                    } else {
                        taskPanel2.list.addItem(new TaskEntry(dataRecord));
                    }
                    // While every entry fits within visibleCount, the list is resized to the first
                    // entry's width and to the item count times the first entry's height; for
                    // example, 3 entries 40 high give 120. This assumes all entries are the same
                    // height.
                    if (taskPanel2.list.itemCount() <= taskPanel2.visibleCount) {
                        Widget firstEntry = (Widget) taskPanel2.list.items.firstElement();
                        Widget scrollList2 = taskPanel2.list;
                        int left = taskPanel2.posX;
                        int top = taskPanel2.posY;
                        int width = firstEntry.getWidth();
                        int height = firstEntry.getHeight();
                        scrollList2.setBounds(left, top, width, taskPanel2.list.itemCount() * height, 20);
                    }
                    taskPanel2.moreIcon.setText(Math.max(0, taskPanel2.list.itemCount() - 1) + "/20");
                    for (int i = 0; i < taskPanel2.list.itemCount(); i++) {
                        TaskEntry entry = (TaskEntry) taskPanel2.list.items.elementAt(i);
                        taskPanel2.list.getLeft();
                        taskPanel2.list.getTop();
                    }
                    // This widget's height follows the task panel's height, replacing the initial
                    // 42.
                    this.height3 = this.taskPanel.height3;
                }
            }
        }
    }

    @Override
    public void pointerDragged(int x, int y) {
        this.taskPanel.list.pointerDragged(x, y);
    }

    @Override
    public void pointerPressed(int x, int y) {
        // Presses are dropped while the task table is empty, although drags and releases are still
        // forwarded.
        if (!RoleCache.tasks.isEmpty()) {
            this.taskPanel.pointerPressed(x, y);
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        this.taskPanel.pointerReleased(x, y);
    }
}

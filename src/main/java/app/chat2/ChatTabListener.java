/*
 * Handles clicks inside a chat dialog held in `container`. The close button removes that view and
 * clears the field. Any other clicked view is treated as a chat tab: every tab button loses its
 * background and only the one whose id matches the click is coloured blue. As a list scroll
 * listener it only logs scroll state changes, and it must receive `container` before any click
 * arrives.
 */
package app.chat2;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;

import game.res.ids.ColorIds;
import game.res.ids.ViewIds;

import ysj.main.GameActivity;

public class ChatTabListener implements View.OnClickListener, AbsListView.OnScrollListener
{
    public static ChatTabListener instance;
    
    public View container;
    /**
     * Tab button ids in display order; onClick looks each one up in container, so every id must
     * exist in that view.
     */
    public final int[] tabButtonIds;
    
    public ChatTabListener() {
        this.tabButtonIds = new int[] { ViewIds.btn_comprehensive, ViewIds.btn_world, ViewIds.btn_guild, ViewIds.btn_team, ViewIds.btn_private, ViewIds.btn_system };
    }
    
    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
    }
    
    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        // Values 0, 1 and 2 are AbsListView's SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL and
        // SCROLL_STATE_FLING, as the log messages show.
        switch (scrollState) {
            case 0: {
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    final View v = view.getChildAt(view.getLastVisiblePosition() - view.getFirstVisiblePosition());
                    final int i = view.getHeight() - v.getBottom();
                }
                Log.i("moveber", "SCROLL_STATE_IDLE");
                break;
            }
            case 1: {
                Log.i("moveber", "SCROLL_STATE_TOUCH_SCROLL");
                break;
            }
            case 2: {
                Log.i("moveber", "SCROLL_STATE_FLING");
                break;
            }
        }
    }
    
    @Override
    public void onClick(final View v) {
        if (v.getId() == ViewIds.chat_dialog_close_btn) {
            GameActivity.removeView(this.container);
            // container must be set again before the next tab click, because the tab branch looks
            // buttons up through it.
            this.container = null;
        }
        else if (v.getId() == ViewIds.chat_dialog_send_btn) {
            throw null;
        }
        else {
            // Clears all six backgrounds and then colours only the match, so one tab stays
            // highlighted; a click on any other view leaves none highlighted.
            for (int i = 0; i < this.tabButtonIds.length; ++i) {
                final Button tabButton = (Button)this.container.findViewById(this.tabButtonIds[i]);
                tabButton.setBackground(null);
                if (v.getId() == this.tabButtonIds[i]) {
                    tabButton.setBackgroundResource(ColorIds.colorBlue);
                }
            }
        }
    }
}

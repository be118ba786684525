/*
 * When end() runs, assigns the stored ShowConnect to the ShowState's connect field, replacing
 * whatever it held before.
 */
package app.battle.action.track;

import app3.ShowState;
import battle.ShowConnect;
import battle.superaction.cableend.CableEnd;

public class SetShowEnd
        implements CableEnd {
    public ShowState roleShow;
    public ShowConnect show;

    public SetShowEnd(ShowState roleShow, ShowConnect show) {
        this.roleShow = roleShow;
        this.show = show;
    }

    @Override
    public void end() {
        this.roleShow.connect = this.show;
    }
}

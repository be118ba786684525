package app3.action;

import app.ui2.ArchiveReader;
import app.util.TextUtil;
import app3.ShowState;
import battle.action.ActionQueue;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Battle script type 10: a step that names one role. The role's id is recorded in ids like every
 * other action's; no effect steps are queued.
 */
public class RoleAction extends ActionQueue {
    public Hashtable roles;
    public Vector pending;
    public ShowState battle;
    public ArchiveReader reader;

    public RoleAction(Vector owner, Hashtable roles, Vector pending, ShowState battle, ArchiveReader reader, int roleId) {
        super(owner);
        this.roles = roles;
        this.pending = pending;
        this.battle = battle;
        this.reader = reader;
        TextUtil.addIntegerElement(roleId, this.ids);
    }
}

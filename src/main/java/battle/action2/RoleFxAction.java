/*
 * Shows a mirrored hit effect on one role. The constructor picks the MirrorEffect variant and
 * offset from the role's site direction, and start() recomputes the same offsets, sets the
 * effect's sort depth around the role, places it through addEffectDirect, fixes it on frame 1 and
 * registers it with the removal watch.
 */
package battle.action2;

import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;

import app.ui2.ArchiveReader;
import app.effect.MirrorEffect;
import app.util.TextUtil;

import java.util.Vector;

public class RoleFxAction extends BaseEffect {
    public Vector removeList;

    public BattleRoleConnect role;

    public EffectConnect effectMirror;

    public RoleFxAction(Vector removeList,
                        Vector runEffects, BattleRoleConnect role,
                        ArchiveReader map,
                        byte key) {
        // The first argument becomes the inherited children vector and the second is kept as
        // removeList; MultiRoleEffectAction passes them in that order.
        super(removeList);
        this.removeList = runEffects;
        this.role = role;
        if (role.getSiteDirect() == 0) {
            effectMirror = new MirrorEffect(
                    map,
                    (byte) 0,
                    role.getX() + (role.getWidth() >> 1) + 5,
                    role.getY() +
                    (role.getHeight() >> 1) - 13
            );
        }
        else if (role.getSiteDirect() == 1) {
            effectMirror = new MirrorEffect(
                    map,
                    (byte) 1,
                    role.getX() + (role.getWidth() >> 1) - 24,
                    role.getY() + (role.getHeight() >> 1) - 30);
        }
    }

    @Override
    public void start() {
        // Offsets are applied to the role's position at start time, so direction 0 with width 40
        // and height 60 gives (+25, +17).
        int lostX = 0;
        int lostY = 0;
        if (role.getSiteDirect() == 0) {
            lostX = (role.getWidth() >> 1) + 5;
            lostY = (role.getHeight() >> 1) - 13;
            TextUtil.setEffectSortY(role, role.getY(), 5, effectMirror);
        }
        else if (role.getSiteDirect() == 1) {
            lostX = (role.getWidth() >> 1) - 24;
            lostY = (role.getHeight() >> 1) - 30;
            TextUtil.setEffectSortY(role, role.getY(), -5, effectMirror);
        }

        addEffectDirect(children, removeList, effectMirror,
                    role.getX() + lostX,
                    role.getY() + lostY);
        effectMirror.setFrame((byte)1);
        addRemoveWatchSimple(children, removeList, effectMirror);
    }
}

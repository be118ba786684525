/*
 * Builds an aura frame animation over one battle role and, once started, adds it to both the
 * shared children and removal vectors and registers it through the inherited addRemoveWatchSimple.
 */
package battle.action2;

import battle.superaction.BattleRoleConnect;

import app.ui2.ArchiveReader;
import app.effect.FrameSprite;
import app.util.TextUtil;

import java.util.Vector;

public class AuraEffectAction extends BaseEffect {
    public Vector removeList;

    public FrameSprite auraEffect;

    public AuraEffectAction(Vector children, Vector removeList,
                            BattleRoleConnect role,
                            ArchiveReader map) {
        super(children);
        this.removeList = removeList;
        auraEffect = new FrameSprite(map, "junengn", 8, 2);
        auraEffect.frameDelay = 33;

        // X is the role's horizontal centre, so a role at x 100 with width 40 gives 120.
        auraEffect.posX = role.getX() + (role.getWidth() >> 1);
        auraEffect.posY = TextUtil.heightOffset(role, 10, role.getY());

    }

    @Override
    public void start() {
        children.addElement(auraEffect);
        removeList.addElement(auraEffect);
        addRemoveWatchSimple(children, removeList, auraEffect);

    }
}

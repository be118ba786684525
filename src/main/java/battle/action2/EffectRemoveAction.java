/*
 * Ends a catch effect: start() switches the stored role to act 9 when its site direction is 0 or
 * to act 14 when it is 1, then takes the catch effect out of both supplied vectors.
 */
package battle.action2;

import battle.superaction.BattleRoleConnect;
import app.effect.BaoguangEffect;

import java.util.Vector;

public class EffectRemoveAction extends BaseEffect {
    public Vector removeList;

    public Vector remove1;

    public BattleRoleConnect mainRole;

    public BaoguangEffect catchEffect;

    public EffectRemoveAction(Vector children, Vector removeList,
                              Vector remove1,
                              BattleRoleConnect biggerB,
                              BaoguangEffect catchEffect) {
        super(children);
        this.removeList = removeList;
        this.remove1 = remove1;
        this.mainRole = biggerB;
        this.catchEffect = catchEffect;
    }

    @Override
    public void start() {
        if (mainRole.getSiteDirect() == 0) {
            mainRole.setAct(9);
        }
        else if (mainRole.getSiteDirect() == 1) {
            mainRole.setAct(14);
        }

        // Vector.removeElement drops the first equal entry and leaves the vector unchanged when
        // the effect is not in it.
        removeList.removeElement(catchEffect);
        remove1.removeElement(catchEffect);

    }

}

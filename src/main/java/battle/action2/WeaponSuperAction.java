/*
 * Plays a weapon finisher: the constructor queues the role's attack act by site direction (12 or
 * 17), and start() sets that act, gives the reaction effect a sort depth from the role's y, and
 * schedules it through three placements around the role before the final move to (x, y).
 */
package battle.action2;

import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;

import java.util.Vector;

/**
 * 武器必杀
 */
public class WeaponSuperAction extends BaseEffect {
    public Vector removeEffects;

    public BattleRoleConnect biggerB;

    public EffectConnect fanyingEffect;

    public int x;

    public int y;

    public byte mode;

    public byte level;

    public int index;

    /**
     *
     * @param children Vector
     * @param removeEffects Vector
     * @param biggerB BattleRoleConnect
     * @param fanyingEffect EffectConnect
     * @param x int
     * @param y int
     * @param index int
     */
    public WeaponSuperAction(Vector children, Vector removeEffects,
                             BattleRoleConnect biggerB,
                             EffectConnect fanyingEffect, int x, int y, int index
    ) {
        super(children);
        this.removeEffects = removeEffects;
        this.biggerB = biggerB;
        this.fanyingEffect = fanyingEffect;
        this.x = x;
        this.y = y;
        this.index = index;
        this.mode = mode;
        this.level = level;
        if (this.biggerB.getSiteDirect() == 0) {
            this.biggerB.addAct(12);
        }
        else if (this.biggerB.getSiteDirect() == 1) {
            this.biggerB.addAct(17);

        }
    }

    @Override
    public void start() {
        int biggerMovX = 0;
        int biggerMovY = 0;
        int biggerStopX = 0;
        int biggerStopY = 0;
        int biggerBackX = 0;
        int biggerBackY = 0;

        // Direction 0 works from offsets 5 and 11: a role at (100, 50) with weapon 4 gives
        // placements (105, 66), (95, 61) and (105, 66) at 3, 7 and 11.
        if (biggerB.getSiteDirect() == 0) {
            biggerMovX = 5;
            biggerMovY = 11;
            //X方向端点
            biggerBackX = biggerB.getX() + biggerMovX ;
            biggerStopX = biggerB.getX() - biggerMovX;
            //Y方向端点
            biggerBackY = biggerB.getY() + biggerMovY;

            // For any other weapon value biggerStopY keeps its initial 0, so the first and third
            // placements use y 0.
            if (biggerB.getWeapon() == 4) {
                biggerStopY = biggerB.getY() + 16;

            }
            else if (biggerB.getWeapon() == 5) {
                biggerStopY = biggerB.getY() + 18;
            }
            biggerB.setAct(12);
            // Direction 0 sorts the effect 300 past the role's y, while direction 1 uses only 38.
            fanyingEffect.setSortY(biggerB.getY() + 300);
            // The first placement also takes removeEffects, while the two later ones go through
            // addChainOpEffect with children only; the third placement returns the effect to the
            // first point.
            addListOpEffect(children, removeEffects, fanyingEffect, 3, biggerBackX,
                        biggerStopY);
            addChainOpEffect(children, fanyingEffect, 7,
                           biggerStopX, biggerBackY);
            addChainOpEffect(children, fanyingEffect, 11, biggerBackX,
                           biggerStopY);
            // The move to (x,y) at speed index comes last, at tick 13, after the three placements.
            addEffectMoveEffect(children, fanyingEffect, 13, x, y, index, false);

        }
        else if (biggerB.getSiteDirect() == 1) {
            // Direction 1 uses offsets 25 and 8 with a fixed +12 stop: a role at (100, 50) gives
            // (75, 58), (85, 62) and (75, 58), pairing back x with back y where direction 0 pairs
            // back x with stop y.
            biggerMovX = 25;
            biggerMovY = 8;
            //X方向端点
            biggerBackX = biggerB.getX() - biggerMovX ;
            biggerStopX = biggerB.getX() - biggerMovX +10;
            //Y方向端点
            biggerBackY = biggerB.getY() + biggerMovY;
            biggerStopY = biggerB.getY() + 12;
            biggerB.setAct(17);
            fanyingEffect.setSortY(biggerB.getY() + 38);
            addListOpEffect(children, removeEffects, fanyingEffect, 3, biggerBackX,
                        biggerBackY);
            addChainOpEffect(children, fanyingEffect, 7,
                           biggerStopX, biggerStopY);
            addChainOpEffect(children, fanyingEffect, 11, biggerBackX,
                           biggerBackY);
            addEffectMoveEffect(children, fanyingEffect, 13, x, y, index, false);
        }


    }

}

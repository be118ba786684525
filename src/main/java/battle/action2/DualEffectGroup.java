/*
 * Shows up to two hit marks on one target, one for each of the two damage values that is positive;
 * each mark is a LixingEffect paired with a DamageNumber. The constructor builds the pairs and
 * records the case in kind. start() adds each LixingEffect to children and hands each number to
 * addSimpleOpEffect and addRemoveWatchSimple, with effectVector as the second list.
 */
package battle.action2;

import app.effect.DamageNumber;
import app.effect.LixingEffect;
import app.ui2.ArchiveReader;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;

import java.util.Vector;

public class DualEffectGroup extends BaseEffect {
    public Vector effectVector;
    /**
     * 1 when only damageA is positive, 2 when only damageB is, and 3 when both are. It stays 0
     * when neither is above zero, negatives included, and then neither the constructor nor start()
     * creates anything.
     */
    public byte kind;
    /**
     * effectD and effectE carry damageA; effectF and effectG carry damageB.
     */
    public EffectConnect effectD;
    public EffectConnect effectE;
    public EffectConnect effectF;
    public EffectConnect effectG;

    public DualEffectGroup(Vector effects, Vector container, Vector effectSink, BattleRoleConnect target, ArchiveReader reader, int damageA, int damageB) {
        super(effects);
        this.effectVector = effectSink;

        if (damageA > 0 && damageB > 0) {
            this.kind = 3;
        } else if (damageA > 0) {
            this.kind = 1;
        } else if (damageB > 0) {
            this.kind = 2;
        }

        switch (this.kind) {
            case 1:
                // The third coordinate is centre-based: for target y 50 and height 40 it is 50 -
                // 10 + 20 = 60.
                this.effectD = new LixingEffect(this.children, container, reader, target.getX() + (target.getWidth() >> 1), target.getY() + target.getHeight(), target.getY() - 10 + (target.getHeight() / 2), 0, 0, 0, (byte) 0);
                this.effectE = new DamageNumber(reader, damageA, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1) - 7, target.getY() - 10, target, (byte) 0, 1);
                break;

            case 2:
                this.effectF = new LixingEffect(this.children, container, reader, target.getX() + (target.getWidth() >> 1), target.getY() + target.getHeight(), target.getY() - 10 + (target.getHeight() / 2), -80, -20, 70, (byte) 0);
                this.effectG = new DamageNumber(reader, damageB, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1) - 7, target.getY() - 10, target, (byte) 1, 2);
                break;

            case 3:
                this.effectD = new LixingEffect(this.children, container, reader, target.getX() + (target.getWidth() >> 1), target.getY() + target.getHeight(), target.getY() - 10 + (target.getHeight() / 2), 0, 0, 0, (byte) 0);
                // When both marks show, the damageA number gets 0 as its last argument instead of
                // 1.
                this.effectE = new DamageNumber(reader, damageA, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1) - 7, target.getY() - 10, target, (byte) 0, 0);
                // The damageB mark in the combined case uses target y minus 3 (for example 47 for
                // y 50) and a last byte of 1, unlike the case 2 mark.
                this.effectF = new LixingEffect(this.children, container, reader, target.getX() + (target.getWidth() >> 1), target.getY() + target.getHeight(), target.getY() - 3, -80, -20, 70, (byte) 1);
                this.effectG = new DamageNumber(reader, damageB, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1) - 7, target.getY() - 10, target, (byte) 1, 2);
                break;
        }
    }

    @Override
    public void start() {
        switch (this.kind) {
            case 1:
                this.children.addElement(this.effectD);
                addSimpleOpEffect(this.children, this.effectVector, this.effectE, 25);
                addRemoveWatchSimple(this.children, this.effectVector, this.effectE);
                break;

            case 2:
                this.children.addElement(this.effectF);
                addSimpleOpEffect(this.children, this.effectVector, this.effectG, 25);
                addRemoveWatchSimple(this.children, this.effectVector, this.effectG);
                break;

            case 3:
                this.children.addElement(this.effectD);
                addSimpleOpEffect(this.children, this.effectVector, this.effectE, 25);
                addRemoveWatchSimple(this.children, this.effectVector, this.effectE);
                this.children.addElement(this.effectF);
                // The damageB number is passed 31 rather than the 25 given to the damageA number.
                addSimpleOpEffect(this.children, this.effectVector, this.effectG, 31);
                addRemoveWatchSimple(this.children, this.effectVector, this.effectG);
                break;
        }
    }
}

/*
 * When end() runs, resets the effect and then adds it to listB and to listA. These are the same
 * steps as EffectOpEnd mode 6, preceded by a reset.
 */
package app.battle.action.track;

import battle.effect.EffectConnect;
import battle.superaction.cableend.CableEnd;

import java.util.Vector;

public class ResetEffectEnd implements CableEnd {
  public Vector listA;
  public Vector listB;
  public EffectConnect effect;

  public ResetEffectEnd(Vector listA, Vector listB, EffectConnect effect) {
    this.listA = listA;
    this.listB = listB;
    this.effect = effect;
  }

  @Override
  public void end() {
    this.effect.reset();
    this.listB.addElement(this.effect);
    this.listA.addElement(this.effect);
  }
}

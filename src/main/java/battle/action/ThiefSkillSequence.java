/*
 * Queues a fixed skill sequence from one role against another. It activates the attacker, shows
 * the labelled TextEffect, and passes pendingEffects to TextUtil.addActionTask. It then activates
 * the defender and finishes with a SuperActionEffect that receives every damage, mode and flag
 * parameter. The inherited run() plays the queued steps one at a time in this order.
 */
package battle.action;

import battle.ShowConnect;
import battle.superaction.BattleRoleConnect;
import app3.ShowState;
import app3.BattleHud;
import app.ui2.ArchiveReader;
import battle.action2.ActivateAction;
import battle.action2.RoleFxAction;
import battle.action2.SuperActionEffect;
import battle.action2.TextEffect;

import java.util.Hashtable;
import java.util.Vector;

public class ThiefSkillSequence extends ActionQueue {

    public ThiefSkillSequence(Vector owner, Hashtable roles, Vector layerList, Vector sprites,
                              Vector effectList, ShowState sheet, ArchiveReader images, BattleHud overlay,
                              int attackerId, int defenderId, byte effectKind,
                              int damageValue, int param2, int param3,
                              int param4, byte attackMode,
                              boolean critical, byte variant) {
        super(owner);
        BattleRoleConnect attacker = (BattleRoleConnect) roles.get(String.valueOf(attackerId));
        BattleRoleConnect defender = (BattleRoleConnect) roles.get(String.valueOf(defenderId));
        app.util.TextUtil.addIntegerElement(attackerId, this.ids);
        app.util.TextUtil.addIntegerElement(defenderId, this.ids);
        this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, sheet, (ShowConnect) attacker));
        this.pendingEffects.addElement(new TextEffect(this.pendingEffects, images, "窃魔", this.runnables, effectList, attacker));
        app.util.TextUtil.addActionTask(this.pendingEffects, sprites, attacker, images);
        this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, sheet, (ShowConnect) defender));
        // Only for effectKind 3, a RoleFxAction with mode byte 2 plays on the defender, and the
        // attacker is activated again before the final effect.
        if (effectKind == 3) {
            this.pendingEffects.addElement(new RoleFxAction(this.pendingEffects, sprites, defender, images, (byte) 2));
            this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, sheet, (ShowConnect) attacker));
        }
        this.pendingEffects.addElement(new SuperActionEffect(this.pendingEffects, layerList, sprites, effectList, attacker, defender, images, overlay, effectKind, damageValue, param2, param3, param4, attackMode, critical, variant));
    }

    @Override
    public int getKind() {
        // Overrides the base value 0 with 29.
        return 29;
    }
}

/*
 * Wraps a single SkillEffectRunner in its own children list, built from the given battle data with
 * a final argument of 0; the class declares no start() of its own.
 */
package battle.action2;

import app3.BattleHud;
import app.ui2.ArchiveReader;
import battle.superaction.BattleRoleConnect;

import java.util.Vector;

public class QueuedEffect extends BaseEffect {
    public QueuedEffect(Vector children, Vector container, Vector main, Vector secondary, Vector state, BattleRoleConnect attacker, BattleRoleConnect target, ArchiveReader reader, BattleHud frame, byte kind, byte direction, int value, byte damage, boolean area, boolean hit, byte count) {
        super(children);
        SkillEffectRunner runner = new SkillEffectRunner(this.children, container, main, secondary, attacker, target, reader, frame, kind, direction, value, damage, area, hit, count, 0);
        this.children.addElement(runner);
    }
}

/*
 * Builds an arrow shot at a target. It picks the arrow's start point beside the target from the
 * attacker's facing and the direction code, works out a vertical shift with TextUtil.angleTo, and
 * puts a SiteDirectEffect and then a SkillAction into wrapperList; both share the same arrow and
 * point. start() then passes wrapperList to sourceList and queues the end of this effect in
 * children. The second constructor also aims a SkillAction2 at an extra role and forces the main
 * SkillAction to direction 4, value 0 and no area.
 */
package battle.action2;

import app.battle.action.spawn.TimedEnd;
import app.battle.action.track.RemoveElementEnd;
import app.battle.effect2.ActionData;
import app.effect.ArrowEffect;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import app3.BattleHud;
import app3.ShowState;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;

import java.util.Vector;

/**
 * Chains an arrow flight (SiteDirectEffect) into a SkillAction. Both sit in wrapperList, which
 * start() hands to sourceList.
 */
public class ChainEffect extends BaseEffect {
    /**
     * List that receives wrapperList when start() runs; it is the same source vector passed to
     * both inner effects.
     */
    public Vector sourceList;
    /**
     * Stays null when the attacker's facing is neither 0 nor 1, since only those two branches
     * build it.
     */
    public Vector wrapperList;

    public ChainEffect(Vector children, Vector container, Vector main, Vector secondary, Vector source, ShowState state, BattleRoleConnect attacker, BattleRoleConnect target, ArchiveReader reader, BattleHud frame, byte kind, byte direction, int value, byte damage, boolean area, boolean hit, short offset) {
        super(children);
        this.sourceList = source;
        EffectConnect arrow = new ArrowEffect(reader, (byte) 0);
        int x;
        int y;
        int yShift;
        // Facing 0 puts the arrow left of the target. For direction 2 with target x 100, y 50 and
        // height 40, the point is x 55, y 50 + 20 - 21 = 49. Directions 0, 1, 4 and 5 instead back
        // off by the arrow's own size, and any other direction falls back to 0, 0.
        if (attacker.getSiteDirect() == 0) {
            if (direction == 0 || direction == 1) {
                x = target.getX() - arrow.getWidth();
                y = target.getY() - arrow.getHeight() + (target.getHeight() >> 1);
            } else if (direction == 2) {
                x = target.getX() - 45;
                y = target.getY() + (target.getHeight() >> 1) - 21;
            } else if (direction == 3) {
                x = target.getX() - 45;
                y = target.getY() + (target.getHeight() >> 1) - 25;
            } else if (direction == 4 || direction == 5) {
                x = target.getX() - arrow.getWidth();
                y = target.getY() - arrow.getHeight() + (target.getHeight() >> 1);
            } else {
                x = 0;
                y = 0;
            }
            // Only weapons 4 and 5 get a shift on this side, using 16 and 18 with the target's x
            // plus 5; any other weapon keeps the arrow level with a shift of 0.
            if (attacker.getWeapon() == 4) {
                yShift = TextUtil.angleTo(target, 16, target.getX() + 5, x, y);
            } else if (attacker.getWeapon() == 5) {
                yShift = TextUtil.angleTo(target, 18, target.getX() + 5, x, y);
            } else {
                yShift = 0;
            }
            this.wrapperList = new Vector();
            // Both inner effects are built with wrapperList as their list, so they live in the
            // group that start() hands over, not in this effect's children.
            this.wrapperList.addElement(new SiteDirectEffect(this.wrapperList, main, source, attacker, arrow, x, y, 30));
            this.wrapperList.addElement(new SkillAction(this.wrapperList, container, main, secondary, source, state, attacker, target, reader, frame, arrow, x, y, yShift, kind, direction, value, damage, area, hit, (byte) 32, new ActionData[0], offset));
        } else if (attacker.getSiteDirect() == 1) {
            // Facing 1 turns the arrow and places it right of the target; for direction 2 with
            // target x 100 and width 30, x works out to 100 + 30 - 17 + 12 + 17 = 142.
            arrow.setTurn((byte) 4);
            if (direction == 0 || direction == 1) {
                x = target.getX() + target.getWidth();
                y = target.getY() + (target.getHeight() >> 1);
            } else if (direction == 2) {
                x = target.getX() + target.getWidth() - 17 + 12 + 17;
                y = TextUtil.sumOffsets(target.getY(), target.getHeight() >> 1, -16, 15);
            } else if (direction == 3) {
                x = target.getX() + target.getWidth() - 17 + 12 + 17;
                y = TextUtil.sumOffsets(target.getY(), target.getHeight() >> 1, -16, 23);
            } else if (direction == 4 || direction == 5) {
                x = target.getX() + target.getWidth();
                y = target.getY() + (target.getHeight() >> 1);
            } else {
                x = 0;
                y = 0;
            }
            // On this side the shift is computed for every weapon, with 8 and the target's x minus
            // 25.
            yShift = TextUtil.angleTo(target, 8, target.getX() - 25, x, y);
            this.wrapperList = new Vector();
            this.wrapperList.addElement(new SiteDirectEffect(this.wrapperList, main, source, attacker, arrow, x, y, 30));
            this.wrapperList.addElement(new SkillAction(this.wrapperList, container, main, secondary, source, state, attacker, target, reader, frame, arrow, x, y, yShift, kind, direction, value, damage, area, hit, (byte) 32, new ActionData[0], offset));
        }
    }

    @Override
    public void start() {
        // Passes the prepared pair on to sourceList, then queues in children a TimedEnd of 13
        // wrapping a RemoveElementEnd built on children and this effect.
        addEffect(this.sourceList, this.wrapperList);
        Vector sink = this.children;
        RemoveElementEnd end = new RemoveElementEnd(sink, this);
        sink.addElement(new TimedEnd(sink, end, 13));
    }

    public ChainEffect(Vector children, Vector container, Vector main, Vector secondary, Vector source, ShowState state, BattleRoleConnect attacker, BattleRoleConnect target, ArchiveReader reader, BattleHud frame, byte kind, byte direction, int value, byte damage, boolean area, boolean hit, short offset, BattleRoleConnect extra) {
        super(children);
        this.sourceList = source;
        EffectConnect arrow = new ArrowEffect(reader, (byte) 0);
        int x;
        int y;
        int yShift2;
        if (attacker.getSiteDirect() == 0) {
            if (direction == 0 || direction == 1) {
                x = target.getX() - arrow.getWidth();
                y = target.getY() - arrow.getHeight() + (target.getHeight() >> 1);
            } else if (direction == 2) {
                x = target.getX() - 45;
                y = target.getY() + (target.getHeight() >> 1) - 21;
            } else if (direction == 3) {
                x = target.getX() - 45;
                y = target.getY() + (target.getHeight() >> 1) - 25;
            } else if (direction == 4 || direction == 5) {
                x = target.getX() - arrow.getWidth();
                y = target.getY() - arrow.getHeight() + (target.getHeight() >> 1);
            } else {
                x = 0;
                y = 0;
            }
            if (attacker.getWeapon() == 4) {
                yShift2 = TextUtil.angleTo(target, 16, target.getX() + 5, x, y);
            } else if (attacker.getWeapon() == 5) {
                yShift2 = TextUtil.angleTo(target, 18, target.getX() + 5, x, y);
            } else {
                yShift2 = 0;
            }
            this.wrapperList = new Vector();
            this.wrapperList.addElement(new SiteDirectEffect(this.wrapperList, main, source, attacker, arrow, x, y, 30));
            // Unlike the first constructor, the main arrow hit ignores the given direction, value
            // and area; those go to the SkillAction2 instead.
            this.wrapperList.addElement(new SkillAction(this.wrapperList, container, main, secondary, source, state, attacker, target, reader, frame, arrow, x, y, yShift2, kind, (byte) 4, 0, damage, false, hit, (byte) 32, new ActionData[0], offset));
            // With facing 0 the extra role's SkillAction2 is added straight to children, whereas
            // the facing 1 branch puts it into wrapperList after the SkillAction.
            children.addElement(new SkillAction2(children, container, main, secondary, source, attacker, extra, reader, frame, kind, (byte) 2, value, area, (byte) 0, null, offset, 0, 20));
        } else if (attacker.getSiteDirect() == 1) {
            arrow.setTurn((byte) 4);
            if (direction == 0 || direction == 1) {
                x = target.getX() + target.getWidth();
                y = target.getY() + (target.getHeight() >> 1);
            } else if (direction == 2) {
                x = target.getX() + target.getWidth() - 17 + 12 + 17;
                y = TextUtil.sumOffsets(target.getY(), target.getHeight() >> 1, -16, 15);
            } else if (direction == 3) {
                x = target.getX() + target.getWidth() - 17 + 12 + 17;
                y = TextUtil.sumOffsets(target.getY(), target.getHeight() >> 1, -16, 23);
            } else if (direction == 4 || direction == 5) {
                x = target.getX() + target.getWidth();
                y = target.getY() + (target.getHeight() >> 1);
            } else {
                x = 0;
                y = 0;
            }
            yShift2 = TextUtil.angleTo(target, 8, target.getX() - 25, x, y);
            this.wrapperList = new Vector();
            this.wrapperList.addElement(new SiteDirectEffect(this.wrapperList, main, source, attacker, arrow, x, y, 30));
            this.wrapperList.addElement(new SkillAction(this.wrapperList, container, main, secondary, source, state, attacker, target, reader, frame, arrow, x, y, yShift2, kind, (byte) 4, 0, damage, false, hit, (byte) 32, new ActionData[0], offset));
            // Here SkillAction2 joins wrapperList, so it reaches sourceList together with the
            // arrow pair when start() runs.
            this.wrapperList.addElement(new SkillAction2(this.wrapperList, container, main, secondary, source, attacker, extra, reader, frame, kind, (byte) 2, value, area, (byte) 0, null, offset, 0, 20));
        }
    }
}

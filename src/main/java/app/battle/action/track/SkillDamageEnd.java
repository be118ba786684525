/*
 * Applies one skill hit when end() runs, through the BattleHud's addHit, the role's checkzhan, or
 * addHit together with the role's upMp. The constructor fixes the mode. Modes 0 and 3 carry a
 * damage value and modes 1 and 2 do not. Modes 2 and 3 place the hit at the role's centre, read
 * when end() runs, instead of at a stored x, y.
 */
package app.battle.action.track;

import app3.BattleHud;
import app3.MathUtils;
import battle.superaction.BattleRoleConnect;
import battle.superaction.cableend.CableEnd;

public class SkillDamageEnd implements CableEnd {
    public BattleHud skill;
    public int x;
    public int y;
    public int target;
    public int skillType;
    // set by the constructor used; selects how the hit is applied
    public byte mode;
    public int damage;
    public BattleRoleConnect role;

    /**
     * Mode 0: damage applied at the given point.
     */
    public SkillDamageEnd(BattleHud skill, int damage, int x, int y, int target, int skillType, BattleRoleConnect role) {
        this.skill = skill;
        this.damage = damage;
        this.x = x;
        this.y = y;
        this.target = target;
        this.skillType = skillType;
        this.role = role;
        this.mode = 0;
    }

    /**
     * Mode 2: no damage; the position is taken from the role at end() time.
     */
    public SkillDamageEnd(BattleHud skill, int target, int skillType, BattleRoleConnect role) {
        this.skill = skill;
        this.target = target;
        this.skillType = skillType;
        this.role = role;
        this.mode = 2;
    }


    /**
     * Mode 1: no damage and no role; only the stored point is used.
     */
    public SkillDamageEnd(BattleHud skill, int x, int y, int target, int skillType) {
        this.skill = skill;
        this.x = x;
        this.y = y;
        this.target = target;
        this.skillType = skillType;
        this.mode = 1;
    }

    /**
     * Mode 3: damage applied at the role's centre.
     */
    public SkillDamageEnd(BattleHud skill, int damage, int target, int skillType, BattleRoleConnect role) {
        this.skill = skill;
        this.damage = damage;
        this.target = target;
        this.skillType = skillType;
        this.role = role;
        this.mode = 3;
    }


    @Override
    public void end() {

        switch (this.mode) {
            case 0:


                // Skill types 0 and 1 hand the damage to the role's checkzhan. Types not listed
                // here, such as 2, 3, 6 or anything above 8, do nothing in this mode.
                switch (skillType) {
                    case 0:
                    case 1:
                        this.role.checkzhan(skill, damage, skillType);
                        break;
                    case 4:
                    case 5:
                        skill.addHit(damage, this.x, this.y, this.target, -MathUtils.randomInRange(6, 8), this.skillType);

                        // upMp receives the negated damage, so a damage of 30 calls upMp(-30).
                        this.role.upMp(-damage + 0);

                        break;
                    case 7:
                    case 8:
                        skill.addHit(damage, this.x, this.y, this.target, -MathUtils.randomInRange(6, 8), this.skillType);




                        this.role.upMp(-damage);
                        break;
                }

                break;



            case 1:

                // As in every addHit call here, the fifth argument is the negated result of
                // MathUtils.randomInRange(6, 8).
                skill.addHit(this.x, this.y, this.target, -MathUtils.randomInRange(6, 8), this.skillType);

                break;

            case 2:

                // hit at the centre of the role
                skill.addHit(this.role.getX() + (this.role.getWidth() >> 1), this.role.getY() + (this.role.getHeight() >> 1), this.target, -MathUtils.randomInRange(6, 8), this.skillType);
                break;


            case 3:

                // Same skill-type split as mode 0; only the hit position differs.
                switch (this.skillType) {
                    case 0:
                    case 1:
                        this.role.checkzhan(this.skill, this.damage, this.skillType);
                        break;
                    case 4:
                    case 5:
                        // The centre adds half the width by a right shift, which rounds down; x
                        // 100 with width 41 gives 100 + 20 = 120.
                        this.skill.addHit(this.damage, this.role.getX() + (this.role.getWidth() >> 1), this.role.getY() + (this.role.getHeight() >> 1), this.target, -MathUtils.randomInRange(6, 8), this.skillType);


                        this.role.upMp(-this.damage + 0);

                        break;


                    case 7:
                    case 8:
                        this.skill.addHit(this.damage, this.role.getX() + (this.role.getWidth() >> 1), this.role.getY() + (this.role.getHeight() >> 1), this.target, -MathUtils.randomInRange(6, 8), this.skillType);


                        this.role.upMp(-this.damage);
                        break;
                }

                break;


        }
    }
}

/*
 * Shows a heal-and-revive sequence on a battle role. The constructor places a HealEffect sprite
 * just above owner4 and prepares a LixingEffect HP bar. start() applies hpChange to target, shows
 * the sprite, and queues a frame action whose follow-up group clears owner4's died flag, puts it
 * in its stand act and adds the HP bar. Each call to start() applies hpChange and adds the sprite
 * again.
 */
package battle.action2;

import battle.superaction.BattleRoleConnect;

import app.action.AddEffectAction;
import app.action.FrameAction;
import app.action.GroupAction;
import app.action.SetActAction;
import app.action.SetDiedAction;
import app.effect.HealEffect;
import app.effect.LixingEffect;
import app.ui2.ArchiveReader;
import app.util.TextUtil;

import java.util.Vector;

public class DamageSkill extends BaseEffect {
    public Vector effects;        // 对象层效果容器
    public BattleRoleConnect target;
    public BattleRoleConnect owner4;
    public int hpChange;
    public HealEffect sprite;

    public LixingEffect hpBar;

    public DamageSkill(Vector effects, Vector obj, Vector killVec, BattleRoleConnect target, BattleRoleConnect owner4, ArchiveReader reader, int hpChange, int hp) {
        super(effects);//效果数组
        // The effects field holds killVec, not the effects argument, which goes only to the
        // superclass; start() adds the sprite to both this list and children.
        this.effects = killVec;
        this.target = target;
        this.owner4 = owner4;
        this.hpChange = hpChange;
        // x is owner4's horizontal centre and y is 13 pixels above its y, so the heal sprite
        // starts over the role.
        int x = owner4.getX() + (owner4.getWidth() >> 1);
        int y = owner4.getY() - 13;
        sprite = new HealEffect(reader, x, y, 100, 100, 100, owner4, hp);
        sprite.sortY = TextUtil.heightOffset(owner4, owner4.getY(), 1);
        hpBar = new LixingEffect(children, obj, reader, //加hp
                owner4.getX() + (owner4.getWidth() >> 1),
                owner4.getY() + owner4.getHeight(),
                owner4.getY() - 3,
                0,
                0,
                0,
                (byte) 0
        );
    }

    @Override
    public void start() {
        // A zero change leaves HP untouched, but the animation and revive steps still run.
        if (hpChange != 0) {
            target.setHp(target.getHp() + hpChange);
        }
        children.addElement(sprite);        // 加入效果层显示加血动画
        effects.addElement(sprite);
        // Registered against both lists, so the sprite is taken out of children and effects
        // together.
        addRemoveWatchSimple(children, effects, sprite);
        FrameAction continueAction = new FrameAction(children, sprite, (byte) 3);    // 播放加血动画
        GroupAction changeAi = new GroupAction();
        SetDiedAction setDied = new SetDiedAction(owner4, false);//修改死亡标志
        SetActAction setAct = new SetActAction(owner4, owner4.getStand());//设置角色动作
        AddEffectAction addEffect = new AddEffectAction(children, hpBar);//添加hp
        changeAi.actions.addElement(setDied);
        changeAi.actions.addElement(setAct);
        changeAi.actions.addElement(addEffect);

        // Only the frame action is queued in children; the revive group is reached through its
        // next link rather than being queued on its own.
        continueAction.next = changeAi;
        children.addElement(continueAction);
    }
}

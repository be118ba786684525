/*
 * Shows a text sprite for one role. The constructor builds it, and start() adds it to the anchor
 * list and to BattleField.pendingStages, then registers addRemoveWatchSimple over those two lists.
 */
package battle.action2;

import app.ui2.ArchiveReader;
import app3.BattleField;
import battle.superaction.BattleRoleConnect;

import java.util.Vector;

public class TextEffect extends BaseEffect {
    public app.effect.TextEffect sprite;
    public Vector listRef;

    public TextEffect(Vector children, ArchiveReader reader, String text, Vector anchor, Vector effectList, BattleRoleConnect role) {
        super(children);
        this.listRef = anchor;
        this.sprite = new app.effect.TextEffect(reader, text, role);
    }

    @Override
    public void start() {
        this.listRef.addElement(this.sprite);
        BattleField.pendingStages.addElement(this.sprite);
        addRemoveWatchSimple(this.listRef, BattleField.pendingStages, this.sprite);
    }
}

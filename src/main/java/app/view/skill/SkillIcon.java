package app.view.skill;

import app.graphics.BitmapGraphics;
import game.mail.ItemAttribute;
import game.ui.RichText;
import game.ui.UiHelper;
import ui.frame.Widget;

/**
 * A skill shown by its name, in the skill-name colour; the widget takes the size of the name.
 */
public class SkillIcon extends Widget {
    public ItemAttribute skill;
    public RichText nameText;

    public SkillIcon(ItemAttribute skill) {
        this.skill = skill;
        nameText = new RichText(UiHelper.font18Plain, skill.value);
        nameText.baseColor = 0xa39480;
        setBounds(posX, posY, nameText.width3, nameText.height3, anchor);
    }

    @Override
    public void paint(BitmapGraphics g) {
        nameText.position(getMiddleX(), getMiddleY(), 3);
        nameText.paint(g);
    }
}

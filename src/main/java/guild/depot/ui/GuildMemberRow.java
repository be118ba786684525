package guild.depot.ui;

import app.graphics.BitmapGraphics;
import game.ui.RichText;
import game.ui.UiHelper;
import ui.frame.Widget;

/**
 * One row of the guild member list (app/guild/GuildMemberPage): the member's name, level, title,
 * position and whether online, under the list's column headers (x 48, 160, 274, 388, 502 from the
 * list's left edge). Offline members are grey.
 */
public class GuildMemberRow extends Widget {
    public static final int[] COLUMNS = {48, 160, 274, 388, 502};

    public MemberInfo member;
    public boolean pressed;
    public RichText[] cells = new RichText[0];

    public GuildMemberRow() {
        this.setBounds(this.posX, this.posY, 560, 36, 20);
    }

    public void setMember(MemberInfo member) {
        this.member = member;
        String[] texts = {member.name, member.online ? String.valueOf(member.level) : "-", member.title,
                member.note, member.online ? "在线" : "离线"};
        this.cells = new RichText[texts.length];
        for (int i = 0; i < texts.length; i++) {
            this.cells[i] = new RichText(UiHelper.font20Plain, texts[i] == null ? "" : texts[i]);
            this.cells[i].baseColor = member.online ? 0xFFFFFF : 0x909090;
        }
    }

    @Override
    public void paint(BitmapGraphics g) {
        if (this.pressed) {
            g.setColor(0x4060A0);
            g.fillRect(this.getLeft(), this.getTop(), this.width3, this.height3);
        }
        for (int i = 0; i < this.cells.length; i++) {
            this.cells[i].position(this.getLeft() + COLUMNS[i], this.getMiddleY(), 3);
            this.cells[i].paint(g);
        }
    }
}

/*
 * Builds a scrollable sheet for one role from an ampersand-separated text record: the part before
 * the first '&' is the name, and each later field is read as key=value by getAttribute. The
 * constructor parses the fields into a PlayerStats and turns each one into a RichText value on one
 * of fifteen fixed AttributeCells. It then adds one clickable cell per extra skill id to
 * AttributePanel's list and sizes the panel to the rows it will paint. AttributePanel lays the
 * fixed cells out in three columns of five rows, puts the list cells three to a row beneath them,
 * and routes taps to the list cells. A list cell's action opens an ItemInfoPanel for its skill.
 */
package app.character.ui;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import app.graphics.BitmapGraphics;
import app.resources.ResourceHelper;
import app.util.TextUtil;
import game.data.RankInfo;
import game.mail.ItemAttribute;
import game.mail.PlayerStats;
import game.ui.RichText;
import game.ui.SkillInfo;
import game.ui.UiHelper;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.ShapeWidget;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;

public class CreateRoleScreen extends VerticalScrollPanel {

    /**
     * Created first in the constructor, because every later step writes into its cells and list.
     */
    public AttributePanel panel;

    /**
     * Every numeric field is required: a missing key makes getAttribute return null, and the parse
     * call then throws NumberFormatException. The constructor therefore fails instead of showing a
     * partial sheet. Values outside the target type, such as a short field above 32767, throw the
     * same way.
     */
    public CreateRoleScreen(String text) {
        super(720, 256);
        panel = new AttributePanel();
        Vector vector = new Vector();
        PlayerStats playerProperty = new PlayerStats();
        String honorTitle = getAttribute(text, "\u79F0\u53F7");
        String title = getAttribute(text, "\u9014\u5F84");
        // The name is everything before the first '&', so a record such as "Bob&A=1&" yields
        // "Bob". With no '&' at all, indexOf gives -1 and substring throws.
        playerProperty.name = text.substring(0, text.indexOf('&'));
        playerProperty.maxHp = Integer.parseInt(getAttribute(text, "\u7F16\u53F7"));
        playerProperty.values = (new int[]{Integer.parseInt(getAttribute(text, "\u8EAB\u4F53")), Integer.parseInt(getAttribute(text, "\u8863\u670D")), Integer.parseInt(getAttribute(text, "\u5934\u53D1")), Integer.parseInt(getAttribute(text, "\u6B66\u5668")), Integer.parseInt(getAttribute(text, "\u7FC5\u8180")), Integer.parseInt(getAttribute(text, "\u5934\u9970")), Integer.parseInt(getAttribute(text, "\u5934\u76D4"))});
        playerProperty.type = Byte.parseByte(getAttribute(text, "\u804C\u4E1A"));
        playerProperty.baseArmor = Short.parseShort(getAttribute(text, "\u529B\u91CF"));
        playerProperty.baseResist = Short.parseShort(getAttribute(text, "\u4F53\u8D28"));
        playerProperty.baseCrit = Short.parseShort(getAttribute(text, "\u7CBE\u795E"));
        playerProperty.baseDodge = Short.parseShort(getAttribute(text, "\u777F\u667A"));
        playerProperty.baseSpeed = Short.parseShort(getAttribute(text, "\u654F\u6377"));
        playerProperty.baseHit = Short.parseShort(getAttribute(text, "\u5E78\u8FD0"));
        playerProperty.reqLevel = Integer.parseInt(getAttribute(text, "\u571F"));
        playerProperty.reqStrength = Integer.parseInt(getAttribute(text, "\u6C34"));
        playerProperty.reqAgility = Integer.parseInt(getAttribute(text, "\u706B"));
        playerProperty.reqIntellect = Integer.parseInt(getAttribute(text, "\u98CE"));
        // This is the only optional field. When its key is absent the result is null, no skill
        // cells are added, and the nine placeholders stay as they are.
        String extraSkills = getAttribute(text, "\u9644\u52A0\u6280");
        if (extraSkills != null) {
            // 按逗号拆分技能编号
            Vector skillIds = new Vector();
            char[] chars = extraSkills.toCharArray();
            String token = "";
            // Splits on commas by hand. Example "12,7": '1' and '2' build "12", the comma stores
            // it and resets the token, and '7', being the last char, is appended and stored at
            // once, giving ["12","7"]. A trailing comma adds no empty token, but ",," stores an
            // empty one, which then fails to parse below.
            for (int j = 0; j < chars.length; j++) {
                if (chars[j] == ',') {
                    skillIds.addElement(token);
                    token = "";
                } else if (j == chars.length - 1) {
                    token = TextUtil.newBuilderFrom(token)
                            .append(chars[j])
                            .toString();
                    skillIds.addElement(token);
                } else {
                    token = TextUtil.newBuilderFrom(token)
                            .append(chars[j])
                            .toString();
                }
            }
            int k = skillIds.size();
            ItemAttribute[] otherSkills = new ItemAttribute[k];
            for (int i = 0; i < k; i++) {
                try {
                    // A token that fails to parse or copy leaves its slot null after the stack
                    // trace, so one bad id drops only that skill.
                    otherSkills[i] = SkillInfo.copySkill(Integer.parseInt((String) skillIds.elementAt(i)));
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
            // Keeps only non-null skills, so vector stays dense and its indexes match the list
            // positions filled below.
            for (int i = 0; i < k; i++) {
                if (otherSkills[i] != null) {
                    vector.addElement(otherSkills[i]);
                }
            }
        }
        // The 79 and 95 passed here match the rectangle that paint strokes around the portrait.
        panel.portrait = new NameStripPanel(playerProperty, 79, 95);
        Font font = Font.getFont(0, 16);
        RichText nameplate = new RichText(font, playerProperty.name);
        // The name and the next cell both take their colour from RankInfo for the number stored in
        // maxHp.
        nameplate.baseColor = RankInfo.getInstance().getArgbColor(playerProperty.maxHp);
        panel.cells[0].valueLabel = nameplate;
        RichText antiBlockLabel = new RichText(font, honorTitle);
        antiBlockLabel.baseColor = RankInfo.getInstance().getArgbColor(playerProperty.maxHp);
        panel.cells[1].valueLabel = antiBlockLabel;
        // Both the profession text and its colour come from the parsed type byte via
        // ResourceHelper.
        RichText intellectLabel = new RichText(font, ResourceHelper.getProfessionName(playerProperty.type));
        intellectLabel.baseColor = ResourceHelper.getColorById(playerProperty.type);
        panel.cells[2].valueLabel = intellectLabel;
        // Cell 3 shows a fixed string rather than a parsed field.
        RichText hpLabel = new RichText(font, "\u968F\u673A");
        hpLabel.baseColor = 0xFFFFFF;
        panel.cells[3].valueLabel = hpLabel;
        RichText dmgTakenLabel = new RichText(font, title);
        dmgTakenLabel.baseColor = 0xFFFFFF;
        panel.cells[4].valueLabel = dmgTakenLabel;
        // Cells 5–7 and 10–12 show base stats with a '%' suffix, and cells 8, 9, 13 and 14 show
        // the req values as plain integers. Each cell's label in AttributePanel contains the same
        // escaped key text its value was parsed from, so reordering either list means reordering
        // the other.
        RichText armorLabel = new RichText(font, TextUtil.appendIntString(new StringBuilder(), playerProperty.baseArmor, "%"));
        armorLabel.baseColor = 0xFFFFFF;
        panel.cells[5].valueLabel = armorLabel;
        RichText resistLabel = new RichText(font, TextUtil.appendIntString(new StringBuilder(), playerProperty.baseResist, "%"));
        resistLabel.baseColor = 0xFFFFFF;
        panel.cells[6].valueLabel = resistLabel;
        RichText dodgeLabel = new RichText(font, TextUtil.appendIntString(new StringBuilder(), playerProperty.baseCrit, "%"));
        dodgeLabel.baseColor = 0xFFFFFF;
        panel.cells[7].valueLabel = dodgeLabel;
        RichText critLabel = new RichText(font, String.valueOf(playerProperty.reqIntellect));
        critLabel.baseColor = 0xFFFFFF;
        panel.cells[8].valueLabel = critLabel;
        RichText hitLabel = new RichText(font, String.valueOf(playerProperty.reqAgility));
        hitLabel.baseColor = 0xFFFFFF;
        panel.cells[9].valueLabel = hitLabel;
        RichText parryLabel = new RichText(font, TextUtil.appendIntString(new StringBuilder(), playerProperty.baseDodge, "%"));
        parryLabel.baseColor = 0xFFFFFF;
        panel.cells[10].valueLabel = parryLabel;
        RichText vampireLabel = new RichText(font, TextUtil.appendIntString(new StringBuilder(), playerProperty.baseSpeed, "%"));
        vampireLabel.baseColor = 0xFFFFFF;
        panel.cells[11].valueLabel = vampireLabel;
        RichText dodgeLabel2 = new RichText(font, TextUtil.appendIntString(new StringBuilder(), playerProperty.baseHit, "%"));
        dodgeLabel2.baseColor = 0xFFFFFF;
        panel.cells[12].valueLabel = dodgeLabel2;
        RichText cureLabel = new RichText(font, String.valueOf(playerProperty.reqStrength));
        cureLabel.baseColor = 0xFFFFFF;
        panel.cells[13].valueLabel = cureLabel;
        RichText atkRangeLabel = new RichText(font, String.valueOf(playerProperty.reqLevel));
        atkRangeLabel.baseColor = 0xFFFFFF;
        panel.cells[14].valueLabel = atkRangeLabel;
        // Each skill becomes a list cell. Its header is a prebuilt RichText with textColor
        // 0xFF8000, and its targetName is the skill's text, which is what later makes the cell
        // clickable.
        for (int index = 0; index < vector.size(); index++) {
            ItemAttribute ia = (ItemAttribute) vector.elementAt(index);
            RichText header = new RichText(UiHelper.font16Style3, "\u9644\u52A0\u6280");
            header.effectMode = 3;
            header.baseColor = 0xFFFFFF;
            header.textColor = 0xFF8000;
            RichText cell = new RichText(font, ia.value);
            cell.baseColor = 0xFFFFFF;
            // index % 2 == 0 gives every other list cell the marker backing, starting with the
            // first.
            AttributeCell attributeCell = new AttributeCell(header, 240, index % 2 == 0);
            attributeCell.valueLabel = cell;
            attributeCell.targetName = ia.text;
            // The first nine skills replace the placeholders in place, keeping the list at nine
            // entries. Further skills are appended, so the list length is max(9, skill count).
            if (index < panel.listCells.size()) {
                panel.listCells.remove(index);
                panel.listCells.insertElementAt(attributeCell, index);
            } else {
                panel.listCells.addElement(attributeCell);
            }
        }
        // 每行三格，不足一行按一行计
        int totalCells = panel.cells.length + panel.listCells.size();
        int remainder = totalCells % 3;
        int fixedCount = panel.cells.length;
        // Computes ceil(total / 3) rows. With no skills, 15 + 9 = 24 cells give 8 rows, a height
        // of 256. Eleven skills give 26 cells, 8 remainder 2, so 9 rows and 288. Because 15 is a
        // multiple of 3, this matches paint's five fixed rows plus one row per three list cells.
        int yOffset = (panel.listCells.size() + fixedCount) / 3;
        if (remainder != 0) {
            yOffset++;
        }
        panel.setBounds(panel.getLeft(), panel.getTop(), panel.width3, yOffset * 32, 20);
        addChild(panel);
    }

    /**
     * Returns the text between "label=" and the next '&', or null when that pair is absent.
     * Example: in "Bob&A=5&B=7&", label "B" gives "7". Every value must end with '&': for a last
     * field without one, indexOf returns -1 and substring throws. Only the first match is used, so
     * a repeated key yields its first value.
     */
    public final String getAttribute(String text, String label) {
        String search = TextUtil.concat(label, "=");
        if (text.indexOf(search) == -1) {
            return null;
        }
        int start = text.indexOf(search);
        String rest = text.substring(start + search.length());
        return rest.substring(0, rest.indexOf('&'));
    }

    public class AttributePanel extends Widget {

        public NameStripPanel portrait;
        public AttributeCell[] cells = new AttributeCell[15];
        /**
         * Holds the skill cells after construction; only these cells respond to taps.
         */
        public Vector listCells;

        /**
         * Starts with the fifteen labelled fixed cells and nine unnamed placeholders. At three per
         * row these fill eight 32-pixel rows, the 256 height set here.
         */
        public AttributePanel() {
            setBounds(posX, posY, 720, 256, anchor);
            // Cells 0 to 2 are 160 wide and the rest 240. The boolean alternates down each column
            // of five, so vertically neighbouring cells take the marker in turn.
            cells[0] = new AttributeCell("\u540D\u79F0", 160, false);
            cells[1] = new AttributeCell("\u79F0\u53F7", 160, true);
            cells[2] = new AttributeCell("\u804C\u4E1A", 160, false);
            cells[3] = new AttributeCell("\u661F\u5EA7", 240, true);
            cells[4] = new AttributeCell("\u83B7\u53D6\u9014\u5F84", 240, false);
            cells[5] = new AttributeCell("\u529B\u91CF<\u6210\u957F>", 240, true);
            cells[6] = new AttributeCell("\u4F53\u8D28<\u6210\u957F>", 240, false);
            cells[7] = new AttributeCell("\u7CBE\u795E<\u6210\u957F>", 240, true);
            cells[8] = new AttributeCell("\u98CE", 240, false);
            cells[9] = new AttributeCell("\u706B", 240, true);
            cells[10] = new AttributeCell("\u777F\u667A<\u6210\u957F>", 240, false);
            cells[11] = new AttributeCell("\u654F\u6377<\u6210\u957F>", 240, true);
            cells[12] = new AttributeCell("\u5E78\u8FD0<\u6210\u957F>", 240, false);
            cells[13] = new AttributeCell("\u6C34", 240, true);
            cells[14] = new AttributeCell("\u571F", 240, false);
            listCells = new Vector();
            for (int i = 0; i < 9; i++) {
                AttributeCell ATTRCell = new AttributeCell("", 240, i % 2 == 0);
                listCells.addElement(ATTRCell);
            }
        }

        @Override
        public void paint(BitmapGraphics g) {
            int i = 0;
            while (i < cells.length) {
                Widget cell = cells[i];
                // The column comes from i / 5 and the row from i % 5. Example: cell 7 lands in the
                // second column (x = left + 480) and the third row (y = top + 64).
                int x = getLeft() + 240 + i / 5 * 240;
                int y = getTop() + i % 5 * 32;
                cell.position(x, y, 24);
                cells[i].paint(g);
                i++;
            }
            int j = 0;
            while (j < listCells.size()) {
                AttributeCell cell = (AttributeCell) listCells.elementAt(j);
                int x = TextUtil.cyclicOffset(j, 3, 240, getLeft() + 240);
                // List rows start at top + 160, directly under the five 32-pixel fixed rows, and
                // advance every third cell. For example, j = 4 sits on the second list row at top
                // + 192.
                int y = getTop() + 160 + j / 3 * 32;
                cell.position(x, y, 24);
                cell.paint(g);
                j++;
            }
            // Frames the portrait at the panel's top-left, at the same 79 by 95 size given to
            // NameStripPanel.
            g.setColor(0xFFFFFF);
            g.strokeRect(getLeft(), getTop(), 79, 95);
            if (portrait != null) {
                portrait.position(getLeft() + 40, getTop() + 24, 3);
                portrait.paint(g);
            }
        }

        @Override
        public void pointerPressed(int x, int y) {
            // Marks only the first list cell under the pointer; fixed cells never react to a
            // press.
            int idx = 0;
            while (idx < listCells.size()) {
                AttributeCell cell = (AttributeCell) listCells.elementAt(idx);
                if (cell.contains(x, y)) {
                    cell.pressed = true;
                    return;
                }
                idx++;
            }
        }

        @Override
        public void pointerReleased(int x, int y) {
            // Fires the action only when the pressed cell still contains the release point, so
            // dragging off a cell cancels it. Every cell's pressed flag is then cleared, ready for
            // the next press.
            int idx = 0;
            while (idx < listCells.size()) {
                AttributeCell cell = (AttributeCell) listCells.elementAt(idx);
                if (cell.pressed && cell.contains(x, y)) {
                    cell.action();
                }
                cell.pressed = false;
                idx++;
            }
        }
    }

    /**
     * A 32-pixel-high row with a name label on the left and an optional value on the right.
     */
    public class AttributeCell extends ActionButton {

        public Widget nameLabel;
        public Widget valueLabel;
        public ShapeWidget marker;
        /**
         * Set only for skill cells; a non-null value is what makes action open a detail screen.
         */
        public String targetName;

        public AttributeCell(String text, int w, boolean flag) {
            setBounds(posX, posY, w, 32, anchor);
            if (flag) {
                marker = new ShapeWidget(width3, height3, 0x7F000000);
            }
            RichText label = new RichText(UiHelper.font16Style3, text);
            label.effectMode = 3;
            label.baseColor = 0xFFFFFF;
            // Plain field labels use textColor 153, while skill headers are built with their own
            // colours through the other constructor.
            label.textColor = 153;
            nameLabel = label;
        }

        @Override
        public void action() {
            // Placeholders and fixed cells have no targetName, so taps on them do nothing. Skill
            // cells always carry a RichText value, which the cast relies on.
            if (targetName != null) {
                ItemInfoPanel panel = new ItemInfoPanel(((RichText) valueLabel).text, targetName);
                ScreenManager.pushScreen(panel);
            }
        }

        @Override
        public void paint(BitmapGraphics g) {
            // The marker is painted first so the name and value labels draw on top of it.
            if (marker != null) {
                marker.position(getLeft(), getMiddleY(), 6);
                marker.paint(g);
            }
            // The name is inset 8 pixels from the left edge and the value 8 pixels from the right,
            // both on the vertical middle.
            nameLabel.position(getLeft() + 8, getMiddleY(), 6);
            nameLabel.paint(g);
            if (valueLabel != null) {
                valueLabel.position(getRight() - 8, getMiddleY(), 10);
                valueLabel.paint(g);
            }
        }

        /**
         * Takes an already styled label; the skill cells use this to supply their coloured header.
         */
        public AttributeCell(Widget label, int w, boolean flag) {
            setBounds(posX, posY, w, 32, anchor);
            if (flag) {
                marker = new ShapeWidget(width3, height3, 0x7F000000);
            }
            nameLabel = label;
        }
    }

}

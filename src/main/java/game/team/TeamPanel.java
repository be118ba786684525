/*
 * Draws a 240 by 296 panel that shows either a team's details or, while no team is set, two
 * placeholder lines near the vertical centre. setTeam builds a banner, seven label/value lines and
 * a member list from a TeamData, and paint lays them out relative to the panel's edges. The inner
 * member list has five card slots. It fills them from the team's first five members and tints the
 * remaining slots black. The team branch of paint uses widgets that only setTeam creates.
 */
package game.team;

import app.character.ui.CardFigure;
import app.graphics.BitmapGraphics;
import app.ui.widget.FaceWidget;
import battle2.BattleScene;
import game.Tint;
import game.mail.BaseStats;
import game.mail.PlayerStats;
import game.ui.RichText;
import game.ui.UiHelper;
import java.util.Vector;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

public class TeamPanel extends Widget {
    public FaceWidget banner;
    public Vector infoLines;
    public MemberList memberPanel;
    public TransformedImageItem headFrame;
    public TeamData team;

    public RichText noTeamLabel;
    public RichText createTeamLabel;

    /**
     * One x,y offset from the panel's top-left for each info line, in the order setTeam adds the
     * lines. The name, leader and server lines sit at x 96 and y 8, 36 and 64. Level and rank
     * share y 92, and wins and losses share y 120.
     */
    public final int[][] slotOffsets = {
        {96, 8},
        {96, 36},
        {96, 64},
        {0, 92},
        {120, 92},
        {0, 120},
        {120, 120}
    };

    public TeamPanel() {
        this.setBounds(this.posX, this.posY, 240, 296, this.anchor);
        headFrame = new TransformedImageItem(this.loadImage("headframe.png", 0xC));

        // Both placeholder labels are built once here and reused on every paint while no team is
        // set.
        noTeamLabel = new RichText(UiHelper.font14Plain, "您还没有队伍参赛哦");
        noTeamLabel.baseColor = 0xC0C0C0;

        createTeamLabel = new RichText(UiHelper.font14Plain, "赶快创建一支队伍参赛吧！");
        createTeamLabel.baseColor = 0xC0C0C0;
    }

    /**
     * Each call replaces the banner, info lines and member list. data must be non-null, because
     * its fields are read straight away. The banner comes from BattleScene.gameData.stats[2], not
     * from data.
     */
    public void setTeam(TeamData data) {
        this.team = data;
        this.banner = new FaceWidget(BattleScene.gameData.stats[2]);
        this.infoLines = new Vector();

        RichText teamName = new RichText(UiHelper.font16Plain, team.teamName);
        teamName.baseColor = 0xFFFFFF;
        this.infoLines.addElement(new LabeledField("战队：", teamName));

        RichText leaderText = new RichText(UiHelper.font16Plain, team.leaderName);
        leaderText.baseColor = 0xFFFFFF;
        this.infoLines.addElement(new LabeledField("队长：", leaderText));

        RichText serverText = new RichText(UiHelper.font16Plain, team.serverName);
        serverText.baseColor = 0xFFFFFF;
        this.infoLines.addElement(new LabeledField("区服：", serverText));

        RichText levelText = new RichText(UiHelper.font16Plain, String.valueOf(team.level));
        levelText.baseColor = 0xFFFFFF;
        this.infoLines.addElement(new LabeledField("战队等级：", levelText));

        RichText rankText = new RichText(UiHelper.font16Plain, String.valueOf(team.rank));
        rankText.baseColor = 0xFFFFFF;
        this.infoLines.addElement(new LabeledField("战队排名：", rankText));

        RichText winText = new RichText(UiHelper.font16Plain, String.valueOf(team.wins));
        winText.baseColor = 0xFFFFFF;
        this.infoLines.addElement(new LabeledField("胜利场次：", winText));

        RichText loseText = new RichText(UiHelper.font16Plain, String.valueOf(team.losses));
        loseText.baseColor = 0xFFFFFF;
        this.infoLines.addElement(new LabeledField("失败场次：", loseText));

        this.memberPanel = new MemberList(team.members);
    }

    @Override
    public void paint(BitmapGraphics g) {
        // The two placeholder lines are positioned 4 pixels either side of the panel's middle.
        if (this.team == null) {
            this.noTeamLabel.position(this.getMiddleX(), this.getMiddleY() - 4, 33);
            this.noTeamLabel.paint(g);

            this.createTeamLabel.position(this.getMiddleX(), this.getMiddleY() + 4, 17);
            this.createTeamLabel.paint(g);
        } else {
            // The banner is placed 16 pixels in from the top-left. The head frame is centred on
            // the banner and painted first, so the banner is drawn over it.
            this.banner.position(this.getLeft() + 16, this.getTop() + 16, 20);
            this.headFrame.position(this.banner.getMiddleX(), this.banner.getMiddleY(), 3);
            this.headFrame.paint(g);
            this.banner.paint(g);

            // Each line takes the offset at its own index, so the number of info lines must not
            // exceed the seven entries in slotOffsets.
            for (int i = 0; i < this.infoLines.size(); i++) {
                LabeledField field = (LabeledField) this.infoLines.elementAt(i);
                field.position(this.getLeft() + this.slotOffsets[i][0], this.getTop() + this.slotOffsets[i][1], 20);
                field.paint(g);
            }

            // The member list is centred horizontally on the panel's bottom edge.
            this.memberPanel.position(this.getMiddleX(), this.getBottom(), 33);
            this.memberPanel.paint(g);
        }
    }

    /**
     * Member area 140 pixels tall, using the outer panel's width3, with a backdrop shape behind
     * five member cards.
     */
    public class MemberList extends Widget {
        public ShapeWidget titleLabel;
        public CardFigure[] slots;

        /**
         * Card positions relative to the list's top-left: three cards on the upper row at x 40,
         * 120 and 200, and two on the lower row at x 80 and 160, between them.
         */
        public final int[][] slotOffsets = {
            {40, 72},
            {120, 72},
            {200, 72},
            {80, 136},
            {160, 136}
        };

        public MemberList(Vector<PlayerStats> members) {
            this.setBounds(this.posX, this.posY, TeamPanel.this.width3, 140, this.anchor);
            this.titleLabel = new ShapeWidget(this.width3, this.height3, 0x4CFFFFFF);
            this.slots = new CardFigure[5];

            // Every slot gets a CardFigure, so paint never meets null. With three members, slots 0
            // to 2 show data and slots 3 and 4 are tinted black. Members past the fifth are not
            // shown.
            for (int i = 0; i < this.slots.length; i++) {
                this.slots[i] = new CardFigure();
                if (i < members.size()) {
                    PlayerStats member = (PlayerStats) members.elementAt(i);
                    this.slots[i].setData(member);
                    // A level caption such as "Lv.12" is attached as the card's sprite.
                    RichText levelText = new RichText(UiHelper.font12Plain, "Lv." + member.level);
                    this.slots[i].sprite = levelText;
                    levelText.effectMode = 3;
                    levelText.baseColor = 0xFFFFFF;
                    levelText.textColor = 0xC0C0C0;
                } else {
                    // Empty slots are drawn blacked out
                    this.slots[i].tint = new Tint(0, 0, 0);
                }
            }
        }

        @Override
        public void paint(BitmapGraphics g) {
            // The backdrop is painted first, so the cards draw on top of it.
            this.titleLabel.position(this.getMiddleX(), this.getMiddleY(), 3);
            this.titleLabel.paint(g);

            for (int i = 0; i < this.slots.length; i++) {
                this.slots[i].position(this.getLeft() + this.slotOffsets[i][0], this.getTop() + this.slotOffsets[i][1], 33);
                this.slots[i].paint(g);
            }
        }
    }
}

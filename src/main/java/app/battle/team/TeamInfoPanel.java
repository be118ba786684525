/*
 * Draws one selectable row for a team. The row has a background, a ready or in-battle icon, an
 * optional solo label, and a strip holding the leader name and prestige. It also has a StatsPanel
 * with money and points, and a TrophyPanel with one slot per member. Everything is built once from
 * the TeamInfo in the constructor. paint only positions and draws, placing each element relative
 * to the background or the strip. onLoaded forwards to the two sub-panels.
 */
package app.battle.team;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.ui.UiHelper;
import game.GameCanvas;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.pager.SelectableItem;

/**
 * 队伍信息列表
 */
public class TeamInfoPanel extends SelectableItem {
	
	public String playerName;
	
	public String points;
	
	public TransformedImageItem background;
	
	public TransformedImageItem readyIcon;
	
	public TransformedImageItem stripIcon;
	
	public TransformedImageItem leaderIcon;
	
	public TransformedImageItem prestigeIcon;
	
	public TransformedImageItem soloIcon;
	
	public TeamInfo team;
	
	public StatsPanel statsPanel;
	
	public TrophyPanel rankList;

	public TeamInfoPanel(GameImage backgroundImage, TeamInfo team) {
		playerName = "";
		points = "";
		this.team = team;
		background = new TransformedImageItem(backgroundImage, 0, 0, 20);
		// Level 0 selects the ready icon; any other level selects the in-battle icon.
		readyIcon = new TransformedImageItem(loadImage(
				team.level == 0 ? "icon_battle_ready.png" : "icon_inbattle.png", 6));
		stripIcon = new TransformedImageItem(loadImage("strip10.png", 5));
		statsPanel = new StatsPanel(team);
		leaderIcon = new TransformedImageItem(loadImage("word_leader.png", 7));
		prestigeIcon = new TransformedImageItem(loadImage("word_prestige.png", 7));
		playerName = team.teamName;
		// The field named points shows prestige; team.points is shown by StatsPanel instead.
		points = String.valueOf(team.prestige);
		rankList = new TrophyPanel();
		// There is one TrophySlot per member, in array order.
		for (int i = 0; i < team.members.length; i++) {
			rankList.slots.addElement(new TrophySlot(team.members[i]));
		}		
		// soloIcon stays null unless soloMode is set, which is why paint checks it.
		if (team.soloMode) {
			soloIcon = new TransformedImageItem(loadImage("word_solo.png", 7));
		}		
		// The size adds 16 to the background's width and 5 to its height, so a 900x80 image gives
		// 916x85.
		setBounds(posX, posY, backgroundImage.width + 16, backgroundImage.height + 5, anchor);
	}

	public void onLoaded() {
		if (statsPanel != null) {
			statsPanel.onLoaded();
		}
		if (rankList != null) {
			rankList.onLoaded();
		}
	}
	
	public void paint(BitmapGraphics g) {
		// A pressed row shifts the background one pixel right and down, and the other parts follow
		// because they are positioned from it.
		if (pressed) {
			background.position(getMiddleX() + 1, getBottom() + 1, 33);
		} else {
			background.position(getMiddleX(), getBottom(), 33);
		}		
		background.paint(g);
		readyIcon.position(background.getLeft() + 2, background.getMiddleY(), 6);
		readyIcon.paint(g);
		if (soloIcon != null) {
			soloIcon.position(readyIcon.getRight(), readyIcon.getBottom() - 4, 40);
			soloIcon.paint(g);
		}		
		stripIcon.position(background.getLeft(), background.getBottom() - 18, 36);
		stripIcon.paint(g);
		statsPanel.position(stripIcon.getMiddleX() - 32, stripIcon.getTop() + 1, 6);
		statsPanel.paint(g);
		// The leader and prestige labels sit 128 pixels to either side of the stats panel's left
		// edge.
		leaderIcon.position(statsPanel.getLeft() - 128, stripIcon.getTop(), 36);
		leaderIcon.paint(g);
		prestigeIcon.position(statsPanel.getLeft() + 128, stripIcon.getTop() - 2, 36);
		prestigeIcon.paint(g);
		g.setColor(0xffffff);
		g.setFont(UiHelper.font22Style3);
		g.drawString(playerName, leaderIcon.getMiddleX() - 12, stripIcon.getMiddleY(), 6);
		g.drawString(points, prestigeIcon.getMiddleX() - 12, stripIcon.getMiddleY(), 6);
		// The default font is restored so later drawing does not keep the larger style.
		g.setFont(GameCanvas.font);
		rankList.position(background.getRight() - 16, background.getMiddleY() - 5, 10);
		rankList.paint(g);
	}
	
	public class StatsPanel extends Widget {
		
		public TransformedImageItem lineIcon;
		
		public TransformedImageItem pointIcon;
		
		public TransformedImageItem moneyIcon;
		
		public String pointText;
		
		public String moneyText;

		/**
		 * Both texts are fixed at construction, so later changes to the team's money or points do
		 * not appear.
		 */
		public StatsPanel(TeamInfo team) {
			lineIcon = new TransformedImageItem(loadImage("line3.png", 5));
			moneyIcon = new TransformedImageItem(loadImage("icon_money.png", 6));
			pointIcon = new TransformedImageItem(loadImage("icon_point.png", 6));			
			moneyText = String.valueOf(team.money);
			pointText = String.valueOf(team.points);
			setBounds(posX, posY, 96, 64, anchor);
		}

		public void paint(BitmapGraphics g) {
			lineIcon.position(getMiddleX() + 24, getMiddleY(), 3);
			lineIcon.paint(g);
			moneyIcon.position(getLeft(), lineIcon.getMiddleY() - 4, 36);
			moneyIcon.paint(g);
			pointIcon.position(getLeft(), lineIcon.getMiddleY() + 4, 20);
			pointIcon.paint(g);
			g.setColor(0xffffff);
			g.setFont(UiHelper.font22Style3);
			g.drawString(pointText, pointIcon.getRight() + 8, pointIcon.getMiddleY(), 6);
			g.drawString(moneyText, moneyIcon.getRight() + 8, moneyIcon.getMiddleY(), 6);
			g.setFont(GameCanvas.font);
		}
		
	}

}

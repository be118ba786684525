/*
 * Draws one selectable list row for a stats entry on a background image. The row shows an icon,
 * the name, the profession name in its colour, a label, a count box and, for players, a coloured
 * rank title. The constructor sizes the row to the background, bindItem builds the texts, and
 * paint places them against the background, skipping any part that is still null.
 */
package app.character.ui;

import app.game.ScaledView;
import ui.level.Level5Item;
import game.data.RankInfo;
import game.mail.BaseStats;
import game.mail.PlayerStats;
import ui.pager.SelectableItem;
import game.ui.RichText;
import game.ui.UiHelper;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.resources.ResourceHelper;
import ui.frame.TransformedImageItem;

public class ItemPanel extends SelectableItem {
	public ScaledView cardIcon;
	public RichText titleText;
	public RichText extraText;
	public RichText valueText;
	public RichText subtitleText;
	public Level5Item descriptionBox;
	public TransformedImageItem background;
	public BaseStats info;

	public ItemPanel(GameImage item) {
		super();
		background = new TransformedImageItem(item, 0, 0, 20);
		setBounds(posX, posY, background.width3, background.height3, anchor);
	}

	/**
	 * Rebuilds every text from data. extraText is set only for players and is
	 * cleared for any other entry.
	 */
	public void bindItem(BaseStats data) {
		info = data;
		cardIcon = new ScaledView(data);
		titleText = new RichText(UiHelper.font22Plain, data.name);
		titleText.baseColor = 0xffffff;
		
		subtitleText = new RichText(UiHelper.font18Plain, ResourceHelper.getProfessionName(data.type));
		subtitleText.baseColor = ResourceHelper.getColorById(data.type);
		
		valueText = new RichText(UiHelper.font18Plain, data.label);
		valueText.baseColor = 0xffffff;
		
		if (data instanceof PlayerStats) {
			// Both the rank title and its colour come from the player's maxHp.
			int stars = ((PlayerStats) data).maxHp;
			extraText = new RichText(UiHelper.font18Style2, RankInfo.getInstance().getTitle(stars));
			extraText.baseColor = RankInfo.getInstance().getRgb(stars);
		} else {
			extraText = null;
		}
		descriptionBox = new Level5Item();
		descriptionBox.setValue(String.valueOf(data.count));
	}

	@Override
	public void paint(BitmapGraphics g) {
		// A pressed row shifts its background one pixel right and down; every part is placed from
		// the background, so the whole row moves with it.
		if (pressed) {
			background.position(getMiddleX() + 1, getBottom() + 1, 33);
		} else {
			background.position(getMiddleX(), getBottom(), 33);
		}
		background.paint(g);

		// Parts stay null until bindItem runs, so an unbound row draws only its background.
		if (cardIcon != null) {
			cardIcon.position(background.getLeft() + 32, background.getMiddleY() + 2, 3);
			cardIcon.paint(g);
		}

		if (titleText != null) {
			titleText.position(background.getLeft() + 64, background.getTop() + 14, 20);
			titleText.paint(g);
		}

		if (descriptionBox != null) {
			// Right-hand column: the count sits near the top and the label near the bottom, both
			// 16 pixels in from the right edge.
			descriptionBox.position(background.getRight() - 16, background.getTop() + 18, 24);
			descriptionBox.paint(g);
		}

		if (subtitleText != null) {
			subtitleText.position(background.getLeft() + 64, background.getBottom() - 14, 36);
			subtitleText.paint(g);
		}

		if (valueText != null) {
			valueText.position(background.getRight() - 16, background.getBottom() - 14, 40);
			valueText.paint(g);
		}

		if (extraText != null) {
			extraText.position(background.getMiddleX() + 12, background.getBottom() - 14, 33);
			extraText.paint(g);
		}

	}

}

/*
 * Shows one PlayerStats entry on a shadow-figure panel. bind copies its coordinates, stars, level
 * and name into the panel and two overlays. paint draws the panel, then either the lock icon or
 * those overlays placed against the figure's edges. Until bind runs, both overlays are null and
 * paint skips them.
 */
package app.battle.deploy;

import app.character.ui.ShadowFigurePanel;
import app.resources.ResourceHelper;
import game.mail.PlayerStats;
import game.ui.RichText;
import game.ui.UiHelper;
import app.graphics.BitmapGraphics;
import ui.frame.TransformedImageItem;
import ui.level.Level6Item;

public class ItemTile extends ShadowFigurePanel {

    public void bind(PlayerStats item) {
        this.item = item;
        // Reads values at indices 1 to 3, so values must hold at least four entries.
        super.setCoordinates(item.values[1], item.values[2], item.values[3]);

        // This runs after setCoordinates, so the stars set last come from maxHp.
        int lv = UiHelper.levelOf(item.maxHp);
        super.setStars(lv);

        title = new Level6Item();
        title.setValue(String.valueOf(item.level));

        badge = new RichText(UiHelper.font16Plain, item.name);
        badge.baseColor = ResourceHelper.getColorById(item.quality);
    }

    @Override
    public void paint(BitmapGraphics g) {
        super.paint(g);
        // A locked tile shows only the lock icon and hides the level and name overlays.
        if(locked) {
            // anchor: bottom | left
            lockIcon.position(figure.getLeft()+8, figure.getBottom()-8, 36);
            lockIcon.paint(g);
        } else {
            if(title!=null) {
                // anchor: top | left
                title.position(figure.getLeft()+8, figure.getTop()+4, 20);
                title.paint(g);
            }

            if(badge!=null) {
                // anchor: horizontal center | bottom
                badge.position(figure.getMiddleX()-2, figure.getBottom()-6, 33);
                badge.paint(g);
            }
        }
    }

    public boolean locked;
    public PlayerStats item;
    public Level6Item title;
    public RichText badge;

    /**
     * Loaded when the tile is constructed, whether or not the tile is ever locked.
     */
    public TransformedImageItem lockIcon = new TransformedImageItem(loadImage("lock.png", 5));
}

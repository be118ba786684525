/*
 * Builds an 800 by 528 panel for choosing units. It holds a header describing one unit, a paged
 * grid of unit cards, and a close button. The grid shows up to six units per page, two per row,
 * and rebuilds its cards whenever the page changes. Tapping a card plays a sound, starts a star
 * flash over its portrait and passes that unit to the abstract addUnit. The close button calls the
 * abstract onUpdate. Cards size themselves from the shared cellTemplate image, so it is created
 * before the grid.
 */
package app.prop.ui;

import app.game.RoleSprite;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.hud.ProgressGauge;
import app.resources.ResourceHelper;
import app.ui.paged.PagedView;
import app.util.TextUtil;
import effect.starfield.Starflash;
import effect.starfield.StarflashField;
import game.effect.ColorCycler;
import game.effect.ReincarnationLightEffect;
import game.effect.StarEffect;
import game.mail.BaseStats;
import game.mail.PlayerStats;
import game.sound.SoundEffects;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;
import java.util.Enumeration;
import java.util.Vector;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.pager.SelectableItem;
import ui.tiles.TiledBox;
import ui.widget.PropIcon;

public abstract class PartyScreen extends ItemPanel {
   public GameImage cellTemplate;

   public PartyScreen(Unit unit, BaseStats[] units) {
      super(800, 528);
      // The template must exist before UnitGrid is built, because each UnitCard reads its height
      // for its bounds and the grid uses it for row spacing.
      this.cellTemplate = (new TiledBox(ImageCache.acquireImage("r.png", 5), 89, 112)).image;
      this.sideButton = new UnitHeader(unit);
      super.setMainBox(this.loadImage("rect13.png", 5));
      this.footerWidget = new UnitGrid(units);
      super.addButton(new CloseButton());
   }

   public abstract void addUnit(BaseStats stats);

   public abstract void onUpdate();

   public class UnitCard extends SelectableItem {
      public BaseStats unit;
      public TransformedImageItem portrait;
      public RoleSprite frame;
      public RichText label;
      public ProgressGauge[] gauges;
      public StarEffect aura;
      public Vector effects;

      public UnitCard(BaseStats unit, int width) {
         this.setBounds(this.posX, this.posY, width, PartyScreen.this.cellTemplate.height, this.anchor);
         this.unit = unit;
         this.portrait = new TransformedImageItem(PartyScreen.this.cellTemplate);
         this.frame = new RoleSprite(unit.getMinValue(), unit.getCurrentValue(), unit.getMaxValue());
         // Quality 3 sets the frame's faded flag.
         if (unit.quality == 3) {
            this.frame.faded = true;
         }

         this.label = new RichText(UiHelper.font18Style1, unit.name);
         this.label.baseColor = 16777215;
         this.gauges = new ProgressGauge[3];
         this.gauges[0] = new ProgressGauge(this.loadImage("status_lv.png", 5), this.loadImage("status_level_strip.png", 5));
         this.gauges[1] = new ProgressGauge(this.loadImage("status_hp.png", 5), this.loadImage("status_hp_strip.png", 5));
         this.gauges[2] = new ProgressGauge(this.loadImage("status_mp.png", 5), this.loadImage("status_mp_strip.png", 5));
         this.effects = new Vector();
         // Only PlayerStats units get an aura, built from their refineLevel. Other units leave
         // aura null, and paint skips it.
         if (unit instanceof PlayerStats) {
            this.aura = new StarEffect(((PlayerStats)unit).refineLevel, (byte)1);
         }

      }

      @Override
      public void paint(BitmapGraphics graphics) {
         // A pressed card shifts its portrait, and everything positioned from it, 2 px right and
         // down.
         if (this.pressed) {
            this.portrait.position(this.getLeft() + 2, this.getTop() + 2, 20);
         } else {
            this.portrait.position(this.getLeft(), this.getTop(), 20);
         }

         this.portrait.paint(graphics);
         this.frame.position(this.portrait.getMiddleX(), this.portrait.getMiddleY(), 3);
         this.frame.paint(graphics);
         if (this.aura != null) {
            this.aura.position(this.frame.getLeft() - 10, this.frame.getBottom(), 36);
            this.aura.paint(graphics);
         }

         this.label.position(this.portrait.getMiddleX(), this.portrait.getBottom() - 8, 33);
         this.label.paint(graphics);

         for(int i = 0; i < this.gauges.length; ++i) {
            // The three gauges are stacked 32 px apart around the portrait's middle height, at
            // offsets -32, 0 and +32 for i = 0, 1 and 2.
            this.gauges[i].position(this.portrait.getRight() + 24, this.portrait.getMiddleY() + i * 32 - 32, 6);
            this.gauges[i].paint(graphics);
         }

         // Finished flash effects are dropped once they have no bursts left
         Enumeration enumeration = ((Vector)this.effects.clone()).elements();
         while (enumeration.hasMoreElements()) {
            StarflashField field = (StarflashField)enumeration.nextElement();
            field.position(this.portrait.getMiddleX(), this.portrait.getMiddleY(), 3);
            field.paint(graphics);
            // Removal targets the live Vector while the enumeration walks a clone, so removing
            // inside the loop does not disturb the iteration.
            if (field.bursts.isEmpty()) {
               this.effects.remove(field);
            }
         }

         if (this.unit != null) {
            // Gauge values are refreshed after the gauges have been drawn, so each paint shows the
            // values set during the previous one.
            this.gauges[0].setValue(this.unit.count);
            this.gauges[1].setProgress(this.unit.getAttack(), this.unit.getDefense());
            this.gauges[2].setProgress(this.unit.getEvasion(), this.unit.getAccuracy());
         }

      }
   }

   public class UnitGrid extends Widget {
      public BaseStats[] units;
      public Vector cards;
      public PagedView pager;
      public RichText emptyLabel;
      public int page;

      public UnitGrid(BaseStats[] units) {
         // The grid is 32 px narrower and 96 px shorter than the enclosing screen.
         this.setBounds(this.posX, this.posY, PartyScreen.this.width3 - 32, PartyScreen.this.height3 - 96, this.anchor);
         this.units = units;
         this.cards = new Vector();
         this.emptyLabel = new RichText(UiHelper.font18Style2, "\u7a7a\u7a7a\u5982\u4e5f");
         this.emptyLabel.baseColor = 12632256;
         // The anonymous pager reads and writes the grid's page field directly and calls
         // rebuildCards after each change.
         this.pager = new PagedView(320) {
            @Override
            public int getCurrentPage() {
               return UnitGrid.this.page;
            }

            // Number of pages, six units per page
            @Override
            public int onUpdate() {
               int extra = UnitGrid.this.units.length % 6 != 0 ? 1 : 0;
               return UnitGrid.this.units.length / 6 + extra;
            }

            @Override
            public void onNext() {
               // With six or fewer units, paging does nothing. Otherwise the page advances and
               // wraps to 0 when the next page would start past the end. For example, with 13
               // units page 2 goes to 0, since 3 * 6 = 18 is not below 13.
               if (UnitGrid.this.units.length > 6) {
                  int next = UnitGrid.this.page + 1;
                  if (next * 6 < UnitGrid.this.units.length) {
                     UnitGrid.this.page = next;
                  } else {
                     UnitGrid.this.page = 0;
                  }

                  UnitGrid.this.rebuildCards();
               }

            }

            @Override
            public void onPrevious() {
               if (UnitGrid.this.units.length > 6) {
                  int current = UnitGrid.this.page;
                  // From page 0 it wraps to the last page, (length - 1) / 6. For example, (13 - 1)
                  // / 6 = 2 for 13 units.
                  if (current > 0) {
                     UnitGrid.this.page = current - 1;
                  } else {
                     UnitGrid.this.page = (UnitGrid.this.units.length - 1) / 6;
                  }

                  UnitGrid.this.rebuildCards();
               }

            }
         };
         // Builds the first page's cards so the grid is filled before any paging.
         this.rebuildCards();
      }

      public void rebuildCards() {
         // Cards are replaced rather than reused, so any running star flash on the old page's
         // cards is dropped with them.
         this.cards.removeAllElements();
         // The first card index is page * 6, for example 12 on page 2. The end index comes from
         // clampedOffset, and each index in between becomes a 360 px wide card.
         int end = TextUtil.clampedOffset(this.page, 6, this.units.length, 6, this.page * 6);

         for(int i = this.page * 6; i < end; ++i) {
            this.cards.addElement(PartyScreen.this.new UnitCard(this.units[i], 360));
         }

      }

      @Override
      public void paint(BitmapGraphics graphics) {
         // An empty card list shows emptyLabel instead; the pager is drawn in both cases.
         if (this.cards.isEmpty()) {
            this.emptyLabel.position(this.getMiddleX(), this.getMiddleY(), 3);
            this.emptyLabel.paint(graphics);
         } else {
            for(int i = 0; i < this.cards.size(); ++i) {
               UnitCard card = (UnitCard)this.cards.elementAt(i);
               int x = TextUtil.cyclicOffset(i, 2, 384, this.getLeft());
               int top = this.getTop();
               // Every two cards start a new row, one cellTemplate height lower. The horizontal
               // position comes from cyclicOffset with a step of 384.
               int row = i / 2;
               card.position(x, top + row * PartyScreen.this.cellTemplate.height, 20);
               card.paint(graphics);
            }
         }

         this.pager.position(this.getMiddleX(), this.getBottom() - 8, 33);
         this.pager.paint(graphics);
      }

      @Override
      public void pointerDragged(int x, int y) {
         this.pager.pointerDragged(x, y);
      }

      @Override
      public void pointerPressed(int x, int y) {
         // The pager sees every press; after that, only the first card containing the point is
         // marked pressed.
         this.pager.pointerPressed(x, y);

         for(int i = 0; i < this.cards.size(); ++i) {
            UnitCard card = (UnitCard)this.cards.elementAt(i);
            if (card.contains(x, y)) {
               card.pressed = true;
               break;
            }
         }

      }

      @Override
      public void pointerReleased(int x, int y) {
         this.pager.pointerReleased(x, y);

         for(int i = 0; i < this.cards.size(); ++i) {
            UnitCard card = (UnitCard)this.cards.elementAt(i);
            // A card fires only when both the press and the release landed on it. Every card's
            // pressed flag is reset afterwards, whether it was hit or not.
            if (card.pressed && card.contains(x, y)) {
               SoundEffects.play((byte)10, 1);
               // The flash field is sized to the portrait. Each burst's animation is started with
               // the current time before the field is attached to the card, whose paint then draws
               // it.
               StarflashField field = new StarflashField(10, card.portrait.width3, card.portrait.height3);

               for(int j = 0; j < field.bursts.size(); ++j) {
                  Starflash burst = (Starflash)field.bursts.elementAt(j);
                  burst.animating = true;
                  burst.startTime = System.currentTimeMillis();
               }

               card.effects.addElement(field);
               // addUnit is called after the effect has been queued, with the card's BaseStats.
               PartyScreen.this.addUnit(card.unit);
            }

            card.pressed = false;
         }

      }
   }

   public class UnitHeader extends Widget {
      public PropIcon portrait;
      public RichText nameLabel;
      public StarRating stars;
      public Unit unit;
      public ColorCycler infoSource;
      public ReincarnationLightEffect badge;

      public UnitHeader(Unit unit) {
         this.unit = unit;
         this.portrait = new PropIcon(unit);
         this.nameLabel = new RichText(UiHelper.font28Style3, " ");
         // Stars appear only for a positive rank2, with the count passed through clampToSix.
         if (unit.rank2 > 0) {
            this.stars = new StarRating(ResourceHelper.clampToSix(unit.rank2));
         }

         this.infoSource = new ColorCycler();
         // Special items get a light effect drawn below the portrait.
         if (ResourceHelper.isSpecialItem(unit)) {
            this.badge = new ReincarnationLightEffect(4);
         }

         // The bounds are computed while the name label still holds a single space, so they do not
         // follow the name text set later.
         this.setBounds(this.posX, this.posY, this.portrait.width3 + this.nameLabel.width3 + 8, this.nameLabel.height3, this.anchor);
      }

      @Override
      public void paint(BitmapGraphics graphics) {
         this.portrait.position(this.getLeft(), this.getMiddleY(), 6);
         this.portrait.paint(graphics);
         if (this.badge != null) {
            this.badge.position(this.portrait.getMiddleX(), this.portrait.getBottom() + 16, 33);
            this.badge.paint(graphics);
         }

         if (ResourceHelper.isSpecialItem(this.unit)) {
            this.nameLabel.baseColor = this.infoSource.nextColor();
         }

         // The label text is rebuilt on every paint from the unit's current fields.
         StringBuffer buffer = new StringBuffer();
         // Outside mode 7, the name is prefixed with '¤' and the quality color hex and followed by
         // xpValue with a '¤ffffff x' prefix, and the label's base color is 16777215 (0xFFFFFF).
         // In mode 7, only the plain name is shown, and the whole label takes the quality color.
         if (this.unit.mode != 7) {
            buffer.append(TextUtil.newStringBuilder('¤').append(ResourceHelper.getColorHexByQuality(this.unit.mode, this.unit.rank2)).append(this.unit.name).toString());
            TextUtil.appendIntToBuffer(new StringBuilder().append("¤ffffff x"), this.unit.xpValue, buffer);
            this.nameLabel.baseColor = 16777215;
         } else {
            buffer.append(this.unit.name);
            this.nameLabel.baseColor = ResourceHelper.getColorByQuality(this.unit.mode, this.unit.rank2);
         }

         this.nameLabel.setText(buffer.toString());
         this.nameLabel.position(this.portrait.getRight() + 8, this.getMiddleY(), 6);
         this.nameLabel.paint(graphics);
         if (this.stars != null) {
            // The stars sit 16 px right of the name, at the same middle height.
            this.stars.position(this.nameLabel.getRight() + 16, this.nameLabel.getMiddleY(), 6);
            this.stars.paint(graphics);
         }

      }
   }

   public class CloseButton extends FrameButton {
      @Override
      public void action() {
         // Uses the same sound id 3 as the dialog's cancel button.
         SoundEffects.play((byte)3, 1);
         // Qualified to reach the screen's abstract callback and not this button's own createIcon,
         // which returns the caption image.
         PartyScreen.this.onUpdate();
      }

      @Override
      public GameImage createIcon() {
         return this.loadImage("word_close.png", 7);
      }
   }
}

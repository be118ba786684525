/*
 * Holds one skill's server fields and loads its display assets. loadAssets picks the icon and word
 * images from the icon code and looks up the description text; callers fill the fields first, then
 * call it once.
 */
package app.battle.deploy;

import app.graphics.GameImage;
import app.resources.ResourceHelper;
import app.util.TextUtil;
import game.ui.ImageCache;

public class SkillData {

   public long skillId;
   public String name;
   public int iconCode;
   public byte kind;
   public boolean available = true;
   public GameImage iconImage;
   public GameImage wordImage;
   public String description;


   public void loadAssets() {
      // icon files are numbered by the code's tens, except for code 80
      int iconNumber = this.iconCode;
      // Example: code 235 loads "icon_23.png" and "word_235.png", while code 80 loads
      // "icon_80.png". Any nonzero kind gets the default images instead.
      if(iconNumber != 80) {
         iconNumber /= 10;
      }

      if(this.kind != 0) {
         this.iconImage = ImageCache.acquireImage("icon_default.png", 48);
         this.wordImage = ImageCache.acquireImage("word_default.png", 48);
      } else {
         this.iconImage = ImageCache.acquireImage("icon_".concat(String.valueOf(iconNumber).concat(".png")), 48);
         this.wordImage = ImageCache.acquireImage(TextUtil.newBuilderFrom("word_").append(this.iconCode).append(".png").toString(), 48);
      }

      // The lookup key is the icon code in decimal, so a code with no entry gets an empty
      // description.
      String text = (String)ResourceHelper.abilityTable.get(String.valueOf(this.iconCode));
      if(text == null) {
         text = "";
      }

      this.description = text;
   }
}

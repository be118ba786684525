package game.unit;

import app.resources.ResourceHelper;
import app.graphics.GameImage;

/**
 * An item (or a base-info entry). Callers reach its fields under the names of other versions; point
 * each call site at the field here (one mapping, read off ItemListReply's record, reply 41):
 * id -> databaseId (bag position), count -> levelValue (the item's own id, sent back in requests),
 * label -> name (shown name), name -> intro (description text), type -> unitId (price),
 * capacity -> xpValue (amount), spriteId -> spriteOffset (icon), bonus -> colorR (bound),
 * penalty -> rank2 (quality), rarity -> colorG, ownerName -> description, initImage() -> updateImage();
 * mode, cost, maxLevel, slot, posY, active keep their names.
 */
public class Unit {
    public int databaseId;
    public byte mode;
    public int cost;
    public int unitId;
    public int xpValue;
    public int levelValue;
    public int spriteOffset;
    public byte colorR;
    public byte colorG;
    public int level;
    public int maxLevel;
    public byte rank2;
    public byte slot;
    public String description;
    public byte active;

    public String name;
    public String intro;
    public String specialIntro;
    public GameImage image;
    public int posX, posY;
    public byte[] data;

    public Unit() {

        name = "";
        intro = "";
        specialIntro = "";
    }

    /**
     * Picks the sprite index, then always reloads image from it, even when the index has not
     * changed.
     */
    public void updateImage() {
        // units of mode 39 with these ids all share sprite 511
        if (this.mode == 39) {
            switch (this.unitId) {
                case 16550:
                case 16551:
                case 16552:
                case 16553:
                case 16554:
                case 16555:
                case 16556:
                    this.spriteOffset = 511;
                    break;
                default:
                    break;
            }
        }
        this.image = ResourceHelper.loadZodiacIcon(this.spriteOffset);
    }

    public boolean isActive() {
        // Only the value 1 counts; 0 and every other byte, negatives included, mean inactive.
        return this.active == 1;
    }

    public Unit(Unit unit) {
        this.name = "";
        this.intro = "";
        this.specialIntro = "";
        this.levelValue = unit.levelValue;
        this.name = unit.name;
        this.mode = unit.mode;
        this.cost = unit.cost;
        this.unitId = unit.unitId;
        this.xpValue = unit.xpValue;
        this.spriteOffset = unit.spriteOffset;
        this.colorR = unit.colorR;
        this.colorG = unit.colorG;
        // Keeps the low 8 bits only: 300 becomes 44 and -1 becomes 255.
        this.level = unit.level & 0xFF;
        this.maxLevel = unit.maxLevel;
        this.rank2 = unit.rank2;
        this.slot = unit.slot;
        this.description = unit.description;
        // A copy always starts inactive, whatever the source held.
        this.active = 0;
        this.intro = unit.intro;
        this.specialIntro = unit.specialIntro;
        this.posX = unit.posX;
        this.posY = unit.posY;
        // The array itself is shared, so writes through either unit's data show in both.
        this.data = unit.data;
    }
}

/*
 * Floats a number upward from a point and applies it once to a battle role. The first run call
 * adds the value to the role's HP or MP, depending on kind. Each later call raises the number by
 * riseSpeed until it passes above baseY, which ends it. paint draws each digit by clipping one
 * cell of a ten-digit strip image.
 */
package app.effect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.ui2.ArchiveReader;
import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;
import game.GameCanvas;

public class DamageNumber implements EffectConnect, ShowConnect, RunConnect {
    public String text;
    public int value;
    public int posX;
    public int posY;
    /**
     * The rise ends once posY drops below this line; offsetY keeps the distance to it.
     */
    public int baseY;
    public BattleRoleConnect role;
    /**
     * Kind 0 adds to HP and kind 1 adds to MP; any other kind changes nothing.
     */
    public byte kind;
    public int riseSpeed;
    public int offsetY;
    public GameImage image;
    public int digitWidth;
    public int digitHeight;
    public boolean finished;
    public boolean applied;

    public DamageNumber(ArchiveReader loader, int damage, int x, int y, int startY, BattleRoleConnect role, byte kind, int color) {
        riseSpeed = 2;
        applied = false;
        value = damage;
        posX = x;
        posY = y;
        baseY = startY;
        this.role = role;
        this.kind = kind;
        // The rise distance. With y 100 and startY 80 it is 20, which setY preserves.
        offsetY = y - startY;
        switch (color) {
            case 0:
                image = loader.getEntry("number.png");
                break;
            case 1:
                image = loader.getEntry("numbergreen.png");
                break;
            case 2:
                image = loader.getEntry("numberblue.png");
                break;
            default:
                image = loader.getEntry("number.png");
                break;
        }
        // The strip is split into ten equal cells, one per digit in order, so the image width
        // should be a multiple of ten.
        digitWidth = image.width / 10;
        digitHeight = image.height;
    }

    public int getX() {
        return posX;
    }

    public int getY() {
        return posY;
    }

    public boolean isEnd() {
        return finished;
    }

    public void paint(BitmapGraphics g, int cam_x, int cam_y) {
        this.text = String.valueOf(this.value);
        // Centres the digits on posX. Value 250 with digitWidth 8 is 24 wide, so drawing starts at
        // posX-12.
        int drawX = (this.posX - ((this.text.length() * this.digitWidth) / 2));
        // The image is a strip of ten digits; clip to one cell and shift the strip to the wanted digit
        for (int i = 0; i < this.text.length(); i++) {
            g.setClip((drawX + (this.digitWidth * i)) - cam_x, this.posY - cam_y, this.digitWidth, this.digitHeight);
            // For the digit 5 at index 1 with width 8, the strip is drawn 40 pixels left of that
            // cell, so cell 5 falls inside the clip.
            g.drawImageAnchored(this.image, ((drawX + (this.digitWidth * i)) - (Integer.parseInt(String.valueOf(this.text.charAt(i))) * this.digitWidth)) - cam_x, this.posY - cam_y, 20);
        }
        // Restores the full-screen clip; otherwise later drawing would stay limited to the last
        // digit's cell.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    public void run() {
        // The applied flag makes the HP or MP change happen once, however many ticks the number is
        // shown.
        if (!this.applied) {
            this.applied = true;
            if (this.kind == 0) {
                this.role.upHp(this.value);
            } else if (this.kind == 1) {
                this.role.upMp(this.value);
            }
        }
        this.posY -= this.riseSpeed;
        // Example: with posY 100 and baseY 80, posY reaches 80 on the tenth call, which is not
        // below 80, and 78 on the eleventh, which ends it.
        if (this.posY < this.baseY) {
            this.finished = true;
        }
    }

    public void setX(int x) {
        this.posX = x;
    }

    public void setY(int y) {
        // Keeps the rise distance when moving. Any call restarts the full climb from the new y.
        this.baseY = y - this.offsetY;
        this.posY = y;
    }

    public void addEffect(byte add_effect) {
    }

    public int getCenterX() {
        return 0;
    }

    public int getCenterY() {
        return 0;
    }

    public byte getFrame() {
        return (byte) 0;
    }

    public int getHeight() {
        return 0;
    }

    public int getSortY() {
        return 0;
    }

    public byte getType() {
        return (byte) 0;
    }

    public int getWidth() {
        return 0;
    }

    public void reset() {
    }

    public void setAddEffect(byte add_effect) {
    }

    public void setAnchor(int anchor) {
    }

    public void setAngle(int angle) {
    }

    public void setFrame(byte frame) {
    }

    public void setRoleDirect(byte direct) {
    }

    public void setSortY(int sortY) {
    }

    public void setSpeed(int speed) {
    }

    public void setTurn(byte turn) {
    }
}

/*
 * One animation frame read from a binary stream: offsets, a tick duration, a flip flag, a
 * rotation, an embedded encoded image decoded through BitmapFactory, and an optional sound name
 * that is loaded as soon as it is read. Rotation and flip are merged into one bit set in flip,
 * which Animation.draw passes to the flipper. offsetX and offsetY turn an anchor into the shift
 * applied to flipped frames. spare is the tick counter that Animation.update advances and resets.
 */
package app.sprite2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.sound.SoundManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class SpriteFrame {

    public int spare;
    public int offsetX;
    public int offsetY;
    public int duration;
    public GameImage image;
    public String musicName;
    public byte flip;

    /**
     * Any exception during reading is printed and swallowed, leaving the frame partly filled and
     * the stream wherever the failure happened.
     */
    public SpriteFrame(PrefixedDataInput input) throws IOException {
        try {
            // The first string is read and discarded.
            input.readUTF();
            this.offsetX = input.readInt();
            this.offsetY = input.readInt();
            this.duration = input.readInt();
            byte flipFlag = input.readByte();
            int rotation = input.readInt();
            int size = input.readInt();
            byte[] buffer = new byte[size];
            input.read(buffer);
            ByteArrayInputStream stream = new ByteArrayInputStream(buffer);
            Bitmap raw = BitmapFactory.decodeStream(stream);
            this.image = new GameImage(raw);
            this.musicName = input.readUTF();
            if (musicName.length() > 0) {
                SoundManager.loadSound("/res/music/" + musicName, musicName);
            }
            // Rotations of 90, 180 and 270 set bits 2, 4 and 8, and any other value leaves flip at
            // 0; a flip flag of 1 then adds bit 1.
            switch (rotation) {
                case 90:
                    this.flip = 2;
                    break;
                case 180:
                    this.flip = 4;
                    break;
                case 270:
                    this.flip = 8;
                    break;
            }
            if (flipFlag == 1) {
                this.flip |= 1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps the rotation bits back to 1, 2 or 3, testing bit 2 first; a value with only bit 1 set,
     * or none, gives 0.
     */
    public final byte decodeFlip(int flag) {
        if ((flag & 2) > 0) {
            return 1;
        }
        if ((flag & 4) > 0) {
            return 2;
        }
        if ((flag & 8) > 0) {
            return 3;
        }
        return 0;
    }

    // Horizontally centred anchors shift by half the width, right-aligned ones by the full width
    public int offsetX(int anchor) {
        switch (anchor) {
            case 3:
            case 17:
            case 33:
            case 40:
            case 10:
            case 24:
                // A null image throws here and the method returns 0.
                try {
                    if (anchor == 3 || anchor == 17 || anchor == 33) {
                        int ox = image.width >> 1;
                        return -ox;
                    }
                    if (anchor == 10 || anchor == 24 || anchor == 40) {
                        int ox = image.width;
                        return -ox;
                    }
                } catch (Exception err) {
                    return 0;
                }
        }
        return 0;
    }

    /**
     * Anchors 3, 6 and 10 shift up by half the image height, anchors 33, 36 and 40 by the full
     * height, and every other anchor gives 0, as does a null image.
     */
    public int offsetY(int anchor) {
        try {
            if (anchor == 3 || anchor == 6 || anchor == 10) {
                return -(image.height >> 1);
            }
            if (anchor == 33 || anchor == 36 || anchor == 40) {
                return -image.height;
            }
        } catch (Exception err) {
            return 0;
        }
        return 0;
    }
}

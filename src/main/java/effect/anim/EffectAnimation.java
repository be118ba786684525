/*
 * Builds and plays a looping multi-layer avatar animation for a level. The constructor normalises
 * seven layer parameters, takes the level's frame ids and offsets from FrameTable, and turns each
 * packed frame id into an Avatar through createFrame. createFrame asks the shared static cache for
 * action bytes for each non-zero parameter and reuses one Avatar for an identical layer set.
 * advance steps the frame index and two slower counters, and paint draws the current frame's
 * layers at offsetX/offsetY plus that frame's own offset, in an order chosen by the avatar's
 * direction. The first instance creates the cache and every later one shares it.
 */
package effect.anim;

import app.graphics.BitmapGraphics;

public class EffectAnimation
{
    /**
     * 1-based: it picks row level - 1 of the FrameTable arrays, and below 9 it switches off the
     * fourth parameter.
     */
    public int level;
    /**
     * Exactly seven entries after construction; a zero entry leaves that layer out of every frame.
     */
    public int params[];
    public Avatar frames[];
    /**
     * Packed per frame: bits 0-3 reverse value, 4-7 body, 8-11 arms, 12-15 pose, 16-19 layout
     * flag.
     */
    public int frameIds[];
    /**
     * Per-frame x and y offsets added to offsetX and offsetY when painting.
     */
    public byte frameOffsets[][];
    public byte frameIndex;
    /**
     * Finished passes through all frames; stops at Integer.MAX_VALUE instead of wrapping.
     */
    public int cycleCount;
    public int offsetX;
    public int offsetY;
    /**
     * Counts 0..5 between cycleTick steps.
     */
    public byte subTick;
    /**
     * Ranges 0..100, rising once every six advance calls, and is passed to the animated layers
     * when painting.
     */
    public byte cycleTick;
    /**
     * Shared by every instance; holds the action bytes and one Avatar per layer-set key.
     */
    public static ImageCache cache;
    
    public EffectAnimation(final int[] params, final int level) {
        // A 7-entry array is kept by reference, so the level rule below writes into the caller's
        // array; any other length is copied into a fresh array, truncated past 7 or zero-padded
        // below it.
        if (params.length == 7) {
            this.params = params;
        }
        else {
            this.params = new int[7];
            int len = params.length;
            if (len >= 7) {
                len = 7;
            }
            for (int i = 0; i < len; ++i) {
                this.params[i] = params[i];
            }
        }
        // Below level 9 the fourth layer is left out of every frame.
        if (level < 9) {
            this.params[3] = 0;
        }
        this.level = level;
        if (EffectAnimation.cache == null) {
            EffectAnimation.cache = new ImageCache();
        }
        // level must be at least 1 because it indexes the tables at level - 1.
        this.frameIds = FrameTable.frameIds[level - 1];
        this.frameOffsets = FrameTable.frameOffsets[level - 1];
        this.frames = new Avatar[this.frameIds.length];
        for (int j = 0; j < this.frames.length; ++j) {
            try {
                // Unpacks the id: 0x12345 gives arms 3, body 4, pose 2 and flag 1, leaving 5 in
                // the low bits for paint's reverse value.
                this.frames[j] = this.createFrame(this.frameIds[j] >> 8 & 0xF, this.frameIds[j] >> 4 & 0xF, this.frameIds[j] >> 12 & 0xF, this.frameIds[j] >> 16 & 0xF);
            }
            catch (Exception e) {
                // A failing frame is logged and takes frame 0's place, so it is null only when
                // frame 0 is; hasFrames checks only frame 0.
                e.printStackTrace();
                this.frames[j] = this.frames[0];
            }
        }
    }
    
    /**
     * Builds one frame as a row of seven ints per non-zero parameter, in parameter order: slot 0
     * is the layer number 1..7, slot 1 the parameter, slot 2 the arms index and slots 3..6 four
     * action bytes. With flag 0 the parameter is kept whole and bytes 0..3 fill slots 3..6; with
     * flag 1 its low byte is replaced by bytes[0] and bytes 1..4 are used; any other flag leaves
     * slots 1 and 3..6 at zero.
     */
    public final Avatar createFrame(final int armsIndex, final int bodyIndex, final int poseIndex, final int flag) {
        byte animationCount = 0;
        // This first pass only counts layers so the array is sized exactly; params {5,0,7,0,0,0,2}
        // give three rows.
        if (this.getParam0() != 0) {
            ++animationCount;
        }
        if (this.getParam1() != 0) {
            ++animationCount;
        }
        if (this.getParam2() != 0) {
            ++animationCount;
        }
        if (this.getParam3() != 0) {
            ++animationCount;
        }
        if (this.getParam4() != 0) {
            ++animationCount;
        }
        if (this.getParam5() != 0) {
            ++animationCount;
        }
        if (this.getParam6() != 0) {
            ++animationCount;
        }
        final int[][] animation = new int[animationCount][7];
        // Next free row; it advances only for layers that are present, so the rows stay packed.
        byte index = 0;
        if (this.getParam0() != 0) {
            animation[index][0] = 1;
            animation[index][2] = armsIndex;
            // A layer's action bytes are looked up by its layer number, the low byte of its
            // parameter and the frame's arms and body indices.
            final byte[] bytes = EffectAnimation.cache.getActionBytes(1, this.getParam0() & 0xFF, armsIndex, bodyIndex);
            if (flag == 0) {
                animation[index][1] = this.getParam0();
                animation[index][3] = bytes[0];
                animation[index][4] = bytes[1];
                animation[index][5] = bytes[2];
                animation[index][6] = bytes[3];
            }
            else if (flag == 1) {
                animation[index][1] = (this.getParam0() & 0xFFFFFF00 | bytes[0]);
                animation[index][3] = bytes[1];
                animation[index][4] = bytes[2];
                animation[index][5] = bytes[3];
                animation[index][6] = bytes[4];
            }
            ++index;
        }
        if (this.getParam1() != 0) {
            animation[index][0] = 2;
            animation[index][2] = armsIndex;
            final byte[] bytes = EffectAnimation.cache.getActionBytes(2, this.getParam1() & 0xFF, armsIndex, bodyIndex);
            if (flag == 0) {
                animation[index][1] = this.getParam1();
                animation[index][3] = bytes[0];
                animation[index][4] = bytes[1];
                animation[index][5] = bytes[2];
                animation[index][6] = bytes[3];
            }
            else if (flag == 1) {
                animation[index][1] = (this.getParam1() & 0xFFFFFF00 | bytes[0]);
                animation[index][3] = bytes[1];
                animation[index][4] = bytes[2];
                animation[index][5] = bytes[3];
                animation[index][6] = bytes[4];
            }
            ++index;
        }
        if (this.getParam2() != 0) {
            animation[index][0] = 3;
            animation[index][2] = armsIndex;
            final byte[] bytes = EffectAnimation.cache.getActionBytes(3, this.getParam2() & 0xFF, armsIndex, bodyIndex);
            if (flag == 0) {
                animation[index][1] = this.getParam2();
                animation[index][3] = bytes[0];
                animation[index][4] = bytes[1];
                animation[index][5] = bytes[2];
                animation[index][6] = bytes[3];
            }
            else if (flag == 1) {
                animation[index][1] = (this.getParam2() & 0xFFFFFF00 | bytes[0]);
                animation[index][3] = bytes[1];
                animation[index][4] = bytes[2];
                animation[index][5] = bytes[3];
                animation[index][6] = bytes[4];
            }
            ++index;
        }
        if (this.getParam3() != 0) {
            animation[index][0] = 4;
            animation[index][2] = armsIndex;
            final byte[] bytes = EffectAnimation.cache.getActionBytes(4, this.getParam3() & 0xFF, armsIndex, bodyIndex);
            // The fourth layer always uses the flag-1 layout, whatever flag is.
            animation[index][1] = (this.getParam3() & 0xFFFFFF00 | bytes[0]);
            animation[index][3] = bytes[1];
            animation[index][4] = bytes[2];
            animation[index][5] = bytes[3];
            animation[index][6] = bytes[4];
            ++index;
        }
        if (this.getParam4() != 0) {
            animation[index][0] = 5;
            animation[index][2] = armsIndex;
            final byte[] bytes = EffectAnimation.cache.getActionBytes(5, this.getParam4() & 0xFF, armsIndex, bodyIndex);
            if (flag == 0) {
                animation[index][1] = this.getParam4();
                animation[index][3] = bytes[0];
                animation[index][4] = bytes[1];
                animation[index][5] = bytes[2];
                animation[index][6] = bytes[3];
            }
            else if (flag == 1) {
                animation[index][1] = (this.getParam4() & 0xFFFFFF00 | bytes[0]);
                animation[index][3] = bytes[1];
                animation[index][4] = bytes[2];
                animation[index][5] = bytes[3];
                animation[index][6] = bytes[4];
            }
            ++index;
        }
        if (this.getParam5() != 0) {
            animation[index][0] = 6;
            animation[index][2] = armsIndex;
            final byte[] bytes = EffectAnimation.cache.getActionBytes(6, this.getParam5() & 0xFF, armsIndex, bodyIndex);
            if (flag == 0) {
                animation[index][1] = this.getParam5();
                animation[index][3] = bytes[0];
                animation[index][4] = bytes[1];
                animation[index][5] = bytes[2];
                animation[index][6] = bytes[3];
            }
            else if (flag == 1) {
                animation[index][1] = (this.getParam5() & 0xFFFFFF00 | bytes[0]);
                animation[index][3] = bytes[1];
                animation[index][4] = bytes[2];
                animation[index][5] = bytes[3];
                animation[index][6] = bytes[4];
            }
            ++index;
        }
        if (this.getParam6() != 0) {
            animation[index][0] = 7;
            animation[index][2] = armsIndex;
            final byte[] bytes = EffectAnimation.cache.getActionBytes(7, this.getParam6() & 0xFF, armsIndex, bodyIndex);
            if (flag == 0) {
                animation[index][1] = this.getParam6();
                animation[index][3] = bytes[0];
                animation[index][4] = bytes[1];
                animation[index][5] = bytes[2];
                animation[index][6] = bytes[3];
            }
            else if (flag == 1) {
                animation[index][1] = (this.getParam6() & 0xFFFFFF00 | bytes[0]);
                animation[index][3] = bytes[1];
                animation[index][4] = bytes[2];
                animation[index][5] = bytes[3];
                animation[index][6] = bytes[4];
            }
        }
        // Identical layer combinations share one cached Avatar.
        String key = "";
        for (int j = 0; j < animation.length; ++j) {
            // The key holds layer number, parameter value and arms for each row plus the body
            // index; pose is not part of it, so a later frame with the same key receives the
            // Avatar built with the first pose.
            key = String.valueOf(key) + animation[j][0] + animation[j][1] + animation[j][2] + bodyIndex;
        }
        if (!EffectAnimation.cache.frames.containsKey(key)) {
            final Avatar avatar = new Avatar(animation, (byte)poseIndex);
            EffectAnimation.cache.frames.put(key, avatar);
            return avatar;
        }
        return (Avatar)EffectAnimation.cache.frames.get(key);
    }
    
    public int getParam0() {
        return this.params[0];
    }
    
    public int getParam1() {
        return this.params[1];
    }
    
    public int getParam2() {
        return this.params[2];
    }
    
    public int getParam3() {
        return this.params[3];
    }
    
    public int getParam4() {
        return this.params[4];
    }
    
    public int getParam5() {
        return this.params[5];
    }
    
    public int getParam6() {
        return this.params[6];
    }
    
    public int getFrameWidth() {
        return this.frames[this.frameIndex].layer1.bitmap.height;
    }
    
    public byte getOffsetX() {
        return this.frameOffsets[this.frameIndex][0];
    }
    
    public byte getOffsetY() {
        return this.frameOffsets[this.frameIndex][1];
    }
    
    public int getFrameHeight() {
        return this.frames[this.frameIndex].layer1.bitmap.width;
    }
    
    public boolean hasFrames() {
        return this.frames != null && this.frames[0] != null && this.frames[0].layer2 != null;
    }
    
    public void advance() {
        ++this.subTick;
        // subTick runs 0..5, so cycleTick rises once per six calls; it wraps from 101 to 0, giving
        // a full period of 606 calls.
        if (this.subTick > 5) {
            this.subTick = 0;
            ++this.cycleTick;
            if (this.cycleTick > 100) {
                this.cycleTick = 0;
            }
        }
        // frameIndex moves on every call, and each wrap counts one finished pass.
        if (++this.frameIndex >= this.frames.length) {
            this.frameIndex = 0;
            // Saturates so a long-running effect never overflows to a negative count.
            if (this.cycleCount < Integer.MAX_VALUE) {
                ++this.cycleCount;
            }
        }
    }
    
    public void paint(final BitmapGraphics g) {
        final Avatar frame = this.frames[this.frameIndex];
        final int x = this.offsetX + this.frameOffsets[this.frameIndex][0];
        final int y = this.offsetY + this.frameOffsets[this.frameIndex][1];
        // Low four bits of the frame id, passed to every layer draw.
        final int reverse = this.frameIds[this.frameIndex] & 0xF;
        // The wingsSit, hairSit, headSit and capSit layers also receive cycleTick; the numbered
        // layers get only position and reverse value.
        final byte cycleTick = this.cycleTick;
        // The layer drawing order depends on the direction the avatar faces.
        switch (frame.direction) {
            case 0: {
                // Later draws cover earlier ones; facing 0, the hair shows only without a head
                // layer and the head only without a cap.
                if (frame.wingsSit != null) {
                    frame.wingsSit.draw(g, x, y, reverse, cycleTick);
                }
                if (frame.layer1 != null) {
                    frame.layer1.draw(g, x, y, reverse);
                }
                if (frame.hairSit != null && frame.headSit == null) {
                    frame.hairSit.draw(g, x, y, reverse, cycleTick);
                }
                if (frame.headSit != null && frame.capSit == null) {
                    frame.headSit.draw(g, x, y, reverse, cycleTick);
                }
                if (frame.layer2 != null) {
                    frame.layer2.draw(g, x, y, reverse);
                }
                if (frame.capSit != null) {
                    frame.capSit.draw(g, x, y, reverse, cycleTick);
                }
                if (frame.layer4 != null) {
                    frame.layer4.draw(g, x, y, reverse);
                    break;
                }
                break;
            }
            case 1: {
                if (frame.layer4 != null) {
                    frame.layer4.draw(g, x, y, reverse);
                }
                if (frame.wingsSit != null) {
                    frame.wingsSit.draw(g, x, y, reverse, cycleTick);
                }
                if (frame.layer1 != null) {
                    frame.layer1.draw(g, x, y, reverse);
                }
                if (frame.layer2 != null) {
                    frame.layer2.draw(g, x, y, reverse);
                }
                if (frame.hairSit != null && frame.headSit == null) {
                    frame.hairSit.draw(g, x, y, reverse, cycleTick);
                }
                if (frame.headSit != null && frame.capSit == null) {
                    frame.headSit.draw(g, x, y, reverse, cycleTick);
                }
                if (frame.capSit != null) {
                    frame.capSit.draw(g, x, y, reverse, cycleTick);
                    break;
                }
                break;
            }
            case 2: {
                if (frame.layer4 != null) {
                    frame.layer4.draw(g, x, y, reverse);
                }
                if (frame.layer1 != null) {
                    frame.layer1.draw(g, x, y, reverse);
                }
                if (frame.layer2 != null) {
                    frame.layer2.draw(g, x, y, reverse);
                }
                if (frame.wingsSit != null) {
                    frame.wingsSit.draw(g, x, y, reverse, cycleTick);
                }
                // Facing 2 or 3 the head is drawn even when a cap is present, and facing 3 draws
                // no layer1; a direction outside 0..3 draws nothing.
                if (frame.headSit != null) {
                    frame.headSit.draw(g, x, y, reverse, cycleTick);
                }
                if (frame.hairSit != null && frame.headSit == null) {
                    frame.hairSit.draw(g, x, y, reverse, cycleTick);
                }
                if (frame.capSit != null) {
                    frame.capSit.draw(g, x, y, reverse, cycleTick);
                    break;
                }
                break;
            }
            case 3: {
                if (frame.layer4 != null) {
                    frame.layer4.draw(g, x, y, reverse);
                }
                if (frame.wingsSit != null) {
                    frame.wingsSit.draw(g, x, y, reverse, cycleTick);
                }
                if (frame.layer2 != null) {
                    frame.layer2.draw(g, x, y, reverse);
                }
                if (frame.headSit != null) {
                    frame.headSit.draw(g, x, y, reverse, cycleTick);
                }
                if (frame.hairSit != null && frame.headSit == null) {
                    frame.hairSit.draw(g, x, y, reverse, cycleTick);
                }
                if (frame.capSit != null) {
                    frame.capSit.draw(g, x, y, reverse, cycleTick);
                    break;
                }
                break;
            }
        }
    }
}

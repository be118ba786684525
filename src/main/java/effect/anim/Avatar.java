/*
 * Builds a layered character sprite from a table of action rows and draws its pieces with optional
 * mirroring. The constructor reads each row's type in column 0 and turns it into either a single
 * Part (types 1, 2, 4) or a PartGroup of per-frame Parts (types 3, 5, 6, 7). Bitmaps come from the
 * shared cache in EffectAnimation, and frame tables are loaded lazily into PoseData static fields.
 * Part.draw places a bitmap relative to an origin and, for transforms 1, 4 and 5, reflects its
 * offset around layer1, so layer1 must be set before such a draw. PartGroup.draw picks which Part
 * to show from a frame counter.
 */
package effect.anim;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.GameCanvas;

public class Avatar {
    /**
     * Starts as the constructor argument; the second pass over the action rows may overwrite it
     * with 3.
     */
    public byte direction;
    public Part layer1;
    public Part layer2;
    public Part layer4;
    public PartGroup headSit;
    public PartGroup capSit;
    public PartGroup wingsSit;
    public PartGroup hairSit;

    /**
     * Columns of each action row: 0 is the part type, 1 the action id (low byte is the stance, the
     * rest goes to getBitmap), 2 the stream id, 3 the bitmap frame, 4 the transform stored as
     * Part.depth, and 5 and 6 the x and y offset. A later row of the same type replaces the
     * earlier result.
     */
    public Avatar(int[][] action, byte direction) {
        this.direction = direction;
        for (int i = 0; i < action.length; i++) {
            switch (action[i][0]) {
                case 1:
                    layer1 = new Part(action[i][5], action[i][6], action[i][4], EffectAnimation.cache.getBitmap(action[i][0], action[i][1], action[i][3]));
                    break;
                case 2:
                    layer2 = new Part(action[i][5], action[i][6], action[i][4], EffectAnimation.cache.getBitmap(action[i][0], action[i][1], action[i][3]));
                    break;
                case 3:
                    // Pose tables are indexed from 1, so the stance and stream ids are reduced by
                    // one before lookup; only the low byte of column 1 counts as the stance.
                    int stanceId = action[i][1] & 255;
                    int streamId = action[i][2];
                    // Loaded once on first use and kept in a static field shared by every Avatar.
                    if (PoseData.hairSitPoses == null) {
                        PoseData.hairSitPoses = PoseData.loadPoses("HairSit.txt");
                    }
                    byte[][] frames = PoseData.hairSitPoses[stanceId - 1][streamId - 1];
                    Part[] parts = new Part[frames.length];
                    for (int j = 0; j < parts.length; j++) {
                        // A single-frame pose uses the row's own frame and transform; with more
                        // frames each entry supplies its image frame in column 0 and transform in
                        // column 3, while its columns 1 and 2 become per-frame offsets applied by
                        // PartGroup.
                        if (frames.length == 1) {
                            parts[j] = new Part(action[i][5], action[i][6], action[i][4], EffectAnimation.cache.getBitmap(action[i][0], action[i][1], action[i][3]));
                        } else {
                            parts[j] = new Part(action[i][5], action[i][6], frames[j][3], EffectAnimation.cache.getBitmap(action[i][0], action[i][1], frames[j][0]));
                        }
                    }
                    // One part gives a static group; more parts keep the frame table so the group
                    // animates.
                    if (parts.length == 1) {
                        hairSit = new PartGroup(parts);
                        break;
                    } else {
                        hairSit = new PartGroup(parts, frames);
                        break;
                    }
                case 4:
                    layer4 = new Part(action[i][5], action[i][6], action[i][4], EffectAnimation.cache.getBitmap(action[i][0], action[i][1], action[i][3]));
                    break;
                // Same construction as type 3, using the WingsSit table and filling wingsSit.
                case 5:
                    int stanceId2 = action[i][1] & 255;
                    int streamId2 = action[i][2];
                    if (PoseData.wingsSitPoses == null) {
                        PoseData.wingsSitPoses = PoseData.loadPoses("WingsSit.txt");
                    }
                    byte[][] frames2 = PoseData.wingsSitPoses[stanceId2 - 1][streamId2 - 1];
                    Part[] parts2 = new Part[frames2.length];
                    for (int j = 0; j < parts2.length; j++) {
                        if (frames2.length == 1) {
                            parts2[j] = new Part(action[i][5], action[i][6], action[i][4], EffectAnimation.cache.getBitmap(action[i][0], action[i][1], action[i][3]));
                        } else {
                            parts2[j] = new Part(action[i][5], action[i][6], frames2[j][3], EffectAnimation.cache.getBitmap(action[i][0], action[i][1], frames2[j][0]));
                        }
                    }
                    if (parts2.length == 1) {
                        wingsSit = new PartGroup(parts2);
                        break;
                    } else {
                        wingsSit = new PartGroup(parts2, frames2);
                        break;
                    }
                // Same construction as type 3, using the HeadSit table and filling headSit.
                case 6:
                    int stanceId3 = action[i][1] & 255;
                    int streamId3 = action[i][2];
                    if (PoseData.headSitPoses == null) {
                        PoseData.headSitPoses = PoseData.loadPoses("HeadSit.txt");
                    }
                    byte[][] frames3 = PoseData.headSitPoses[stanceId3 - 1][streamId3 - 1];
                    Part[] parts3 = new Part[frames3.length];
                    for (int j = 0; j < parts3.length; j++) {
                        if (frames3.length == 1) {
                            parts3[j] = new Part(action[i][5], action[i][6], action[i][4], EffectAnimation.cache.getBitmap(action[i][0], action[i][1], action[i][3]));
                        } else {
                            parts3[j] = new Part(action[i][5], action[i][6], frames3[j][3], EffectAnimation.cache.getBitmap(action[i][0], action[i][1], frames3[j][0]));
                        }
                    }
                    if (parts3.length == 1) {
                        headSit = new PartGroup(parts3);
                        break;
                    } else {
                        headSit = new PartGroup(parts3, frames3);
                        break;
                    }
                // Same construction as type 3, using the CapSit table and filling capSit.
                case 7:
                    int stanceId4 = action[i][1] & 255;
                    int streamId4 = action[i][2];
                    if (PoseData.capSitPoses == null) {
                        PoseData.capSitPoses = PoseData.loadPoses("CapSit.txt");
                    }
                    byte[][] frames4 = PoseData.capSitPoses[stanceId4 - 1][streamId4 - 1];
                    Part[] parts4 = new Part[frames4.length];
                    for (int j = 0; j < parts4.length; j++) {
                        if (frames4.length == 1) {
                            parts4[j] = new Part(action[i][5], action[i][6], action[i][4], EffectAnimation.cache.getBitmap(action[i][0], action[i][1], action[i][3]));
                        } else {
                            parts4[j] = new Part(action[i][5], action[i][6], frames4[j][3], EffectAnimation.cache.getBitmap(action[i][0], action[i][1], frames4[j][0]));
                        }
                    }
                    if (parts4.length == 1) {
                        capSit = new PartGroup(parts4);
                        break;
                    } else {
                        capSit = new PartGroup(parts4, frames4);
                        break;
                    }
            }
        }
        // Runs after all parts are built: a type 2 row whose action id is 68, 69, 71 or 72 sets
        // direction to 3, replacing the constructor argument.
        for (int i = 0; i < action.length; i++) {
            switch (action[i][0]) {
                case 2:
                    if (action[i][1] == 68 || action[i][1] == 69) {
                        this.direction = (byte) 3;
                    } else if (action[i][1] == 71 || action[i][1] == 72) {
                        this.direction = (byte) 3;
                    }
                    break;
            }
        }
    }

    // Maps the transform bits to a quarter-turn index (0..3).
    public final byte stanceOf(int i) {
        // Bits are tested in the order 2, 4, 8 and the first set bit wins, so 6 maps to 1, and bit
        // 1 alone or none of these bits gives 0.
        if ((i & 2) > 0) {
            return (byte) 1;
        }
        if ((i & 4) > 0) {
            return (byte) 2;
        }
        if ((i & 8) > 0) {
            return (byte) 3;
        }
        return 0;
    }

    /**
     * One bitmap placed at a signed byte offset from the draw origin; depth is used only as a
     * transform code for GameCanvas.flipper.
     */
    public class Part {
        public byte depth;
        public byte offsetX;
        public byte offsetY;
        public GameImage bitmap;

        /**
         * Values are narrowed to bytes, so offsets outside -128..127 wrap around.
         */
        public Part(int offsetX, int offsetY, int depth, GameImage bitmap) {
            this.depth = (byte) depth;
            this.offsetX = (byte) offsetX;
            this.offsetY = (byte) offsetY;
            this.bitmap = bitmap;
        }

        public void draw(BitmapGraphics sg, int originX, int originY, int origin) {
            // Without a caller transform, depth 0 draws the bitmap directly with anchor 20, and
            // any other depth draws it through the flipper with depth as the transform.
            if (origin == 0) {
                if (this.depth == 0) {
                    sg.drawImageAnchored(this.bitmap, originX + this.offsetX, originY + this.offsetY, 20);
                    return;
                } else {
                    GameCanvas.flipper.drawImage(sg, this.bitmap, originX + this.offsetX, originY + this.offsetY, this.depth);
                    return;
                }
            }
            if (origin != 0) {
                // The part's own transform and the caller's are combined: their quarter-turn
                // indices add modulo 4, the turn is re-encoded as 1 << turn, and bit 0 of the
                // caller's value is kept. For example, depth 2 with origin 3 gives turns 1 + 1 =
                // 2, rev 4, and origin 1 ^ 4 = 5.
                if (this.depth != 0) {
                    byte fitRevert = ((byte) ((stanceOf(this.depth) + stanceOf(origin)) % 4));
                    int rev = 0;
                    if (fitRevert > 0) {
                        rev = 1 << fitRevert;
                    }
                    origin = (origin & 1) ^ rev;
                }
                Avatar avatar = Avatar.this;
                byte x = this.offsetX;
                byte y = this.offsetY;
                GameImage gameImage = this.bitmap;
                int width = gameImage.width;
                int height = gameImage.height;
                // Mirror the offset around the base layer for the given transform
                int[] p = {x, y};
                // Transform 1 reflects horizontally across layer1's span: p[0] = 2*layer1.offsetX
                // + layer1.width - x - width. With layer1 at offsetX -10 and width 20, and a part
                // at x -4 with width 6, xT is 10 and p[0] = 10 - 6 - 6 = -2, so the span -4..2
                // becomes -2..4.
                if (origin == 1) {
                    Part part = avatar.layer1;
                    int xT = ((part.offsetX << 1) + part.bitmap.width) - part.offsetX;
                    if (x < 0) {
                        p[0] = xT - (x - part.offsetX) - width;
                    } else {
                        p[0] = xT - (x - part.offsetX) - width;
                    }
                    p[1] = y;
                } else if (origin == 5) {
                    Part part2 = avatar.layer1;
                    int xT2 = (part2.offsetY << 1) + part2.bitmap.height;
                    p[0] = x;
                    p[1] = xT2 - y - height;
                } else if (origin == 4) {
                    Part part3 = avatar.layer1;
                    int xT3 = (part3.offsetX << 1) + part3.bitmap.width;
                    int yT = (part3.offsetY << 1) + part3.bitmap.height;
                    p[0] = xT3 - x - width;
                    p[1] = yT - y - height;
                }
                // The combined transform, not depth, is what the flipper receives.
                GameCanvas.flipper.drawImage(sg, this.bitmap, originX + p[0], originY + p[1], origin);
            }
        }
    }

    /**
     * Holds either one fixed Part or a frame sequence whose offsets come from the pose table;
     * index records the part chosen for the last animated draw.
     */
    public class PartGroup {
        public boolean animated;
        public byte[][] offsets;
        public Part[] parts;
        public int index;

        public PartGroup(Part[] parts) {
            this.parts = parts;
            this.animated = false;
        }

        public PartGroup(Part[] parts, byte[][] offsets) {
            this.parts = parts;
            this.offsets = offsets;
            this.animated = true;
        }

        public void draw(BitmapGraphics sg, int originX, int originY, int origin, byte frame) {
            if (this.animated) {
                // The frame counter wraps over the parts, so frame 7 with 3 parts shows parts[1].
                this.index = frame % this.parts.length;
                if (origin == 0) {
                    this.parts[this.index].draw(sg, originX + this.offsets[this.index][1], originY + this.offsets[this.index][2], origin);
                } else {
                    // Under a caller transform the per-frame x offset is negated, while the y
                    // offset keeps its sign.
                    this.parts[this.index].draw(sg, (this.offsets[this.index][1] * -1) + originX, (this.offsets[this.index][2] * 1) + originY, origin);
                }
            } else {
                // A static group draws parts[index]; index is assigned only in the animated
                // branch, so it stays 0 here.
                this.parts[this.index].draw(sg, originX, originY, origin);
            }
        }
    }
}

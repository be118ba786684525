/*
 * Decodes a packed sprite file into SpriteObject instances stored in a Hashtable under the decimal
 * string of a 1-based entry number. The file begins with an unsigned entry count and an offset
 * table, followed by each entry as a length-prefixed byte block. load reads every block in
 * sequence, while loadFrame seeks to a single entry through the offset table. Both hand the block
 * to readSprite, whose leading type byte decides which images to acquire, which arrays to read,
 * and which StreamFrame and body pair to wrap in a SpriteObject. get reads the table and
 * clearCache empties it.
 */
package game.sprite;

import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.loading.GameMain;
import app.sprite.render.AnimatedTileLayer;
import app.sprite.render.BoundsSprite;
import app.sprite.render.CycleSprite;
import app.sprite.render.DualFrameTileLayer;
import app.sprite.render.EmptySprite;
import app.sprite.render.GridTileLayer;
import app.sprite.render.ItemAnimationSprite;
import app.sprite.render.SimpleAnimatedLayer;
import app.sprite.render.SingleImageSprite;
import app.sprite.render.StaticLayer;
import app.sprite.stream.StreamFrameA;
import app.sprite.stream.StreamFrameB;
import app.sprite.stream.StreamFrameC;
import app.sprite.stream.StreamFrameD;
import app.sprite.stream.StreamFrameE;
import app.sprite.stream.StreamFrameF;
import app.sprite.stream.StreamFrameG;
import app.sprite.stream.StreamFrameH;
import app.sprite.stream.StreamFrameI;
import app.sprite.stream.StreamFrameJ;
import app.sprite2.Animation;
import app.sprite2.MathUtil;
import app.util.TextUtil;
import game.ui.ImageCache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class ResourceLoader {

    public Hashtable cache;
    public String path;

    public ResourceLoader(String path) {
        this.path = path;
        this.cache = new Hashtable();
        // Also replaces the static table in app.sprite2.ImageCache, so creating a loader drops
        // whatever that shared cache held.
        app.sprite2.ImageCache.cache = new Hashtable();
    }

    /**
     * Loads one entry on demand and caches it; index 0, a key already cached, an index past the
     * stored count and any IOException all return without adding anything.
     */
    public void loadFrame(int index) {
        if (index == 0) {
            return;
        }
        String key = String.valueOf(index);
        if (this.cache.containsKey(key)) {
            return;
        }
        try {
            InputStream fileStream = GameMain.openInputFile(this.path);
            ByteArrayInputStream entryStream;
            try {
                PrefixedDataInput fileInput = new PrefixedDataInput(fileStream);
                int entry = index - 1;
                // The count byte is read unsigned; with a count of 3, entries 0 to 2 pass, so
                // index 4 (entry 3) returns early.
                if (entry > (fileInput.readByte() & 255) - 1) {
                    return;
                } else {
                    // jump to the entry's slot in the offset table, then by the offset stored there
                    fileInput.skip(entry * 4);
                    fileInput.skip(fileInput.readInt());
                    byte[] data = fileInput.readBytes16();
                    entryStream = new ByteArrayInputStream(data);
                }
            } finally {
                // The entry bytes are already copied into memory, so the file can close before
                // decoding starts.
                fileStream.close();
            }

            PrefixedDataInput entryInput = new PrefixedDataInput(entryStream);
            SpriteObject sprite = this.readSprite(entryInput);
            // readSprite returns null for an unknown type byte, and such an entry stays uncached,
            // so a later call reads the file again.
            if (sprite != null) {
                this.cache.put(String.valueOf(index), sprite);
            }
            entryInput.close();
        } catch (IOException e) {
            return;
        }
    }

    /**
     * Empties the table when it exists; afterwards get returns null for every key until load or
     * loadFrame fills it again.
     */
    public void clearCache() {
        if (this.cache != null) {
            for (Enumeration e = this.cache.keys(); e.hasMoreElements();) {
                Object key = e.nextElement();
                this.cache.remove(key);
            }
            this.cache.clear();
        }
    }

    /**
     * Reads every entry in file order and stores block i under key i + 1, matching the numbering
     * loadFrame uses; unlike loadFrame, an IOException reaches the caller.
     */
    public void load() throws IOException {
        InputStream input = GameMain.openInputFile(this.path);
        PrefixedDataInput dataInput = new PrefixedDataInput(input);
        int frameCount = dataInput.readByte() & 255;
        // Blocks are read one after another here, so the offset table and the four bytes after it
        // are skipped rather than read.
        dataInput.skip(4 + frameCount * 4);

        for (int index = 0; index < frameCount; index++) {
            byte[] byteArray = dataInput.readBytes16();
            ByteArrayInputStream inputStream = new ByteArrayInputStream(byteArray);
            PrefixedDataInput frameDataInput = new PrefixedDataInput(inputStream);
            SpriteObject sprite = this.readSprite(frameDataInput);
            if (sprite != null) {
                this.cache.put(String.valueOf(index + 1), sprite);
            }
        }

        dataInput.close();
    }

    /**
     * Returns null both for a missing key and for any exception from the lookup, such as a null
     * key.
     */
    public Object get(String key) {
        try {
            return this.cache.get(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decodes one entry. Image file names are built from unsigned bytes as a number plus ".png",
     * and each case reads its fields in a fixed order before handing the rest of the stream to a
     * StreamFrame constructor, so the read order must match the file byte for byte. Type bytes
     * outside 0 to 9 return null.
     */
    public final SpriteObject readSprite(PrefixedDataInput input) throws IOException {
        byte type = input.readByte();
        switch (type) {
            case 0: {
                // The & 255 keeps bytes above 127 from turning negative: a byte value of 200 gives
                // "200.png".
                String imagePath = (input.readByte() & 255) + ".png";
                GameImage image = ImageCache.acquireImage(imagePath, 45);
                StreamFrameI frameI = new StreamFrameI(input, image.height);
                SingleImageSprite spriteI = new SingleImageSprite(image);
                return new SpriteObject(frameI, spriteI);
            }
            case 1: {
                byte[] imageIndices = input.readBytes16();
                int imageCount = imageIndices.length;
                GameImage[] images = new GameImage[imageCount];
                for (int imgIdx = 0; imgIdx < imageCount; imgIdx++) {
                    String imgPath = (imageIndices[imgIdx] & 255) + ".png";
                    images[imgIdx] = ImageCache.acquireImage(imgPath, 45);
                }

                // A short count of arrays, each prefixed by its own short length; a negative count
                // throws NegativeArraySizeException.
                short short1 = input.readShort();
                short[][] shortArrays = new short[short1][];
                for (int arrIdx = 0; arrIdx < short1; arrIdx++) {
                    short shortsLen = input.readShort();
                    short[] shortsValue = new short[shortsLen];
                    for (int shortIdx = 0; shortIdx < shortsLen; shortIdx++) {
                        shortsValue[shortIdx] = input.readShort();
                    }
                    shortArrays[arrIdx] = shortsValue;
                }

                // images[0] needs at least one image index; an empty list throws
                // ArrayIndexOutOfBoundsException.
                StreamFrameG frameG = new StreamFrameG(input, images[0].height);
                BoundsSprite spriteG = new BoundsSprite(images, shortArrays);
                return new SpriteObject(frameG, spriteG);
            }
            case 2: {
                byte[] imgIndicesF = input.readBytes16();
                int imgCountF = imgIndicesF.length;
                GameImage[] images = new GameImage[imgCountF];
                for (int idx = 0; idx < imgCountF; idx++) {
                    images[idx] = ImageCache.acquireImage((imgIndicesF[idx] & 255) + ".png", 45);
                }
                byte[][] byteArrF1 = input.readBytesArray();
                byte[] byteArrF2 = input.readBytes16();
                StreamFrameF frameF = new StreamFrameF(input, images[0].height);
                StaticLayer layer = new StaticLayer(images, byteArrF1, byteArrF2);
                return new SpriteObject(frameF, layer);
            }
            case 3: {
                byte[] imgIndices = input.readBytes16();
                int imgCountC = imgIndices.length;
                GameImage[] images = new GameImage[imgCountC];
                for (int idx = 0; idx < imgCountC; idx++) {
                    images[idx] = ImageCache.acquireImage((imgIndices[idx] & 255) + ".png", 45);
                }
                byte[][] byteArrC1 = input.readBytesArray();
                byte[][] byteArrC2 = input.readBytesArray();
                // seqCount is a signed byte, so a stored count above 127 reads as negative and the
                // allocation throws.
                byte seqCount = input.readByte();
                byte[][][] byteArrC3 = new byte[seqCount][][];
                int thirdIdx = 0;

                while (thirdIdx < seqCount) {
                    byteArrC3[thirdIdx] = input.readBytesArray();
                    thirdIdx++;
                }
                StreamFrameC frameC = new StreamFrameC(input, images[0].height);
                SimpleAnimatedLayer layerC = new SimpleAnimatedLayer(images, byteArrC1, byteArrC2, byteArrC3);
                return new SpriteObject(frameC, layerC);
            }
            case 4: {
                String imagePathH = (input.readByte() & 255) + ".png";
                GameImage imageH = ImageCache.acquireImage(imagePathH, 45);
                byte[][] byteArrays = input.readBytesArray();
                // This frame reader receives the number of byte arrays read for the grid layer
                // rather than an image height.
                StreamFrameH frameH = new StreamFrameH(input, byteArrays.length);
                GridTileLayer layerH = new GridTileLayer(imageH, byteArrays);
                return new SpriteObject(frameH, layerH);
            }
            case 5: {
                byte[] imgIndices = input.readBytes16();
                // these image sets use one randomly chosen image for every slot
                if (imgIndices[0] == 0 || imgIndices[0] == 2 || imgIndices[0] == 4 || imgIndices[0] == 7) {
                    // The chosen byte overwrites every slot, so all images acquired below come
                    // from one file: indices {2, 5, 9} with position 1 picked become {5, 5, 5}.
                    byte randomIndex = imgIndices[MathUtil.randomBelow(imgIndices.length)];
                    for (int i = 0; i < imgIndices.length; i++) {
                        imgIndices[i] = randomIndex;
                    }
                }

                int imgCountD = imgIndices.length;
                GameImage[] imageD = new GameImage[imgCountD];
                for (int idx = 0; idx < imgCountD; idx ++) {
                    imageD[idx] = ImageCache.acquireImage((imgIndices[idx] & 255) + ".png", 45);
                }
                byte[] byteArrD1 = input.readBytes16();
                byte[][] byteArrD2 = input.readBytesArray();
                StreamFrameD frameD = new StreamFrameD(input, imageD[0].height);
                CycleSprite spriteD = new CycleSprite(imageD, byteArrD1, byteArrD2);
                return new SpriteObject(frameD, spriteD);
            }
            case 6: {
                // Type 6 reads no images or arrays of its own; the frame reader consumes the
                // stream and the body is an EmptySprite.
                StreamFrameJ frameJ = new StreamFrameJ(input);
                EmptySprite spriteJ = new EmptySprite();
                return new SpriteObject(frameJ, spriteJ);
            }
            case 7: {
                byte[] imgIndicesA = input.readBytes16();
                int imgCountA = imgIndicesA.length;
                GameImage[] imagesA = new GameImage[imgCountA];
                for (int idx = 0; idx < imgCountA; idx ++) {
                    String idxStr = (imgIndicesA[idx] & 255) + ".png";
                    imagesA[idx] = ImageCache.acquireImage(idxStr, 45);
                }
                byte[][] byteArrA1 = input.readBytesArray();
                byte[][] byteArrA2 = input.readBytesArray();
                byte[][] byteArrA3 = input.readBytesArray();
                byte[][] byteArrA4 = input.readBytesArray();
                byte[][] byteArrA5 = input.readBytesArray();
                // Signed byte count, as in type 3: a stored value above 127 makes the allocation
                // throw.
                byte seqCountA = input.readByte();
                byte[][][] byteArrA6 = new byte[seqCountA][][];
                int seqIdxA = 0;
                while (seqIdxA < seqCountA) {
                    byteArrA6[seqIdxA] = input.readBytesArray();
                    seqIdxA ++;
                }
                StreamFrameA frameA = new StreamFrameA(input, imagesA[0].height);
                // The constructor takes the arrays in a different order than they were read: the
                // sequence array A6 comes before A3, A4 and A5.
                AnimatedTileLayer layerA = new AnimatedTileLayer(imagesA, byteArrA1, byteArrA2, byteArrA6, byteArrA3, byteArrA4, byteArrA5);
                return new SpriteObject(frameA, layerA);
            }
            case 8: {
                // Any exception here, including a missing image or an empty group, is printed and
                // falls through to the animation path below, which continues reading from wherever
                // the stream stopped.
                try {
                    byte[][] byteArrM1 = input.readBytesArray();
                    int outerLen = byteArrM1.length;
                    GameImage[][] imagesM = new GameImage[outerLen][];
                    for (int outerIdx = 0; outerIdx < outerLen; outerIdx ++) {
                        if (imagesM[outerIdx] == null) {
                            imagesM[outerIdx] = new GameImage[byteArrM1[outerIdx].length];
                        }
                        for (int innerIdx = 0; innerIdx < imagesM[outerIdx].length; innerIdx ++) {
                            String pathM = (byteArrM1[outerIdx][innerIdx] & 255) + ".png";
                            imagesM[outerIdx][innerIdx] = ImageCache.acquireImage(pathM, 45);
                        }
                    }
                    byte[][] byteArrM2 = input.readBytesArray();
                    byte[][] byteArrM3 = input.readBytesArray();
                    byte[][] byteArrM4 = input.readBytesArray();
                    byte seqCountM = input.readByte();
                    byte[][][] byteArrM5 = new byte[seqCountM][][];
                    int seqIdxM = 0;
                    while (seqIdxM < seqCountM) {
                        byteArrM5[seqIdxM] = input.readBytesArray();
                        seqIdxM ++;
                    }
                    byte[][] byteArrM6 = input.readBytesArray();
                    byte[][] byteArrM7 = input.readBytesArray();
                    // imagesM[0][0] needs a non-empty first image group.
                    StreamFrameB frameM = new StreamFrameB(input, imagesM[0][0].height);
                    // Argument order differs from read order here too: M6 and M7 come before M5
                    // and M4.
                    DualFrameTileLayer layerM = new DualFrameTileLayer(imagesM, byteArrM2, byteArrM3, byteArrM6, byteArrM7, byteArrM5, byteArrM4);
                    return new SpriteObject(frameM, layerM);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
            case 9:
                break;
            default:
                return null;
        }
        // type 9, and type 8 when its data fails to load, use an animation from /res/source/object
        Animation animation = app.sprite2.ImageCache.load(TextUtil.newBuilderFrom("/res/source/object").append(input.readByte() & 255).append(".img").toString());
        animation.loops = -1;
        StreamFrameE frameE = new StreamFrameE(input, animation.height);
        ItemAnimationSprite spriteAnim = new ItemAnimationSprite(animation);
        return new SpriteObject(frameE, spriteAnim);
    }
}

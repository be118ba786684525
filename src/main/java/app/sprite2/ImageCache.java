/*
 * Caches decoded SpriteFrame arrays by asset path. On first use, load reads a frame count and then
 * that many frames from the asset stream, stores the array and wraps it in a new Animation; later
 * calls reuse the array. release recycles the frames' images and drops the entry. The static cache
 * is only created in the constructor, so an instance must be built before either static method is
 * used.
 */
package app.sprite2;

import app.loading.GameMain;
import app.io.PrefixedDataInput;

import java.io.IOException;
import java.util.Hashtable;

public class ImageCache {

    public static Hashtable cache;

    public ImageCache() {
        cache = new Hashtable();
    }

    public synchronized static void release(String path) {
        SpriteFrame[] frames = (SpriteFrame[]) cache.get(path);
        if (frames != null) {
            for (int i = 0; i < frames.length; i++) {
                if (frames[i].image != null) {
                    frames[i].image.recycle();
                }
                System.gc();
            }
        }
        System.gc();
        cache.remove(path);
    }

    public synchronized static Animation load(String path) {
        SpriteFrame[] frames = (SpriteFrame[]) cache.get(path);
        if (frames == null) {
            PrefixedDataInput input =
                    new PrefixedDataInput(GameMain.openAssetStream(path));
            try {
                int count = input.readInt();
                frames = new SpriteFrame[count];
                for (int i = 0; i < count; i++) {
                    frames[i] = new SpriteFrame(input);
                }
                input.close();
                System.gc();
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    input.close();
                } catch (Exception ignored) {
                }
                // On a read error nothing is cached and null is returned, so a later load for the
                // same path tries again.
                return null;
            }
            cache.put(path, frames);
        }
        return new Animation(frames);
    }
}

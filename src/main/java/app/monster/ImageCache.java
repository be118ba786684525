/*
 * Keeps one ArchiveReader per file name in a Hashtable, so each later load of the same path
 * returns the reader opened on the first success.
 */
package app.monster;

import java.io.IOException;
import java.util.Hashtable;

import app.ui2.ArchiveReader;

/**
 * 图片缓存类
 */
public class ImageCache
{
    public Hashtable<String, ArchiveReader> cache;

    public ImageCache()
    {
        this.cache = new Hashtable<String, ArchiveReader>();
    }

    public ArchiveReader loadImage(String filename)
    {
        ArchiveReader archive = null;
        if (!this.cache.containsKey(filename))
        {
            try
            {
                archive = new ArchiveReader(filename);
                this.cache.put(filename, archive);
            }
            catch (IOException e)
            {
                // On failure nothing is cached and null is returned, so the next call tries to
                // open the file again.
                e.printStackTrace();
            }
        }
        else archive = cache.get(filename);
        return archive;
    }
}

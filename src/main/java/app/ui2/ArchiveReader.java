/*
 * Loads images from a packed archive whose header lists entry names with byte offsets. A
 * constructor reads that header, either from a resource opened by path or from a supplied stream
 * that it keeps as the shared reader. getEntry serves images from the cache or calls loadEntry.
 * loadEntry moves a stream to the stored offset plus the header's leading int and decodes the
 * bytes returned by readBytes32. A stream that cannot reset is copied into memory so that it can
 * always be rewound, and clearCache recycles every cached image.
 */
package app.ui2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.loading.GameMain;
import game.GameCanvas;

public class ArchiveReader {
   public String path;
   /**
    * Read as the first header int; loadEntry adds it to every entry offset, so it works as a base
    * offset.
    */
   public int version;
   /**
    * Stays null after the path constructor, so loadEntry reopens the resource for each entry until
    * ensureStream sets it.
    */
   public PrefixedDataInput reader;
   public Hashtable cache;
   /**
    * Maps each entry name to its offset, stored as a decimal string that loadEntry parses back.
    */
   public Hashtable offsets;
   /**
    * Only ever cleared here, together with the cache.
    */
   public Hashtable refs;

   public ArchiveReader(String path) throws IOException {
      this.path = path;
      this.offsets = new Hashtable();
      this.cache = new Hashtable();
      this.refs = new Hashtable();
      PrefixedDataInput dis2 = new PrefixedDataInput(GameMain.openResourceStream(path));
      // The header stream is closed at once; images are later read from a new stream or from the
      // one that ensureStream attaches.
      this.readHeader(dis2);
      dis2.close();

   }

   public ArchiveReader(InputStream mainInputStream) throws IOException {
      this.offsets = new Hashtable();
      this.cache = new Hashtable();
      this.refs = new Hashtable();
            if(this.reader != null) {
               return;
            }

            // use the stream directly if it can be rewound, else buffer it in memory
            try {
               // A stream without mark support throws from reset(), and the catch block then takes
               // the in-memory copy instead.
               mainInputStream.reset();
               this.reader = new PrefixedDataInput(mainInputStream);
               GameCanvas.log("支持reset()");
            } catch (Exception ex) {
               // The rest of the stream is buffered here; a ByteArrayInputStream resets to its
               // first byte, so loadEntry's offsets count from the start of the archive.
               byte[] e = readFully(mainInputStream);
               mainInputStream.close();
               this.reader = new PrefixedDataInput(new ByteArrayInputStream(e));
               GameCanvas.log("不支持reset()");
            }
            // The header is read from the shared reader itself, which leaves the reader past the
            // table; loadEntry resets before each skip for this reason.
            this.readHeader(this.reader);
   }

   /**
    * Copies until read returns -1, so it blocks until the stream ends; an empty stream gives an
    * empty array.
    */
   private static byte[] readFully(InputStream in) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      int n;
      while ((n = in.read(buf)) != -1) {
         out.write(buf, 0, n);
      }
      return out.toByteArray();
   }

   // header: base offset, then the entry names with their offsets
   public final void readHeader(PrefixedDataInput dis) throws IOException {
      this.version = dis.readInt();

      // The count is a signed short, so a negative value adds no entries; a repeated name keeps
      // the later offset.
      short count = dis.readShort();

      for (int i = 0; i < count; ++i) {
         String fileName = dis.readUTF();
         int offset = dis.readInt();
         this.offsets.put(fileName, String.valueOf(offset));
      }

   }

   /**
    * Returns null both for a name missing from the header and when loading throws an IOException;
    * other exceptions, such as an unparsable offset string, still propagate.
    */
   public final GameImage getEntry(String name) {
      if (this.cache.containsKey(name)) {
         return (GameImage) this.cache.get(name);
      } else {
         if (this.offsets.containsKey(name)) {
            try {
               return this.loadEntry(name);
            } catch (IOException e) {
               return null;
            }
         }

      }
      return null;
   }

   public final GameImage loadEntry(String name) throws IOException {

      int id = Integer.parseInt((String) this.offsets.get(name));
      DataInputStream current = this.reader;
      byte[] data;
      if (current == null) {
         PrefixedDataInput dis = new PrefixedDataInput(GameMain.openResourceStream(this.path));
         // Example: with version 100 and a stored offset of 20, 120 bytes are skipped before the
         // entry is read.
         dis.skip(id + this.version);
         data = dis.readBytes32();
         dis.close();
      } else {
         // Rewinds to the stream's mark, which for the in-memory copy is its first byte, so every
         // load skips from the same origin whatever was read before.
         current.reset();
         this.reader.skip(id + this.version);
         data = this.reader.readBytes32();
      }
      GameImage img = GameImage.fromBytes(data, 0, data.length);
      // Later getEntry calls for this name return the cached image without decoding until
      // clearCache runs.
      this.cache.put(name, img);
      return img;
   }

   public final void clearCache() {
      // Each image is recycled before the table is emptied, so an image returned earlier by
      // getEntry should not be drawn after this call.
      Enumeration vals = this.cache.elements();

      while (vals.hasMoreElements()) {
         ((GameImage) vals.nextElement()).recycle();
      }

      this.cache.clear();
      this.refs.clear();
   }


   /**
    * Does nothing once a shared reader exists; otherwise it opens the resource by path and makes
    * the same reset-or-buffer choice as the stream constructor, so later loads reuse one stream.
    */
   public final void ensureStream() throws IOException {
      if (this.reader != null) {
         return;
      }
      InputStream mainInputStream = GameMain.openResourceStream(this.path);
         try {
            mainInputStream.reset();
            this.reader = new PrefixedDataInput(mainInputStream);
            GameCanvas.log("支持reset()");
         } catch (Exception ex) {
            byte[] e = readFully(mainInputStream);
            mainInputStream.close();
            this.reader = new PrefixedDataInput(new ByteArrayInputStream(e));
            GameCanvas.log("不支持reset()");
         }

   }
}

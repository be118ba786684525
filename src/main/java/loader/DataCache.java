/*
 * Routes each incoming chunk record to the ChunkedData for its key. load reads the key, the chunk
 * count, the chunk index and the chunk bytes. It creates the entry the first time a key appears
 * and puts later chunks into that same entry, which the caller can then try to assemble.
 */
package loader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import app.io.PrefixedDataInput;

public class DataCache {
   /**
    * Shared by all instances; constructing a DataCache replaces it with an empty table, and load
    * needs it to be set beforehand.
    */
   public static Hashtable cache;

   public DataCache() {
      cache = new Hashtable<String, ChunkedData>();
   }

   public static synchronized ChunkedData load(InputStream is) throws IOException {
      PrefixedDataInput dis = new PrefixedDataInput(is);
      String key = dis.readUTF();
      int totalChunks = dis.readInt();
      int chunkIndex = dis.readInt();
      // Example: a record claiming chunk 3 of 3 is rejected, since the indexes run from 0 to 2.
      if(totalChunks <= 0 || chunkIndex < 0 || chunkIndex >= totalChunks) {
         throw new IOException("invalid chunk " + chunkIndex + "/" + totalChunks + " for " + key);
      }

      ChunkedData entry = (ChunkedData)cache.get(key);
      if(entry == null) {
         entry = new ChunkedData(key, totalChunks);
         cache.put(key, entry);
      } else if(entry.chunks.length != totalChunks) {
         throw new IOException("chunk count mismatch for " + key);
      }

      // The entry stays in the table after assemble, so a later record for the same key refills
      // the same slots.
      byte[] chunk = dis.readBytes16();
      entry.setChunk(chunkIndex, chunk);
      return entry;
   }
}

/*
 * Collects the numbered pieces of one keyed payload and joins them once every piece has arrived.
 * setChunk fills the slots, countLoaded counts the non-null ones, and assemble concatenates them
 * in index order. All three synchronize on the object, so a join never interleaves with a store.
 */
package loader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ChunkedData {
   public String key;
   public byte[][] chunks;

   public ChunkedData(String key, int chunkCount) {
      this.key = key;
      // One slot per expected chunk; a null slot means that chunk is still missing.
      this.chunks = new byte[chunkCount][];
   }

   public synchronized byte[] assemble() throws IOException {
      // Returns null until every slot is filled; with a chunk count of zero it returns an empty
      // array.
      if(this.countLoaded() != this.chunks.length) {
         return null;
      } else {
         ByteArrayOutputStream bos = new ByteArrayOutputStream();

         for(int i = 0; i < this.chunks.length; ++i) {
            bos.write(this.chunks[i]);
            // Slots are released while writing, so a second call returns null until all chunks are
            // set again.
            this.chunks[i] = null;
         }

         return bos.toByteArray();
      }
   }

   public final synchronized int countLoaded() {
      int count = 0;

      for(int i = 0; i < this.chunks.length; ++i) {
         if(this.chunks[i] != null) {
            ++count;
         }
      }

      return count;
   }

   public synchronized void setChunk(int index, byte[] chunk) {
      // An out-of-range index throws; storing twice at one index keeps the last chunk, and storing
      // null marks the slot as missing again.
      this.chunks[index] = chunk;
   }
}

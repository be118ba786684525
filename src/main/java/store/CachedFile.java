/*
 * Pairs a file name with an expected length and a separately measured size.
 */
package store;

public class CachedFile {
   public int size;
   public int length;
   public String fileName;

   public CachedFile(String fileName, int length) {
      this.length = length;
      this.fileName = fileName;
   }
}

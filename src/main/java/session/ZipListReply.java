/*
 * Parses the file list reply with key "12", recording each name and size as a CachedFile and also
 * collecting the names that contain ".zip". Neither vector is cleared, so a repeated reply appends
 * to both.
 */
package session;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import netPack.NetReply;

import app.io.PrefixedDataInput;
import store.CachedFile;

public class ZipListReply implements NetReply {
   public boolean loaded;
   public Vector<CachedFile> zips = new Vector<>();
   public Vector zipNames = new Vector();

   @Override
   public String getKey() {
      return String.valueOf((byte)12);
   }

   @Override
   public void readData(ByteArrayInputStream bis) {
      try {
         DataInputStream dis = new PrefixedDataInput(bis);
         // Read and not used, only to reach the count.
         String sep = dis.readUTF();
         short count = dis.readShort();

         for(int i = 0; i < count; ++i) {
            String name = dis.readUTF();
            // Example: "maps.zip" goes into both vectors while "a.png" goes only into zips; ".zip"
            // may appear anywhere in the name.
            if(name.indexOf(".zip") != -1) {
               this.zipNames.add(name);
            }

            int size = dis.readInt();
            // The size read here becomes the CachedFile's length, not its size field.
            this.zips.addElement(new CachedFile(name, size));
         }

         dis.close();
      } catch (Exception e) {
          e.printStackTrace();
      }

      // Set even when parsing threw, so loaded only means that a reply arrived.
      this.loaded = true;
   }
}

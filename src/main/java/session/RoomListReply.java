/*
 * Parses the room list reply with key "11" into RoomInfo objects. Each reply replaces the rooms
 * vector and also registers every room by name in UiHelper's shared cache. It then joins a
 * trailing list of names into one '$'-separated string, and loaded becomes true only when the
 * whole payload parses.
 */
package session;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import netPack.NetReply;

import app.io.PrefixedDataInput;
import game.ui.UiHelper;

public class RoomListReply implements NetReply {
   public boolean loaded;
   /**
    * Names from the end of the payload joined with '$'; for example, "a", "b" and "c" become
    * "a$b$c".
    */
   public String names;
   /**
    * Overwritten for every room, so it holds the value read for the last room.
    */
   public int count;
   public Vector rooms = new Vector();

   @Override
   public String getKey() {
      return String.valueOf((byte)11);
   }

   @Override
   public void readData(ByteArrayInputStream bis) {
      this.rooms.removeAllElements();

      try {
         DataInputStream dis = new PrefixedDataInput(bis);
         // Read as a signed byte, so a reply holds at most 127 rooms; a negative count reads no
         // rooms.
         byte size = dis.readByte();

         for(int i = 0; i < size; ++i) {
            int roomId = dis.readInt();
            boolean flag = dis.readBoolean();
            String name = dis.readUTF();
            byte kind = dis.readByte();
            String file = dis.readUTF();
            int mapId = dis.readInt();
            int level = dis.readInt();
            this.count = dis.readInt();
            // Read only to move past it; it is not stored.
            String addition = dis.readUTF();
            RoomInfo room = new RoomInfo();
            room.roomId = roomId;
            room.name = name;
            room.kind = kind;
            room.level = level;
            room.flag = flag;
            room.mapFile = file;
            room.label = String.valueOf(mapId);
            this.rooms.addElement(room);
            // Rooms with the same name replace each other in this cache, but all of them stay in
            // rooms.
            UiHelper.cache.put(room.name, room);
            Log.i("moveber", room.name+"  "+ room.mapFile+":"+room.label );
         }

         // Read and not kept, so that the name count after it is read from the right position.
         String namesStr = dis.readUTF();
         StringBuffer nameBuilder = new StringBuffer();
         short nameCount = dis.readShort();

         for(int i = 0; i < nameCount; ++i) {
            nameBuilder.append(dis.readUTF());
            // The separator goes only between names, so no '$' follows the last one; zero names
            // give an empty string.
            if(i < nameCount - 1) {
               nameBuilder.append('$');
            }
         }

         this.names = nameBuilder.toString();
         dis.close();
         this.loaded = true;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}

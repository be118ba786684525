/*
 * Holds one room parsed by RoomListReply; label is the map id as text.
 */
package session;

public class RoomInfo {
   public byte kind;
   public String name;
   public String mapFile;
   public String label;
   public boolean flag;
   public int level;
   public int roomId;
}

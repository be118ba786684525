/*
 * Reads one action record in a fixed order: a byte widened to skillType, an int value, a boolean
 * flag and a byte level. If a read fails, the stack trace is printed and later fields keep their
 * defaults.
 */
package app.battle.effect2;

import app.io.PrefixedDataInput;
import java.io.IOException;

public class ActionData
{
   public boolean flag;
   public int value;
   public short skillType;
   public byte level;

   public ActionData(PrefixedDataInput input)
   {
      try {
         this.skillType = (short)input.readByte();
         this.value = input.readInt();
         this.flag = input.readBoolean();
         this.level = input.readByte();
      } catch (IOException e) {
         e.printStackTrace();
      }
   }
}

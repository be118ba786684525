/*
 * Reads skill.dat once at construction into a table keyed by the decimal string of each skill id,
 * and getSkill looks ids up with the same conversion. Each record's fields are read in a fixed
 * order that has to match the file layout, and every weight starts at 1. A duplicate id keeps the
 * last record, and a read error is printed while earlier entries stay.
 */
package app.data;

import app.io.PrefixedDataInput;
import app.loading.GameMain;
import game.mail.ItemAttribute;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

public class SkillTable {

  public Hashtable<String, ItemAttribute> skills = new Hashtable<>();

  public SkillTable() {
    try {
      InputStream in = GameMain.openInputFile("skill.dat");
      DataInputStream dataInput =
          new PrefixedDataInput(in);

      dataInput.readInt();
      int skillCount = dataInput.readShort();
      for (int i = 0; i < skillCount; ++i) {
        ItemAttribute skill = new ItemAttribute();
        skill.id = dataInput.readShort();
        skill.rank = dataInput.readByte();
        skill.tier = dataInput.readByte();
        skill.group = dataInput.readByte();
        skill.value = dataInput.readUTF();
        skill.cost = dataInput.readShort();
        skill.text = dataInput.readUTF();
        skill.weight = 1;
        skill.enabled = dataInput.readBoolean();

        this.skills.put(String.valueOf(skill.id), skill);
      }

      dataInput.close();
    } catch (Exception e1) {
      e1.printStackTrace();
    }
  }

  public ItemAttribute getSkill(int id) {
    return this.skills.get(String.valueOf(id));
  }
}

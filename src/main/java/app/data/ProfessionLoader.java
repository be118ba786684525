/*
 * Reads profess<id>.dat and fills two lists with skill objects obtained from SkillInfo.copySkill
 * by id. The header is read and discarded so that the stream sits at the first count. One list
 * takes an entry per listed id; the other takes an entry per related id, with the byte that
 * follows each id stored in weight. A read failure is printed, and entries appended before it
 * stay.
 */
package app.data;

import app.io.PrefixedDataInput;
import app.loading.GameMain;
import game.mail.ItemAttribute;
import game.ui.SkillInfo;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

public class ProfessionLoader {

  public Vector<ItemAttribute> professions = new Vector<>();
  public Vector<ItemAttribute> professionSkills = new Vector<>();

  public ProfessionLoader() {}

  /**
   * Neither list is cleared here, so calling load a second time appends the next file's entries
   * after the first file's.
   */
  public void load(int professId) {
    try {
      InputStream in = GameMain.openInputFile("profess" + professId + ".dat");
      DataInputStream dataInput = new PrefixedDataInput(in);

      // Header fields that are not used here
      dataInput.readInt();
      dataInput.readByte();
      dataInput.readUTF();
      dataInput.readUTF();

      byte skillGroupCount = dataInput.readByte();
      for (byte s = 0; s < skillGroupCount; ++s) {
        short skillId = dataInput.readShort();
        ItemAttribute skill = SkillInfo.copySkill(skillId);
        professions.addElement(skill);
      }

      int relatedSkillCount = dataInput.readShort();
      for (short i = 0; i < relatedSkillCount; ++i) {
        short skillId = dataInput.readShort();
        byte lvlUp = dataInput.readByte();
        ItemAttribute skill = SkillInfo.copySkill(skillId);
        skill.weight = lvlUp;
        professionSkills.addElement(skill);
      }

      dataInput.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public ProfessionLoader(int professId) {
    load(professId);
  }
}

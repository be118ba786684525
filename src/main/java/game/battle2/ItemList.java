/*
 * Holds a named, labelled, indexed list of strings; addItem appends and allows duplicates, and
 * removeItem drops only the first equal entry.
 */
package game.battle2;

import java.util.Vector;

public class ItemList
{
  public Vector items = new Vector();
  public String name = "";
  public String label = "";
  public int index;

  public void addItem(String item) {
    this.items.addElement(item);
  }
  public void removeItem(String item) {
    this.items.remove(item);
  }
  public void setName(String name) {
    this.name = name;
  }
  public void setLabel(String label) {
    this.label = label;
  }
  public void setIndex(int index) {
    this.index = index;
  }
  public String getName() {
    return this.name;
  }
}

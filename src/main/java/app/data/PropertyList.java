/*
 * Loads a text resource of labelled integer lists into a table keyed by label. The constructor
 * takes each bracketed label from the document, gets that label's section text, and converts the
 * comma-separated text with parseIntArray. A failure part-way is printed and leaves the labels
 * added before it.
 */
package app.data;

import app.loading.GameMain;
import game.ui.TextDocument;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class PropertyList {

  public static PropertyList instance;

  public Hashtable<String, int[]> propertyLists = new Hashtable<>();

  public PropertyList() {
    InputStream in = GameMain.openInputFile("multiple_use_prop_list.dat");
    try {
      final TextDocument resolver = new TextDocument(in);

      for (String headerLabel : resolver.extractDelimited('[', ']')) {
        String intListPacked = resolver.getBracketSection(headerLabel);
        int[] propertyList = parseIntArray(intListPacked);

        this.propertyLists.put(headerLabel, propertyList);
      }
    } catch (Exception e2) {
      e2.printStackTrace();
    }
  }

  /**
   * Splits on commas and parses each piece, with the final character closing the last number, so
   * "3,14,7" gives {3,14,7}. An empty string gives an empty array and a trailing comma just ends
   * the list, but two adjacent commas or a space make Integer.parseInt throw.
   */
  public final int[] parseIntArray(String packed) {
    Vector<Integer> tempList = new Vector<>();
    char[] rawChars = packed.toCharArray();
    StringBuffer accum = new StringBuffer();

    for (int i = 0; i < rawChars.length; ++i) {
      if (rawChars[i] == ',') {
        int value = Integer.parseInt(accum.toString());
        tempList.add(value);
        accum = new StringBuffer();
      } else if (i != rawChars.length - 1) {
        accum.append(rawChars[i]);
      } else {
        accum.append(rawChars[i]);
        int value = Integer.parseInt(accum.toString());
        tempList.add(value);
      }
    }

    int[] result = new int[tempList.size()];
    for (int i = 0; i < result.length; ++i) {
      result[i] = tempList.elementAt(i);
    }
    return result;
  }
}

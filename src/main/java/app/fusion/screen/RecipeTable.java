/*
 * Loads the fusion recipe table from fusion_table.dat when constructed: each non-empty line
 * carries key=value fields ended by '&', which parseIntField reads as integers. A line becomes a
 * FusionRecipe only if both input mercenaries and the result are found in MercenaryTable. The item
 * is attached only when its type, code and count are all non-zero, with the count stored in
 * xpValue. Each kept recipe is appended to recipes and indexed under all three mercenary names.
 */
package app.fusion.screen;

import game.data.MercenaryTable;
import game.data.PropTable;
import game.mail.PlayerStats;
import game.unit.Unit;
import app.loading.GameMain;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 融合配方表.
 */
public class RecipeTable {

	public Vector<FusionRecipe> recipes;

	public Hashtable index;

	public RecipeTable() {

		recipes = new Vector<FusionRecipe>();

		index = new Hashtable();

		// Any exception, including a missing file, stops loading; recipes parsed before it are
		// kept.
		try {

			InputStream is = GameMain.openInputFile("fusion_table.dat");
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;

			while (true) {

				line = br.readLine();

				if (line == null) {

					break;

				} else if (line.equals("")) {
					continue;
				}

				line = new String(line.trim());

				int code;
				byte refine;

				// 主佣兵编号
				code = parseIntField(line, "主佣兵编号=");
				// The star rank read here is written onto the object MercenaryTable returned for
				// this code.
				refine = (byte) parseIntField(line, "主佣兵星阶=");

				PlayerStats mercenaryA = MercenaryTable.getInstance().getMercenary(code);

				if (mercenaryA == null) {
					continue;
				} else {
					mercenaryA.refineLevel = refine;
				}

				// 副佣兵编号
				code = parseIntField(line, "副佣兵编号=");
				refine = (byte) parseIntField(line, "副佣兵星阶=");

				PlayerStats mercenaryB = MercenaryTable.getInstance().getMercenary(code);

				if (mercenaryB == null) {
					continue;
				} else {
					mercenaryB.refineLevel = refine;
				}

				// 道具类型
				byte pt = (byte) parseIntField(line, "道具类型=");

				// 道具编号
				code = parseIntField(line, "道具编号=");

				// 道具数量
				int count = parseIntField(line, "道具数量=");

				Unit u = null;

				if (pt != 0 && code != 0 && count != 0) {

					u = PropTable.getInstance().getPropInfo(pt, code);
					u.xpValue = count;

				}

				// 融合所得佣兵编号
				code = parseIntField(line, "融合所得佣兵编号=");

				PlayerStats mercenaryC = MercenaryTable.getInstance().getMercenary(code);

				if (mercenaryC == null) {
					continue;
				}

				// new一个融合配方
				FusionRecipe fr = new FusionRecipe();
				fr.monsterA = mercenaryA;
				fr.monsterB = mercenaryB;
				fr.tool = u;
				fr.result = mercenaryC;
				// 添加到列表
				recipes.addElement(fr);

				// 添加索引
				indexRecipe(fr, mercenaryA.name);
				indexRecipe(fr, mercenaryB.name);
				indexRecipe(fr, mercenaryC.name);

			}

			is.close();
			br.close();

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	public final void indexRecipe(FusionRecipe fr, String name) {
		// 添加索引
		if (index.containsKey(name)) {

			// A name that appears twice in one recipe, such as the same mercenary as both inputs,
			// still lists that recipe once.
			if (!((Vector) index.get(name)).contains(fr)) {
				((Vector) index.get(name)).addElement(fr);
			}

		} else {

			Vector v = new Vector();
			v.addElement(fr);
			index.put(name, v);

		}
	}

	public final int parseIntField(String line, String name) {

		int i;

		try {

			i = line.indexOf(name);

			// Reads from just after the key to the next '&': in a line holding "道具数量=5&" it
			// returns 5. A missing key gives 0, and a value with no '&' after it, or one that is
			// not a number, throws inside the try and also gives 0.
			if (i != -1) {

				line = line.substring(i + name.length());
				i = line.indexOf('&');
				line = line.substring(0, i);
				i = Integer.parseInt(line);

			} else {

				i = 0;

			}

		} catch (Exception e) {

			i = 0;

			e.printStackTrace();

		}

		return i;

	}

}

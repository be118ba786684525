/*
 * Loads a text table of three-column colour mappings for seven equipment parts and answers lookups
 * against it. The constructor reads action_mapping.txt through TextDocument and builds one Vector
 * of int[3] entries per part, one line of a named bracket section at a time. lookupMapping then
 * turns a value from one column into another. getInstance creates one shared instance on first
 * use, and the UiHelper colour helpers reach it that way.
 */
package game.ui;

import app.loading.GameMain;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class ActionMapping {
    // class-level singleton instance
    public static ActionMapping instance = null;

    // 资源文本解析器
    public TextDocument reader = null;

    // 映射表，按部位分类，每个分类是若干条 int[3] 映射值
    public Vector[] categories = null;

    public static ActionMapping getInstance() {
        // The first call builds the instance and reads the file; every later call returns that
        // same object.
        return instance = (instance == null ? new ActionMapping() : instance);
    }

    /**
     * 构造函数，加载映射文件
     */
    public ActionMapping() {
        // 读取配置
        InputStream is = GameMain.openInputFile("action_mapping.txt");
        try {
            reader = new TextDocument(is);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Indices 0 to 6 follow the load order below, and UiHelper passes the same indices to
        // lookupMapping.
        categories = new Vector[7];
        for (int i = 0; i < categories.length; i++) {
            categories[i] = new Vector();
        }

        // 先读取身体
        categories[0] = loadCategory("身体");
        // 衣服
        categories[1] = loadCategory("衣服");
        // 头发
        categories[2] = loadCategory("头发");
        // 武器
        categories[3] = loadCategory("武器");
        // 翅膀
        categories[4] = loadCategory("翅膀");
        // 头饰
        categories[5] = loadCategory("头饰");
        // 头盔
        categories[6] = loadCategory("头盔");
    }

    /**
     * 读取具体分类的映射
     *
     * @param category 要读取的分类
     */
    public final Vector loadCategory(String category) {
        Vector tb_temp = new Vector();

        String category_data = reader.getBracketSection(category);
        // The section is split on newlines and each line is parsed. An empty remainder after a
        // newline adds the last line and returns, so a trailing newline never reaches parseEntry.
        // For "n:1 f:2 b:3\nn:4 f:5 b:6" the loop parses the first line and the call after the
        // loop parses the second.
        while (category_data.indexOf('\n') != -1) {
            String active_line = category_data
                    .substring(0, category_data.indexOf('\n'));
            category_data = category_data.substring(category_data
                    .indexOf('\n') + 1);
            if (category_data == null || category_data.equals("")) {
                tb_temp.addElement(parseEntry(active_line));
                return tb_temp;
            }
            tb_temp.addElement(parseEntry(active_line));
        }
        tb_temp.addElement(parseEntry(category_data));
        return tb_temp;
    }

    /**
     * 解析映射行，读取颜色映射值
     *
     * @param entry_data 映射行
     */
    public final int[] parseEntry(String entry_data) {
        int[] ret = new int[3];
        // Each value runs from its key to the next key's letter, so the first 'f' and the first
        // 'b' in the line must be those of the f: and b: keys. For "n:3 f:7 b:9" the slices "3 ",
        // "7 " and "9" trim to {3, 7, 9}.
        String n_temp = entry_data.substring(entry_data.indexOf("n:") + 2,
                entry_data.indexOf('f'));
        String f_temp = entry_data.substring(entry_data.indexOf("f:") + 2,
                entry_data.indexOf('b'));
        String b_temp = entry_data.substring(entry_data.indexOf("b:") + 2);

        ret[0] = Integer.parseInt(n_temp.trim());
        ret[1] = Integer.parseInt(f_temp.trim());
        ret[2] = Integer.parseInt(b_temp.trim());
        return ret;
    }

    /**
     * 查找对应的颜色值.
     *
     * @param category   要查询的分类
     * @param type       查询到后转换成的分类
     * @param color_data 颜色值（即用作查询时的索引）
     * @return color_data对应的color参数值，找不到时返回color_data
     */
    public int lookupMapping(int category, int type, int color_data) {
        try {
            Vector active_category = categories[category];
            int[] active_entry = null;

            // Type 0 maps back, from a match in column 1 or 2 to column 0. Types 1 and 2 map
            // column 0 to column 1 or 2. The first matching entry wins: with {5, 12, 30}, type 1
            // and 5 give 12, and type 0 and 30 give 5. An unknown type, no match, or a category
            // outside 0 to 6 (its exception is caught and printed) returns color_data.
            for (int i = 0; i < active_category.size(); i++) {
                active_entry = (int[]) active_category.elementAt(i);
                switch (type) {
                    case 0:
                        if (active_entry[1] == color_data
                                || active_entry[2] == color_data)
                            return active_entry[0];
                        break;
                    case 1:
                        if (active_entry[0] == color_data)
                            return active_entry[1];
                        break;
                    case 2:
                        if (active_entry[0] == color_data)
                            return active_entry[2];
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color_data;
    }

}

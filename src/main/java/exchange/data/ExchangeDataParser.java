/*
 * Parses one tab-separated exchange.dat line by locating each "name=" marker followed by a tab and
 * reading the integer up to the next tab. Markers are searched in a fixed order, and each search
 * starts after the previous value, so fields must appear in that order. Only five values are kept
 * in public fields.
 */
package exchange.data;

// 单条 exchange.dat 记录，按制表符分隔，字段以 "字段名=" 标记。只保留部分字段。
public class ExchangeDataParser {

	public int propType;

	public int propId;

	public int specialParam;

	public int cargoType;

	public int currencyType;

	public ExchangeDataParser(String entry) {
		try {
			// Each offset equals the length of its marker plus the tab, so for "道具类型=\t3\t..."
			// value becomes "3\t..." and propType is 3.
			String value = entry.substring(entry.indexOf("道具类型=\t") + 6);
			propType = Integer.parseInt(value.substring(0, value.indexOf('\t')));

			value = value.substring(value.indexOf("道具编号=\t") + 6);
			propId = Integer.parseInt(value.substring(0, value.indexOf('\t')));

			value = value.substring(value.indexOf("道具特殊参数=\t") + 8);
			specialParam = Integer.parseInt(value.substring(0, value.indexOf('\t')));

			// The name is located and skipped only so the search for the next marker starts past
			// it.
			value = value.substring(value.indexOf("道具名称=\t") + 6);
			// 名称不保存
			value.substring(0, value.indexOf('\t'));

			value = value.substring(value.indexOf("货物类型=\t") + 6);
			cargoType = Integer.parseInt(value.substring(0, value.indexOf('\t')));

			value = value.substring(value.indexOf("交易货币类型=\t") + 8);
			currencyType = Integer.parseInt(value.substring(0, value.indexOf('\t')));

			value = value.substring(value.indexOf("允许浮动值比例=\t") + 9);
			// The remaining fields are parsed and discarded, so a non-numeric value here still
			// throws.
			Integer.parseInt(value.substring(0, value.indexOf('\t')));

			value = value.substring(value.indexOf("基础售价=\t") + 6);
			Integer.parseInt(value.substring(0, value.indexOf('\t')));

			value = value.substring(value.indexOf("最低售价=\t") + 6);
			Integer.parseInt(value.substring(0, value.indexOf('\t')));

			value = value.substring(value.indexOf("最高售价=\t") + 6);
			Integer.parseInt(value.substring(0, value.indexOf('\t')));

			value = value.substring(value.indexOf("上架最大时长=\t") + 8);
			Integer.parseInt(value.substring(0, value.indexOf('\t')));
		} catch (Exception ex) {
			// On any failure, the fields parsed so far keep their values and the rest stay 0.
			ex.printStackTrace();
		}
	}
}

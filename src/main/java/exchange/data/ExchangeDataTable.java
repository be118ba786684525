/*
 * Reads every line of the exchange.dat asset and stores one parsed entry per line, keyed by type
 * and id.
 */
package exchange.data;

import app.loading.GameMain;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

// 将 exchange.dat 解析到一个以 "道具类型|道具编号" 为键的哈希表中。
public class ExchangeDataTable {

	public Hashtable<String, ExchangeDataParser> entries;

	public ExchangeDataTable() {
		entries = new Hashtable<>();
		try (InputStream in = GameMain.openAssetStream("exchange.dat");
				BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
			String line = reader.readLine();
			while (line != null) {
				ExchangeDataParser parser = new ExchangeDataParser(line);
				// The key joins the two ids with a bar, for example "2|105"; a later line with the
				// same pair replaces the earlier entry.
				entries.put(parser.propType + "|" + parser.propId, parser);
				line = reader.readLine();
			}
		} catch (Exception ex) {
			// A read error leaves the lines loaded so far in the table.
			ex.printStackTrace();
		}
	}
}

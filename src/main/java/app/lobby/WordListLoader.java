/*
 * Reads a properties file and turns its keys into the blocked-word list and one alternation
 * pattern in WordFilter, on its own thread.
 */
package app.lobby;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Pattern;

import ysj.main.GameActivity;
import app.loading.GameMain;
import app.loading.WordFilter;

public class WordListLoader extends Thread {

	public WordListLoader(ResourceUpdateScreen screen) {
	}

	@Override
	public void run() {

		// The list is replaced before loading, so a failed load leaves it empty.
		WordFilter.blockedWords = new Vector();
		StringBuffer sb = new StringBuffer();
		try {
			String name;
			if (GameActivity.game != null) {
				name = "codes.properties";
			} else {
				name = "word.properties";
			}

			InputStream is = GameMain.openInputFile(name);
			Properties properties = new Properties();
			try {
				properties.load(is);
			} finally {
				is.close();
			}

			Enumeration en = properties.propertyNames();

			sb.append("(");
			while (en.hasMoreElements()) {
				// Properties.load reads ISO-8859-1, so re-encoding the key's bytes and decoding
				// them as UTF-8 recovers UTF-8 text.
				String code = new String(((String) en.nextElement()).getBytes("ISO-8859-1"), "UTF-8");
				sb.append(code + "|");
				WordFilter.blockedWords.addElement(code);
			}
			// Drops the trailing '|', so keys a and b give (a|b).
			sb.deleteCharAt(sb.length() - 1);
			WordFilter.maskPattern = Pattern.compile(sb.append(")").toString());
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

}

// Stand-in for the game's server: the real-name and age check (channel 214).
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.Period;
import java.util.HashMap;
import java.util.Map;

/**
 * The real-name check, as the client reads and writes it (app/game/NetHandlerRegistry
 * CertificationHandler, ysj/main/CertificationActivity, ysj/main/GameActivity.postMessage).
 * <pre>
 * after login     -> 214 byte 1, byte 0   no check on record: the client opens CertificationActivity
 *                 -> 214 byte 1, byte 9   the check found the account under 18: the notice, which exits
 * -42 byte 1, UTF account, UTF password, UTF name, UTF id number, byte, UTF
 *                 -> 214 byte 1, byte result: 0 passed, 1 name malformed, 2 id number malformed,
 *                    9 under 18 (the client then shows the notice and exits), 5 failed (not this
 *                    connection's account)
 * 214 byte 9, UTF text (prompt with 认证/退出), 214 byte 8, UTF text (notice that exits): {@link #prompt}, {@link #notice}
 * -42 byte 7, int 1 (entering the world)
 *                 -> 214 byte 2, byte 1 the account's check passed (the client says 您已完成实名认证), 0 not
 * </pre>
 * An account's check binds it to the name and id number it passed with; the age is worked out from
 * the birth date in the number each time, so it holds until the account is 18. Entering the world
 * (12, 70) is refused to an account without a passed check of an adult: the stand-in sends the check
 * again instead. Nothing turns this off.
 */
public class RealName {
	public static final int ADULT = 18;
	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String CHECK_DIGITS = "10X98765432";

	/** One account's check. */
	public static class Record {
		public final String name;
		public final String id;
		public final LocalDate birth;

		Record(String name, String id, LocalDate birth) {
			this.name = name;
			this.id = id;
			this.birth = birth;
		}

		public int age(LocalDate today) {
			return Period.between(birth, today).getYears();
		}
	}

	private final Map<String, Record> records = new HashMap<>();
	private final Map<Conn, String> accounts = new HashMap<>();

	public RealName(Game game) {
		SubCommands.of(game, -42).subs.put(1, this::certify);
		SubCommands.of(game, -42).subs.put(7, this::entered);
	}

	/**
	 * The login answer calls this once the account is logged in on the connection: an account with
	 * no check gets the certification screen, one under 18 the notice that exits.
	 */
	public void loggedIn(Conn conn, String account) throws IOException {
		synchronized (this) {
			accounts.put(conn, account);
		}
		check(conn, account);
	}

	/** True when the account's check passed as an adult. */
	public synchronized boolean passed(String account) {
		Record r = records.get(account);
		return r != null && r.age(LocalDate.now()) >= ADULT;
	}

	public synchronized Record record(String account) {
		return records.get(account);
	}

	/**
	 * Records a check for the account by the same rule as the client's request (for accounts that
	 * did it before this stand-in started); returns the result the client would get.
	 */
	public synchronized int certify(String account, String name, String id) {
		Record r = records.get(account);
		if (r == null) {
			if (!validName(name)) {
				return 1;
			}
			LocalDate birth = birthDate(id);
			if (birth == null) {
				return 2;
			}
			r = new Record(name.trim(), id.toUpperCase(), birth);
			records.put(account, r);
		}
		return r.age(LocalDate.now()) >= ADULT ? 0 : 9;
	}

	/** Refuses entering the world to an account without a passed check, sending the check again. */
	public boolean stops(Conn conn, int command) throws IOException {
		if (command != 12 && command != 70) {
			return false;
		}
		String account;
		synchronized (this) {
			account = accounts.get(conn);
		}
		if (account != null && passed(account)) {
			return false;
		}
		check(conn, account);
		return true;
	}

	public synchronized void closed(Conn conn) {
		accounts.remove(conn);
	}

	/** 214 sub 9: the prompt with the buttons 认证 and 退出. */
	public void prompt(Conn conn, String text) throws IOException {
		conn.send(214, out -> {
			out.writeByte(9);
			out.writeUTF(text);
		});
	}

	/** 214 sub 8: a notice whose button exits the game. */
	public void notice(Conn conn, String text) throws IOException {
		conn.send(214, out -> {
			out.writeByte(8);
			out.writeUTF(text);
		});
	}

	private void check(Conn conn, String account) throws IOException {
		Record r = account == null ? null : record(account);
		int result = r == null ? 0 : r.age(LocalDate.now()) >= ADULT ? -1 : 9;
		if (result >= 0) {
			conn.send(214, out -> {
				out.writeByte(1);
				out.writeByte(result);
			});
		}
	}

	/** -42 sub 1 from CertificationActivity (or LoginDialog after a check started at registration). */
	private void certify(Conn conn, DataInputStream in) throws IOException {
		String account = in.readUTF();
		in.readUTF();
		String name = in.readUTF();
		String id = in.readUTF();
		String own;
		synchronized (this) {
			own = accounts.get(conn);
		}
		int result = account.equals(own) ? certify(account, name, id) : 5;
		conn.send(214, out -> {
			out.writeByte(1);
			out.writeByte(result);
		});
	}

	/** -42 sub 7 from the world's first map: whether the account's check passed. */
	private void entered(Conn conn, DataInputStream in) throws IOException {
		in.readInt();
		String account;
		synchronized (this) {
			account = accounts.get(conn);
		}
		boolean passed = account != null && passed(account);
		conn.send(214, out -> {
			out.writeByte(2);
			out.writeByte(passed ? 1 : 0);
		});
	}

	/** Two to twenty Han characters, with the middle dot between parts of a name. */
	static boolean validName(String name) {
		String n = name == null ? "" : name.trim();
		if (n.length() < 2 || n.length() > 20 || n.startsWith("·") || n.endsWith("·")) {
			return false;
		}
		for (int i = 0; i < n.length(); i++) {
			char c = n.charAt(i);
			if (c != '·' && Character.UnicodeScript.of(c) != Character.UnicodeScript.HAN) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The birth date of an 18-character id number of the right form (17 digits and a check digit or
	 * X by the weighted sum mod 11, a real date not after today), else null.
	 */
	static LocalDate birthDate(String id) {
		if (id == null || id.length() != 18) {
			return null;
		}
		String s = id.toUpperCase();
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			char c = s.charAt(i);
			if (c < '0' || c > '9') {
				return null;
			}
			sum += (c - '0') * WEIGHTS[i];
		}
		if (s.charAt(0) == '0' || s.charAt(17) != CHECK_DIGITS.charAt(sum % 11)) {
			return null;
		}
		try {
			LocalDate birth = LocalDate.of(Integer.parseInt(s.substring(6, 10)), Integer.parseInt(s.substring(10, 12)),
					Integer.parseInt(s.substring(12, 14)));
			return birth.getYear() < 1900 || birth.isAfter(LocalDate.now()) ? null : birth;
		} catch (DateTimeException e) {
			return null;
		}
	}
}

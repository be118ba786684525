// Stand-in for the game's server: changing the hero's appearance and a mercenary's growth (commands -97, 68 2..4).
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The appearance editor (app/avatar/edit/AvatarEditScreen, opened by the NPC 形象师 through
 * app/avatar/edit/BlessingScreen): hair and clothes change for {@link #PRICE} gems. Its reshape tab
 * (app/avatar/edit/MercenaryScreen) reshapes a mercenary's growth for {@link #RESHAPE_PRICE}
 * gems: a new growth is rolled and kept until it is taken or given up. The client
 * sends each choice as the number its action_mapping.txt gives the look code (1..8, codes 9..23),
 * or a code the table doesn't hold as it is.
 * <pre>
 * -97 byte 0                   -> 159 byte 0, int gems the change costs
 * -97 byte 1, int hair, int clothes
 *                              -> 159 byte 1, byte 0 changed (the gems paid; Roles.Role.look),
 *                                 1 no such look, 2 too few gems
 * 68 byte 3, int mercenary id  -> 68 byte 3, byte 0, int gems a reshape of its growth costs
 *                                 ({@link #RESHAPE_PRICE}; the reshape tab's button), 1 not one of
 *                                 the hero's mercenaries
 * 68 byte 2, int mercenary id  -> 68 byte 2, byte 0 and the mercenary with a new growth rolled (the
 *                                 gems paid; kept until 68 4): int kind, UTF name, byte n, n x int
 *                                 look, 6 x short, UTF "", UTF profession, byte quality, byte level,
 *                                 int 0, int 0, short attack, short defense, 9 x short, 9 x int,
 *                                 byte 0 (no skills), 6 x short growth (Roles.Mercenary.growth),
 *                                 byte level, 4 x int, 4 x byte; or byte 1 not one of the hero's
 *                                 mercenaries, 3 too few gems, 4 a mercenary with stars
 * 68 byte 4, byte 1 take or 0 give up, int mercenary id
 *                              -> 68 byte 4, byte 0 (taken: its growth is the one rolled), 1 no
 *                                 growth rolled for it
 * </pre>
 */
public class Appearance {
	public static final int PRICE = 50;
	public static final int RESHAPE_PRICE = 20;
	/** The client's action_mapping.txt: choice n's look code (clothes and hair alike). */
	static final int[] CODES = {0, 9, 11, 13, 15, 17, 19, 21, 23};

	private final Game game;
	private final Random random = new Random();
	/** A growth rolled (68 2) and not yet taken or given up (68 4), by mercenary. */
	private final Map<Roles.Mercenary, short[]> rolled = new HashMap<>();

	public Appearance(Game game) {
		this.game = game;
		SubCommands c = SubCommands.of(game, -97);
		c.subs.put(0, (conn, in) -> conn.send(159, out -> {
			out.writeByte(0);
			out.writeInt(PRICE);
		}));
		c.subs.put(1, this::change);
		SubCommands reshape = SubCommands.of(game, 68);
		reshape.subs.put(3, this::reshapePrice);
		reshape.subs.put(2, this::reshape);
		reshape.subs.put(4, this::decide);
	}

	/** 68 2: a new growth rolled for a mercenary, for its price in gems. */
	private void reshape(Conn conn, DataInputStream in) throws IOException {
		int id = in.readInt();
		World.Hero h = game.world.playing(conn);
		if (h == null) {
			return;
		}
		Roles.Role r = h.role;
		Roles.Mercenary m;
		short[] growth = new short[6];
		int result;
		synchronized (r) {
			m = Sheets.mercenary(r, id);
			if (m == null) {
				result = 1;
			} else if (m.stars > 0) {
				result = 4;
			} else if (r.gems < RESHAPE_PRICE) {
				result = 3;
			} else {
				result = 0;
				r.gems -= RESHAPE_PRICE;
				for (int i = 0; i < growth.length; i++) {
					growth[i] = (short) (5 + random.nextInt(11));
				}
			}
		}
		if (result == 0) {
			synchronized (this) {
				rolled.put(m, growth);
			}
		}
		conn.send(68, out -> {
			out.writeByte(2);
			out.writeByte(result);
			if (result != 0) {
				return;
			}
			out.writeInt(m.kind);
			out.writeUTF(m.name);
			out.writeByte(m.look.length);
			for (int l : m.look) {
				out.writeInt(l);
			}
			for (int i = 0; i < 6; i++) {
				out.writeShort(5 + m.level);
			}
			out.writeUTF("");
			out.writeUTF(Sheets.PROFESSIONS[Math.max(0, Math.min(Sheets.PROFESSIONS.length - 1, m.profession))]);
			out.writeByte(m.quality);
			out.writeByte(m.level);
			// the card's numbers as the mercenary's record (Sheets.writeRecord) gives them
			out.writeInt(0);
			out.writeInt(0);
			out.writeShort(m.attack);
			out.writeShort(m.defense);
			out.writeShort(0);
			out.writeShort(0);
			for (int i = 0; i < 7; i++) {
				out.writeShort(0);
			}
			for (int i = 0; i < 9; i++) {
				out.writeInt(0);
			}
			out.writeByte(0);
			for (short g : growth) {
				out.writeShort(g);
			}
			out.writeByte(m.level);
			for (int i = 0; i < 4; i++) {
				out.writeInt(0);
			}
			for (int i = 0; i < 4; i++) {
				out.writeByte(0);
			}
		});
	}

	/** 68 4: the growth rolled is taken (1) or given up (0). */
	private void decide(Conn conn, DataInputStream in) throws IOException {
		boolean take = in.readByte() == 1;
		int id = in.readInt();
		World.Hero h = game.world.playing(conn);
		if (h == null) {
			return;
		}
		Roles.Mercenary m;
		synchronized (h.role) {
			m = Sheets.mercenary(h.role, id);
		}
		short[] growth;
		synchronized (this) {
			growth = m == null ? null : rolled.remove(m);
		}
		if (growth != null && take) {
			synchronized (h.role) {
				m.growth = growth;
			}
		}
		conn.send(68, out -> {
			out.writeByte(4);
			out.writeByte(growth != null ? 0 : 1);
		});
	}

	/** 68 3: the price of reshaping a mercenary's growth. */
	private void reshapePrice(Conn conn, DataInputStream in) throws IOException {
		int id = in.readInt();
		World.Hero h = game.world.playing(conn);
		if (h == null) {
			return;
		}
		boolean own;
		synchronized (h.role) {
			own = Sheets.mercenary(h.role, id) != null;
		}
		conn.send(68, out -> {
			out.writeByte(3);
			out.writeByte(own ? 0 : 1);
			if (own) {
				out.writeInt(RESHAPE_PRICE);
			}
		});
	}

	/** The look code of a choice, or -1. */
	static int code(int value) {
		if (value >= 1 && value < CODES.length) {
			return CODES[value];
		}
		return value >= 9 && value <= 24 ? value : -1;
	}

	private void change(Conn conn, DataInputStream in) throws IOException {
		int hair = code(in.readInt());
		int clothes = code(in.readInt());
		World.Hero h = game.world.playing(conn);
		if (h == null) {
			return;
		}
		Roles.Role r = h.role;
		int result;
		synchronized (r) {
			if (hair < 0 || clothes < 0) {
				result = 1;
			} else if (r.gems < PRICE) {
				result = 2;
			} else {
				result = 0;
				r.gems -= PRICE;
				r.look[1] = clothes;
				r.look[2] = hair;
			}
		}
		conn.send(159, out -> {
			out.writeByte(1);
			out.writeByte(result);
		});
	}
}

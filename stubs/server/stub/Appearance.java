// Stand-in for the game's server: changing the hero's appearance (command -97, part G, J33).
package stub;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The appearance editor (app/avatar/edit/AvatarEditScreen, opened by the NPC 形象师 through
 * app/avatar/edit/BlessingScreen): hair and clothes change for {@link #PRICE} gems. Its reshape tab
 * (app/avatar/edit/MercenaryScreen) shows the price of reshaping a mercenary. The client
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
 * </pre>
 */
public class Appearance {
	public static final int PRICE = 50;
	public static final int RESHAPE_PRICE = 20;
	/** The client's action_mapping.txt: choice n's look code (clothes and hair alike). */
	static final int[] CODES = {0, 9, 11, 13, 15, 17, 19, 21, 23};

	private final Game game;

	public Appearance(Game game) {
		this.game = game;
		SubCommands c = SubCommands.of(game, -97);
		c.subs.put(0, (conn, in) -> conn.send(159, out -> {
			out.writeByte(0);
			out.writeInt(PRICE);
		}));
		c.subs.put(1, this::change);
		SubCommands.of(game, 68).subs.put(3, this::reshapePrice);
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

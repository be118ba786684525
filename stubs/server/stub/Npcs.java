// Stand-in for the game's server: the NPCs that stand on the maps and the talk that opens their function menus.
package stub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * NPCs are roles of the map, as the client's world code reads them: battle2/MapView (22: roles in
 * view), game/battle2/SceneController (190, 28), game/battle2/RoleSprite.readState,
 * app/npc/menu/DialogTask (the function bits).
 * <pre>
 * 22  (World: cells in view)  roles part: int n, n x (int code, byte column, byte row, byte
 *                               direction, byte state): the NPCs (0), then the other roles in the world
 *                               (Combat; 4 while fighting)
 * -66 byte 1, int n, n x int code (roles the client doesn't know yet; another role's record: Combat.record)
 *                            -> 190 byte 1, int n, n x (short length, record): int code, byte
 *                               type 1 (NPC), short tag, UTF name, byte 0, UTF "", UTF "", int 0,
 *                               boolean false, byte 0, byte 0 (no job icon), byte 7, 7 x int look,
 *                               byte level, short hp, short hp max, short mp, short mp max, byte 0,
 *                               byte 0, byte 0 (no squad or pet)
 * 28  int code (talk)        -> 28 int code, int function bits (DialogTask: 0 talk, 1 skills,
 *                               3 shop, 5 black market, 6 bank, 8 cure, 9 restore, 11 private chat, 27 daily
 *                               tasks, 26 appearance, 28 reincarnation ...); 0 bits: the NPC only greets. An NPC out of reach (more
 *                               than 2 cells away) or unknown: 28 int 0.
 * 85  int code               (the client read a role's record; no answer: no effect on it)
 * 35  byte 0                 (app/screen/NpcBookScreen: the collected things' list)
 *                            -> 35 byte 0, int 0 (nothing collected)
 * 35  byte 2, int code       (the NPC book: go to an NPC, for one 时空水晶 from the bag)
 *                            -> 35 byte 2, byte 1 (no crystal: the client offers the shop), or
 *                               35 byte 2, byte 0, the crystal is used up and 27 puts the hero
 *                               below the NPC (Travel)
 * 35  byte 1, int id         -> 35 byte 1, byte 1 (no collected things to go to)
 * </pre>
 * The NPC book lists each map's NPCs from the client's file npcdata.dat, which the gateway hands
 * out (stubs/server/files/explain.zip) with the same NPCs as here.
 * Roles walk through an NPC's cell. The client turns the hero toward the NPC before it talks with
 * the same 20 as a step, so a 28 from the NPC's own cell takes that last step back.
 */
public class Npcs {
	/** One NPC. */
	public static class Npc {
		public final int code;
		public final int map;
		public final String name;
		public final int col;
		public final int row;
		/** 1 down, 2 left, 3 right, 4 up. */
		public final int direction;
		/** DialogTask's function bits. */
		public int functions;
		public int tag;
		public int[] look = {1, 13, 13, 0, 0, 0, 0};

		public Npc(int code, int map, String name, int col, int row, int direction, int functions) {
			this.code = code;
			this.map = map;
			this.name = name;
			this.col = col;
			this.row = row;
			this.direction = direction;
			this.functions = functions;
		}
	}

	/** Function bits (DialogTask). */
	public static final int TALK = 1, SKILL = 1 << 1, SHOP = 1 << 3, BLACK_MARKET = 1 << 5, BANK = 1 << 6, CURE = 1 << 8, RESTORE = 1 << 9,
			CHAT = 1 << 11, RESHAPE = 1 << 26, TASKS = 1 << 27, REINCARNATION = 1 << 28;

	private final Game game;
	public final List<Npc> npcs = new ArrayList<>();

	public Npcs(Game game) {
		this.game = game;
		// 妖精平原 (World.plain): the elder by the path, the healer, the merchant, a guard who only greets
		// and the skill trainer (stub.Sheets teaches)
		npcs.add(new Npc(501, 1, "村长", 16, 10, 1, TALK | TASKS));
		npcs.add(new Npc(502, 1, "药师", 10, 13, 1, CURE | RESTORE));
		npcs.add(new Npc(503, 1, "商人", 18, 12, 2, SHOP | BLACK_MARKET | BANK));
		npcs.add(new Npc(504, 1, "守卫", 13, 16, 1, 0));
		npcs.add(new Npc(505, 1, "导师", 21, 11, 1, SKILL));
		// the high priest, to whom the newbie tutorial leads (the client knows it by its tag); he takes sacrifices (stub.Sacrifice)
		Npc priest = new Npc(506, 1, "大祭司", 14, 9, 1, TALK | TASKS | Sacrifice.FUNCTION);
		priest.tag = 54;
		npcs.add(priest);
		// the reincarnation envoy (stub.Reincarnation)
		npcs.add(new Npc(507, 1, "转生使者", 7, 11, 1, REINCARNATION));
		// the stylist: appearance, mercenaries' growth, smelting (stub.Appearance)
		npcs.add(new Npc(508, 1, "形象师", 7, 14, 1, RESHAPE));
		game.commands.put(-66, this::records);
		game.commands.put(28, this::talk);
		game.commands.put(85, (conn, in) -> in.readInt());
		game.commands.put(35, this::book);
	}

	/** The item the NPC book spends on a trip. */
	public static final String CRYSTAL = "时空水晶";

	/** 35: the NPC book's list of collected things (0) and its trips (1, 2). */
	private void book(Conn conn, DataInputStream in) throws IOException {
		int sub = in.readByte();
		World.Hero h = game.world.playing(conn);
		if (h == null) {
			return;
		}
		if (sub == 0) {
			conn.send(35, out -> {
				out.writeByte(0);
				out.writeInt(0);
			});
			return;
		}
		Npc npc = sub == 2 ? npc(in.readInt()) : null;
		Items.Item crystal = null;
		synchronized (h.role) {
			for (Items.Item i : h.role.bag) {
				if (CRYSTAL.equals(i.name) && i.xpValue > 0) {
					crystal = i;
				}
			}
			if (npc != null && crystal != null) {
				crystal.xpValue--;
				if (crystal.xpValue == 0) {
					h.role.bag.remove(crystal);
				}
			}
		}
		if (npc != null && crystal != null) {
			Items.number(h.role);
		}
		boolean go = npc != null && crystal != null;
		conn.send(35, out -> {
			out.writeByte(sub);
			out.writeByte(go ? 0 : 1);
		});
		if (go) {
			World.Area area = npc.map == game.world.start.id ? game.world.start : game.travel.town;
			game.travel.move(conn, h, area, npc.col, npc.row + 1);
		}
	}

	/** The NPCs of a map. */
	public synchronized List<Npc> on(int map) {
		List<Npc> list = new ArrayList<>();
		for (Npc n : npcs) {
			if (n.map == map) {
				list.add(n);
			}
		}
		return list;
	}

	public synchronized Npc npc(int code) {
		for (Npc n : npcs) {
			if (n.code == code) {
				return n;
			}
		}
		return null;
	}

	/** The roles part of 22: the NPCs, and the other roles (Combat), within the cells asked for. */
	public void writeRoles(DataOutputStream out, int map, int col, int row, int width, int height, World.Hero viewer) throws IOException {
		List<Npc> in = new ArrayList<>();
		for (Npc n : on(map)) {
			if (n.col >= col && n.col < col + width && n.row >= row && n.row < row + height) {
				in.add(n);
			}
		}
		List<World.Hero> others = new ArrayList<>();
		for (World.Hero h : game.world.heroes()) {
			if (h != viewer && game.combat.present(h) && h.area != null && h.area.id == map && h.col >= col && h.col < col + width && h.row >= row
					&& h.row < row + height) {
				others.add(h);
			}
		}
		out.writeInt(in.size() + others.size());
		for (Npc n : in) {
			out.writeInt(n.code);
			out.writeByte(n.col);
			out.writeByte(n.row);
			out.writeByte(n.direction);
			out.writeByte(0);
		}
		for (World.Hero h : others) {
			out.writeInt(h.code);
			out.writeByte(h.col);
			out.writeByte(h.row);
			out.writeByte(h.direction);
			out.writeByte(game.battle.fighting(h) ? 4 : 0);
		}
	}

	/** -66: the records of roles the client doesn't know yet. */
	private void records(Conn conn, DataInputStream in) throws IOException {
		in.readByte();
		int n = in.readInt();
		List<byte[]> records = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			int code = in.readInt();
			Npc npc = npc(code);
			World.Hero other = game.combat.other(code);
			if (npc != null) {
				records.add(record(npc));
			} else if (other != null) {
				records.add(Combat.record(other, game.battle.fighting(other)));
			}
		}
		conn.send(190, out -> {
			out.writeByte(1);
			out.writeInt(records.size());
			for (byte[] r : records) {
				out.writeShort(r.length);
				out.write(r);
			}
		});
	}

	private static byte[] record(Npc npc) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(npc.code);
		out.writeByte(1);
		out.writeShort(npc.tag);
		out.writeUTF(npc.name);
		out.writeByte(0);
		out.writeUTF("");
		out.writeUTF("");
		out.writeInt(0);
		out.writeBoolean(false);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(npc.look.length);
		for (int part : npc.look) {
			out.writeInt(part);
		}
		out.writeByte(30);
		out.writeShort(1000);
		out.writeShort(1000);
		out.writeShort(500);
		out.writeShort(500);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(0);
		return bytes.toByteArray();
	}

	/** 28: talk to an NPC within reach; its function bits go back. */
	private void talk(Conn conn, DataInputStream in) throws IOException {
		int code = in.readInt();
		World.Hero h = game.world.playing(conn);
		Npc npc = npc(code);
		if (h != null && npc != null && npc.map == h.area.id && npc.col == h.col && npc.row == h.row) {
			synchronized (game.world) {
				h.col -= h.direction == 2 ? -1 : h.direction == 3 ? 1 : 0;
				h.row -= h.direction == 1 ? 1 : h.direction == 4 ? -1 : 0;
			}
		}
		World.Hero other = npc == null ? game.combat.other(code) : null;
		boolean near = h != null && (npc != null && npc.map == h.area.id
				&& Math.abs(npc.col - h.col) + Math.abs(npc.row - h.row) <= 2 || other != null && other != h && Combat.near(h, other));
		conn.send(28, out -> {
			out.writeInt(near ? code : 0);
			if (near) {
				out.writeInt(npc != null ? npc.functions : Combat.PLAYER_FUNCTIONS | Social.PLAYER_FUNCTIONS);
			}
		});
	}
}

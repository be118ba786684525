// Stand-in for the game's server: the dungeon list, its reward boxes and the move to an entrance.
package stub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The dungeons as app/reward/DungeonScreen asks for and reads them.
 * <pre>
 * 49 byte 0                  -> 49 byte 0, short n, n x dungeon ({@link #writeDungeon}), short n,
 *                               n x short guard id (0 none)
 * 49 byte 1, int id, byte tier (the card's box 1..3)
 *                            -> 49 byte 1, byte 0, int n, n x item (the bag record less its first
 *                               byte); byte 1 no such dungeon, 2 no such reward box
 * 65 byte 0, int id          -> 65 byte 0, int crystals the move costs (0 for a member role, vip &gt; 0)
 * 65 byte 1, int id          -> 65 byte 1, byte status (0 moved: 27 follows with the entrance's map;
 *                               1 collapsed or no such dungeon; 2 too few 时空水晶 in the bag)
 * </pre>
 * Other sub-commands of 65 (the map's transfer button) go to their own answers in the same table.
 */
public class Dungeons {
	/** The crystal a move to a dungeon costs a role that isn't a member. */
	public static final String CRYSTAL = "时空水晶";

	/** One dungeon: its entrance on a map of the stand-in, and its reward boxes by tier. */
	public static class Dungeon {
		public final int id;
		/** 0 fixed, 1 random, 2 random that collapses at {@link #collapse}. */
		public final int kind;
		public final String name;
		public final int level;
		public final int difficulty;
		public final World.Area area;
		public final int col;
		public final int row;
		public final List<List<Items.Item>> boxes = new ArrayList<>();
		public long collapse;

		public Dungeon(int id, int kind, String name, int level, int difficulty, World.Area area, int col, int row) {
			this.id = id;
			this.kind = kind;
			this.name = name;
			this.level = level;
			this.difficulty = difficulty;
			this.area = area;
			this.col = col;
			this.row = row;
		}
	}

	private final Game game;
	public final List<Dungeon> dungeons = new ArrayList<>();

	public Dungeons(Game game) {
		this.game = game;
		SubCommands list = SubCommands.of(game, 49);
		list.subs.put(0, (conn, in) -> list(conn));
		list.subs.put(1, this::box);
		SubCommands move = SubCommands.of(game, 65);
		move.subs.put(0, this::cost);
		move.subs.put(1, this::move);

		Dungeon cave = new Dungeon(1, 0, "哥布林洞穴", 15, 0, game.world.start, 16, 14);
		cave.boxes.add(List.of(Items.item(1, 1, "小红药", 5, 10, 1), Items.item(3, 1, "铁矿石", 2, 20, 4)));
		cave.boxes.add(List.of(Items.item(1, 2, "小蓝药", 5, 12, 2)));
		cave.boxes.add(List.of(Items.item(3, Items.SHARD_KIND, "灵魂碎片", 1, 30, Items.SHARD_ICON)));
		Dungeon tomb = new Dungeon(2, 0, "古墓", 25, 1, game.travel.town, 15, 17);
		tomb.boxes.add(List.of(Items.item(3, Items.SHARD_KIND, "灵魂碎片", 3, 30, Items.SHARD_ICON)));
		tomb.boxes.add(List.of(Items.item(1, 1, "小红药", 8, 10, 1), Items.item(1, 2, "小蓝药", 8, 12, 2)));
		Dungeon rift = new Dungeon(3, 2, "时空裂隙", 30, 2, game.world.start, 18, 12);
		rift.boxes.add(List.of(Items.item(1, 1, "小红药", 10, 10, 1)));
		rift.collapse = System.currentTimeMillis() + 90 * 60_000L;
		dungeons.add(cave);
		dungeons.add(tomb);
		dungeons.add(rift);
	}

	private Dungeon dungeon(int id) {
		for (Dungeon d : dungeons) {
			if (d.id == id && (d.kind != 2 || d.collapse > System.currentTimeMillis())) {
				return d;
			}
		}
		return null;
	}

	/** As DungeonEntry reads one. */
	private void writeDungeon(DataOutputStream out, Dungeon d) throws IOException {
		out.writeByte(d.kind);
		out.writeByte(0);
		out.writeInt(d.id);
		out.writeUTF(d.name);
		out.writeByte(d.level);
		out.writeByte(d.area.id);
		out.writeShort(d.col);
		out.writeShort(d.row);
		out.writeShort(0);
		out.writeByte(d.difficulty);
		List<Items.Item> first = d.boxes.get(0);
		out.writeByte(first.size());
		for (Items.Item i : first) {
			out.writeByte(i.mode);
			out.writeUTF(i.name);
			out.writeInt(i.spriteOffset);
			out.writeByte(i.team);
			out.writeByte(i.rank2);
			out.writeInt(i.xpValue);
		}
		out.writeLong(d.kind == 2 ? Math.max(0, d.collapse - System.currentTimeMillis()) : 0);
	}

	private void list(Conn conn) throws IOException {
		List<Dungeon> open = new ArrayList<>();
		for (Dungeon d : dungeons) {
			if (dungeon(d.id) != null) {
				open.add(d);
			}
		}
		conn.send(49, out -> {
			out.writeByte(0);
			out.writeShort(open.size());
			for (Dungeon d : open) {
				writeDungeon(out, d);
			}
			out.writeShort(0);
		});
	}

	/** 49 1: what a reward box of a dungeon holds. */
	private void box(Conn conn, DataInputStream in) throws IOException {
		Dungeon d = dungeon(in.readInt());
		int tier = in.readByte();
		conn.send(49, out -> {
			out.writeByte(1);
			if (d == null) {
				out.writeByte(1);
			} else if (tier < 1 || tier > d.boxes.size()) {
				out.writeByte(2);
			} else {
				out.writeByte(0);
				List<Items.Item> items = d.boxes.get(tier - 1);
				out.writeInt(items.size());
				for (Items.Item i : items) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					i.write(new DataOutputStream(bytes));
					out.write(bytes.toByteArray(), 1, bytes.size() - 1);
				}
			}
		});
	}

	/** The crystals a move costs the role. */
	private int price(Roles.Role role) {
		return role.vip > 0 ? 0 : 1;
	}

	/** 65 0: what moving to a dungeon's entrance costs. */
	private void cost(Conn conn, DataInputStream in) throws IOException {
		in.readInt();
		Roles.Role role = game.items.role(conn);
		if (role == null) {
			return;
		}
		int price = price(role);
		conn.send(65, out -> {
			out.writeByte(0);
			out.writeInt(price);
		});
	}

	/** 65 1: the move, paying its crystal. */
	private void move(Conn conn, DataInputStream in) throws IOException {
		Dungeon d = dungeon(in.readInt());
		World.Hero h = game.world.playing(conn);
		if (h == null) {
			return;
		}
		Roles.Role role = h.role;
		int status = 0;
		if (d == null) {
			status = 1;
		} else if (price(role) > 0) {
			synchronized (role) {
				Items.Item crystal = null;
				for (Items.Item i : role.bag) {
					if (CRYSTAL.equals(i.name)) {
						crystal = i;
					}
				}
				if (crystal == null) {
					status = 2;
				} else if (--crystal.xpValue <= 0) {
					role.bag.remove(crystal);
				}
			}
		}
		int answer = status;
		conn.send(65, out -> {
			out.writeByte(1);
			out.writeByte(answer);
		});
		if (status == 0) {
			game.travel.move(conn, h, d.area, d.col, d.row);
		}
	}
}

/*
 * Parses an item list reply into Unit objects, sorts them into six buckets and then notifies the
 * subclass through onLoaded. readData drops its own handler entry, reads a header and then one
 * record per item. For each record it builds a Unit, or a UnitData with extra fields for mode 7,
 * picks a bucket by mode and kind, and also adds the unit to the last bucket. sortBuckets orders
 * each bucket with ItemComparator before onLoaded runs and loaded is set.
 */
package game.net.reply;

import app.loading.GameMain;
import app.net.SocketClient;
import game.data.BaseInfoTable;
import game.unit.Unit;
import game.unit.UnitData;
import app.io.PrefixedDataInput;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import netPack.NetReply;

public abstract class ItemListReply implements NetReply {
    /**
     * mode and itemCount come from the header as unsigned bytes, 0 to 255. Each item's own mode is
     * a separate signed value stored on its Unit.
     */
    public int mode;
    public int itemCount;
    // Buckets 0-4 group the items by type and kind; bucket 5 holds every item.
    public Vector<Unit>[] buckets = new Vector[6];
    /**
     * Set only after onLoaded returns, so it is still false while onLoaded runs and stays false if
     * parsing throws.
     */
    public boolean loaded;

    /**
     * Every bucket starts as an empty Vector, so readers never see a null bucket. readData never
     * clears them, so each call adds to what earlier calls left.
     */
    public ItemListReply() {
        for (int i = 0; i < this.buckets.length; i++) {
            this.buckets[i] = new Vector();
        }
    }
    /**
     * Each bucket is copied to a list, sorted and written back into the same Vector, so existing
     * references to the Vectors stay valid.
     */
    public final void sortBuckets() {
        for (int i = 0; i < buckets.length; i++) {
            List<Unit> list = new ArrayList<>();
            for (Unit unit : buckets[i]) {
                list.add(unit);
            }
            Collections.sort(list, new ItemComparator());
            buckets[i].removeAllElements();
            for (int j = 0; j < list.size(); j++) {
                buckets[i].add(list.get(j));
            }
        }
    }

    /**
     * Orders units by mode, then cost, then maxLevel, all ascending, and returns 0 only when all
     * three match.
     */
    public class ItemComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            Unit unit1 = (Unit) o1;
            Unit unit2 = (Unit) o2;

            if (unit1.mode > unit2.mode) {
                return 1;
            } else if (unit1.mode == unit2.mode) {
                // Example: mode 3 cost 5 against mode 3 cost 2 returns 1, so the cost 2 unit sorts
                // first.
                if (unit1.cost > unit2.cost) {
                    return 1;
                } else if (unit1.cost == unit2.cost) {
                    if (unit1.maxLevel > unit2.maxLevel) {
                        return 1;
                    } else if (unit1.maxLevel == unit2.maxLevel) {
                        return 0;
                    }else if (unit1.maxLevel < unit2.maxLevel) {
                        return -1;
                    }
                } else if (unit1.cost < unit2.cost) {
                    return -1;
                }
            }
            // Reached only when unit1.mode is lower, since every equal-mode branch returns
            // earlier.
            return -1;
        }
    }

    @Override
    public final String getKey() {
        return String.valueOf(41);
    }

    public abstract void onLoaded();

    @Override
    public final void readData(ByteArrayInputStream stream) {
        SocketClient socketClient = GameMain.engineBridge;
        String key = String.valueOf(41);
        socketClient.handlers.remove(key);
        try {
            DataInputStream dIS = new PrefixedDataInput(stream);
            // Two leading ints are read and discarded to reach the mode and count bytes.
            dIS.readInt();
            dIS.readInt();
            this.mode = dIS.readByte() & 255;
            // Masking with 255 gives a range of 0 to 255, so a count byte of -1 means 255 records.
            this.itemCount = dIS.readByte() & 255;

            for (int i = 0; i < this.itemCount; ++i) {
                int id = dIS.readByte() & 255;
                int count = dIS.readInt();
                String label = dIS.readUTF();
                String name = dIS.readUTF();
                byte mode = dIS.readByte();
                // cost and maxLevel are read unsigned, while mode, bonus, penalty, slot and active
                // stay signed.
                int cost = dIS.readByte() & 255;
                int damage = dIS.readInt();
                short capacity = dIS.readShort();
                int spriteId = dIS.readInt();
                byte bonus = dIS.readByte();
                byte penalty = dIS.readByte();
                short posY = dIS.readShort();
                int maxLevel = dIS.readByte() & 255;
                byte slot = dIS.readByte();
                String ownerName = dIS.readUTF();
                byte active = dIS.readByte();
                Unit unit;
                // Modes 1, 2 and 33 go to bucket 2, modes 3 and 9 to bucket 3, mode 7 to bucket 0
                // or 1, and any other mode to bucket 4.
                switch (mode) {
                    case 1:
                    case 2:
                        unit = new Unit();
                        this.buckets[2].addElement(unit);
                        break;
                    case 3:
                    case 9:
                        unit = new Unit();
                        this.buckets[3].addElement(unit);
                        break;
                    case 7:
                        // Mode 7 records carry a further block, read here before the common fields
                        // are assigned; the reads must follow the stream's order.
                        unit = new UnitData();
                        UnitData unitData = (UnitData) unit;
                        unitData.team = dIS.readByte();
                        unitData.rank = dIS.readByte();
                        unitData.hp = dIS.readShort();
                        unitData.maxHp = dIS.readShort();
                        unitData.attack = dIS.readShort();
                        unitData.defense = dIS.readShort();
                        unitData.speed = dIS.readShort();
                        unitData.range = dIS.readShort();
                        unitData.cost2 = dIS.readShort();
                        unitData.cooldown = dIS.readShort();
                        unitData.radius = dIS.readShort();
                        unitData.width = dIS.readShort();
                        unitData.height = dIS.readShort();
                        unitData.offsetX = dIS.readShort();
                        unitData.offsetY = dIS.readShort();
                        unitData.spawnDelay = dIS.readShort();
                        unitData.kind = dIS.readByte();
                        unitData.damage = dIS.readShort();
                        unitData.healing = dIS.readShort();
                        unitData.flag = dIS.readByte();
                        // Kinds 1 to 9 go to bucket 0; all other kinds, including 0 and negatives,
                        // go to bucket 1.
                        switch (unitData.kind) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                                this.buckets[0].addElement(unit);
                                break;
                            default:
                                this.buckets[1].addElement(unit);
                                break;
                        }
                        break;
                    case 33:
                        unit = new Unit();
                        this.buckets[2].addElement(unit);
                        break;
                    default:
                        unit = new Unit();
                        this.buckets[4].addElement(unit);
                }
                unit.databaseId = id;
                unit.levelValue = count;
                unit.name = label;
                unit.mode = mode;
                unit.cost = cost;
                unit.unitId = damage;
                unit.xpValue = capacity;
                unit.spriteOffset = spriteId;
                unit.colorR = bonus;
                unit.rank2 = penalty;
                unit.posY = posY;
                unit.maxLevel = maxLevel;
                unit.slot = slot;
                unit.description = ownerName;
                unit.active = active;
                // An empty name falls back to the intro from BaseInfoTable, looked up with mode
                // and with cost passed twice. If no entry is found, intro is left unchanged.
                if (name == null || name.equals("")) {
                    Unit baseInfo = BaseInfoTable.instance.getBaseInfo(mode, cost, cost);
                    if (baseInfo != null) {
                        unit.intro = baseInfo.intro;
                    }
                } else {
                    unit.intro = name;
                }
                // Every unit also lands in bucket 5, so the same object sits in two buckets.
                this.buckets[5].addElement(unit);
            }
            // Sorting happens before onLoaded, so the callback sees ordered buckets. An exception
            // anywhere skips both steps and leaves any units already added in place.
            this.sortBuckets();
            dIS.close();
            this.onLoaded();
            this.loaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

/*
 * Loads the binary table baseinfo.dat into Unit entries held in two static maps, one keyed by mode
 * and cost and one by label. The constructor sets instance and replaces both maps, so building a
 * second table reloads them. getBaseInfo then looks an entry up by mode and cost. A read failure
 * is caught and printed, and entries read before it stay in the maps.
 */
package game.data;

import app.io.PrefixedDataInput;
import app.loading.GameMain;
import app.util.TextUtil;
import game.unit.Unit;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

public class BaseInfoTable
{
    public static BaseInfoTable instance;
    public static Hashtable byId;
    public static Hashtable byName;

    public BaseInfoTable() {
        instance = this;
        BaseInfoTable.byId = new Hashtable();
        BaseInfoTable.byName = new Hashtable();
        try {
            final InputStream inputFile = GameMain.openInputFile("baseinfo.dat");
            final DataInputStream dataInputStream = new PrefixedDataInput(inputFile);
            // The file starts with an int count, followed by that many records. Each record holds
            // mode byte, cost byte, type short, label, sprite int, penalty byte, name and, unless
            // mode is 7, an int-length data block.
            for (int count = dataInputStream.readInt(), i = 0; i < count; ++i) {
                final byte mode = dataInputStream.readByte();
                // Masking reads cost as unsigned, 0 to 255, so a stored byte of 0xC8 gives 200
                // rather than -56.
                final int cost = dataInputStream.readByte() & 0xFF;
                final short type = dataInputStream.readShort();
                final String label = dataInputStream.readUTF();
                final int spriteId = dataInputStream.readInt();
                final byte penalty = dataInputStream.readByte();
                final String name = dataInputStream.readUTF();
                final Unit unit = new Unit();
                // Mode 7 entries carry no data block
                if (mode != 7) {
                    // The length prefix must be read before readFully so the next record starts at
                    // the right offset; mode 7 records skip both reads.
                    final byte[] data = new byte[dataInputStream.readInt()];
                    dataInputStream.readFully(data);
                    unit.mode = mode;
                    unit.cost = cost;
                    unit.unitId = type;
                    unit.name = label;
                    unit.spriteOffset = spriteId;
                    unit.rank2 = penalty;
                    unit.data = data;
                    unit.intro = name;
                }
                else {
                    unit.mode = mode;
                    unit.cost = cost;
                    unit.unitId = type;
                    unit.name = label;
                    unit.spriteOffset = spriteId;
                    unit.rank2 = penalty;
                    unit.intro = name;
                }
                // The key joins mode and cost with "#", so mode 3 and cost 200 give "3#200". A
                // later record with the same key, or the same label in byName, replaces the
                // earlier one.
                BaseInfoTable.byId.put(unit.mode + "#" + unit.cost, unit);
                BaseInfoTable.byName.put(label, unit);
            }
            dataInputStream.close();
            inputFile.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * unusedCost does not take part in the lookup. Returns a new Unit from the stored entry, or null if
     * none matches.
     */
    public Unit getBaseInfo(final int mode, final int cost, final int unusedCost) {
        // mode is narrowed to a byte so it matches the stored byte modes; for example, 300 would
        // become 44.
        final Unit unit = (Unit) byId.get(TextUtil.concatWithInts((byte)mode, "#", cost));
        return (unit != null) ? new Unit(unit) : null;
    }
}

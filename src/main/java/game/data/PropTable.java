/*
 * Loads prop_baseinfo.dat into Unit entries indexed twice: by mode and cost in byKey, and by label
 * in byName. getInstance creates the table once, and getPropInfo looks a prop up by mode and cost.
 * A read failure is caught and printed, and entries read so far stay in the maps.
 */
package game.data;

import app.io.PrefixedDataInput;
import app.loading.GameMain;
import game.unit.Unit;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

public class PropTable
{
    public static PropTable instance;
    public Hashtable<String, Unit> byKey;
    public Hashtable<String, Unit> byName;

    public PropTable() {
        byKey = new Hashtable<String, Unit>();
        byName = new Hashtable<String, Unit>();
        try {
            final InputStream inputFile = GameMain.openInputFile("prop_baseinfo.dat");
            final DataInputStream dataInputStream = new PrefixedDataInput(inputFile);
            // Each record is a mode byte, an int cost, a label, a sprite int and a name. Unlike in
            // baseinfo.dat, cost here is a full int.
            for (short count = dataInputStream.readShort(), n = 0; n < count; ++n) {
                final byte mode = dataInputStream.readByte();
                final int cost = dataInputStream.readInt();
                final String label = dataInputStream.readUTF();
                final int spriteId = dataInputStream.readInt();
                final String name = dataInputStream.readUTF();
                final Unit prop = new Unit();
                prop.mode = mode;
                prop.cost = cost;
                prop.name = label;
                prop.spriteOffset = spriteId;
                prop.intro = name;
                // Keys join mode and cost with "-", so mode 2 and cost 15 give "2-15". Duplicates
                // keep the last record.
                byKey.put(mode + "-" + cost, prop);
                byName.put(label, prop);
            }
            dataInputStream.close();
            inputFile.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static PropTable getInstance() {
        if (PropTable.instance == null) {
            PropTable.instance = new PropTable();
        }
        return PropTable.instance;
    }
    
    public Unit getPropInfo(final int mode, final int cost) {
        // The int mode is turned into text the same way as the stored byte, so a mode of 2 matches
        // the key built at load time.
        final Unit prop = byKey.get(mode + "-" + cost);
        return (prop != null) ? new Unit(prop) : null;
    }
}

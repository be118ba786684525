/*
 * Loads mercenary_baseinfo.dat into PlayerStats entries in a static map keyed by the decimal text
 * of each id. getInstance builds the table on first use, and getMercenary looks an entry up by the
 * same key. A failure while reading is caught and printed, and entries read before it stay in the
 * map.
 */
package game.data;

import app.io.PrefixedDataInput;
import app.loading.GameMain;
import game.mail.PlayerStats;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

public class MercenaryTable
{
    public static MercenaryTable instance;
    public static Hashtable byId;

    public MercenaryTable() {
        byId = new Hashtable();
        try {
            final InputStream inputFile = GameMain.openInputFile("mercenary_baseinfo.dat");
            final DataInputStream dataInputStream = new PrefixedDataInput(inputFile);
            // Records are an unsigned short id, name, a byte value count with that many ints, and
            // a type byte. A negative count from readShort makes the loop read nothing.
            for (short count = dataInputStream.readShort(), n = 0; n < count; ++n) {
                // Masking gives ids from 0 to 65535, so a stored 0xFFFF becomes 65535, not -1.
                final int id = dataInputStream.readShort() & 65535;
                final String name = dataInputStream.readUTF();
                final byte valueCount = dataInputStream.readByte();
                final int[] values = new int[valueCount];
                for (int i = 0; i < valueCount; ++i) {
                    values[i] = dataInputStream.readInt();
                }
                final byte type = dataInputStream.readByte();
                final PlayerStats mercenary = new PlayerStats();
                // The id is kept in maxHp; that field is the only place an entry records its own
                // id.
                mercenary.maxHp = id;
                mercenary.name = name;
                mercenary.values = values;
                mercenary.type = type;
                // The key is String.valueOf(id), for example "42". getMercenary builds it the same
                // way, and a repeated id replaces the earlier entry.
                byId.put(String.valueOf(id), mercenary);
            }
            dataInputStream.close();
            inputFile.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static MercenaryTable getInstance() {
        // The constructor never sets instance, so only this path caches the table.
        if (MercenaryTable.instance == null) {
            MercenaryTable.instance = new MercenaryTable();
        }
        return MercenaryTable.instance;
    }
    
    public PlayerStats getMercenary(final int i) {
        final PlayerStats playerStats = (PlayerStats)byId.get(String.valueOf(i));
        return (playerStats != null) ? new PlayerStats(playerStats) : null;
    }
}

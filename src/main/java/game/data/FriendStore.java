/*
 * Keeps friend records, keyed by name, in the setting record FRIENDS_RMS2, slot 1. The constructor
 * decodes that record into friends if the key exists. saveFriends encodes a given table in the
 * same layout and overwrites the record. saveFriends does not change friends, so callers keep it
 * in step themselves.
 */
package game.data;

import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.data.SettingStore;
import game.mail.BaseStats;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class FriendStore
{
    public Hashtable<String, BaseStats> friends;
    
    public FriendStore() {
        friends = new Hashtable<String, BaseStats>();
        if (SettingStore.hasKey("FRIENDS_RMS2")) {
            try {
                final byte[] data = SettingStore.readRecord("FRIENDS_RMS2", 1);
                final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
                final DataInputStream dataInputStream = new PrefixedDataInput(byteArrayInputStream);
                // The layout is a short friend count, then for each friend its name, type byte,
                // count byte, value-count byte and that many ints. It must stay the exact mirror
                // of saveFriends.
                for (short friendCount = dataInputStream.readShort(), n = 0; n < friendCount; ++n) {
                    final BaseStats friend = new BaseStats();
                    friend.name = dataInputStream.readUTF();
                    friend.type = dataInputStream.readByte();
                    friend.count = dataInputStream.readByte();
                    final byte valueCount = dataInputStream.readByte();
                    final int[] values = new int[valueCount];
                    for (int i = 0; i < valueCount; ++i) {
                        values[i] = dataInputStream.readInt();
                    }
                    friend.values = values;
                    // Friends with the same name collapse to the last one read.
                    friends.put(friend.name, friend);
                }
                byteArrayInputStream.close();
                dataInputStream.close();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    public final void saveFriends(final Hashtable<String, BaseStats> hashtable) {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new PrefixedDataOutput(byteArrayOutputStream);
            // The count is written as a short, matching the readShort in the constructor.
            dataOutputStream.writeShort(hashtable.size());
            final Enumeration<BaseStats> elements = hashtable.elements();
            while (elements.hasMoreElements()) {
                final BaseStats baseStats = elements.nextElement();
                dataOutputStream.writeUTF(baseStats.name);
                dataOutputStream.writeByte(baseStats.type);
                dataOutputStream.writeByte(baseStats.count);
                final int[] values = baseStats.values;
                // writeByte keeps only the low 8 bits, and the constructor reads this length back
                // as a signed byte. So lengths from 0 to 127 round-trip unchanged, while 200, for
                // example, reads back as -56.
                dataOutputStream.writeByte(values.length);
                for (int i = 0; i < values.length; ++i) {
                    dataOutputStream.writeInt(values[i]);
                }
            }
            // The record is stored before the streams are closed. It replaces whatever
            // FRIENDS_RMS2 slot 1 held before.
            SettingStore.saveRecord("FRIENDS_RMS2", byteArrayOutputStream.toByteArray(), 1);
            byteArrayOutputStream.close();
            dataOutputStream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

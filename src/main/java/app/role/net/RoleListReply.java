/*
 * One-shot handler for reply 137: it pulls one name out of each entry of the list, forwards the
 * names through RoleCache.sendEntries, and then unregisters itself.
 */
package app.role.net;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import app.io.PrefixedDataInput;
import app.loading.GameMain;
import netPack.NetReply;

public final class RoleListReply implements NetReply {

    @Override
    public String getKey() {
        return String.valueOf(137);
    }

    @Override
    public void readData(ByteArrayInputStream byteArrayInputStream) {
        try {
            DataInputStream dataInputStream = new PrefixedDataInput(byteArrayInputStream);
            Vector roleNames = new Vector();

            // The leading byte is skipped; the entry count follows it.
            dataInputStream.readByte();
            byte count = dataInputStream.readByte();

            for (int i = 0; i < count; ++i) {
                // Of each entry only the second string is kept; the first string and three bytes
                // are read just to advance the stream.
                dataInputStream.readUTF();
                dataInputStream.readByte();
                dataInputStream.readByte();
                dataInputStream.readByte();
                String roleName = dataInputStream.readUTF();
                roleNames.addElement(roleName);
            }

            dataInputStream.close();

            RoleCache.sendEntries(roleNames);

        } catch (Exception exc) {
            exc.printStackTrace();
        }

        // Runs after the try, so the handler is removed even when parsing fails.
        GameMain.engineBridge.handlers.remove(String.valueOf(137));
    }
}

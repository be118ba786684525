/*
 * Keeps a static table of tracked records keyed by name and persists only their key strings, in a
 * settings record named per server and player. Those keys are resent to the engine one packet per
 * key. init first replays any stored keys, then registers a one-shot RoleListReply and requests a
 * list whose names are sent the same way. removeTask rewrites the stored record after each
 * removal, so the stored keys follow the table.
 */
package app.role.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.lobby.MainScene;
import app.loading.GameMain;
import app.util.TextUtil;
import battle2.BattleScene;
import app.data.SettingStore;
import netPack.NetReply;

public class RoleCache {

    /**
     * Values must be DataRecords: saveTasks casts each one to write its key, and any other value
     * stops the save at the cast.
     */
    public static Hashtable tasks;

    static {
        tasks = new Hashtable();
    }

    // 移除任务项
    public static void removeTask(String name) {
        tasks.remove(name);
        saveTasks();
    }

    // 记录名：服务器 + 玩家名 + "TraceTask"
    public static String getTraceName() {
        StringBuilder sb = new StringBuilder();
        sb.append(MainScene.serverHost);
        // BattleScene.gameData must be set before any call, or this throws NullPointerException.
        return TextUtil.appendStrings(sb, BattleScene.gameData.name, "TraceTask");
    }

    public static void saveTasks() {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new PrefixedDataOutput(byteArrayOutputStream);

            // The count is one byte and init reads it back signed, so the stored list round-trips
            // only for up to 127 keys. Key order follows the Hashtable's enumeration.
            dataOutputStream.writeByte(tasks.size());

            Enumeration enumeration = tasks.elements();
            while (enumeration.hasMoreElements()) {
                DataRecord dataRecord = (DataRecord) enumeration.nextElement();
                dataOutputStream.writeUTF(dataRecord.key);
            }

            byte[] buf = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            dataOutputStream.close();

            SettingStore.saveRecord(getTraceName(), buf, 1);

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Sends each string as its own packet, opcode 89, carrying one UTF string. An exception stops
     * the loop, so entries after a failing one are not sent.
     */
    public static void sendEntries(Vector vector) {
        try {
            Enumeration enumeration = vector.elements();

            while (enumeration.hasMoreElements()) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new PrefixedDataOutput(byteArrayOutputStream);

                String str = (String) enumeration.nextElement();
                dataOutputStream.writeUTF(str);

                byte[] data = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.close();
                dataOutputStream.close();
                GameMain.engineBridge.sendPacket((byte) 89, data);
            }

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public static void init() {

        // Stored keys are replayed before the list request, so earlier tracked entries are resent
        // even if the request fails.
        if (SettingStore.hasKey(getTraceName())) {

            try {
                byte[] buf = SettingStore.readRecord(getTraceName(), 1);
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(buf);
                DataInputStream dataInputStream = new PrefixedDataInput(byteArrayInputStream);

                Vector vector = new Vector();
                byte count = dataInputStream.readByte();

                for (int i = 0; i < count; i++) {
                    String roleName = dataInputStream.readUTF();
                    vector.addElement(roleName);
                }

                byteArrayInputStream.close();
                dataInputStream.close();
                sendEntries(vector);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }

        try {
            NetReply reply = new RoleListReply();
            GameMain.engineBridge.handlers.put(reply.getKey(), reply);
            // The handler is registered before the request goes out, so the reply finds it. As an
            // unsigned byte, -119 is 137, the same number RoleListReply uses as its key.
            GameMain.engineBridge.sendByteValue((byte) -119, (byte) 1);

        } catch (IOException exc) {
            exc.printStackTrace();
        }
    }
}

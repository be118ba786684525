package app.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.store.RecordStore;

/**
 * Local settings and saved data, kept in app.store.RecordStore: each value is one record, found by
 * the store name and the record id (ids start at 1). A store holds its key while it has records.
 * Reads of a missing record give null, or 0 for numbers.
 */
public class SettingStore {

	public static boolean hasKey(String name) {
		try {
			return RecordStore.openStore(name).getNumRecords() > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void remove(String name) {
		try {
			RecordStore.deleteStore(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The record's bytes, or null when the store has no record with this id.
	 */
	public static byte[] readRecord(String name, int id) {
		try {
			byte[] data = RecordStore.openStore(name).getRecord(id);
			// Records added only to reach a higher id are empty.
			if (data == null || data.length == 0) {
				return null;
			}
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes the record, first adding empty records up to the id if the store is shorter.
	 */
	public static void saveRecord(String name, byte[] data, int id) {
		try {
			RecordStore store = RecordStore.openStore(name);
			while (store.getNumRecords() < id) {
				store.addRecord(new byte[0], 0, 0);
			}
			store.setRecord(id, data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves an int count followed by the ints.
	 */
	public static void saveRecord(String name, int[] values, int id) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(values.length);
			for (int i = 0; i < values.length; i++) {
				out.writeInt(values[i]);
			}
			saveRecord(name, bytes.toByteArray(), id);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static int getInt(String name, int id) {
		byte[] data = readRecord(name, id);
		if (data == null) {
			return 0;
		}
		try {
			return new DataInputStream(new ByteArrayInputStream(data)).readInt();
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static void putInt(String name, int value, int id) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			new DataOutputStream(bytes).writeInt(value);
			saveRecord(name, bytes.toByteArray(), id);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getString(String name, int id) {
		byte[] data = readRecord(name, id);
		if (data == null) {
			return null;
		}
		try {
			return new DataInputStream(new ByteArrayInputStream(data)).readUTF();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void putString(String name, String value, int id) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			new DataOutputStream(bytes).writeUTF(value);
			saveRecord(name, bytes.toByteArray(), id);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static byte readByte(String name, int id) {
		byte[] data = readRecord(name, id);
		if (data == null) {
			return 0;
		}
		return data[0];
	}

	public static void saveByte(String name, byte value, int id) {
		saveRecord(name, new byte[] {value}, id);
	}

	/**
	 * Reads an int count followed by that many longs, as saveLongs writes them.
	 */
	public static long[] loadLongs(String name, int id) {
		byte[] data = readRecord(name, id);
		if (data == null) {
			return null;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			long[] values = new long[in.readInt()];
			for (int i = 0; i < values.length; i++) {
				values[i] = in.readLong();
			}
			return values;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void saveLongs(String name, long[] values, int id) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(values.length);
			for (int i = 0; i < values.length; i++) {
				out.writeLong(values[i]);
			}
			saveRecord(name, bytes.toByteArray(), id);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

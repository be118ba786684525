/*
 * Keeps named lists of byte-array records in a static table shared by every instance, and saves
 * each list to a private app file named after the store. The constructor loads the "recordstore"
 * index of store names. It then either fills the named list from its file when that list is empty,
 * or registers a new name and rewrites the index. addRecord, setRecord and deleteAllRecords edit
 * the list and then rewrite the whole file through saveStore. Record ids are 1-based positions in
 * the list.
 */
package app.store;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import ysj.main.GameActivity;

public class RecordStore {

	public String name;
	/**
	 * Maps each store name to a Vector of byte[] records; instances opened on one name share that
	 * list.
	 */
	public static Hashtable stores;

	public RecordStore(String string) throws IOException {
		name = string;
		if (stores == null) {
			stores = new Hashtable();
			// the "recordstore" file lists the names of all stores
			boolean exists;
			try {
				GameActivity.instance.openFileInput("recordstore").close();
				exists = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				exists = false;
			}
			if (exists) {
				DataInputStream dis = new DataInputStream(GameActivity.instance.openFileInput("recordstore"));
				// Index format: an int count followed by that many UTF names, each given an empty
				// list to fill later.
				int count = dis.readInt();
				for (int i = 0; i < count; i++) stores.put(dis.readUTF(), new Vector());
				dis.close();
			}
		}
		if (stores.containsKey(string)) {
			boolean exists;
			try {
				GameActivity.instance.openFileInput(string).close();
				exists = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				exists = false;
			}
			// The file is read once per process; later opens find the records in memory.
			if (exists && ((Vector)stores.get(string)).isEmpty()) {
				// Data format, matching saveStore: an int record count, then per record an int
				// length and that many bytes.
				DataInputStream dis = new DataInputStream(GameActivity.instance.openFileInput(string));
				Vector store = (Vector)stores.get(string);
				int count = dis.readInt();
				for (int i = 0; i < count; i++) {
					int count1 = dis.readInt();
					byte[] buffer = new byte[count1];
					for (int j = 0; j < count1; j++) buffer[j] = dis.readByte();
					store.addElement(buffer);
				}
				dis.close();
			} else if (!exists) {
				// A listed name with no file gets a fresh empty list in place of the old one.
				stores.put(string, new Vector());
			}
		} else {
			stores.put(string, new Vector());
			// A new name rewrites the index with every name now in the table, in Hashtable
			// enumeration order.
			OutputStream os = GameActivity.instance.openFileOutput("recordstore", Context.MODE_PRIVATE);
			DataOutputStream dos = new DataOutputStream(os);
			dos.writeInt(stores.size());
			Enumeration e = stores.keys();
			while (e.hasMoreElements()) dos.writeUTF((String)e.nextElement());
			dos.close();
		}
	}

	public static void deleteStore(String string) throws RecordStoreException, RecordStoreNotFoundException {
		try {
			// Only the data file is deleted; the name stays in the table and the index, and
			// exceptions are printed.
			GameActivity.instance.deleteFile(string);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static RecordStore openStore(String string) throws RecordStoreException, InvalidRecordIdException,
			RecordStoreNotFoundException {
		try {
			return new RecordStore(string);
		} catch (IOException e) {
			e.printStackTrace();
			// An IOException while loading or writing yields null, so callers must check.
			return null;
		}
	}

	public int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreFullException, RecordStoreException,
			InvalidRecordIdException, IOException {
		Vector store = (Vector)stores.get(name);
		byte[] buf = new byte[numBytes];
		// Copies at most numBytes, stopping at the end of data; e.g. length 5, offset 3, numBytes
		// 4 copies two bytes and leaves the last two zero.
		for (int i = 0; i < numBytes && i + offset < data.length; i++) buf[i] = data[i + offset];
		store.addElement(buf);
		saveStore(name);
		// The new size is the new record's 1-based id, e.g. 3 for the third record.
		return store.size();
	}

	public int getNumRecords() throws RecordStoreFullException {
		Vector store = (Vector)stores.get(name);
		return store.size();
	}

	// record ids start at 1
	public void setRecord(int recordId, byte[] newData, int offset, int numBytes) throws RecordStoreFullException,
			RecordStoreNotOpenException, RecordStoreException, InvalidRecordIdException, IOException {
		if (recordId < 1) return;
		Vector store = (Vector)stores.get(name);
		byte[] buf = new byte[numBytes];
		for (int i = 0; i < numBytes && i + offset < newData.length; i++) buf[i] = newData[i + offset];
		// An id past the end changes nothing, but the file is still rewritten.
		if (recordId - 1 < store.size()) store.setElementAt(buf, recordId - 1);
		saveStore(name);
	}

	public void deleteAllRecords() throws RecordStoreFullException, RecordStoreException {
		Vector store = (Vector)stores.get(name);
		store.removeAllElements();
		try {
			saveStore(name);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public byte[] getRecord(int recordId) throws RecordStoreFullException, RecordStoreNotOpenException, RecordStoreException,
			IOException {
		if (recordId < 1) return null;
		Vector store = (Vector)stores.get(name);
		// Returns the stored array itself, so changing it alters the in-memory record.
		if (recordId - 1 < store.size()) return (byte[])store.elementAt(recordId - 1);
		return null;
	}

	public final void saveStore(String string) throws IOException {
		OutputStream os = GameActivity.instance.openFileOutput(string, Context.MODE_PRIVATE);
		DataOutputStream dos = new DataOutputStream(os);
		Vector store = (Vector)stores.get(string);
		dos.writeInt(store.size());
		for (int i = 0; i < store.size(); i++) {
			byte[] data = (byte[])store.elementAt(i);
			dos.writeInt(data.length);
			dos.write(data);
		}
		dos.close();
		os.close();
	}

}

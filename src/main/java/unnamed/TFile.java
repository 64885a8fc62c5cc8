/*
 * Provides a small file API on top of RMS record stores. Each "file" is a store named by its full
 * path, and its content lives in the first record. open() must be called before the instance
 * methods: it sets recordStore and resets the position fPos, which read, write and seek then
 * share; the fd arguments are not used. A "directory" is only a name ending in "/", and list()
 * returns the names of stores that extend a given path prefix.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class TFile {

	static {
		calrarel.CalraRel.classLoaded("TFile");
	}

	public static final boolean FILE_SUPPORT = false;

	private int fPos;
	private RecordStore recordStore;

	public TFile() {
	}

	/**
	 * Closes whichever store open() set, whatever fd is passed; any failure comes out as a plain
	 * IOException.
	 */
	public int close(int fd) throws IOException {
		try {
			recordStore.closeRecordStore();
			return (0);
		}
		catch (Exception e) {
			throw new IOException();
		}
	}

	public static int copy(String name, String name2) throws IOException {
		return (-1);
	}

	public static int delete(String name) {
		try {
			calrarel.CalraRel.deleteRecordStore(name, "TFile");
			return (0);
		}
		catch (Exception e) {
			throw uncheckedThrow(new IOException());
		}
	}

	/**
	 * Opens the store without creating it: returns 0 if the open succeeds and -1 on any exception.
	 */
	public static int exists(String name) {
		try {
			RecordStore rs = calrarel.CalraRel.openRecordStore(name, false, "TFile");
			rs.closeRecordStore();
			return (0);
		}
		catch (Exception e) {
			return (-1);
		}
	}

	/**
	 * A purely textual test; no store is looked up.
	 */
	public static boolean isDirectory(String name) throws IOException {
		return (name.endsWith("/"));
	}

	/**
	 * Prefix match over all store names, returning what follows the prefix. With "A:/dl/", the
	 * stores "A:/dl/a.htm" and "A:/dl/sub/x" give "a.htm" and "sub/x"; a store named exactly
	 * "A:/dl/" is left out by the length check.
	 */
	public static String[] list(String name) {
		String[] all = calrarel.CalraRel.listRecordStores("TFile");
		java.util.Vector names = new java.util.Vector();
		for (int i = 0; all != null && i < all.length; i++)
			if (all[i].startsWith(name) && all[i].length() > name.length())
				names.addElement(all[i].substring(name.length()));
		String[] res = new String[names.size()];
		names.copyInto(res);
		return (res);
	}

	/**
	 * Creates the store if it is missing; the 1 returned serves as the descriptor, and failures
	 * are rethrown as IOException.
	 */
	public int open(String name) {
		try {
			recordStore = calrarel.CalraRel.openRecordStore(name, true, "TFile");
			fPos = 0;
			return (1);
		}
		catch (Exception e) {
			throw uncheckedThrow(new IOException());
		}
	}

	/**
	 * Reads from the first enumerated record, from fPos onward, clamped to what is left. A 10-byte
	 * record with fPos 8 and count 5 copies 2 bytes and moves fPos to 10; a later read returns 0.
	 */
	public int read(int fd, byte[] buffer, int offset, int count) throws IOException {
		byte[] data = null;

		try {
			RecordEnumeration rs = recordStore.enumerateRecords(null, null, false);

			if (rs.hasNextElement()) {
				data = recordStore.getRecord(rs.nextRecordId());
				count = (data == null) ? 0 : Math.max(0, Math.min(count, data.length - fPos));

				try {
					System.arraycopy(data, fPos, buffer, offset, count);
				}
				catch (Exception e) {
				}
				fPos += count;
			}
		}
		catch (Exception e) {
			throw new IOException();
		}

		return (data != null ? count : 0);
	}

	public static int rename(String name, String name2) throws IOException {
		return (-1);
	}

	public static int spaceAvailable() throws IOException {
		return (32768);
	}

	/**
	 * Rewrites the whole content as one record: it builds an array of max(fPos+count, old length),
	 * copies in the old bytes, lays the new bytes over them at fPos, then deletes the old record
	 * and adds the new one. Old 10 bytes with fPos 8 and count 5 give 13 bytes.
	 */
	public int write(int fd, byte[] buf, int offset, int count) throws IOException {
		byte[] arrayData;

		try {
			RecordEnumeration rs = recordStore.enumerateRecords(null, null, true);
			int id;

			if (rs.hasNextElement()) {
				id = rs.nextRecordId();
				byte[] data = recordStore.getRecord(id);

				if (data != null)
					arrayData = new byte[Math.max(fPos + count, data.length)];
				else
					arrayData = new byte[fPos + count];

				if (data != null) {
					try {
						if (arrayData.length >= data.length)
							System.arraycopy(data, 0, arrayData, 0, data.length);
						System.arraycopy(buf, offset, arrayData, fPos, count);
					}
					catch (Exception e) {
					}
				}
				recordStore.deleteRecord(id);
				recordStore.addRecord(arrayData, 0, arrayData.length);
			}
			else
				recordStore.addRecord(buf, offset, count);

			fPos += count;
			return (count);
		}
		catch (Exception e) {
			throw new IOException();
		}
	}

	/**
	 * Length is the byte size of the first record, or 0 when the store has none.
	 */
	public int length(int fd) throws IOException {
		try {
			RecordEnumeration rs = recordStore.enumerateRecords(null, null, true);
			int id;

			if (rs.hasNextElement()) {
				id = rs.nextRecordId();
				return recordStore.getRecordSize(id);
			}
			return 0;
		}
		catch (Exception e) {
			throw new IOException();
		}
	}

	public int seek(int fd, int seekpos) throws IOException {
		// Only moves the position, with no bounds check; read clamps a position past the end to a
		// 0-byte result.
		fPos = seekpos;
		return (0);
	}

	// Throws a checked exception from a method that does not declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException uncheckedThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the same IOException object is thrown at runtime; the
		// RuntimeException return type lets callers write "throw uncheckedThrow(...)".
		throw (T) thrown;
	}

	public static void staticClinitSuperClone() {
		calrarel.CalraRel.classLoaded("TFile");
	}

	public static void staticSuperCleaningRoutine() {
	}
}

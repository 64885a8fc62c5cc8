/*
 * Abstract file system that keeps a current directory. It supports changing directory, listing,
 * deleting, renaming and making entries, querying details and existence, and opening FileEntry
 * objects as FileHandle streams. transfer copies an entry into a FileHandle while reporting to a
 * TransferMonitor.
 */
package unnamed;

import calrarel.CalraRel;

public abstract class FileSystem {

	static {
		CalraRel.classLoaded("bf");
	}

	public abstract String getCurrentDir();
	
	public abstract void changeDir(String dir, boolean flag) throws AppException, FileException;

	public abstract FileEntry[] listFiles(boolean forced) throws AppException, FileException;

	public abstract	void delete(FileEntry entry) throws AppException, FileException;	 
	
	public abstract void rename(FileEntry entry, String newName) throws AppException, FileException;
	 
	public abstract	void makeDir(String name) throws AppException, FileException;
	
	public abstract void setCacheSize(byte size);

	public abstract FileEntry	getDetails(FileEntry entry, String dir);

	public abstract boolean exists(FileEntry fe);
	
	public abstract	FileHandle openStream(FileEntry entry, boolean append) throws FileException, AppException;

	/**
	 * Besides the file errors, transfer can throw InterruptedException, so callers on a worker
	 * thread must handle interruption.
	 */
	public abstract	void transfer(FileEntry entry, FileHandle target, TransferMonitor monitor, String dir) throws AppException, FileException, InterruptedException;
	
	/**
	 * getHostName returns a host name.
	 */
	public abstract	void close();
	
	public abstract String getHostName();

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("bf");
	}
	
	public static void staticSuperCleaningRoutine() { }
}

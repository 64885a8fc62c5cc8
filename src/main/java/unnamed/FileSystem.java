package unnamed;

import calrarel.CalraRel;

public abstract class FileSystem {

	static {
		CalraRel.classLoaded("bf");
	}

	public abstract String getName();
	
	public abstract void create(String s, boolean flag) throws AppException, FileException;

	public abstract FileEntry[] listFiles(boolean flag) throws AppException, FileException;

	public abstract	void delete(FileEntry fileentry) throws AppException, FileException;	 
	
	public abstract void rename(FileEntry fileentry, String s) throws AppException, FileException;
	 
	public abstract	void openPath(String s) throws AppException, FileException;
	
	public abstract void setMode(byte byte0);

	public abstract FileEntry	getChild(FileEntry fileentry, String s);

	public abstract boolean exists(FileEntry fe);
	
	public abstract	FileHandle openStream(FileEntry fileentry, boolean flag) throws FileException, AppException;

	public abstract	void transfer(FileEntry fileentry, FileHandle filehandle, TransferMonitor amonitor, String s) throws AppException, FileException, InterruptedException;
	
	public abstract	void close();
	
	public abstract String getPath();

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("bf");
	}
	
	public static void staticSuperCleaningRoutine() { }
}

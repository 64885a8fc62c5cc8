/*
 * Abstract file that takes byte writes, reports whether it is open and must be closed.
 * FileSystem.openStream returns one, and transfer takes one as its target.
 */
package unnamed;

import calrarel.CalraRel;

public abstract class FileHandle {
	
	static {
		CalraRel.classLoaded("bi");
	}
	
	public abstract void close() throws FileException, AppException;

	public abstract void write(byte[] buffer, int i, int j) throws FileException;

	public abstract boolean isOpen();
	
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("bi");
	}
	
	public static void staticSuperCleaningRoutine() { }
}

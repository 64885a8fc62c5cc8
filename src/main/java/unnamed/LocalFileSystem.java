/*
 * Browses local storage through one FileConnection kept on the current directory. changeDir moves
 * into a root or subdirectory or back up, and listFiles lists that directory. Per-file operations
 * open short-lived connections to names relative to it. With no current connection, the file
 * system roots are listed. Static helpers save and load one record of settings data, with
 * openRecordWriter filling a shared buffer that writeRecordStore then stores.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.rms.RecordStore;

import calrarel.CalraRel;
import calrarel.io.FakeConnector;

/**
 * This class provides the means to manage local files using FileConnections.
 */
public final class LocalFileSystem extends FileSystem {

	/**
	 * Connection to the current directory, null while the roots are listed
	 */
	private FileConnection currentConnection = null;

	/**
	 * The name of the current path of this filesystem.
	 * Used to prepend as breadcrumb text.
	 */
	private String currentPath = "";
	
	/**
	 * Buffer for the data to be written to a record store
	 */
	private static ByteArrayOutputStream recordBuffer = null;

	static {
		CalraRel.classLoaded("br");
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("br");
	}

	public static void staticSuperCleaningRoutine() {
		recordBuffer = null;
	}

	
	
	/**
	 * open the specified path, or move up a directory if ".." is specified.
	 *
	 * The file connection is opened in READ only mode.
	 * @param name name of the directory to open
	 * @param append not used here.
	 * @throws AppException
	 */
	public final void changeDir(String name, boolean append) throws AppException, FileException {

		try {
			//No current directory i.e. starting from root ?
			if (currentConnection == null) {
				
				// At the root level ".." does nothing, since there is no parent to move to.
				if (!name.equals("..")) {	
					StringBuffer openThis = new StringBuffer("file://");
					openThis.append('/');					
					openThis.append(name);				
					currentConnection = (FileConnection) FakeConnector.open(openThis.toString(),Connector.READ);

					
					//Set the path name if it's an actual subfolder under root
					currentPath = currentConnection.getPath() + currentConnection.getName();
				}				
			} 
			//traverse the path once the first entry has been established		
			else {
				// ".." on a connection whose name is empty closes it and returns to the root list.
				// Otherwise setFileConnection moves the same connection to the named entry, or to
				// the parent for "..".
				if ( (name.equals("..")) && ( currentConnection.getName().equals("") ) ) {
					currentConnection.close();
					currentConnection = null;
					currentPath = ""; 
				} else {
					currentConnection.setFileConnection(name);
					// The path plus the name, so /root1/ and music/ give /root1/music/.
					currentPath = currentConnection.getPath() + currentConnection.getName();
				}
			}
		} catch (IOException e) {
			throw new FileException( e.getMessage() );
		}
	}


	/**
	 * Not used by this LocalFileSystem implementation.
	 */
	public final void setCacheSize(byte c) {		
	}
	

	public final String getCurrentDir() {
		return currentPath;
	}

	
	/** 
	 * Lists the files of the _current_ connection in a FileEntry array
	 * @param fetchAttributes a redundant variable that doesn't apply to this method.
	 * @throws AppException
	 */
	public final FileEntry[] listFiles(boolean fetchAttributes) throws AppException, FileException {
		FileEntry[] list;
		
		try {
			// The breadcrumb entry is added first, so the returned array always has at least one
			// element, even for an empty directory.
			Vector v = new Vector(0);
			Enumeration e;
			
			//First item on the list is always the breadcrumb
			v.addElement(new FileEntry(currentPath, (byte) 1));
			
			if( currentConnection == null ) {
				// With no current directory, the roots known to FileSystemRegistry are listed
				// instead.
				e = FileSystemRegistry.listRoots();
			} else {
				e = currentConnection.list();
			}
			
			while(e.hasMoreElements()) {
				FileEntry fe;
				String el = (String) e.nextElement();
				// Names ending in '/' get kind 1, the same as the breadcrumb; all others get kind
				// 2.
				if(el.charAt(el.length() - 1) == '/') {
					fe = new FileEntry(el, (byte) 1);
				} else {
					fe = new FileEntry(el, (byte) 2);
				}
				v.addElement(fe);
			}
		
			list = new FileEntry[ v.size() ];
			v.copyInto(list);
			
		} catch (IOException e) {
			throw new FileException( e.getMessage() );
		}
		return list;
	}


	/**
	 * Populates the file entry object with file details.
	 * @param file
	 * @param path
	 */
	public final FileEntry getDetails(FileEntry file, String path) {
		FileConnection connection;

		try {

			// With no path and no current directory the entry is a root, and its totalSize is
			// reported as its size.
			if (path == null && currentConnection == null) {	
				
				if( currentConnection == null) {
					StringBuffer openThis = new StringBuffer("file://");
					openThis.append('/');					
					openThis.append(file.name);					
					connection = (FileConnection) FakeConnector.open(openThis.toString(),Connector.READ);
					file.sizeBytes = connection.totalSize();
					connection.close();
				}
			} else {
				connection = openFile(file.name, Connector.READ, path);
				file.sizeBytes = connection.fileSize();
				// date receives the last-modified time as text.
				file.date = new Date(connection.lastModified()).toString();
				
				// A readable and writable file ends with "ReadWrite", a read-only one with "Read".
				if(connection.canRead()) {
					file.permissions = "Read";
				}
				
				if(connection.canWrite()) {
					file.permissions += "Write";
				}

				connection.close();
			}
		} catch (IOException ex) {
		}
		
		// IOExceptions are ignored, so the entry comes back with whatever fields were set before
		// the failure.
		return file;
	}


	/**
	 * Checks if a file exists on the current path. 
	 * @param file
	 * @return
	 */
	public final boolean exists(FileEntry file) {
		FileConnection connection;
		boolean result; 
		try {
			// A null path resolves the name against the current directory's URL; failing to open
			// counts as not existing.
			connection = openFile(file.name, Connector.READ, null);
			// While the roots are listed no directory is open, and no file is there.
			if (connection == null) {
				return false;
			}
			result = connection.exists();			
			connection.close();
			
		} catch (IOException e) {
			result = false;
		}
		return result;
	}


	/**
	 * Opens a file on the _current_ path in READ_WRITE mode and returns a handle for writing to it.
	 * @param file target file
	 * @param append not used by this method
	 */
	public final FileHandle openStream(FileEntry file, boolean append) throws FileException, AppException {

		FileConnection connection;

		try {
			// The connection is handed to the returned LocalFileOutputStream and is not closed
			// here.
			connection = openFile(file.name, Connector.READ_WRITE, null);
			return new LocalFileOutputStream(connection);
		} catch (IOException e) {
			throw new FileException( e.getMessage() );
		} 
	}


	/**
	 * Downloads or copies the local file to a file handle.
	 * It will open an input stream for the local file, and if the file handle has been previously opened, use
	 * a larger buffer.
	 * @param file The file entry object for the local file
	 * @param fileHandle the file handle for the target file (opened or not)
	 * @param monitor the monitor to increment copy progress
	 * @param path used to prepend to the file name.
	 * @throws InterruptedException if the copy is interrupted
	 *
	 */
	public final void transfer(FileEntry file, FileHandle fileHandle, TransferMonitor monitor, String path) throws FileException, AppException, InterruptedException	 {
	
		FileConnection connection = null;
		InputStream input = null;

		try {
			connection = openFile(file.name, Connector.READ, path);

			// Directories and missing files are rejected before any bytes are read.
			if( connection.isDirectory() ) {
				throw new AppException("Can't copy directory " + file.name);
			}

			if( connection.exists() == false ) {
				throw new AppException("File not found " + file.name);
			}

			input = connection.openInputStream();

			long totalBytesWritten = 0;

			// Uses 15360 bytes when the handle is already open, 1024 otherwise.
			int bufferSize = (fileHandle.isOpen() ? 512*30 : 1024);

			byte[] buf = new byte[bufferSize];

			int nBytesRead;
			while( (nBytesRead = input.read(buf)) != -1 ) {
				fileHandle.write(buf, 0, nBytesRead);
				totalBytesWritten += nBytesRead;
				// The monitor receives the running total, for example 1024 and then 2048 after two
				// full 1024-byte reads.
				monitor.setProgress(totalBytesWritten);
			}

			input.close();
			
		} catch (IOException e) {
			throw new FileException( e.getMessage() );
		} catch (InterruptedException ie) {
			
			// On interruption the input stream and the connection are closed before the exception
			// is passed on.
			try {
				if (input != null) {
					input.close();
					connection.close();
				}
			} catch (IOException e) {
				CalraRel.out.println("FileSystemLocal.binCopy: Caught IOException when closing after InterruptedException. ");				
			}
			throw ie;
		} finally {
			// However the copy ends, the input stream and the connection are closed.
			try {
				if (input != null) {
					input.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (IOException e) {
			}
		}
	}
	

	/**
	 * Closes the current file connection.
	 */
	public final void close() {
		try {
			// Failures while closing are ignored.
			if (currentConnection != null) {
				currentConnection.close();
			}
		} catch (IOException e) {
		}	
	}
	

	/**
	 * Connects to a local file.
	 * 
	 * The file is looked up under "path" if given, else under the current directory.
	 * @param fileName
	 * @param access
	 * @param path
	 * @return FileConnection object, or null if no directory is open
	 */
	private FileConnection openFile(String fileName, int access, String path) throws IOException {
		FileConnection localFC = null;

		try {
			// Names resolve only against an open directory; with none, null is returned.
			if (currentConnection != null) {
				StringBuffer openThis = new StringBuffer();
				
				if (path == null) {
					openThis.append( currentConnection.getURL() );
				} else {
					openThis.append("file://");
					openThis.append( path );
				}
				openThis.append(fileName);

				localFC = (FileConnection) FakeConnector.open( openThis.toString(), access);
			}
		} finally {
			// nothing
		}
		return localFC;
	}


	public final void delete(FileEntry file) throws AppException, FileException {
		FileConnection conn;		
		try {
			conn = openFile(file.name,Connector.WRITE, null);
			if( conn != null ) {
				conn.delete();
				conn.close();
			}
		} catch (IOException e) {
			// A directory that fails to delete is deselected before the error is raised.
			if(file.isDirectory()) {
				file.selected = false;
			}
			throw new FileException("Delete Error ");
		}
	}
	
	public final String getHostName() {
		return "Local";
	}

	
	public final void rename(FileEntry oldFile, String newName) throws AppException, FileException {
		try {
			FileConnection conn = openFile(oldFile.name, Connector.WRITE, null);
			// An invalid new name raises IllegalArgumentException from FileConnection, which is
			// reported as an AppException.
			conn.rename(newName);
			conn.close();
		} catch (IOException e) {
			throw new FileException(e.getMessage());
		} catch (IllegalArgumentException iae) {
			throw new AppException("Illegal File Name");
		}
	}

	
	/**
	 * Creates a directory in the current directory.
	 * Parent directories are not created.
	 * 
	 * @param path
	 * @throws AppException
	 * @throws FileException
	 */
	public final void makeDir(String path) throws AppException, FileException {
		FileConnection conn;
		try {
			// The trailing '/' makes the connection refer to a directory, which mkdir then creates
			// in the current directory.
			conn = openFile(path + '/', Connector.WRITE, null);
			conn.mkdir();
			conn.close();
		} catch (IOException e) {
			throw new FileException("Could not create directory");
		}
	}



	/*************************************************** RECORD STORES ****************************************************/

	/**
	 * Opens a DataInputStream to read an unencoded record.
	 *<p>
	 * 
	 * It provides a generic way of loading data from persistent storage using RecordStore records.
	 * <p>
	 * This class does not do any data formatting, or encryption,	
	 * the record store is opened and an unencoded record is obtained from the record store.
	 * 
	 * @param recordName name of the record store
	 * @return a DataInput stream that can be passed to other object's readSettings() methods
	 * @see #writeRecordStore
	 * @throws FileException when there is a read error
	 */
	public static final DataInput readRecordStore( String recordName ) throws FileException
	{
		try {
			RecordStore store = null;
			DataInputStream dis = null;
			byte[] data;
	
			try {
				// Open up an existing record store without creating it.
				store = CalraRel.openRecordStore( recordName, false, "br" );
				
				// An empty store is treated as a read error.
				if ( store.getNumRecords() <= 0 ) {
					throw new FileException();
				}

				// Only record 1 is read, matching writeRecordStore, which keeps at most one
				// record.
				data = store.getRecord( 1 );
				
				// close the record store.
				store.closeRecordStore();

				dis = new DataInputStream(new ByteArrayInputStream(data));

				return dis;

			} catch( Exception ex ) {
				// Any failure, including a store that does not exist, becomes a FileException with
				// no message; a store that was opened is closed.
				try {
					if (store != null) {
						store.closeRecordStore();
					}
				} catch( Exception e ) {
				}
				throw new FileException();
			} 
		} finally {
			// nothing
		}
	}
	
	
	/**
	 * Opens a DataOutputStream connection to a ByteArrayOutputStream, where future data is put.
	 *<p>
	 * 
	 * It provides a generic way of saving data to persistent storage using RecordStore records.
	 * <p>
	 * Generally, this data is NOT encoded.
	 * Pass the returned DataOutput to writeRecordStore to save the data.
	 * 
	 * @param recordName name of the record store
	 * @see #writeRecordStore
	 * @return a DataOutput stream that can be passed on to other object's writeSettings() methods
	 * @throws FileException
	 */
	public static final DataOutput openRecordWriter(String recordName) throws FileException {
		// Each call replaces the shared buffer, so writeRecordStore stores only the most recent
		// writer's data.
		recordBuffer = new ByteArrayOutputStream(); 
		return new DataOutputStream(recordBuffer);
	}

	
	/**
	 * Writes out the buffer to the open RecordStore
	 *<p>
	 * 
	 * It provides a generic way of saving data to persistent storage using RecordStore records. <br>
	 *
	 * the record store is opened and the data is written to the store <br><br>
	 * 
	 * Generally, this data is NOT encoded. <br>
	 * The data output is closed and the record buffer is set to null after this method completes. <br>
	 * 
	 * @param data the DataOutput returned by openRecordWriter()
	 * @param recordName name of the RecordStore to write to
	 * @see #readRecordStore
	 * @throws FileException when there is a write error
	 */
	public static final void writeRecordStore( DataOutput data, String recordName ) throws FileException {
		// data must be the stream returned by openRecordWriter, because the bytes come from the
		// shared buffer and not from data itself.
		try {
			RecordStore store;					
	
			// data is flushed before the buffer is copied, so bytes still held by the
			// DataOutputStream reach recordBuffer.
			try {
				
				// Open up a record store and write out the record info. It will create a new one
				// if needed.
				store = CalraRel.openRecordStore( recordName, true, "br" );
				
				// save the data to byte array
				((DataOutputStream) data).flush();
	
				// Only want 1 record store record.
				if (store.getNumRecords() > 0) {
					// setRecord will modify the information already stored in the record.
					store.setRecord(1, recordBuffer.toByteArray(), 0, recordBuffer.size());
				} else {
					// We have nothing in the store yet.
					// Create new record and store it.
					store.addRecord( recordBuffer.toByteArray(), 0, recordBuffer.size() );
				}
	
				store.closeRecordStore();

				((DataOutputStream) data).close();

				// Once the buffer is cleared, another writeRecordStore without a new
				// openRecordWriter fails inside the try and is reported as a FileException.
				recordBuffer = null;
				
			} catch( Exception ex ) {
				throw new FileException();
			} 
		} finally {
			// nothing
		}
	}
	
	
	/**
	 * Closes a DataInput returned by readRecordStore().
	 * 
	 * 
	 * @param data the input stream to close
	 * @param type not used
	 * @throws FileException when there is a read error
	 */
	public static final void closeRecordReader( DataInput data, String type ) throws FileException	{
		// The cast requires the DataInputStream that readRecordStore returned.
		try {
			// close the byte array input stream.
			((DataInputStream) data).close();
		} catch( IOException ex ) {
			throw new FileException();
		}
	}
}

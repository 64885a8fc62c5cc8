/*
 * Presents a remote server as a FileSystem through FtpClient. The constructor logs in and records
 * the server's current directory. changeDir changes directory and restores a cached listing, and
 * listFiles fetches and parses a listing when none is held. Listings live in a small
 * most-recently-used cache keyed by the path in each listing's first entry. delete, makeDir and
 * rename change the server first and then patch the in-memory listing. transfer copies a remote
 * file into a FileHandle through readAvailable and reports progress to a TransferMonitor, which
 * can abort the copy by throwing InterruptedException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;

import calrarel.CalraRel;

public final class RemoteFileSystem extends FileSystem {
    
    /**
     * Only checkPlatforms sets this to true, and it selects the polling branch of readAvailable.
     * Being static, it stays true for every instance until staticSuperCleaningRoutine clears it.
     */
    private static boolean licensed;
    private static String[] platforms;
    private FtpClient client = null;
    private String currentDir = null;
    /**
     * Listing of the current directory: element 0 is the directory entry itself and the entries
     * follow. After listFiles it is also held in dirCache[cacheTop - 1].
     */
    private FileEntry[] files = null;
    /**
     * Cached listings, with the least recently used at index 0 and the most recently used at
     * cacheTop - 1. Element 0 of each listing names its directory and serves as the lookup key.
     */
    private FileEntry[][] dirCache = new FileEntry[1][];
    /**
     * Number of occupied cache slots, which is also the index of the next free slot.
     */
    private byte cacheTop = 0;
    private ConnectionSettings config = null;

    static {
        CalraRel.classLoaded("bt");
        licensed = false;
        platforms = new String[]{"R1AA008"};
    }
        
    public RemoteFileSystem(ConnectionSettings settings, int maxCacheSize, String anonymousPassword, byte cacheSize) throws FileException {
        try {
            checkPlatforms();
            
            config = settings;
            // Sizes the listing cache from cacheSize before any listing is stored.
            setCacheSize(cacheSize);
            client = new FtpClient();
            client.port = settings.port;
            client.passiveMode = settings.passiveMode;
            
            // With anonymousLogin set, the fixed string "anonymous" and anonymousPassword are passed to login
            // instead of settings.username and settings.password.
            if ( settings.anonymousLogin ) {
                client.login(settings.host, "anonymous", anonymousPassword);
            } else {
                client.login(settings.host, settings.username, settings.password);
            }
            
            currentDir = client.getCurrentDirectory();
        } catch (ConnectionNotFoundException sme) {
            // An unresolvable host becomes a FileException naming settings.host; every other
            // failure is rewrapped with its own message.
            throw new FileException("Unknown host: " + settings.host);
        } catch (IOException ioe) {
            throw new FileException(ioe.getMessage());
        } catch (FtpReplyException se) {
            throw new FileException(se.getMessage());
        }
    }
    
    // Enables the polling read when running on one of the listed platforms
    private static void checkPlatforms() {
        // The loop does not stop at the first match; any listed platform that matches sets
        // licensed.
        for (int i = 0; i < platforms.length; i++) {
            if (AppConfig.isPlatform(platforms[i])) {
                licensed = true;
            }
        }
    }
    
    public final void transfer(FileEntry sourceFile, FileHandle targetFile, TransferMonitor monitor, String dir) throws AppException, FileException, InterruptedException {
        InputStream in = null;
        try {
            in = client.openRetrieveStream(sourceFile.name, false, dir);
            
            long totalread = 0;
            // readAvailable never fills the last byte of the buffer, so each chunk is at most 1023
            // bytes.
            byte[] data = new byte[1024];
            int bytesread = 0;
            while ((bytesread = RemoteFileSystem.readAvailable(in, data)) != -1) {
                targetFile.write(data, 0, bytesread);
                totalread += bytesread;
                // Reports the cumulative byte count. Once the monitor is cancelled, setProgress
                // throws InterruptedException, which leaves the loop through the catch below.
                monitor.setProgress(totalread);
            }
            client.closeRetrieveStream(in, false);
        } catch (FtpReplyException se) {
            throw new AppException("Server message: " + se.getMessage());
        } catch (IOException ioe) {
            throw new FileException("Server message: " + ioe.getMessage());
        } catch(InterruptedException e){
            try{
                // Closes the stream with the flag set to true and ignores any errors, so the
                // caller receives the original InterruptedException.
                if(in!=null)client.closeRetrieveStream(in, true);
            }catch(IOException ioe){
                //ignore.
            }catch(FtpReplyException se){
                //ignore.
            }
            throw e;
        }
    }
    
    /**
     * Replaces the cache with mode + 1 empty slots and resets cacheTop, which drops every cached
     * listing; for example, mode 2 gives three slots.
     */
    public final void setCacheSize(byte mode) {
        if (dirCache != null) {
            if ( dirCache.length == mode + 1 ) {
                return;
            }
            dirCache = null;
        }
        
        dirCache = new FileEntry[mode + 1][];
        for (int i = 0; i < dirCache.length; i++) {
            dirCache[i] = null;
        }
        cacheTop = 0;
    }
    
    // Looks up a cached listing and moves it to the most recent slot
    private FileEntry[] findCached(String path) {
        if (dirCache.length == 0) {
            return null;
        }
        // Example: with cacheTop 3 and a match in slot 0, removeFromCache(0, 2) shifts slots 1 and
        // 2 down and lowers cacheTop to 2. The listing is then put back in slot 2 and cacheTop
        // returns to 3. With no match, nothing moves and null is returned.
        final int last = cacheTop - 1;
        
        int result = 0;
        boolean found = false;
        for (int j = 0; j < cacheTop; j++) {
            if (dirCache[j] != null) {
                // Relies on element 0 of every cached listing being the directory entry that
                // listFiles creates.
                if (path.equals(dirCache[j][0].name)) {
                    found = true;
                    result = j;
                    break;
                }
            }
        }
        
        FileEntry[] temp = null;
        if (found) {
            temp = dirCache[result];
            removeFromCache(result, last);
            dirCache[cacheTop] = temp;
            cacheTop++;
        }
        return temp;
    }
    
    /**
     * Shifts slots start + 1 through end down by one, clears slot end, and counts one removal when
     * start <= end.
     */
    private void removeFromCache(int start, final int end) {
        if (dirCache.length == 0) {
            return;
        }
        for ( int i = start; i < end; i++ ) {
            if ( i < dirCache.length - 1 ) {
                dirCache[i] = dirCache[i + 1];
            }
        }
        
        dirCache[end] = null;
        if ( start <= end ) {
            cacheTop--;
        }
    }
    
    private void addToCache(FileEntry[] files) {
        if (dirCache.length == 0) {
            return;
        }
        
        // When every slot is full, slot 0, the least recently used, is evicted first. Example:
        // with three full slots, removeFromCache(0, 2) leaves two and cacheTop 2, and the new
        // listing goes into slot 2.
        if (cacheTop == dirCache.length) {
            removeFromCache(0, dirCache.length - 1);
        }
        dirCache[cacheTop] = files;
        cacheTop++;
    }
    
    public final void changeDir(final String path, final boolean onlyPath) throws AppException, FileException {
        try {
            client.changeDirectory(path);
            currentDir = client.getCurrentDirectory();
            // On a cache miss files becomes null, so the next listFiles call fetches from the
            // server.
            files = findCached(currentDir);
        } catch (IOException ioe) {
            throw new FileException(ioe.getMessage());
        } catch (FtpReplyException se) {
            throw new AppException(se.getMessage());
        }
    }
    
    public final String getCurrentDir() {
        return currentDir;
    }
    
    public final String getHostName() {
        return config.host;
    }
    
    /**
     * Matches by name against the current listing, including the directory entry at index 0;
     * returns false when no listing is held.
     */
    public final boolean exists(FileEntry f) {
        boolean exists = false;
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].name.equals(f.name)) {
                    exists = true;
                    break;
                }
            }
        }
        return exists;
    }
    
    public final FileEntry getDetails(final FileEntry file, final String name) {
        return file;
    }
    
    public final FileEntry[] listFiles(final boolean forcedList) throws AppException, FileException {
        // Without forcedList, an existing listing is returned unchanged and the server is not
        // contacted.
        if ( forcedList || files == null ) {
            // Decides below whether to overwrite the top cache slot or to append a new one.
            boolean oldFilesExist = (files != null);
            files = null;
            try {
                if ( forcedList ) {
                    // A forced refresh rereads the server's current directory so that the new root
                    // entry names it.
                    currentDir = client.getCurrentDirectory();
                }
                
                FileListParser raw = client.getListing();
                // One extra slot for the directory entry; parsed entries fill indexes 1 through
                // count.
                files = new FileEntry[raw.count() + 1];
                FileEntry root = new FileEntry(currentDir, (byte) 1);
                files[0] = root;
                
                int k = 1;
                while( raw.next() ) {
                    FileEntry ne = new FileEntry(raw.getPath(), raw.getType());
                    ne.sizeBytes = raw.getSize();
                    ne.date = raw.getDate();
                    ne.group = raw.getGroup();
                    ne.owner = raw.getOwner();
                    ne.permissions = raw.getPermissions();
                    files[k] = ne;
                    k++;
                }
                
                if ( oldFilesExist ) {
                    // The previous listing for this directory sits in the top slot, so it is
                    // replaced in place instead of being cached twice.
                    dirCache[cacheTop-1] = files;
                } else {
                    addToCache( files );
                }
            } catch (IOException ioe) {
                throw new FileException(ioe.getMessage());
            } catch (FtpReplyException se) {
                throw new AppException(se.getMessage());
            }
        }
        return files;
    }
    
    public final void close() {
        try {
            client.disconnect();
            client = null;
            files = null;
            // Leaves a fresh one-slot cache with nothing in it.
            setCacheSize((byte) 0);
        } catch (IOException ioe) {
            //do nothing
        } catch (FtpReplyException se) {
            //do nothing
        }
    }
    
    public final void delete(final FileEntry f) throws AppException, FileException {
        try {
            // The server is changed first; the local listing is updated only if that call
            // succeeds.
            if ( f.isDirectory() ) {
                client.removeDirectory(f.name);
            } else {
                client.deleteFile(f.name);
            }
            
            boolean deleted = false;
            int counter = 0;
            // Sized for exactly one removal. The counter check keeps the copy in bounds when f is
            // not in the listing, and in that case deleted stays false and the listing is left as
            // it was.
            FileEntry[] temp = new FileEntry[files.length - 1];
            
            for (int i = 0; i < files.length; i++) {
                // Matches by reference, not by name, so f must be an element of the current
                // listing.
                if (files[i] == f) {
                    deleted = true;
                } else {
                    if ( counter < temp.length ) {
                        temp[counter] = files[i];
                    }
                    counter++;
                }
            }
            
            if (deleted) {
                files = temp;
                dirCache[cacheTop-1] = temp;
            }
        } catch (IOException ioe) {
            // On failure a directory entry is deselected before the error propagates.
            if ( f.isDirectory() ) {
                f.selected = false;
            }
            throw new FileException("Server message: " + ioe.getMessage());
        } catch (FtpReplyException se) {
            if ( f.isDirectory() ) {
                f.selected = false;
            }
            throw new AppException("Server message: " + se.getMessage());
        }
    }
    
    public final void rename(FileEntry f, String newName) throws AppException, FileException {
        try {
            client.rename(f.name, newName);
            // The local entry is renamed only after the server accepts the rename.
            f.name = newName;
        } catch (IOException ioe) {
            throw new FileException("Server message: " + ioe.getMessage());
        } catch (FtpReplyException se) {
            throw new AppException("Server message: " + se.getMessage());
        }
    }
    
    public final void makeDir(String newDir) throws AppException, FileException {
        try {
            client.makeDirectory(newDir);
            // Appends a directory-type entry (type 1) for the new directory to the current listing
            // and to the top cache slot; a listing must already be loaded.
            FileEntry f = new FileEntry(newDir, (byte) 1);
            FileEntry[] temp = new FileEntry[files.length + 1];
            System.arraycopy(files, 0, temp, 0, files.length);
            temp[temp.length - 1] = f;
            files = temp;
            dirCache[cacheTop - 1] = temp;
        } catch (IOException ioe) {
            throw new FileException("Server message: " + ioe.getMessage());
        } catch (FtpReplyException se) {
            throw new AppException("Server message: " + se.getMessage());
        }
    }
    
    public final FileHandle openStream(final FileEntry f, final boolean append) throws FileException, AppException {
        // Whether the remote file is appended to or overwritten follows append.
        return new RemoteOutputStream(client, f.name, append);
    }
    
    public final void setPassiveMode(boolean b) {
        client.passiveMode = b;
    }
    
    /**
     * Fills readBytes from index 0 and returns the number of bytes read, or -1 at end of stream.
     * At most readBytes.length - 1 bytes are used, and licensed chooses between polling and a
     * blocking first read.
     */
    public static final int readAvailable( InputStream stream, byte readBytes[]) throws IOException {
        int i = 0;
        long curtime=0;
        if(licensed){
            try{
                //Wait until some data is available, giving up after 2500 ms
                while(stream.available()==0){
                    try{
                        final long LAPSEDTIME=20;
                        // Polls in 20 ms steps, so about 125 empty polls come before the timeout.
                        // An interrupt during the sleep is ignored and polling continues.
                        Thread.sleep(LAPSEDTIME);
                        curtime+=LAPSEDTIME;
                        if(curtime>=2500){
                            //Treat the silence as a connection error
                            throw new IOException("FileSystemRemote: readInputStream().4. Time out received!!!");
                        }
                    }catch(InterruptedException e){
                        
                    }
                }

                //Read what is available, at most one byte less than the buffer
                int av = stream.available();
                // Example: with a 1024-byte buffer and 3000 bytes available, 1023 are read; with
                // 200 available, exactly 200 are read.
                if (av >= (readBytes.length - 1) - i) {
                    i = i + stream.read(readBytes, i, (readBytes.length - 1) - i);

                } else {

                    i = i + stream.read(readBytes, i, av);
                }

                stream.available();
            } catch (IOException ioe) {

                //no msg to show, just end of stream or error reading
                if (i == 0) {
                    // The timeout thrown above also ends up here, so a silent stream ends the
                    // transfer loop the same way end of stream does.
                    i = -1;
                }
            }
        } else {
        
            // Unlicensed path: when nothing is buffered, a blocking single-byte read waits for
            // data instead of returning 0.
            if ( stream.available() == 0 ) {
                int b = stream.read();

                if ( b != -1 ) {
                    readBytes[0] = (byte)b;
                    i++;
                } else {
                    i = -1;
                }
            }

            if ( i >= 0 ) {

                // Then adds whatever is already available, without blocking again.
                int av = stream.available();

                if ( av >= (readBytes.length - 1) - i ) {
                    i = i + stream.read(readBytes, i, (readBytes.length - 1) - i);
                } else {
                    i = i + stream.read(readBytes, i, av);
                }
            }
        }
        return i;
    }

    /**
     * Repeats the static initializer so licensed and platforms can be set up again.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bt");
        licensed = false;
        platforms = new String[]{"R1AA008"};
    }

    public static void staticSuperCleaningRoutine() {
        licensed = false;
    }
}

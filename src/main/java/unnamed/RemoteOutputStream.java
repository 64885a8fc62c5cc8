/*
 * A FileHandle that writes to a remote file through an FtpClient store stream opened in the
 * constructor. Writes go through client.writeBytes and close goes through closeStoreStream.
 * IOException becomes FileException and FtpReplyException becomes AppException.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import calrarel.CalraRel;

public final class RemoteOutputStream extends FileHandle {
    
    private FtpClient client = null;
    private String path = null;
    private OutputStream stream = null;

    static {
        CalraRel.classLoaded("bv");
    }
    
    public RemoteOutputStream( FtpClient client, String path, boolean append) throws FileException, AppException {
        try {
            this.client = client;
            this.path = path;
            // The flag passed is the negation of append.
            this.stream = this.client.openStoreStream(this.path, !append);
        } catch (IOException ioe) {
            throw new FileException("Server message: " + ioe.getMessage());
        } catch (FtpReplyException se) {
            throw new AppException("Server message: " + se.getMessage());
        }
    }
    
    public final void close() throws FileException, AppException {
        try {
            client.closeStoreStream(this.stream);
        } catch (IOException ioe) {
            throw new FileException(ioe.getMessage());
        } catch (FtpReplyException se) {
            throw new AppException(se.getMessage());
        }
    }
    
    public final void write(byte[] buffer, int offset, int length) throws FileException {
        
        try {
            this.client.writeBytes(buffer, offset, length, stream);
        } catch (IOException ioe) {
            throw new FileException(ioe.getMessage());
        }
    }
    
    /**
     * Always reports false, whatever the stream's state.
     */
    public final boolean isOpen() {
        return false;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bv");
    }

    public static void staticSuperCleaningRoutine() {}
}

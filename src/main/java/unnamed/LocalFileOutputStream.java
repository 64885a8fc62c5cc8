/*
 * A FileHandle that writes to a local file through a FileConnection. The constructor creates the
 * file if it is absent and opens its output stream. close flushes and closes the stream before the
 * connection. Any IOException becomes a FileException without a message.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.file.FileConnection;

import calrarel.CalraRel;

public final class LocalFileOutputStream extends FileHandle {
    
    private FileConnection file = null;
    private OutputStream stream = null;

    static {
        CalraRel.classLoaded("bz");
    }
    
    public LocalFileOutputStream(FileConnection f) throws IOException {
        this.file = f;
        if (!f.exists()) {
            f.create();
        }
        this.stream = this.file.openOutputStream();
    }
    
    public final void close() throws FileException {
        try {
            // Flushes before closing so buffered bytes reach the file.
            this.stream.flush();
            this.stream.close();
            this.file.close();
        } catch (IOException ioe) {
            throw new FileException();
        }
    }
    
    public final void write(byte[] buffer, int offset, int length) throws FileException {
        try {
            this.stream.write(buffer, offset, length);
        } catch (IOException ioe) {
            throw new FileException();
        }
    }
    
    /**
     * Always reports true.
     */
    public final boolean isOpen() {
        return true;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bz");
    }

    public static void staticSuperCleaningRoutine() {}
}

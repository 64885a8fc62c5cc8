/*
 * Reads text lines from an input stream. It pulls whatever bytes RemoteFileSystem.readAvailable
 * returns into a byte buffer and turns them into a String chunk with the default charset. Lines
 * end at '\n' or '\r'. A line that runs past the end of a chunk is collected in a StringBuffer
 * while the next chunk is fetched. A line ending in '\r' sets lastWasCr, so the next call skips a
 * leading '\n' and a CRLF pair counts once, even across calls or chunks. close drops the stream,
 * and later reads then throw IOException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.SocketConnection;

import calrarel.CalraRel;

public final class LineReader {
    private InputStream input;
    private byte[] buffer;
    private String chunk = null;
    /**
     * Index in chunk of the next unread character.
     */
    public int position = 0;
    private boolean lastWasCr = false;
    /**
     * Both constructors read this when they allocate the buffer, so a change affects only readers
     * built afterwards.
     */
    private static int bufferSize = 4096;
    private static int lineCapacity = 80;

    public LineReader(InputStream in) {
        this.input = in;
        this.buffer = new byte[bufferSize];
    }

    public LineReader(InputStream in, boolean flag, SocketConnection connection) {
        this.input = in;
        this.buffer = new byte[bufferSize];
    }

    private void checkOpen() throws IOException {
        if (this.input == null) {
            throw new IOException("Stream closed");
        }
    }

    /**
     * Repeats the read while it returns 0. A positive count becomes the new chunk with position 0,
     * and a negative one leaves chunk null, which readLine treats as end of input.
     */
    private void fillBuffer() throws IOException {
        int read = 0;
        while ((read = RemoteFileSystem.readAvailable(this.input, this.buffer)) == 0) {
        }
        if (read > 0) {
            this.chunk = null;
            this.chunk = new String(this.buffer, 0, read);
            this.position = 0;
        } else {
            this.chunk = null;
        }

    }

    /**
     * skipLf forces a leading '\n' to be skipped, as if the previous line had ended in '\r'.
     * Example: on "ab\r\ncd" the first call returns "ab" and sets lastWasCr. The second skips the
     * '\n', reads "cd" into the buffer, finds the input at its end and returns "cd".
     */
    public final String readLine(boolean skipLf) throws IOException {
        StringBuffer line = null;
        int found = 0;
        boolean skipNewline = skipLf || this.lastWasCr;
        this.checkOpen();
        try {
            while (true) {
                if (this.chunk == null) {
                    this.fillBuffer();
                }
                if (this.chunk != null && this.position >= this.chunk.length()) {
                    this.fillBuffer();
                }
                // At end of input, any collected text is returned as the last line, and an empty
                // remainder gives null.
                if (this.chunk == null) {
                    if (line != null && line.length() > 0) {
                        return line.toString();
                    }
                    return null;
                }
                found = 0;
                char ch = '\0';
                // a '\n' right after a '\r' belongs to the previous line
                if (skipNewline && this.chunk.charAt(this.position) == '\n') {
                    this.position++;
                }
                this.lastWasCr = false;
                skipNewline = false;
                int end;
                for (end = this.position; end < this.chunk.length(); end++) {
                    ch = this.chunk.charAt(end);
                    if (ch == '\n' || ch == '\r') {
                        found = 1;
                        break;
                    }
                }
                if (found != 0) {
                    String result;
                    if (line == null) {
                        result = this.chunk.substring(this.position, end);
                    } else {
                        line.append(this.chunk.substring(this.position, end));
                        result = line.toString();
                    }
                    if (ch == '\r') {
                        this.lastWasCr = true;
                    }
                    // Steps past the terminator, so the next call starts on the character after
                    // it.
                    this.position = end + 1;
                    return result;
                }
                // No terminator is left in this chunk, so the rest is saved and the loop refills
                // the chunk.
                if (line == null) {
                    line = new StringBuffer(lineCapacity);
                }
                line.append(this.chunk.substring(this.position, end));
                this.position = end;
            }
        } catch (StringIndexOutOfBoundsException exception) {
            return null;
        }
    }

    /**
     * Still honours a '\r' left pending by the previous call.
     */
    public final String readLine() throws IOException {
        return this.readLine(false);
    }

    /**
     * A second call does nothing. Nulling input makes checkOpen throw on any later read.
     */
    public final void close() throws IOException {
        if (this.input == null) {
            return;
        }
        this.input.close();
        this.input = null;
        this.chunk = null;
    }

    /**
     * After this, a new reader would get a zero-length buffer until staticClinitSuperClone
     * restores the sizes.
     */
    public static void staticSuperCleaningRoutine() {
        bufferSize = 0;
        lineCapacity = 0;
    }
    static {
        CalraRel.classLoaded("ar");
        bufferSize = 4096;
        lineCapacity = 80;
    }
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ar");
        bufferSize = 4096;
        lineCapacity = 80;
    }

}

/*
 * A ByteArrayOutputStream subclass whose getBuffer hands out the stream's internal array directly,
 * so written bytes can be read without copying them.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

import calrarel.CalraRel;

public final class ExposedByteStream extends ByteArrayOutputStream {
    static {
        CalraRel.classLoaded("q");
    }

    public ExposedByteStream() {}

    public ExposedByteStream(int size) {
        super(size);
    }

    // Make the protected ByteArrayOutputStream.buf accessible.
    public final byte[] getBuffer() {
        // This is the live internal array, usually longer than the data; only the first size()
        // bytes hold written bytes, and the stream replaces the array when it grows.
        return super.buf;
    }

    /**
     * Repeats the static initializer's CalraRel.classLoaded call with the same tag.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("q");
    }

    public static void staticSuperCleaningRoutine() {
        // no static fields
    }
}

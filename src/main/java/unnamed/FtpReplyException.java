/*
 * A checked exception carrying only a message, registered under "v" with CalraRel and holding no
 * static state to reset.
 */
package unnamed;

import calrarel.CalraRel;

public final class FtpReplyException extends Exception {
    static {
        CalraRel.classLoaded("v");
    }

    public FtpReplyException(String message) {
        super(message);
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("v");
    }

    public static void staticSuperCleaningRoutine() {
        // no static fields
    }
}

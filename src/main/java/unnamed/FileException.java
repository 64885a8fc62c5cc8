/*
 * A checked exception with an optional message; its static initializer and staticClinitSuperClone
 * both call CalraRel.classLoaded with tag "x".
 */
package unnamed;

import calrarel.CalraRel;

public final class FileException extends Exception {
    static {
        CalraRel.classLoaded("x");
    }

    public FileException() {}

    public FileException(String message) {
        super(message);
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("x");
    }

    public static void staticSuperCleaningRoutine() {
        // no static fields
    }
}

/*
 * Checked exception with an optional message; loading the class or calling staticClinitSuperClone
 * passes "ac" to CalraRel.classLoaded.
 */
package unnamed;

import calrarel.CalraRel;

public final class AppException extends Exception
{
    static {
        CalraRel.classLoaded("ac");
    }

    public AppException() { }
    public AppException(String message) { super(message); }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("ac");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}

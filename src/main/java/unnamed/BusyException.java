/*
 * An exception type with no message or cause, offering only a no-argument constructor.
 */
package unnamed;

import calrarel.CalraRel;

public final class BusyException extends Exception{ 

    static {
        CalraRel.classLoaded("bx");
    }
    
    public BusyException(){
        
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bx");
    }

    public static void staticSuperCleaningRoutine() {}
}

/*
 * Holds one public text string, empty by default, and calls CalraRel.classLoaded on load.
 */
package unnamed;

import calrarel.CalraRel;

public class TextHolder {
    public String text = "";
    static {
        CalraRel.classLoaded("aj");
    }
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("aj");
    }
    public static void staticSuperCleaningRoutine() {
    }

}

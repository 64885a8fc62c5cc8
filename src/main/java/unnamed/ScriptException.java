package unnamed;

import calrarel.CalraRel;

public final class ScriptException extends Exception {
    static {
        CalraRel.classLoaded("v");
    }

    public ScriptException(String message) {
        super(message);
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("v");
    }

    public static void staticSuperCleaningRoutine() {
        // no static fields
    }
}

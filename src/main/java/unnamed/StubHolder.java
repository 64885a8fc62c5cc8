package unnamed;

import calrarel.CalraRel;

// Empty class without members
public final class StubHolder {
    static {
        CalraRel.classLoaded("t");
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("t");
    }

    public static void staticSuperCleaningRoutine() {
        // no static fields
    }
}

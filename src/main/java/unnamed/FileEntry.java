/*
 * A mutable record for one file-list entry: a type code, size in bytes, permission, owner, group,
 * name and date strings, and a selection flag, all public fields.
 */
package unnamed;

import calrarel.CalraRel;

public final class FileEntry {
    static {
        CalraRel.classLoaded("y");
    }

    /**
     * Type code; it defaults to 2, and isDirectory treats only 1 as a directory.
     */
    public byte type = 2;
    public long sizeBytes = 0L;
    public String permissions = "";
    public String owner = "";
    public String group = "";
    public String name = "";
    public String date = "";
    public boolean selected = false;

    public FileEntry(String name, byte type) {
        this.name = name;
        this.type = type;
    }

    public final boolean isDirectory() {
        return type == 1;
    }

    /**
     * Repeats the static initializer's CalraRel.classLoaded call with the same tag.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("y");
    }

    public static void staticSuperCleaningRoutine() {
        // no static fields
    }
}

/*
 * Runs a rename as a queued job. run starts the monitor, then lets the controller ask for the new
 * name and rename the entry. Any exception goes to the controller's failed. The end is always
 * reported through finished, so the progress display closes even after an error.
 */
package unnamed;

import calrarel.CalraRel;

// Rename: asks for a new name and renames an entry
public final class RenameJob implements JobHandler
{
    private SessionController controller;
    private int panel;
    private FileEntry entry;

    static {
        CalraRel.classLoaded("bh");
    }

    public RenameJob(SessionController controller_, int panel_, FileEntry entry_) {
        controller=controller_;
        panel=panel_;
        entry=entry_;
    }

    public final void run(TransferMonitor monitor)
    {
        try {
            monitor.start();
            controller.renameEntry(panel, entry);
        } catch(Exception e) {
            controller.failed(e);
        } finally {
            controller.finished(monitor);
        }
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("bh");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}

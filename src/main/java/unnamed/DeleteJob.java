/*
 * Keeps the panel and the entries chosen for deletion; run starts the monitor, calls the
 * controller's delete with them, routes any Exception to failed and ends with finished even when
 * deletion fails.
 */
package unnamed;

import calrarel.CalraRel;

// Delete: asks to confirm, then deletes the marked entries
public final class DeleteJob implements JobHandler
{
    private SessionController controller;
    private int panel;
    private FileEntry[] entries;

    static {
        CalraRel.classLoaded("bl");
    }

    public DeleteJob(SessionController controller_, int panel_, FileEntry[] entries_) {
        controller=controller_;
        panel=panel_;
        // The array reference is kept as passed, so changes the caller makes to it before run are
        // seen there.
        entries=entries_;
    }

    public final void run(TransferMonitor monitor)
    {
        try {
            monitor.start();
            controller.delete(panel, entries);
        } catch(Exception e) {
            controller.failed(e);
        } finally {
            controller.finished(monitor);
        }
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("bl");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}

/*
 * Carries a source FileSystem, its folder path, the entries to copy and a target panel into run,
 * which starts the monitor and passes all of them, with the monitor, to the controller's copy.
 */
package unnamed;

import calrarel.CalraRel;

// Paste and Upload: copies marked files into a panel's folder
public final class CopyJob implements JobHandler
{
    private SessionController controller;
    private FileSystem from;
    private String fromPath;
    private FileEntry[] entries;
    private int panel;

    static {
        CalraRel.classLoaded("aq");
    }

    public CopyJob(SessionController controller_, FileSystem from_, String fromPath_, FileEntry[] entries_, int panel_) {
        controller=controller_;
        from=from_;
        fromPath=fromPath_;
        entries=entries_;
        panel=panel_;
    }

    public final void run(TransferMonitor monitor)
    {
        try {
            monitor.start();
            // Unlike the other jobs, this one hands the monitor to the controller's work call
            // itself, not just to finished.
            controller.copy(from, fromPath, entries, panel, monitor);
        } catch(Exception e) {
            controller.failed(e);
        } finally {
            controller.finished(monitor);
        }
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("aq");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}

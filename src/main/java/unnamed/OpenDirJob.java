/*
 * Holds a panel, a folder name and a forced flag until run, which starts the monitor, passes all
 * three to the controller's changeDir, reports any Exception through failed and always finishes
 * with finished.
 */
package unnamed;

import calrarel.CalraRel;

// Opens a folder of a panel, or its parent for ".."
public final class OpenDirJob implements JobHandler
{
    private SessionController controller;
    private int panel;
    private String dir;
    /**
     * Passed through untouched as changeDir's third argument; this class never reads it.
     */
    private boolean forced;

    static {
        CalraRel.classLoaded("ap");
    }

    public OpenDirJob(SessionController controller_, int panel_, String dir_, boolean forced_) {
        controller=controller_;
        panel=panel_;
        dir=dir_;
        forced=forced_;
    }

    public final void run(TransferMonitor monitor)
    {
        try {
            monitor.start();
            controller.changeDir(panel, dir, forced);
        } catch(Exception e) {
            controller.failed(e);
        } finally {
            controller.finished(monitor);
        }
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("ap");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}

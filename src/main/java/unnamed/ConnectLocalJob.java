/*
 * Holds a panel and a path until run, which starts the monitor, asks the controller to open the
 * path locally, passes any Exception to failed, and ends with finished on the same monitor.
 */
package unnamed;

import calrarel.CalraRel;

// Connect Local: opens the phone's file system in a panel
public final class ConnectLocalJob implements JobHandler
{
    private SessionController controller;
    private int panel;
    private String path;

    static {
        CalraRel.classLoaded("ag");
    }

    public ConnectLocalJob(SessionController controller_, int panel_, String path_) {
        controller=controller_;
        panel=panel_;
        path=path_;
    }

    public final void run(TransferMonitor monitor)
    {
        try {
            monitor.start();
            controller.openLocal(panel, path);
        } catch(Exception e) {
            controller.failed(e);
        } finally {
            // Runs after failed as well, so the monitor is handed back on success and on failure
            // alike.
            controller.finished(monitor);
        }
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("ag");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}

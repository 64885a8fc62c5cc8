/*
 * Stores only a panel index; run starts the monitor, asks the controller to make a folder in that
 * panel, reports any Exception through failed, and always finishes with finished.
 */
package unnamed;

import calrarel.CalraRel;

// Create dir: asks for a name and creates the folder
public final class CreateDirJob implements JobHandler
{
    private SessionController controller;
    private int panel;

    static {
        CalraRel.classLoaded("bj");
    }

    public CreateDirJob(SessionController controller_, int panel_) {
        controller=controller_;
        panel=panel_;
    }

    /**
     * The folder name is not held here; makeDir gets only the panel.
     */
    public final void run(TransferMonitor monitor)
    {
        try {
            monitor.start();
            controller.makeDir(panel);
        } catch(Exception e) {
            controller.failed(e);
        } finally {
            controller.finished(monitor);
        }
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("bj");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}

/*
 * Keeps a panel index; run starts the monitor, asks the controller to refresh that panel, hands
 * any Exception to failed and closes with finished whatever the outcome.
 */
package unnamed;

import calrarel.CalraRel;

// Refresh: lists a panel's folder again
public final class RefreshJob implements JobHandler
{
    private SessionController controller;
    private int panel;

    static {
        // Registers "bm" so that CalraRel's cleanup after an app ends includes this class.
        CalraRel.classLoaded("bm");
    }

    public RefreshJob(SessionController controller_, int panel_) {
        controller=controller_;
        panel=panel_;
    }

    public final void run(TransferMonitor monitor)
    {
        try {
            monitor.start();
            controller.refreshPanel(panel);
        } catch(Exception e) {
            controller.failed(e);
        } finally {
            controller.finished(monitor);
        }
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("bm");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}

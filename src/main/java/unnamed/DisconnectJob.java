/*
 * Holds a panel index for run, which starts the monitor, asks the controller to close that panel,
 * passes any Exception to failed and always calls finished afterwards.
 */
package unnamed;

import calrarel.CalraRel;

// Disconnect: closes a panel's file system (an FTP server sees QUIT)
public final class DisconnectJob implements JobHandler
{
    private SessionController controller;
    private int panel;

    static {
        CalraRel.classLoaded("bg");
    }

    public DisconnectJob(SessionController controller_, int panel_) {
        controller=controller_;
        panel=panel_;
    }

    public final void run(TransferMonitor monitor)
    {
        try {
            monitor.start();
            controller.close(panel);
        } catch(Exception e) {
            controller.failed(e);
        } finally {
            // Called from finally, so finished follows failed when close throws.
            controller.finished(monitor);
        }
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("bg");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}

/*
 * Keeps a panel index and ConnectionSettings until run, which starts the monitor, has the
 * controller open the remote side with them, reports any Exception through failed and always
 * closes with finished.
 */
package unnamed;

import calrarel.CalraRel;

// Connect Remote: logs in to an FTP server in a panel
public final class ConnectRemoteJob implements JobHandler
{
    private SessionController controller;
    private int panel;
    private ConnectionSettings connection;

    static {
        // Registered under "an" so that CalraRel's cleanup after an app ends includes this class.
        CalraRel.classLoaded("an");
    }

    public ConnectRemoteJob(SessionController controller_, int panel_, ConnectionSettings connection_) {
        controller=controller_;
        panel=panel_;
        connection=connection_;
    }

    public final void run(TransferMonitor monitor)
    {
        try {
            monitor.start();
            controller.openRemote(panel, connection);
        } catch(Exception e) {
            controller.failed(e);
        } finally {
            controller.finished(monitor);
        }
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("an");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}

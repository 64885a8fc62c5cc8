/*
 * Runs the registration prompt as a queued job. run starts the monitor and lets the controller ask
 * for a code, which it never accepts. Any exception goes to failed, and finished always closes the
 * progress display.
 */
package unnamed;

import calrarel.CalraRel;

// Register: asks for a code; none is accepted
public final class SessionControllerHelper10 implements JobHandler
{
    private SessionController controller;

    static {
        CalraRel.classLoaded("bp");
    }

    public SessionControllerHelper10(SessionController controller_) {
        controller=controller_;
    }

    public final void run(TransferMonitor monitor)
    {
        try {
            monitor.start();
            controller.register();
        } catch(Exception e) {
            controller.failed(e);
        } finally {
            controller.finished(monitor);
        }
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("bp");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}

/*
 * Job body; TaskQueue.dispatch calls run with the job's own monitor.
 */
package unnamed;

public interface JobHandler
{
    public abstract void run(TransferMonitor job);
}

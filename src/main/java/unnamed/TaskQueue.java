/*
 * Runs work one job at a time through a single worker thread, a TaskQueueWorker started by the
 * constructor. submit returns a new TransferMonitor tied to that worker while the queue is not
 * busy, and throws BusyException otherwise. dispatch runs a job that has no thread on the caller.
 * Otherwise it makes the job current and notifies the job's thread.
 */
package unnamed;

import calrarel.CalraRel;

public final class TaskQueue
{
    boolean busy=false;
    public Thread worker=null;
    public TransferMonitor current=null;

    static {
        CalraRel.classLoaded("ad");
    }

    public TaskQueue() {
        worker=new TaskQueueWorker(this);
        worker.start();
    }

    public final TransferMonitor submit(JobHandler handler, ProgressUpdater updater) throws BusyException
    {
        if(!busy) {
            busy=true;
            current=new TransferMonitor(handler, updater, worker);
            return current;
        }
        throw new BusyException();
    }

    public final void dispatch(TransferMonitor job) throws BusyException
    {
        // A job without a thread runs synchronously inside dispatch.
        if(job.thread==null) {
            job.handler.run(job);
        } else {
            // notify may only be called while holding that object's monitor, which this block
            // acquires.
            synchronized(current.thread) {
                current=job;
                job.thread.notify();
            }
        }
    }

    public final void cancel(ProgressUpdater updater)
    {
        if(current!=null) current.cancel();
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("ad");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}

package unnamed;

import calrarel.CalraRel;

public final class TaskQueue
{
    private boolean busy=false;
    public Thread worker=null;
    public Job current=null;

    static {
        CalraRel.classLoaded("ad");
    }

    public TaskQueue() {
        worker=new Thread() {
            public final void run()
            {
                try {
                    for(;;) {
                        synchronized(this) {
                            wait();
                        }
                        try {
                            current.handler.run(current);
                        } catch(RuntimeException re) {
                        }
                        synchronized(this) {
                            busy=false;
                            current=null;
                        }
                    }
                } catch(InterruptedException e) {
                }
            }
        };
        worker.start();
    }

    public final Job submit(JobHandler handler, ProgressUpdater updater) throws BusyException
    {
        if(!busy) {
            busy=true;
            current=new Job(handler, updater, worker);
            return current;
        }
        throw new BusyException();
    }

    public final void dispatch(Job job) throws BusyException
    {
        if(job.thread==null) {
            job.handler.run(job);
        } else {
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

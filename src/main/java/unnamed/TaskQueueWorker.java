/*
 * Runs queued jobs one at a time. It waits on its own lock until notified, then runs the queue's
 * current handler with that job as the monitor and drops any RuntimeException. It then clears busy
 * and current under the same lock so another job can be submitted. An interrupt while waiting ends
 * the thread.
 */
package unnamed;

import calrarel.CalraRel;

public final class TaskQueueWorker extends Thread
{
    private TaskQueue queue=null;

    static {
        CalraRel.classLoaded("ao");
    }

    public TaskQueueWorker(TaskQueue queue_) {
        queue=queue_;
    }

    public final void run()
    {
        try {
            for(;;) {
                synchronized(this) {
                    wait();
                }
                try {
                    queue.current.handler.run(queue.current);
                } catch(RuntimeException re) {
                }
                synchronized(this) {
                    queue.busy=false;
                    queue.current=null;
                }
            }
        } catch(InterruptedException e) {
        }
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("ao");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}

/*
 * Connects a running transfer to an optional ProgressUpdater and to a cancellation flag. After
 * cancel, the next setProgress or setProgressMessage call throws InterruptedException, and
 * RemoteFileSystem.transfer uses that to stop. Updates are skipped when progress is null, and each
 * delivered update sleeps for 1 ms.
 */
package unnamed;

import calrarel.CalraRel;

public final class TransferMonitor {
    
    
    public JobHandler handler = null;
    
    public Thread thread = null;
    
    /**
     * Never cleared once set.
     */
    private boolean cancelled = false;
    
    public ProgressUpdater progress = null;

    static {
        CalraRel.classLoaded("bw");
    }
    
    public TransferMonitor( JobHandler l, ProgressUpdater p, Thread t ) {
        handler = l;
        thread = t;
        progress = p;
    }
    
    public final void cancel() {
        cancelled = true;
    }
    
    public final void setProgress( final long progress ) throws InterruptedException {
        // The cancellation check comes first, so a cancelled transfer is stopped even when no
        // ProgressUpdater is attached.
        if ( !cancelled ) {
            if ( this.progress != null ) {
                this.progress.setProgress( progress );
                // Pausing 1 ms lets other threads run between updates; an interrupt during the
                // sleep also propagates.
                Thread.sleep(1);
            }
        } else {
            throw new InterruptedException();
        }
    }
    
    public final void setProgressMessage( final long progress, final String message ) throws InterruptedException {
        if ( !cancelled ) {
            if ( this.progress != null ) {
                this.progress.setProgressText( progress, message );
                Thread.sleep(1);
            }
        } else {
            throw new InterruptedException();
        }
    }
    
    public final void setProgressRange( long maximum, long value, String message ) {
        // Unlike the other update methods, this one ignores the call after cancellation instead of
        // throwing.
        if ( !cancelled && progress != null ) {
            progress.startProgress( maximum, value, message );
        }
    }
    
    /**
     * Hides the progress display even after cancellation.
     */
    public final void finish() throws InterruptedException {
        if ( progress != null ) {
            progress.hideProgress();
            Thread.sleep(1);
        }
    }
    
    public final void start() throws InterruptedException {
        if ( progress != null ) {
            progress.showProgress();
            Thread.sleep(1);
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bw");
    }

    public static void staticSuperCleaningRoutine() {}
}

/*
 * The controller behind ElneNor's two panels. Each panel holds a FileSystem: LocalFileSystem for
 * the phone, RemoteFileSystem for an FTP server. Operations that touch a file system, or that wait for
 * the user (confirm, text input), run on TaskQueue's worker thread as job handlers (ConnectLocalJob,
 * CopyJob and the like), with the progress display shown while they run. The client
 * settings are kept in a record store through LocalFileSystem's record helpers.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import elnenor.ElneNor;

import calrarel.CalraRel;

public final class SessionController
{
    /**
     * Record store that holds the client settings; staticClinitSuperClone sets it again and
     * staticSuperCleaningRoutine clears it.
     */
    private static String storeName;
    public ClientSettings settings=null;
    private ElneNor owner=null;
    private TaskQueue queue=null;
    /**
     * Index 0 and 1 are the two panels; a slot is null while its panel has no open file system.
     */
    private FileSystem[] fileSystems=new FileSystem[2];
    // What Copy Selected took: the marked entries, their file system and folder
    private FileEntry[] copied=null;
    /**
     * Kept as the file system object and its folder at copy time, so a later paste reads from that
     * folder even after the panel has moved elsewhere.
     */
    private FileSystem copiedFrom=null;
    private String copiedPath=null;
    private String aboutInfo=null;

    static {
        CalraRel.classLoaded("SessionController");
        storeName="MobyFtp";
    }

    /**
     * A missing store (FileException) or a read error (IOException) is swallowed, so construction
     * never fails over saved state.
     */
    public SessionController(ElneNor owner_) {
        owner=owner_;
        settings=new ClientSettings();
        try {
            DataInput in=LocalFileSystem.readRecordStore(storeName);
            settings.readState(in);
            LocalFileSystem.closeRecordReader(in, storeName);
        } catch(FileException fe) {
            // nothing saved yet: the defaults stay
        } catch(IOException ioe) {
        }
        queue=new TaskQueue();
    }

    //------------------------------ Requests from the UI -----------------------------
    public final void connectLocal(int panel, String path) { submit(new ConnectLocalJob(this, panel, path), false); }

    /**
     * The connection is stored and saved before the job runs, so it is kept even when connecting
     * then fails.
     */
    public final void connectRemote(ConnectionSettings connection, int panel)
    {
        settings.connection=connection;
        saveSettings();
        submit(new ConnectRemoteJob(this, panel, connection), false);
    }

    public final void openDir(int panel, String dir, boolean forced) { submit(new OpenDirJob(this, panel, dir, forced), false); }

    public final void cdParent(int panel) { openDir(panel, "..", false); }

    /**
     * Runs on the calling thread, not the queue. The first pass counts the marked entries so the
     * array is sized exactly; the second fills it. With two of five marked, copied holds those two
     * in list order.
     */
    public final void copySelected(FileEntry[] entries, int panel)
    {
        if(entries==null || fileSystems[panel]==null) return;
        int count=0;
        for(int i=0; i<entries.length; i++) if(entries[i].selected) count++;
        copied=new FileEntry[count];
        count=0;
        for(int i=0; i<entries.length; i++) if(entries[i].selected) copied[count++]=entries[i];
        copiedFrom=fileSystems[panel];
        copiedPath=copiedFrom.getCurrentDir();
    }

    public final void paste(int panel)
    {
        // Nothing is copied until Copy Selected has run; the target is the panel pasted into, and
        // the job can be cancelled.
        if(copied!=null) submit(new CopyJob(this, copiedFrom, copiedPath, copied, panel), true);
    }

    public final void uploadEntries(int panel, FileEntry[] entries)
    {
        if(entries!=null && fileSystems[panel]!=null)
            submit(new CopyJob(this, fileSystems[panel], fileSystems[panel].getCurrentDir(), entries, 1-panel), true);
    }

    public final void rename(FileEntry entry, int panel) { submit(new RenameJob(this, panel, entry), false); }

    public final void createDir(int panel) { submit(new CreateDirJob(this, panel), false); }

    public final void deleteSelected(FileEntry[] entries, int panel) { submit(new DeleteJob(this, panel, entries), false); }

    public final void refresh(int panel) { submit(new RefreshJob(this, panel), false); }

    public final void requestRegister() { submit(new SessionControllerHelper10(this), false); }

    public final void disconnect(int panel) { submit(new DisconnectJob(this, panel), false); }

    /**
     * Runs on the calling thread; with the panel closed the entry comes back unchanged.
     */
    public final FileEntry fileProperties(FileEntry entry, int panel)
    {
        if(fileSystems[panel]==null) return entry;
        return fileSystems[panel].getDetails(entry, null);
    }

    public final void requestAbout()
    {
        // The text is built on first use and kept until resetInfo clears it.
        if(aboutInfo==null) {
            aboutInfo="MobyFtp\nA two-panel file manager for the phone and FTP servers.\n\u00a9 Northwind Labs\n\nUnregistered version";
        }
        owner.showAbout(aboutInfo);
    }

    public final void resetInfo() { aboutInfo=null; }

    public final void applySettings(ClientSettings changed)
    {
        settings=changed;
        saveSettings();
        // The passive mode reaches open connections at once; the cache size the next connection
        for(int i=0; i<fileSystems.length; i++) {
            // Only remote panels take the passive-mode setting; local file systems are skipped.
            if(fileSystems[i] instanceof RemoteFileSystem) ((RemoteFileSystem)fileSystems[i]).setPassiveMode(settings.passiveMode);
        }
    }

    public final void cancelProgress(ProgressUpdater updater) { queue.cancel(updater); }

    public final void shutdown()
    {
        for(int i=0; i<fileSystems.length; i++) {
            if(fileSystems[i]!=null) fileSystems[i].close();
            fileSystems[i]=null;
        }
        // Interrupting the worker ends its wait loop, so no queued job runs after the panels are
        // closed.
        queue.worker.interrupt();
        owner.dispose();
    }

    //------------------------------ Work done by the job handlers ------------------------------
    final void openLocal(int panel, String path) throws AppException, FileException
    {
        // The panel is closed and shown empty first. The new file system is stored only after
        // changeDir succeeds, so a bad path leaves the panel closed.
        close(panel);
        LocalFileSystem fs=new LocalFileSystem();
        if(path.length()>0) fs.changeDir(path, false);
        fileSystems[panel]=fs;
        list(panel, false);
    }

    final void openRemote(int panel, ConnectionSettings connection) throws AppException, FileException
    {
        close(panel);
        // The connection takes the current passive-mode setting, not the one saved with it; a
        // failing constructor leaves the panel closed.
        connection.passiveMode=settings.passiveMode;
        // Anonymous logins give the anonymous password from the settings
        fileSystems[panel]=new RemoteFileSystem(connection, settings.cacheSize, settings.anonymousPassword, settings.cacheSize);
        list(panel, false);
    }

    final void changeDir(int panel, String dir, boolean forced) throws AppException, FileException
    {
        // A closed panel makes this a no-op.
        if(fileSystems[panel]==null) return;
        fileSystems[panel].changeDir(dir, false);
        list(panel, forced);
    }

    // Copies the marked files (folders are skipped) into the other panel's current folder
    final void copy(FileSystem from, String fromPath, FileEntry[] entries, int panel, TransferMonitor monitor) throws AppException, FileException, InterruptedException
    {
        FileSystem to=fileSystems[panel];
        if(to==null) return;
        try {
            for(int i=0; i<entries.length; i++) {
                FileEntry entry=entries[i];
                if(!entry.selected || entry.isDirectory()) continue;
                if(to.exists(entry) && !owner.confirm("Overwrite "+entry.name+"?")) continue;
                from.getDetails(entry, fromPath);
                // A zero-byte file still gets a range of 1, so the range is never zero.
                monitor.setProgressRange(entry.sizeBytes>0 ? entry.sizeBytes : 1, 0, entry.name);
                monitor.setProgressMessage(0, entry.name);
                // Each target handle is closed in the finally even when the transfer throws or is
                // cancelled.
                FileHandle target=to.openStream(entry, true);
                try {
                    from.transfer(entry, target, monitor, fromPath);
                } finally {
                    target.close();
                }
            }
        } finally {
            // The target panel is re-listed with a forced refresh even after a failure or cancel,
            // so partly copied files show up.
            list(panel, true);
        }
    }

    final void renameEntry(int panel, FileEntry entry) throws AppException, FileException
    {
        String name=owner.getInputText("Rename", entry.name, false);
        // Cancel (null) or an empty name ends the job with nothing renamed; the panel is checked
        // only after the dialog.
        if(name==null || name.length()==0 || fileSystems[panel]==null) return;
        fileSystems[panel].rename(entry, name);
        list(panel, false);
    }

    final void makeDir(int panel) throws AppException, FileException
    {
        String name=owner.getInputText("Create dir", "", false);
        if(name==null || name.length()==0 || fileSystems[panel]==null) return;
        fileSystems[panel].makeDir(name);
        list(panel, false);
    }

    final void delete(int panel, FileEntry[] entries) throws AppException, FileException
    {
        if(entries==null || fileSystems[panel]==null) return;
        // One confirmation covers all marked entries; declining leaves the listing as it was.
        if(!owner.confirm("Delete the selected files?")) return;
        try {
            for(int i=0; i<entries.length; i++) {
                if(entries[i].selected) fileSystems[panel].delete(entries[i]);
            }
        } finally {
            // Re-listed in a finally, so files deleted before a failure no longer show.
            list(panel, false);
        }
    }

    final void refreshPanel(int panel) throws AppException, FileException
    {
        if(fileSystems[panel]!=null) list(panel, true);
    }

    // No registration code is accepted: the program stays unregistered
    final void register()
    {
        // Cancel returns quietly; any entered text, even empty, gets the same message for 3000 ms.
        String code=owner.getInputText("Register", "", false);
        if(code==null) return;
        owner.showNagScreen("The code is not valid.\nThis copy of MobyFtp stays unregistered.", 3000L);
    }

    // Shows a failed job's message; a cancelled one shows none
    final void failed(Exception e)
    {
        // A cancelled copy ends in InterruptedException and shows no error; an exception without a
        // message gets a fixed text.
        if(e instanceof InterruptedException) return;
        owner.showError(e.getMessage()!=null ? e.getMessage() : "Operation failed");
    }

    /**
     * Called from every job's finally; an interrupt while finishing is ignored.
     */
    final void finished(TransferMonitor monitor)
    {
        try {
            monitor.finish();
        } catch(InterruptedException ie) {
        }
    }

    //------------------------------------------------------------------------------------
    private void submit(JobHandler handler, boolean cancelable)
    {
        try {
            // If the queue throws BusyException the job is dropped and the user is told to wait;
            // nothing is queued behind the running job.
            queue.dispatch(queue.submit(handler, owner.getProgressView(cancelable)));
        } catch(BusyException busy) {
            owner.showError("Please wait until the running operation ends.");
        }
    }

    private void list(int panel, boolean forced) throws AppException, FileException
    {
        // Every caller first checks or sets fileSystems[panel], so fs is not null here.
        FileSystem fs=fileSystems[panel];
        owner.refreshFileSystem(panel, fs.listFiles(forced), fs.getHostName());
    }

    final void close(int panel)
    {
        if(fileSystems[panel]!=null) {
            fileSystems[panel].close();
            fileSystems[panel]=null;
        }
        // The panel view is cleared even if it was already closed.
        owner.refreshFileSystem(panel, null, null);
    }

    private void saveSettings()
    {
        // Failures are shown to the user and not thrown, so the caller goes on with the new
        // settings in memory.
        try {
            DataOutput out=LocalFileSystem.openRecordWriter(storeName);
            settings.writeState(out);
            LocalFileSystem.writeRecordStore(out, storeName);
        } catch(FileException fe) {
            owner.showError("Settings could not be saved");
        } catch(IOException ioe) {
            owner.showError("Settings could not be saved");
        }
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("SessionController");
        storeName="MobyFtp";
    }

    public static void staticSuperCleaningRoutine()
    {
        storeName=null;
    }
}

/*
 * Main screen of the download app. The constructor loads the last URL and save folder from the
 * "setting" store into NewDownloadForm's static fields, and earlier log lines from the "log" store
 * into the shared logLines vector. The commands quit, open a new-download form or open the log
 * form. startDownload brings this form back and appends a DownloadItem that is already loading.
 * saveSettingsAndLog writes both stores back and keeps only the last ten log lines.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;

import com.zalvafen.LocalStore;

import calrarel.FakeDisplay;
import calrarel.CalraRel;

public final class MainForm extends Form implements CommandListener {

    private MobilGet owner;
    private FakeDisplay display;
    private Command exitCommand = new Command("Выход", Command.CANCEL, 0);
    private Command startCommand = new Command("Начать", Command.OK, 0);
    private Command downloadsCommand = new Command("Загрузки", Command.ITEM, 1);
    /**
     * Static and shared: the constructor appends the stored lines to it, and saveSettingsAndLog
     * reads it.
     */
    public static Vector logLines = new Vector<String>();

    public MainForm(MobilGet midlet) {
        super("MobilGet");
        this.owner = midlet;
        this.addCommand(this.exitCommand);
        this.addCommand(this.startCommand);
        this.addCommand(this.downloadsCommand);
        this.setCommandListener(this);
        this.display = FakeDisplay.getDisplay(midlet);
        LocalStore settingStore = new LocalStore("setting");
        String[] loadedData = settingStore.loadStrings();
        // A stored settings array is read as URL at index 0 and folder at index 1.
        if (loadedData != null) {
            NewDownloadForm.lastUrl = loadedData[0];
            NewDownloadForm.saveDir = loadedData[1];
        }
        LocalStore logStore = new LocalStore("log");
        String[] logData = logStore.loadStrings();
        if (logData != null) {
            for (int i = 0; i < logData.length; i++) {
                logLines.addElement(logData[i]);
            }
        }
    }

    public static void saveSettingsAndLog() {
        LocalStore settingStore = new LocalStore("setting");
        String[] settingData = new String[2];
        settingData[0] = NewDownloadForm.lastUrl;
        settingData[1] = NewDownloadForm.saveDir;
        settingStore.saveStrings(settingData);
        LocalStore logStore = new LocalStore("log");
        // only the last 10 log lines are kept
        int startIndex = logLines.size() >= 10 ? logLines.size() - 10 : 0;
        String[] logData = new String[logLines.size() - startIndex];
        for (int i = startIndex; i < logLines.size(); i++) {
            // Concatenating with "" turns any element into a String.
            logData[(i - startIndex)] = "" + logLines.elementAt(i);
        }
        logStore.saveStrings(logData);
    }

    public final void commandAction(Command com, Displayable disp) {
        // CalraRel sees each command first, and a true result ends handling here.
        if (CalraRel.previewCommandAction(this, com, disp)) {
            return;
        }
        if (com == this.exitCommand) {
            this.owner.quit();
        } else if (com == this.startCommand) {
            new NewDownloadForm(this.display, this);
        } else if (com == this.downloadsCommand) {
            new LoadLogForm(this.display, this);
        }
    }

    public final void startDownload(String url, String folder, String fileName) {
        this.display.setCurrent(this);
        // The item is as wide as the form and three default-font lines tall, and it starts loading
        // before it is appended.
        DownloadItem downloadItem = new DownloadItem(url, folder, fileName, this.getWidth(), Font.getDefaultFont().getHeight() * 3);
        downloadItem.startLoading();
        this.append(downloadItem);
    }

    /**
     * Nulls the log vector. The static initializer and staticClinitSuperClone each set a new empty
     * one.
     */
    public static void staticSuperCleaningRoutine() {
        logLines = null;
    }
    static {
        CalraRel.classLoaded("ba");
        logLines = new Vector<String>();
    }
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ba");
        logLines = new Vector<String>();
    }

}

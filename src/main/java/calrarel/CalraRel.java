package calrarel;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import calrarel.misc.PublicKeys;

// The MIDlet that the host starts: it lists the bundled apps and runs the one chosen. When an app
// ends, every class that has registered itself gets fresh static state, so it can start again.
public class CalraRel extends MIDlet implements CommandListener {
	public static PrintStream out = System.out;

	static CalraRel suite;
	private static final Vector loadedClasses = new Vector();

	private static final String[] APP_NAMES = { "MobilGet", "MobyFtp", "WebBrowser", "Browser" };
	private static final String[] APP_CLASSES = { "unnamed.MobilGet", "elnenor.ElneNor", "unnamed.WebBrowser",
			"unnamed.Browser" };

	private final List appList;
	private final Command exitCommand = new Command("Exit", Command.EXIT, 1);
	private FakeMIDlet running;

	public CalraRel() {
		suite = this;
		appList = new List("CalraRel", Choice.IMPLICIT, APP_NAMES, null);
		appList.addCommand(exitCommand);
		appList.setCommandListener(this);
	}

	protected void startApp() {
		if (running != null)
			running.startApp();
		else
			Display.getDisplay(this).setCurrent(appList);
	}

	protected void pauseApp() {
		if (running != null)
			running.pauseApp();
	}

	protected void destroyApp(boolean unconditional) {
		if (running != null)
			running.destroyApp(unconditional);
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == exitCommand) {
			destroyApp(true);
			notifyDestroyed();
		} else if (command == List.SELECT_COMMAND) {
			// the host starts a MIDlet off its event thread: so the app's first screens show in turn
			final int index = appList.getSelectedIndex();
			new Thread() {
				public void run() {
					startApp(index);
				}
			}.start();
		}
	}

	private void startApp(int index) {
		try {
			running = (FakeMIDlet) Class.forName(APP_CLASSES[index]).newInstance();
			running.startApp();
		} catch (Exception e) {
			e.printStackTrace(out);
			appDestroyed(running);
		}
	}

	// An app has ended: show the list again, then, once the host has put the app's last screen away
	// (its queue runs in order), clean and re-initialise every registered class.
	static void appDestroyed(FakeMIDlet app) {
		if (app != null)
			FakeDisplay.forget(app);
		suite.running = null;
		Display display = Display.getDisplay(suite);
		display.setCurrent(suite.appList);
		display.callSerially(new Runnable() {
			public void run() {
				String[] names = new String[loadedClasses.size()];
				loadedClasses.copyInto(names);
				for (int i = 0; i < names.length; i++)
					ClassManager.cleanClass(names[i]);
				for (int i = 0; i < names.length; i++)
					ClassManager.reinitClass(names[i]);
			}
		});
	}

	public static void classLoaded(String runtimeName) {
		synchronized (loadedClasses) {
			if (!loadedClasses.contains(runtimeName))
				loadedClasses.addElement(runtimeName);
		}
	}

	public static Image createImage(String path, String runtimeName) throws IOException {
		return Image.createImage(path);
	}

	public static InputStream getResourceAsStream(Class owner, String path, String runtimeName) {
		return owner.getResourceAsStream(path);
	}

	public static RecordStore openRecordStore(String name, boolean create, String runtimeName)
			throws RecordStoreException {
		return RecordStore.openRecordStore(name, create);
	}

	public static void deleteRecordStore(String name, String runtimeName) throws RecordStoreException {
		RecordStore.deleteRecordStore(name);
	}

	public static String[] listRecordStores(String runtimeName) {
		return RecordStore.listRecordStores();
	}

	// The launcher has the first look at every command; it keeps none of the apps' commands.
	public static boolean previewCommandAction(Object listener, Command command, Displayable displayable) {
		return false;
	}

	public static void globalKeyPressed(Canvas canvas, int keyCode) {
		((PublicKeys) canvas).__keyPressed(keyCode);
	}

	public static void globalKeyReleased(Canvas canvas, int keyCode) {
		((PublicKeys) canvas).__keyReleased(keyCode);
	}

	public static void globalKeyRepeated(Canvas canvas, int keyCode) {
		((PublicKeys) canvas).__keyRepeated(keyCode);
	}
}

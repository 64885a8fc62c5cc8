package calrarel;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.ScreenAccess;

import org.microemu.app.Headless;

// Boots the suite once per test JVM in MicroEmulator's headless mode, with user.home (and so
// file:///) in a temporary folder, and drives its screens as a person would.
public final class Suite {
	public static final int MOBILGET = 0, MOBYFTP = 1, WEBBROWSER = 2, BROWSER = 3;
	public static File home;

	private Suite() {
	}

	public static synchronized void boot() throws Exception {
		if (CalraRel.suite != null)
			return;
		home = Files.createTempDirectory("suite-home").toFile();
		System.setProperty("user.home", home.getPath());
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--impl",
				"org.microemu.cldc.file.FileSystem", "calrarel.CalraRel" });
		waitFor(() -> current() instanceof List, "the suite's list");
	}

	// The folder that file:///<root>/ maps to.
	public static File fileRoot(String root) {
		File dir = new File(home, ".microemulator/filesystem/" + root);
		dir.mkdirs();
		return dir;
	}

	public static Displayable current() {
		return CalraRel.suite == null ? null : Display.getDisplay(CalraRel.suite).getCurrent();
	}

	public static void waitFor(BooleanSupplier condition, String what) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + "; showing " + current());
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static <T> T waitForScreen(Class<T> type) {
		waitFor(() -> type.isInstance(current()), type.getName());
		return type.cast(current());
	}

	public static <T extends Displayable> T waitForScreen(Class<T> type, String title) {
		waitFor(() -> type.isInstance(current()) && title.equals(current().getTitle()), title);
		return type.cast(current());
	}

	// Runs an action on the host's event thread, where the host runs a person's keys and commands,
	// and waits for it.
	public static void onEventThread(Runnable action) {
		Throwable[] failure = new Throwable[1];
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(CalraRel.suite).callSerially(() -> {
			try {
				action.run();
			} catch (Throwable t) {
				failure[0] = t;
			}
			done.countDown();
		});
		try {
			if (!done.await(10, TimeUnit.SECONDS))
				throw new AssertionError("the event thread is busy");
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		if (failure[0] != null)
			throw new AssertionError(failure[0]);
	}

	// Starts one of the suite's apps from its list.
	public static void startApp(int index) throws Exception {
		boot();
		List list = waitForScreen(List.class, "CalraRel");
		list.setSelectedIndex(index, true);
		onEventThread(() -> ScreenAccess.press(list, List.SELECT_COMMAND));
	}

	public static void press(Displayable screen, String label) {
		ScreenAccess.press(screen, ScreenAccess.command(screen, label));
	}

	public static void press(String label) {
		press(current(), label);
	}

	// A key pressed and released on a canvas of the suite, through the launcher's key hooks.
	public static void key(Canvas canvas, int keyCode) {
		onEventThread(() -> CalraRel.globalKeyPressed(canvas, keyCode));
		onEventThread(() -> CalraRel.globalKeyReleased(canvas, keyCode));
	}

	// The list is back, and the ended app's classes are cleaned (the host's next event after it).
	public static void waitForList() {
		waitForScreen(List.class, "CalraRel");
		onEventThread(() -> {
		});
	}
}

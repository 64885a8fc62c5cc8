package calrarel;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.ScreenAccess;

import org.junit.Test;
import org.microemu.MIDletBridge;

import elnenor.ElneNor;
import unnamed.AppConfig;
import unnamed.BrowserCanvas;
import unnamed.MainCanvas;
import unnamed.MainForm;
import unnamed.WebCanvas;

// The launcher: its list of apps, each app started to its first screen and ended back to the
// list with fresh static state, and Exit.
public class SuiteTest {

	@Test
	public void eachAppStartsFromTheListAndEndsBackToItThenExitEndsTheSuite() throws Exception {
		Suite.boot();
		List list = Suite.waitForScreen(List.class, "CalraRel");
		assertEquals(4, list.size());
		assertEquals("MobilGet", list.getString(0));
		assertEquals("MobyFtp", list.getString(1));
		assertEquals("WebBrowser", list.getString(2));
		assertEquals("Browser", list.getString(3));

		Suite.startApp(Suite.MOBILGET);
		Suite.key(Suite.waitForScreen(Canvas.class), Canvas.KEY_NUM5);
		Suite.press(Suite.waitForScreen(MainForm.class), "Выход");
		Suite.waitForList();

		Suite.startApp(Suite.MOBYFTP);
		MainCanvas canvas = Suite.waitForScreen(MainCanvas.class);
		// the panels show just before the app makes its controller; a person's Exit comes after it
		Field running = CalraRel.class.getDeclaredField("running");
		Field controller = ElneNor.class.getDeclaredField("controller");
		running.setAccessible(true);
		controller.setAccessible(true);
		Suite.waitFor(() -> {
			try {
				return controller.get(running.get(CalraRel.suite)) != null;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}, "MobyFtp's controller");
		// Exit.. with the app's screen still painting: nothing it paints may be cleaned under it
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try {
			Suite.key(canvas, AppConfig.leftSoftKey);
			Suite.key(canvas, canvas.getKeyCode(Canvas.UP));
			Suite.key(canvas, canvas.getKeyCode(Canvas.FIRE));
			Suite.waitForList();
		} finally {
			System.setErr(err);
		}
		assertEquals("", log.toString());

		Suite.startApp(Suite.WEBBROWSER);
		Suite.press(Suite.waitForScreen(WebCanvas.class), "Exit");
		Suite.waitForList();

		// Browser starts once per run of its classes: only the clean and re-init between runs
		// let it start a second time.
		for (int run = 0; run < 2; run++) {
			Suite.startApp(Suite.BROWSER);
			Suite.key(Suite.waitForScreen(BrowserCanvas.class), -7);
			Suite.waitForList();
		}

		ScreenAccess.press(list, ScreenAccess.command(list, "Exit"));
		Suite.waitFor(() -> MIDletBridge.getCurrentMIDlet() != CalraRel.suite, "the suite to end");
	}
}

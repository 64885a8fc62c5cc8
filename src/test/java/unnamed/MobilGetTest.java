/*
 * Drives the download app through the Suite harness against a JDK HttpServer on loopback. Tests
 * start the app from the suite's list, press its commands by label and fill NewDownloadForm's URL
 * and folder fields. They then read the outcome from three places: the private status of the last
 * DownloadItem via reflection, MainForm.logLines, and the files written under Suite.fileRoot. The
 * server, its files map and the announced lengths are static and never cleared, so entries made by
 * one test stay for the later ones. Several tests also rely on the app keeping its log, last URL
 * and folder across restarts.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ScreenAccess;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.zalvafen.InputForm;
import com.zalvafen.SplashScreen;

import calrarel.CalraRel;
import calrarel.Suite;

// MobilGet, run from the suite's list against an HTTP server on 127.0.0.1.
public class MobilGetTest {
	private static HttpServer server;
	private static String base;
	/**
	 * Maps a request path to the body served for it; a path missing from the map gets a 404.
	 */
	private static final Hashtable<String, byte[]> files = new Hashtable<>();
	// the length a response announces where it is not the body's; 0 announces none (chunked)
	private static final Hashtable<String, Long> announced = new Hashtable<>();

	@BeforeClass
	public static void serve() throws Exception {
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = files.get(path);
			// A 404 is sent with -1, the JDK's value for no body. A 200 announces the override
			// from announced when there is one, otherwise the body's real length.
			exchange.sendResponseHeaders(body == null ? 404 : 200,
					body == null ? -1 : announced.getOrDefault(path, (long) body.length));
			if (body != null)
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Booted once for the whole class; every test starts the app afresh from the suite's list.
		Suite.boot();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	/**
	 * Sends KEY_NUM5 to the splash screen, then waits for the main form titled "MobilGet".
	 */
	private static Form start() throws Exception {
		Suite.startApp(Suite.MOBILGET);
		Suite.key(Suite.waitForScreen(SplashScreen.class), Canvas.KEY_NUM5);
		return Suite.waitForScreen(Form.class, "MobilGet");
	}

	/**
	 * Waits until the suite's list is back, so the next start begins from a known screen.
	 */
	private static void exit(Form main) {
		Suite.press(main, "Выход");
		Suite.waitForList();
	}

	private static NewDownloadForm newDownload(Form main, String url, String folder) {
		Suite.press(main, "Начать");
		NewDownloadForm form = Suite.waitForScreen(NewDownloadForm.class);
		((TextField) form.get(0)).setString(url);
		if (folder != null)
			((TextField) form.get(1)).setString(folder);
		return form;
	}

	private static String download(Form main, String url, String folder) throws Exception {
		return download(main, newDownload(main, url, folder));
	}

	// Запуск, then Ok on the proposed name: gives the item's final status.
	private static String download(Form main, NewDownloadForm form) throws Exception {
		Suite.press(form, "Запуск");
		Suite.press(Suite.waitForScreen(InputForm.class), "Ok");
		Suite.waitForScreen(Form.class, "MobilGet");
		// The newly started download is taken to be the last item of the main form.
		DownloadItem item = (DownloadItem) main.get(main.size() - 1);
		// status is private, so it is read by reflection, and it stays null until the download has
		// ended with a result.
		Field status = DownloadItem.class.getDeclaredField("status");
		status.setAccessible(true);
		Suite.waitFor(() -> {
			try {
				return status.get(item) != null;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}, "the download of " + item.getLabel());
		return (String) status.get(item);
	}

	private static String serveFile(String name, String text) {
		// Returns the absolute URL under base, ready to type into the form.
		files.put("/files/" + name, text.getBytes());
		return base + "/files/" + name;
	}

	// the rows of the form's picture that hold black text: the items' addresses and file names
	private static int textRows(Form main) {
		Image shown = ScreenAccess.shown(main);
		int[] row = new int[shown.getWidth()];
		int rows = 0;
		for (int y = 0; y < shown.getHeight(); y++) {
			shown.getRGB(row, 0, row.length, 0, y, row.length, 1);
			for (int x = 0; x < row.length; x++)
				if ((row[x] & 0xFFFFFF) == 0) {
					rows++;
					break;
				}
		}
		return rows;
	}

	private static String lastLog() {
		return (String) MainForm.logLines.lastElement();
	}

	@Test
	public void splashShowsForItsDelayThenTheMainForm() throws Exception {
		Suite.startApp(Suite.MOBILGET);
		SplashScreen splash = Suite.waitForScreen(SplashScreen.class);
		// the release of the key that chose MobilGet from the list does not end the splash
		Suite.onEventThread(() -> CalraRel.globalKeyReleased(splash, Canvas.KEY_NUM5));
		Thread.sleep(300);
		assertSame(splash, Suite.current());
		assertArrayEquals(new String[] { "MobilGet", "Версия 1.2" }, splash.topLines);
		assertArrayEquals(new String[] { "Северодвинск, 2005" }, splash.bottomLines);
		Form main = Suite.waitForScreen(Form.class, "MobilGet");
		for (String label : new String[] { "Выход", "Начать", "Загрузки" })
			ScreenAccess.command(main, label);
		exit(main);
	}

	@Test
	public void newDownloadsLandInTheFolderAndAFailingOneShowsItsError() throws Exception {
		Suite.fileRoot("b");
		Form main = start();
		String one = serveFile("one.txt", "first file"), two = serveFile("two.bin", "second");
		// "Загружено" is the status a successful download ends with. The log line ends with the
		// byte count: "first file" is 10 bytes, giving "[10]".
		assertEquals("Загружено", download(main, one, "/b/"));
		assertEquals(one + " loaded [10]", lastLog());
		int rows = textRows(main);
		// With no folder given, the file still lands in /b/, the folder left in the form by the
		// previous download.
		assertEquals("Загружено", download(main, two, null));
		// the second item shows its address and file name below the first
		assertTrue(textRows(main) > rows);
		assertEquals("first file", new String(Files.readAllBytes(new File(Suite.fileRoot("b"), "one.txt").toPath())));
		assertEquals("second", new String(Files.readAllBytes(new File(Suite.fileRoot("b"), "two.bin").toPath())));
		// A folder with no such root makes the write fail. The status and the last log line are
		// the same error text.
		String error = download(main, one, "/nofolder/");
		assertTrue(error, error.startsWith("Write to '/nofolder/one.txt' failed"));
		assertEquals(error, lastLog());
		// After the failure a further download to a valid folder still succeeds.
		assertEquals("Загружено", download(main, two, "/b/"));
		exit(main);
	}

	@Test
	public void aBodyWithoutALengthIsWrittenAndOneCutShortIsNotShownAsLoaded() throws Exception {
		Form main = start();
		// 300 repetitions of ten digits make a 3000-byte body.
		String body = "0123456789".repeat(300);
		String whole = serveFile("nolength.txt", body), cut = serveFile("cut.txt", "abcd");
		// Announcing 0 makes the server send the body chunked, with no Content-Length. Announcing
		// 10 for a 4-byte body ends the stream early.
		announced.put("/files/nolength.txt", 0L);
		announced.put("/files/cut.txt", 10L);
		assertEquals("Загружено", download(main, whole, "/b/"));
		assertEquals(whole + " loaded [3000]", lastLog());
		assertEquals(body, new String(Files.readAllBytes(new File(Suite.fileRoot("b"), "nolength.txt").toPath())));
		// A short stream reports how many bytes came out of how many announced, and the four bytes
		// received are still written to the file.
		assertEquals("Stream ended after 4 of 10 bytes", download(main, cut, "/b/"));
		assertEquals("abcd", new String(Files.readAllBytes(new File(Suite.fileRoot("b"), "cut.txt").toPath())));
		exit(main);
	}

	@Test
	public void aResponseWithout200ShowsItsCodeAndWritesNothing() throws Exception {
		Form main = start();
		String url = base + "/files/missing.txt";
		// missing.txt is not in the files map, so the server answers 404. The log line reads
		// "<url> is exception: " followed by the same message.
		assertEquals("HTTP response code: 404", download(main, url, "/b/"));
		assertEquals(url + " is exception: HTTP response code: 404", lastLog());
		assertFalse(new File(Suite.fileRoot("b"), "missing.txt").exists());
		exit(main);
	}

	@Test
	public void theProposedNameIsTheUrlsLastSegmentCutThreeCharsAfterTheLastDot() throws Exception {
		Form main = start();
		// Worked cases: the query is dropped ("song.mp3?id=7" gives "song.mp3"). A dot in an
		// earlier segment does not count ("a.b/readme" gives "readme"). At most three characters
		// are kept after the last dot ("photo.jpeg" gives "photo.jpe").
		String[][] cases = { { "http://h/d/song.mp3?id=7", "song.mp3" }, { "http://h/a.b/readme", "readme" },
				{ "http://h/photo.jpeg", "photo.jpe" } };
		for (String[] c : cases) {
			NewDownloadForm form = newDownload(main, c[0], null);
			Suite.press(form, "Запуск");
			InputForm name = Suite.waitForScreen(InputForm.class);
			assertEquals(c[1], ((TextField) name.get(0)).getString());
			// Cancelling the name screen goes back to the NewDownloadForm, and cancelling that
			// returns to the main form, ready for the next case.
			Suite.press(name, "Отмена");
			Suite.waitForScreen(NewDownloadForm.class);
			Suite.press(form, "Отмена");
			Suite.waitForScreen(Form.class, "MobilGet");
		}
		exit(main);
	}

	@Test
	public void chosenFolderGoesIntoTheFormAndTheDownloadLandsThere() throws Exception {
		new File(Suite.fileRoot("c"), "music").mkdirs();
		Suite.fileRoot("e");
		Form main = start();
		Suite.press(newDownload(main, serveFile("tune.mid", "notes"), null), "Выбрать папку");
		FolderPickerList picker = Suite.waitForScreen(FolderPickerList.class);
		int c = -1;
		// The root's position in the picker is searched for, not assumed, since other roots may be
		// listed too.
		for (int i = 0; i < picker.size(); i++)
			if (picker.getString(i).equals("/c/"))
				c = i;
		assertTrue("the root /c/ is listed", c >= 0);
		picker.setSelectedIndex(c, true);
		Suite.press(picker, "Открыть");
		// Opening /c/ lists its one subfolder, named with a trailing slash.
		assertEquals(1, picker.size());
		assertEquals("music/", picker.getString(0));
		// a folder gone since the list was shown cannot be opened: the path stays as it was
		new File(Suite.fileRoot("c"), "music").delete();
		Suite.press(picker, "Открыть");
		new File(Suite.fileRoot("c"), "music").mkdirs();
		picker.setSelectedIndex(0, true);
		// Choosing the highlighted "music/" inside /c/ gives the path "/c/music/" in the form's
		// folder field.
		Suite.press(picker, "Выбрать");
		NewDownloadForm form = Suite.waitForScreen(NewDownloadForm.class);
		assertEquals("/c/music/", ((TextField) form.get(1)).getString());
		assertEquals("Загружено", download(main, form));
		assertTrue(new File(Suite.fileRoot("c"), "music/tune.mid").exists());
		exit(main);
	}

	@Test
	public void theDownloadsLogListsTheLogLines() throws Exception {
		Form main = start();
		// /files/none is not served, so this download fails with a 404 and adds a log line.
		download(main, base + "/files/none", "/b/");
		Suite.press(main, "Загрузки");
		LoadLogForm log = Suite.waitForScreen(LoadLogForm.class);
		// The log form holds one StringItem per log line, and each label is the line followed by
		// two newlines.
		assertEquals(MainForm.logLines.size(), log.size());
		assertEquals(lastLog() + "\n\n", ((StringItem) log.get(log.size() - 1)).getLabel());
		Suite.press(log, "Закрыть");
		exit(Suite.waitForScreen(Form.class, "MobilGet"));
	}

	@Test
	public void lastUrlFolderAndLogComeBackOnTheNextStart() throws Exception {
		Suite.fileRoot("e");
		Form main = start();
		String url = serveFile("kept.txt", "kept");
		assertEquals("Загружено", download(main, url, "/e/"));
		exit(main);
		main = start();
		assertEquals(url + " loaded [4]", lastLog());
		NewDownloadForm form = newDownload(main, url, null);
		assertEquals(url, ((TextField) form.get(0)).getString());
		// The folder comes back from the previous start although newDownload did not fill it in.
		assertEquals("/e/", ((TextField) form.get(1)).getString());
		Suite.press(form, "Отмена");
		exit(Suite.waitForScreen(Form.class, "MobilGet"));
	}

	@Test
	public void onlyTheLastTenLogLinesAreKept() throws Exception {
		Form main = start();
		// Eleven downloads of unserved paths each add one failure line to the log.
		for (int i = 0; i < 11; i++)
			download(main, base + "/files/gone" + i, "/b/");
		exit(main);
		start();
		assertEquals(10, MainForm.logLines.size());
		// The trailing space tells "gone1" apart from "gone10". With ten kept lines out of eleven,
		// the first one left is gone1's.
		assertTrue(((String) MainForm.logLines.firstElement()).startsWith(base + "/files/gone1 "));
		assertTrue(lastLog().startsWith(base + "/files/gone10 "));
		exit(Suite.waitForScreen(Form.class, "MobilGet"));
	}

	@Test
	public void exitReturnsToTheListAndMobilGetStartsAgain() throws Exception {
		// Starting twice checks that an exit leaves the app able to start again from the list.
		exit(start());
		exit(start());
	}
}

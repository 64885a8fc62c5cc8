/*
 * Drives the FTP client app through the Suite harness with key codes sent to MainCanvas, against a
 * FakeFtpServer on 127.0.0.1. The server's file system and the phone's /c/ root are rebuilt before
 * every test, and the app's record store is deleted. Jobs run on the worker thread of the
 * controller's TaskQueue, so the helpers wait for it: idle() before the next key, ask() until the
 * worker blocks on a question. Private state is reached by reflection: the running app, its
 * controller and queue, the TabPanel's tabs and the menu. Counters wrapped around QUIT and PORT
 * show when the app sends those commands.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockftpserver.core.command.Command;
import org.mockftpserver.core.session.Session;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.command.PortCommandHandler;
import org.mockftpserver.fake.command.QuitCommandHandler;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

import calrarel.CalraRel;
import calrarel.Suite;
import elnenor.ElneNor;

// MobyFtp, started from the suite's list and driven with the main canvas's keys,
// against an FTP server on 127.0.0.1 and the phone's file system in a temporary user.home.
public class MobyFtpTest {
	/**
	 * The key codes the tests send to MainCanvas: the left one opens the menu and selects a row,
	 * the right one closes the menu or cancels a transfer.
	 */
	private static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;
	// main menu rows, and the rows of its submenus Actions (5) and MobyFtp (7)
	private static final int LOCAL = 0, REMOTE = 1, DISCONNECT = 2, UPLOAD = 3, PROPERTIES = 4, ACTIONS = 5,
			BACK = 6, MOBYFTP = 7, EXIT = 8;
	/**
	 * These values are positions within a submenu, so they overlap the main-row values on purpose:
	 * SETTINGS and COPY are both 0.
	 */
	private static final int COPY = 0, PASTE = 1, RENAME = 2, MKDIR = 3, DELETE_SELECTED = 4, DELETE_CURRENT = 5,
			REFRESH = 6, SETTINGS = 0, REGISTER = 1, ABOUT = 2;
	private static FakeFtpServer server;
	private static UnixFakeFileSystem serverFiles;
	/**
	 * Static and never reset, so each test compares against the value it read before acting.
	 */
	private static final AtomicInteger quits = new AtomicInteger(), ports = new AtomicInteger();
	/**
	 * 3 << 20 is 3145728 zero bytes, large enough for the transfer to still be running when Cancel
	 * is pressed.
	 */
	private static final byte[] BIG = new byte[3 << 20];
	private MainCanvas canvas;

	@BeforeClass
	public static void serve() throws Exception {
		server = new FakeFtpServer();
		// Port 0 makes the server pick a free port, read back later with getServerControlPort.
		server.setServerControlPort(0);
		server.setSystemName("UNIX");
		server.addUserAccount(new UserAccount("user", "secret", "/"));
		UserAccount anonymous = new UserAccount("anonymous", "guest@moby", "/");
		server.addUserAccount(anonymous);
		// Counts each QUIT and then lets the normal handler reply and close the session.
		server.setCommandHandler("QUIT", new QuitCommandHandler() {
			protected void handle(Command c, Session s) {
				quits.incrementAndGet();
				super.handle(c, s);
			}
		});
		server.setCommandHandler("PORT", new PortCommandHandler() {
			protected void handle(Command c, Session s) {
				ports.incrementAndGet();
				super.handle(c, s);
			}
		});
		server.start();
		Suite.boot();
		// Waits for the server to be listening before any test connects.
		Suite.waitFor(server::isStarted, "the FTP server");
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	@Before
	public void fresh() throws Exception {
		// A new file system per test keeps the renames, deletes and uploads of one test from
		// showing in the next.
		server.setFileSystem(serverFiles = new UnixFakeFileSystem());
		serverFiles.add(new DirectoryEntry("/"));
		serverFiles.add(new DirectoryEntry("/pub"));
		org.mockftpserver.fake.filesystem.FileEntry hello = new org.mockftpserver.fake.filesystem.FileEntry("/hello.txt", "Hello, FTP");
		// The owner and group are what the properties test expects to see listed.
		hello.setOwner("ftp");
		hello.setGroup("users");
		serverFiles.add(hello);
		serverFiles.add(new org.mockftpserver.fake.filesystem.FileEntry("/pub/readme.txt", "read me"));
		for (File f : Suite.fileRoot("c").listFiles())
			deleteTree(f);
		new File(Suite.fileRoot("c"), "docs").mkdir();
		// The bytes include 255, a carriage return and a line feed, and the copy and upload tests
		// compare them exactly.
		Files.write(new File(Suite.fileRoot("c"), "local.bin").toPath(), new byte[] { 0, 1, 2, (byte) 255, 13, 10 });
		// listRecordStores can return null when no store exists, hence the guard. Deleting the
		// store means settings and the last connection saved by an earlier test are not read back.
		if (Arrays.asList(RecordStore.listRecordStores() == null ? new String[0] : RecordStore.listRecordStores()).contains("MobyFtp"))
			RecordStore.deleteRecordStore("MobyFtp");
	}

	@After
	public void end() throws Exception {
		ElneNor app = app();
		if (app != null && get(ElneNor.class, app, "controller") == null)
			app.dispose(); // the app came up without its controller: do not leave it running
		else if (app != null)
			app.menuCommandAction(EXIT, 0);
		Suite.waitForList();
	}

	private static void deleteTree(File f) {
		File[] in = f.listFiles();
		if (in != null)
			for (File c : in)
				deleteTree(c);
		f.delete();
	}

	private static ElneNor app() throws Exception {
		// suite is a static field, so it is read with a null receiver, and running is then read
		// from the suite object.
		return (ElneNor) get(CalraRel.class, get(CalraRel.class, null, "suite"), "running");
	}

	private static Object get(Class<?> type, Object o, String name) throws Exception {
		// getDeclaredField only finds fields declared by the given class itself, so callers pass
		// the declaring class, not a subclass.
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private void start() throws Exception {
		Suite.startApp(Suite.MOBYFTP);
		canvas = Suite.waitForScreen(MainCanvas.class);
	}

	private void key(int code) {
		Suite.key(canvas, code);
	}

	private void game(int action, int times) {
		for (int i = 0; i < times; i++)
			key(canvas.getKeyCode(action));
	}

	// Opens the menu with the left soft key, moves to a row (and into its submenu) and selects it.
	private void menu(int row, int... sub) throws Exception {
		// Waiting first keeps the menu from being opened while a job is still running.
		idle();
		key(SOFT_LEFT);
		// Rows are counted from the top by pressing DOWN. RIGHT opens the row's submenu, and DOWN
		// then counts within it.
		game(Canvas.DOWN, row);
		if (sub.length > 0) {
			game(Canvas.RIGHT, 1);
			game(Canvas.DOWN, sub[0]);
		}
		key(SOFT_LEFT);
	}

	// Waits until the background job has ended and the worker waits for the next one.
	private void idle() throws Exception {
		TaskQueue queue = queue();
		// Both conditions are required: the queue is no longer busy, and the worker thread is
		// parked waiting for the next job.
		Suite.waitFor(() -> !queue.busy && queue.worker.getState() == Thread.State.WAITING, "the job to end");
	}

	// Waits until the worker blocks for an answer on the given screen.
	private <T extends javax.microedition.lcdui.Displayable> T ask(Class<T> type, String title) throws Exception {
		T screen = Suite.waitForScreen(type, title);
		TaskQueue queue = queue();
		// The screen alone is not enough; the worker must also be parked, so that the answer set
		// next is the one it reads.
		Suite.waitFor(() -> queue.worker.getState() == Thread.State.WAITING, "the question");
		return screen;
	}

	private TaskQueue queue() throws Exception {
		Object app = app();
		// The controller is set some time after the canvas appears, so its field is polled until
		// it is not null.
		Suite.waitFor(() -> {
			try {
				return get(ElneNor.class, app, "controller") != null;
			} catch (Exception e) {
				return false;
			}
		}, "the controller");
		return (TaskQueue) get(SessionController.class, get(ElneNor.class, app, "controller"), "queue");
	}

	// The panel shows exactly these entries, the folder first.
	private void shows(int i, String... expected) throws Exception {
		String[] n = names(i);
		assertEquals(expected[0], n[0]);
		// Entry 0 is the folder heading and is compared as it stands. The rest are sorted on both
		// sides, so their order on screen does not matter.
		Arrays.sort(n, 1, n.length);
		Arrays.sort(expected, 1, expected.length);
		assertArrayEquals(expected, n);
	}

	private FileListPanel panel(int i) throws Exception {
		// tabs is private to TabPanel; index 0 is the left panel and 1 the right one.
		return (FileListPanel) ((Widget[]) get(TabPanel.class, canvas.fileList, "tabs"))[i];
	}

	private int selected() throws Exception {
		return ((TabPanel) canvas.fileList).selected;
	}

	private String[] names(int i) throws Exception {
		FileEntry[] e = panel(i).entries;
		String[] n = new String[e.length];
		for (int k = 0; k < n.length; k++)
			n[k] = e[k].name;
		return n;
	}

	// Moves the selected panel's highlight down to the entry of that name.
	private void pick(String name) throws Exception {
		FileListPanel p = panel(selected());
		// Only moves down, at most once per entry, and stops on the name. If the name is not below
		// the highlight, the assertion after the loop fails.
		for (int i = 0; i < p.entries.length && !name.equals(p.getSelectedEntry().name); i++)
			game(Canvas.DOWN, 1);
		assertEquals(name, p.getSelectedEntry().name);
	}

	private void enter(String name) throws Exception {
		pick(name);
		// FIRE opens a folder entry. On a file, the copy, upload and delete tests use it to mark
		// the entry for the following action.
		game(Canvas.FIRE, 1);
		idle();
	}

	private void connectLocal() throws Exception {
		menu(LOCAL);
		idle();
		// The local panel first lists the roots, with names such as "c/". Entering one shows its
		// path, for example "/c/", as the heading.
		enter("c/");
	}

	private void connectRemote(String user, String password, boolean anonymous) throws Exception {
		menu(REMOTE);
		Form form = Suite.waitForScreen(Form.class, "Connect");
		((TextField) form.get(0)).setString("127.0.0.1");
		((ChoiceGroup) form.get(1)).setSelectedIndex(0, anonymous);
		((TextField) form.get(2)).setString(user);
		((TextField) form.get(3)).setString(password);
		((TextField) form.get(4)).setString(String.valueOf(server.getServerControlPort()));
		Suite.press(form, "OK");
		idle();
	}

	private String alert() {
		Alert a = Suite.waitForScreen(Alert.class);
		String text = a.getString();
		Suite.press(a, "OK");
		return text;
	}

	// The host's count of file connections not yet closed.
	private static int openFiles() throws Exception {
		// Opening a probe connection exposes the host through its private notifyClosed field. The
		// probe itself is in the host's openConnection list, so it is subtracted from the count.
		javax.microedition.io.Connection probe = javax.microedition.io.Connector.open("file:///c/");
		Object host = get(probe.getClass(), probe, "notifyClosed");
		int open = ((java.util.List<?>) get(host.getClass(), host, "openConnection")).size();
		probe.close();
		return open - 1;
	}

	private byte[] serverBytes(String path) throws Exception {
		try (InputStream in = ((org.mockftpserver.fake.filesystem.FileEntry) serverFiles.getEntry(path)).createInputStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void startShowsSplashThenTwoUnconnectedPanels() throws Exception {
		Suite.startApp(Suite.MOBYFTP);
		Suite.waitForScreen(SplashCanvas.class);
		canvas = Suite.waitForScreen(MainCanvas.class);
		// "No Conn" is the title of a panel with no connection.
		assertEquals("No Conn", panel(0).title);
		assertEquals("No Conn", panel(1).title);
		idle();
		// Ends this first run by hand, so the second start below begins from the list.
		end();
		// without JSR-75 the app says so and ends when that is confirmed
		String version = System.clearProperty("microedition.io.file.FileConnection.version");
		try {
			Suite.startApp(Suite.MOBYFTP);
			assertTrue(alert().startsWith("This device does not support the FileConnection API"));
			Suite.waitForList();
		} finally {
			System.setProperty("microedition.io.file.FileConnection.version", version);
		}
	}

	@Test
	public void connectLocalBrowsesFolders() throws Exception {
		start();
		menu(LOCAL);
		idle();
		// At the top level of the local panel the roots are listed, with no path yet.
		assertTrue(Arrays.asList(names(0)).contains("c/"));
		enter("c/");
		assertEquals("/c/", names(0)[0]);
		enter("docs/");
		assertEquals("/c/docs/", names(0)[0]);
		menu(BACK);
		idle();
		assertEquals("/c/", names(0)[0]);
		menu(BACK);
		idle();
		// Going back from a root's top folder returns to the list of roots, whose heading is
		// empty.
		assertEquals("", names(0)[0]);
	}

	@Test
	public void connectRemoteListsTheServer() throws Exception {
		start();
		connectRemote("user", "secret", false);
		assertEquals("127.0.0.1", panel(0).title);
		// Remote folders are listed without the trailing slash that local folders get.
		shows(0, "/", "pub", "hello.txt");
		enter("pub");
		shows(0, "/pub", "readme.txt");
		menu(BACK);
		idle();
		assertEquals("/", names(0)[0]);
		// a wrong password, an unknown host: the error, and the panel stays unconnected
		connectRemote("user", "wrong", false);
		// 530 is the FTP reply for a failed login.
		assertTrue(alert().startsWith("530"));
		assertEquals("No Conn", panel(0).title);
		menu(REMOTE);
		Form form = Suite.waitForScreen(Form.class, "Connect");
		((TextField) form.get(0)).setString("no-such-host.invalid");
		Suite.press(form, "OK");
		idle();
		assertNotNull(alert());
		assertEquals("No Conn", panel(0).title);
		// anonymous login gives the anonymous password from Settings
		menu(MOBYFTP, SETTINGS);
		form = Suite.waitForScreen(Form.class, "Settings");
		((TextField) form.get(1)).setString("guest@moby");
		Suite.press(form, "OK");
		connectRemote("", "", true);
		shows(0, "/", "pub", "hello.txt");
	}

	@Test
	public void disconnectQuits() throws Exception {
		start();
		connectRemote("user", "secret", false);
		int before = quits.get();
		menu(DISCONNECT);
		idle();
		assertEquals("No Conn", panel(0).title);
		assertEquals(before + 1, quits.get());
	}

	@Test
	public void propertiesOfAnEntry() throws Exception {
		start();
		connectRemote("user", "secret", false);
		pick("hello.txt");
		menu(PROPERTIES);
		Form form = Suite.waitForScreen(Form.class, "Properties");
		String text = ((StringItem) form.get(0)).getText();
		// Size 10 is the length of "Hello, FTP".
		assertTrue(text, text.startsWith("Name: hello.txt\nType: File\nSize: 10\nDate: "));
		assertTrue(text, text.endsWith("\nOwner: ftp\nGroup: users\nPermission: rwxrwxrwx"));
		Suite.press(form, "OK");
	}

	@Test
	public void copyAndPasteBothWaysAndCancel() throws Exception {
		start();
		canvas.progress.setProgress(0); // before any transfer the bar's maximum is zero
		connectLocal();
		// RIGHT switches to the second panel, so the server is listed on the right and /c/ on the
		// left.
		game(Canvas.RIGHT, 1);
		connectRemote("user", "secret", false);
		enter("pub");
		// server to phone
		pick("readme.txt");
		// The file is marked, copied, and then pasted into the folder of the panel that LEFT
		// selects.
		game(Canvas.FIRE, 1);
		menu(ACTIONS, COPY);
		game(Canvas.LEFT, 1);
		menu(ACTIONS, PASTE);
		idle();
		assertEquals("read me", new String(Files.readAllBytes(new File(Suite.fileRoot("c"), "readme.txt").toPath())));
		assertTrue(Arrays.asList(names(0)).contains("readme.txt"));
		// phone to server
		pick("local.bin");
		game(Canvas.FIRE, 1);
		menu(ACTIONS, COPY);
		game(Canvas.RIGHT, 1);
		// Counted just before the paste, so only files left open by the transfer itself would
		// change the number.
		int files = openFiles();
		menu(ACTIONS, PASTE);
		idle();
		assertEquals(files, openFiles()); // the copy leaves no file open
		assertArrayEquals(new byte[] { 0, 1, 2, (byte) 255, 13, 10 }, serverBytes("/pub/local.bin"));
		assertTrue(Arrays.asList(names(1)).contains("local.bin"));
		// Cancel stops a transfer
		org.mockftpserver.fake.filesystem.FileEntry big = new org.mockftpserver.fake.filesystem.FileEntry("/pub/big.bin");
		big.setContents(BIG);
		serverFiles.add(big);
		menu(ACTIONS, REFRESH);
		idle();
		pick("big.bin");
		game(Canvas.FIRE, 1);
		menu(ACTIONS, COPY);
		game(Canvas.LEFT, 1);
		menu(ACTIONS, PASTE);
		// Waiting for the progress bar makes sure Cancel arrives while the 3 MiB download is
		// running. The file left on the phone is then shorter than the whole.
		Suite.waitFor(() -> canvas.progress.active && canvas.progress.visible, "the progress bar");
		key(SOFT_RIGHT);
		idle();
		assertTrue(new File(Suite.fileRoot("c"), "big.bin").length() < BIG.length);
	}

	@Test
	public void uploadSendsMarkedFiles() throws Exception {
		start();
		connectLocal();
		game(Canvas.RIGHT, 1);
		connectRemote("user", "secret", false);
		enter("pub");
		game(Canvas.LEFT, 1);
		pick("local.bin");
		game(Canvas.FIRE, 1);
		// UPLOAD sends the marked local file to the folder open in the other panel, here /pub on
		// the server.
		menu(UPLOAD);
		idle();
		assertArrayEquals(new byte[] { 0, 1, 2, (byte) 255, 13, 10 }, serverBytes("/pub/local.bin"));
		shows(1, "/pub", "readme.txt", "local.bin");
	}

	@Test
	public void renameCreateDeleteRefresh() throws Exception {
		start();
		connectRemote("user", "secret", false);
		menu(ACTIONS, MKDIR);
		// ask returns only once the worker waits for the name, so the text set here and OK on the
		// current screen are what the job receives.
		ask(TextBox.class, "Create dir").setString("newdir");
		Suite.press("OK");
		idle();
		assertTrue(serverFiles.isDirectory("/newdir"));
		// The new folder is the fourth entry, after the heading, pub and hello.txt.
		assertEquals("newdir", names(0)[3]);
		pick("hello.txt");
		menu(ACTIONS, RENAME);
		ask(TextBox.class, "Rename").setString("renamed.txt");
		Suite.press("OK");
		idle();
		assertTrue(serverFiles.exists("/renamed.txt"));
		shows(0, "/", "pub", "renamed.txt", "newdir");
		pick("renamed.txt");
		game(Canvas.FIRE, 1);
		// DELETE_SELECTED removes the marked entries once the Confirm alert is accepted.
		menu(ACTIONS, DELETE_SELECTED);
		ask(Alert.class, "Confirm");
		Suite.press("OK");
		idle();
		assertFalse(serverFiles.exists("/renamed.txt"));
		shows(0, "/", "pub", "newdir");
		// the server refuses to remove a folder that is not empty
		pick("pub");
		// DELETE_CURRENT acts on the highlighted folder. pub still holds readme.txt, so the
		// server's 550 reply comes back with a "Server message: " prefix.
		menu(ACTIONS, DELETE_CURRENT);
		ask(Alert.class, "Confirm");
		Suite.press("OK");
		idle();
		assertTrue(alert().startsWith("Server message: 550"));
		// A file added on the server alone appears in the panel only after REFRESH.
		serverFiles.add(new org.mockftpserver.fake.filesystem.FileEntry("/new.txt", "x"));
		menu(ACTIONS, REFRESH);
		idle();
		assertTrue(Arrays.asList(names(0)).contains("new.txt"));
		// and on the phone
		game(Canvas.RIGHT, 1);
		connectLocal();
		menu(ACTIONS, MKDIR);
		ask(TextBox.class, "Create dir").setString("made");
		Suite.press("OK");
		idle();
		assertTrue(new File(Suite.fileRoot("c"), "made").isDirectory());
		// The folder made on the phone is listed with a trailing slash, as local folders are.
		assertTrue(Arrays.asList(names(1)).contains("made/"));
	}

	@Test
	public void settingsAreKeptAndPassiveOffUsesPort() throws Exception {
		start();
		menu(MOBYFTP, SETTINGS);
		Form form = Suite.waitForScreen(Form.class, "Settings");
		((ChoiceGroup) form.get(0)).setSelectedIndex(0, false);
		((TextField) form.get(1)).setString("me@here");
		((TextField) form.get(2)).setString("4");
		Suite.press(form, "OK");
		// Connecting saves this connection, so the Connect form below can be filled from it.
		connectRemote("user", "secret", false);
		// Ends the app and starts it again, so the values below can only come from its record
		// store.
		end();
		start();
		menu(MOBYFTP, SETTINGS);
		form = Suite.waitForScreen(Form.class, "Settings");
		assertFalse(((ChoiceGroup) form.get(0)).isSelected(0));
		assertEquals("me@here", ((TextField) form.get(1)).getString());
		assertEquals("4", ((TextField) form.get(2)).getString());
		Suite.press(form, "Back");
		// the Connect form is filled from the last connection
		menu(REMOTE);
		form = Suite.waitForScreen(Form.class, "Connect");
		assertEquals("user", ((TextField) form.get(2)).getString());
		assertEquals(String.valueOf(server.getServerControlPort()), ((TextField) form.get(4)).getString());
		// With the choice off, listing the folder makes the app send PORT, which the counter
		// records.
		int before = ports.get();
		Suite.press(form, "OK");
		idle();
		assertEquals("/", names(0)[0]);
		assertTrue(ports.get() > before);
	}

	@Test
	public void aboutRegisterAndTheNag() throws Exception {
		start();
		menu(MOBYFTP, ABOUT);
		Form about = Suite.waitForScreen(Form.class, "About");
		assertTrue(((StringItem) about.get(0)).getText().contains("Unregistered"));
		Suite.press(about, "OK");
		menu(MOBYFTP, REGISTER);
		// This key leads to the "Unregistered" form, which returns to MainCanvas without a key.
		// About still says the app is unregistered.
		ask(TextBox.class, "Register").setString("1234-5678-ABCD");
		Suite.press("OK");
		Form nag = Suite.waitForScreen(Form.class, "Unregistered");
		assertTrue(((StringItem) nag.get(0)).getText().contains("unregistered"));
		Suite.waitForScreen(MainCanvas.class);
		idle();
		menu(MOBYFTP, ABOUT);
		about = Suite.waitForScreen(Form.class, "About");
		assertTrue(((StringItem) about.get(0)).getText().contains("Unregistered"));
		Suite.press(about, "OK");
	}

	@Test
	public void theMenu() throws Exception {
		start();
		ListMenu menu = (ListMenu) get(MainCanvas.class, canvas, "listMenu");
		key(SOFT_LEFT);
		assertTrue(menu.isOpen());
		game(Canvas.DOWN, ACTIONS);
		game(Canvas.RIGHT, 1);
		// openIndex is the row whose submenu is open, and -1 when none is open.
		assertEquals(ACTIONS, get(ListMenu.class, menu, "openIndex"));
		game(Canvas.LEFT, 1);
		assertEquals(-1, get(ListMenu.class, menu, "openIndex"));
		key(SOFT_RIGHT);
		assertFalse(menu.isOpen());
		// Each '*' flips whether the bottom bar is shown.
		key('*');
		assertEquals(false, get(MainCanvas.class, canvas, "bottomBarVisible"));
		key('*');
		assertEquals(true, get(MainCanvas.class, canvas, "bottomBarVisible"));
		key(SOFT_LEFT);
		// The menu wraps around. If it opens on the top row, UP twice reaches MOBYFTP (from row 0
		// to EXIT, then to MOBYFTP). RIGHT opens its submenu, and UP from that submenu's first row
		// wraps to ABOUT, the row selected next.
		game(Canvas.UP, 1);
		game(Canvas.UP, 1);
		game(Canvas.RIGHT, 1);
		game(Canvas.UP, 1);
		key(SOFT_LEFT);
		assertFalse(menu.isOpen());
		Suite.press(Suite.waitForScreen(Form.class, "About"), "OK");
	}

	@Test
	public void exitClosesTheConnection() throws Exception {
		start();
		connectRemote("user", "secret", false);
		int before = quits.get();
		// Exiting with a connection open sends exactly one QUIT before the suite's list comes
		// back.
		menu(EXIT);
		Suite.waitForList();
		assertEquals(before + 1, quits.get());
	}
}

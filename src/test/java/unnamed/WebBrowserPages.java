/*
 * Serves canned responses from a JDK HttpServer on a free loopback port and wraps the user steps
 * the browser tests repeat. serve and page register a response by path; handle looks up each
 * request, logs it to requests and writes the answer, so hits and last can later check what the
 * browser sent. url depends on start, which creates the shared server on first use. The server,
 * pages and requests are static, so every test in the run shares them. The other helpers press
 * commands, send keys and wait on Suite until a screen appears or a page has loaded.
 */
package unnamed;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import calrarel.Suite;

// Pages on a JDK HttpServer at 127.0.0.1 for the browser's tests, and the steps a person takes.
final class WebBrowserPages {
	static HttpServer server;
	/**
	 * Path to {status, content type, body, header pairs}; a later serve of the same path replaces
	 * the entry.
	 */
	static final Map<String, Object[]> pages = new ConcurrentHashMap<>();
	// "METHOD uri | Cookie | Range | body" of each request
	static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

	private WebBrowserPages() {
	}

	static String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	// headers: name, value pairs; "Accept-Ranges" makes the page answer a Range request with 206
	static void serve(String path, int status, String type, byte[] body, String... headers) {
		pages.put(path, new Object[] { status, type, body, headers });
	}

	static void page(String path, String html) {
		// Bodies are encoded as ISO-8859-1, so only Latin-1 characters reach the browser
		// unchanged.
		serve(path, 200, "text/html", html.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
	}

	static long hits(String path) {
		synchronized (requests) {
			// The second word is the full request URI, query included, so "/get" also counts
			// "/get?q=..."; iterating a synchronized list needs the lock held by hand.
			return requests.stream().filter(r -> r.split(" ")[1].startsWith(path)).count();
		}
	}

	static String last() {
		// This fails if no request has been logged yet.
		return requests.get(requests.size() - 1);
	}

	private static void handle(HttpExchange ex) throws java.io.IOException {
		InputStream in = ex.getRequestBody();
		String body = new String(in.readAllBytes(), "ISO-8859-1");
		String range = ex.getRequestHeaders().getFirst("Range");
		requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " | " + ex.getRequestHeaders().getFirst("Cookie")
				+ " | " + range + " | " + body);
		// The lookup uses only the path, so any query string still finds the page.
		Object[] p = pages.get(ex.getRequestURI().getPath());
		if (p == null)
			p = new Object[] { 404, "text/html", "<html>missing</html>".getBytes(), new String[0] };
		int status = (Integer) p[0];
		byte[] data = (byte[]) p[2];
		String[] headers = (String[]) p[3];
		ex.getResponseHeaders().add("Content-Type", (String) p[1]);
		for (int i = 0; i < headers.length; i += 2)
			ex.getResponseHeaders().add(headers[i], headers[i + 1]);
		if (range != null && ex.getResponseHeaders().containsKey("Accept-Ranges")) {
			// "bytes=" is 6 characters long, so "bytes=1000-" starts the body at offset 1000 and
			// answers 206; the end of the range is ignored.
			int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
			data = java.util.Arrays.copyOfRange(data, from, data.length);
			status = 206;
		}
		// For HttpServer, a length of 0 would mean chunked, so an empty body is sent as -1,
		// meaning no body at all.
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		ex.getResponseBody().write(data);
		ex.close();
	}

	// Starts the browser from the suite's list; fresh forgets what earlier runs kept
	static WebBrowser start(boolean fresh) throws Exception {
		if (server == null) {
			// Port 0 picks a free port, which url later reads back; the server is started only
			// once and then reused.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", WebBrowserPages::handle);
			server.start();
		}
		Suite.boot();
		if (fresh) {
			String[] names = RecordStore.listRecordStores();
			// Removes the stores earlier runs kept: names ending in .ini or starting with temp/ or
			// A:/.
			for (int i = 0; names != null && i < names.length; i++)
				if (names[i].endsWith(".ini") || names[i].startsWith("temp/") || names[i].startsWith("A:/"))
					RecordStore.deleteRecordStore(names[i]);
		}
		Suite.startApp(Suite.WEBBROWSER);
		// The browser is reached through the canvas it shows first.
		return Suite.waitForScreen(WebCanvas.class).webBrowser;
	}

	// Waits for a screen other than the one shown before (lists are made anew with the same title)
	static <T extends javax.microedition.lcdui.Displayable> T waitNew(Class<T> type, String title, Object old) {
		Suite.waitFor(() -> Suite.current() != old && type.isInstance(Suite.current())
				&& title.equals(Suite.current().getTitle()), title);
		return type.cast(Suite.current());
	}

	static int indexOf(javax.microedition.lcdui.List list, String s) {
		for (int i = 0; i < list.size(); i++)
			if (list.getString(i).equals(s))
				return i;
		return -1;
	}

	static void choose(javax.microedition.lcdui.List list, String s) {
		// Selecting the entry and then pressing SELECT_COMMAND acts as picking it from an implicit
		// list.
		list.setSelectedIndex(indexOf(list, s), true);
		javax.microedition.lcdui.ScreenAccess.press(list, javax.microedition.lcdui.List.SELECT_COMMAND);
	}

	static void waitLoaded(WebBrowser wb) {
		Suite.waitFor(() -> wb.htmlLoader.isStopped(), "the page");
	}

	// Types an address into the Open box and goes there
	static void open(WebBrowser wb, String address) {
		Suite.press(wb.webCanvas, Language.OPEN);
		TextBox box = Suite.waitForScreen(TextBox.class, Language.OPEN);
		box.setString(address);
		Suite.press(box, Language.GOTO);
		waitLoaded(wb);
	}

	static String text(WebBrowser wb) {
		StringBuilder s = new StringBuilder();
		// Item texts are joined without separators, so callers trim the result before comparing.
		for (int i = 0; i < wb.items.size(); i++)
			s.append(((TItem) wb.items.elementAt(i)).text);
		return s.toString();
	}

	static TItem find(WebBrowser wb, String text) {
		for (int i = 0; i < wb.items.size(); i++)
			if (((TItem) wb.items.elementAt(i)).text.trim().equals(text))
				return (TItem) wb.items.elementAt(i);
		throw new AssertionError("no item " + text + " in " + text(wb));
	}

	static void key(WebBrowser wb, int gameAction) {
		Suite.key(wb.webCanvas, wb.webCanvas.getKeyCode(gameAction));
	}

	// DOWN until the selected item is of that type (a link is TEXT)
	static TItem selectDown(WebBrowser wb, int type, String text) {
		// At most 30 DOWN presses; a link needs selLink to be its own link, since plain text items
		// are also of type TEXT.
		for (int n = 0; n < 30; n++) {
			key(wb, javax.microedition.lcdui.Canvas.DOWN);
			TItem it = (TItem) wb.items.elementAt(wb.curItem);
			if (it.type == type && it.text.trim().equals(text) && (type != TItem.TEXT || wb.selLink == it.link))
				return it;
		}
		throw new AssertionError("no " + text + " to select in " + text(wb));
	}

	// Turns one of the Settings list's options on or off
	static void setting(WebBrowser wb, String option, boolean on) {
		Suite.press(wb.webCanvas, Language.SETTINGS);
		javax.microedition.lcdui.List list = Suite.waitForScreen(javax.microedition.lcdui.List.class, Language.SETTINGS);
		for (int i = 0; i < list.size(); i++)
			if (list.getString(i).equals(option))
				list.setSelectedIndex(i, on);
		Suite.press(list, Language.OK);
		Suite.waitForScreen(WebCanvas.class);
	}

	static void exit(WebBrowser wb) {
		Suite.press(wb.webCanvas, Language.EXIT);
		Suite.waitForList();
	}

	static byte[] file(String name) throws Exception {
		TFile f = new TFile();
		// The whole file is read with one read into a buffer sized by its length.
		int fd = f.open(name);
		byte[] buf = new byte[f.length(fd)];
		f.read(fd, buf, 0, buf.length);
		f.close(fd);
		return buf;
	}
}

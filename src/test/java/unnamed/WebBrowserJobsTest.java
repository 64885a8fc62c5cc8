/*
 * Drives the browser through its menu jobs the way a user would, against pages served locally by
 * WebBrowserPages, and checks the visible result, the browser's fields and the requests the server
 * logged. Each test starts with start(true), so stores left by earlier runs are wiped first. It
 * then uses open, selectDown, key and Suite.press to move between screens, waiting for each screen
 * or for loading to stop before taking the next step. Persistence tests exit and restart with
 * start(false), so the record stores survive the restart. The wb field carries the running browser
 * to end(), which exits it after each test unless a test has set it to null.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.WebBrowserPages.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.ScreenAccess;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;

import calrarel.Suite;

// Each job of the browser run as a person runs it, from the suite's list.
public class WebBrowserJobsTest {
	/**
	 * The running browser, read by every helper call and by end(); a test that exits on its own
	 * sets it to null so end() does not press Exit a second time.
	 */
	private WebBrowser wb;

	@After
	public void end() {
		if (wb != null)
			exit(wb);
	}

	private static String message(String title) {
		// Error and message screens are Forms whose first item is a StringItem holding the text,
		// so the cast holds only for those screens.
		Form form = Suite.waitForScreen(Form.class, title);
		return ((StringItem) form.get(0)).getText();
	}

	// Whether the page, drawn as WebCanvas draws it, shows that colour
	private boolean drawn(int colour) {
		// An off-screen image the size of the canvas, so the pixels checked are exactly the ones
		// the browser would paint.
		Image img = Image.createImage(wb.webCanvas.getWidth(), wb.webCanvas.getHeight());
		wb.redraw(img.getGraphics());
		int[] px = new int[img.getWidth() * img.getHeight()];
		img.getRGB(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		// Only the low 24 bits are compared, so alpha is ignored: the pixel 0xff00ff00 masks to
		// 0x00ff00 and matches green.
		for (int p : px)
			if ((p & 0xffffff) == colour)
				return true;
		return false;
	}

	@Test
	public void startShowsPageCanvasWithCommands() throws Exception {
		// There is no assertion here; the test relies on ScreenAccess.command being called with
		// each of the fourteen labels against the page canvas.
		wb = start(true);
		for (String label : new String[] { Language.OPEN, Language.BACK, Language.FORWARD, Language.REFRESH, Language.STOP,
				Language.BOOKMARKS, Language.HISTORY, Language.DOWNLOAD, Language.MEMO, Language.CHARSET,
				Language.SETTINGS, Language.INFORMATION, Language.ABOUT, Language.EXIT })
			ScreenAccess.command(wb.webCanvas, label);
	}

	@Test
	public void openAddressShowsPageOrError() throws Exception {
		wb = start(true);
		// The page's bgcolor of #00ff00 should become bodyColor 0x00ff00, and link="red" should
		// give the link item an opt of 0xff0000; both colours must then appear in the drawn
		// pixels.
		page("/a.html", "<html><body bgcolor=\"#00ff00\" link=\"red\">Hello <a href=\"b.html\">next</a></body></html>");
		page("/b.html", "<html><body>Second page</body></html>");
		open(wb, url("/a.html"));
		assertEquals(0x00ff00, wb.htmlLoader.bodyColor);
		assertEquals(0xff0000, find(wb, "next").opt);
		assertTrue(drawn(0x00ff00) && drawn(0xff0000));
		open(wb, url("/b.html"));
		assertEquals("Second page", text(wb).trim());
		// This path was never registered, so the handler answers 404 and the browser's error form
		// should name the status.
		open(wb, url("/none.html"));
		assertTrue(message(Language.ERROR).contains("HTTP 404"));
		Suite.press(Language.OK);
		// Nothing is expected to listen on loopback port 1, so connecting fails and the error text
		// is expected to carry the exception's name.
		open(wb, "http://127.0.0.1:1/");
		assertTrue(message(Language.ERROR).contains("Exception"));
		Suite.press(Language.OK);
	}

	@Test
	public void moveAndFollowLinksAnchorsRedirects() throws Exception {
		wb = start(true);
		StringBuilder lines = new StringBuilder();
		// Forty lines push the named anchor well below the first screen, so following #end has to
		// scroll.
		for (int i = 0; i < 40; i++)
			lines.append("line ").append(i).append("<br>");
		page("/m/p.html", "<html><body><a href=\"../b.html\">To B</a><br><a href=\"#end\">To end</a><br>" + lines
				+ "<a name=\"end\">Bottom</a></body></html>");
		page("/b.html", "<html><body>Page B</body></html>");
		// An empty body makes the handler send -1 as its length, so this answer is only a status
		// and a Location header.
		serve("/r", 302, "text/html", new byte[0], "Location", "/b.html");
		open(wb, url("/m/p.html"));
		selectDown(wb, TItem.TEXT, "To end");
		// The test expects the selected link to be painted in 0xffff00 somewhere on the page.
		assertTrue(drawn(0xffff00));
		key(wb, Canvas.FIRE);
		waitLoaded(wb);
		// After the in-page jump, the first line shown is the anchor's own line.
		assertEquals(find(wb, "Bottom").line, wb.startLine);
		key(wb, Canvas.UP);
		// UP must scroll back, so the first visible item now comes before the anchor.
		assertTrue(wb.startItem < wb.items.indexOf(find(wb, "Bottom")));
		open(wb, url("/m/p.html"));
		// The href "../b.html", taken relative to /m/p.html, resolves to /b.html.
		selectDown(wb, TItem.TEXT, "To B");
		key(wb, Canvas.FIRE);
		waitLoaded(wb);
		assertEquals(url("/b.html"), wb.getUrl());
		assertEquals("Page B", text(wb).trim());
		open(wb, url("/r"));
		assertEquals(url("/b.html"), wb.getUrl());
		assertEquals("Page B", text(wb).trim());
		// the redirect's own connection is closed, not only the last one
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			// A one-shot server on a free port answers a 302 with a 5-byte body and then waits for
			// the client to close the socket.
			Future<Integer> closed = Executors.newSingleThreadExecutor().submit(() -> {
				try (Socket s = ss.accept()) {
					s.getInputStream().read(new byte[4096]);
					s.getOutputStream().write(("HTTP/1.1 302 Found\r\nLocation: " + url("/b.html")
							+ "\r\nContent-Length: 5\r\n\r\nmoved").getBytes());
					s.setSoTimeout(5000);
					// This read returns -1 once the browser closes the redirect connection; if the
					// socket stayed open, it would time out after 5 s and closed.get() would
					// throw.
					return s.getInputStream().read();
				}
			});
			open(wb, "http://127.0.0.1:" + ss.getLocalPort() + "/r");
			assertEquals("Page B", text(wb).trim());
			assertEquals(-1, (int) closed.get());
		}
	}

	@Test
	public void formsHtmlAndWml() throws Exception {
		wb = start(true);
		page("/f.html", "<html><body><form action=\"/get\"><input type=\"text\" name=\"q\" value=\"a\">"
				+ "<input type=\"checkbox\" name=\"c\" value=\"1\"><input type=\"radio\" name=\"r\" value=\"x\" checked>"
				+ "<input type=\"radio\" name=\"r\" value=\"y\"><input type=\"submit\" value=\"Find\"></form>"
				+ "<form action=\"/post\" method=\"post\"><input type=\"password\" name=\"p\">"
				+ "<input type=\"submit\" value=\"Send\"></form></body></html>");
		page("/get", "<html>got</html>");
		page("/post", "<html>posted</html>");
		open(wb, url("/f.html"));
		// The text field shows its value "a"; FIRE opens the input box, where "x y" replaces it.
		selectDown(wb, TItem.TEXTBOX, "a");
		key(wb, Canvas.FIRE);
		TextBox input = Suite.waitForScreen(TextBox.class, Language.INPUT);
		input.setString("x y");
		Suite.press(input, Language.OK);
		// Checking c adds c=1, and choosing radio y clears the checked x, so r=y is sent.
		selectDown(wb, TItem.CHECKBOX, "1");
		key(wb, Canvas.FIRE);
		selectDown(wb, TItem.RADIO, "y");
		key(wb, Canvas.FIRE);
		selectDown(wb, TItem.BUTTON, "Find");
		key(wb, Canvas.FIRE);
		waitLoaded(wb);
		// A GET form puts its fields in the query in document order, and the space is sent as %20:
		// q=x%20y&c=1&r=y.
		assertTrue(last(), last().startsWith("GET /get?q=x%20y&c=1&r=y |"));
		open(wb, url("/f.html"));
		open(wb, url("/none"));
		// After the 404 is dismissed, the form page opened just before stays shown, which the
		// password selection below relies on.
		Suite.press(Suite.waitForScreen(Form.class, "Error"), Language.OK);
		selectDown(wb, TItem.PASSWORD, "");
		key(wb, Canvas.FIRE);
		input = Suite.waitForScreen(TextBox.class, Language.INPUT);
		// The password field's box must carry the PASSWORD flag; masking ignores any other
		// constraint bits.
		assertEquals(TextField.PASSWORD, input.getConstraints() & TextField.PASSWORD);
		input.setString("\u041f\u0440");
		Suite.press(input, Language.OK);
		selectDown(wb, TItem.BUTTON, "Send");
		key(wb, Canvas.FIRE);
		waitLoaded(wb);
		// A POST form sends its fields in the body, not the URI; the two characters go out as
		// their UTF-8 bytes, percent-encoded with lowercase hex.
		assertTrue(last(), last().startsWith("POST /post |") && last().endsWith("| p=%d0%9f%d1%80"));

		// setvar gives s the value v1, which the href's $(s) takes; the postfield takes $(q) from
		// the input the user fills in.
		serve("/w.wml", 200, "text/vnd.wap.wml", ("<?xml version=\"1.0\"?><wml><card id=\"c1\" title=\"Find\"><p>"
				+ "<input name=\"q\"/><setvar name=\"s\" value=\"v1\"/><do type=\"accept\" label=\"Go\">"
				+ "<go href=\"/wml?s=$(s)\" method=\"post\"><postfield name=\"q\" value=\"$(q)\"/></go></do>"
				+ "</p></card></wml>").getBytes());
		page("/wml", "<wml><card><p>ok</p></card></wml>");
		open(wb, url("/w.wml"));
		selectDown(wb, TItem.TEXTBOX, "");
		key(wb, Canvas.FIRE);
		input = Suite.waitForScreen(TextBox.class, Language.INPUT);
		input.setString("ab");
		Suite.press(input, Language.OK);
		selectDown(wb, TItem.BUTTON, "Go");
		key(wb, Canvas.FIRE);
		waitLoaded(wb);
		// Expected: the substituted query s=v1 in the URI and the posted body q=ab.
		assertTrue(last(), last().startsWith("POST /wml?s=v1 |") && last().endsWith("| q=ab"));
	}

	@Test
	public void backForwardRefreshHistoryAndCache() throws Exception {
		wb = start(true);
		// With the cache on, pages already seen are expected to come back without a new request.
		setting(wb, Language.CACHE, true);
		page("/h1.html", "<html>One</html>");
		page("/h2.html", "<html>Two</html>");
		open(wb, url("/h1.html"));
		open(wb, url("/h2.html"));
		Suite.press(wb.webCanvas, Language.BACK);
		waitLoaded(wb);
		assertEquals("One", text(wb).trim());
		assertEquals(url("/h1.html"), wb.getUrl());
		// Going back to h1 is served from the cache, so the server still counts only one request
		// for it.
		assertEquals(1, hits("/h1.html"));
		Suite.press(wb.webCanvas, Language.FORWARD);
		waitLoaded(wb);
		assertEquals("Two", text(wb).trim());
		Suite.press(wb.webCanvas, Language.REFRESH);
		waitLoaded(wb);
		// Refresh bypasses the cache, so h2 reaches the server a second time.
		assertEquals(2, hits("/h2.html"));
		Suite.press(wb.webCanvas, Language.HISTORY);
		List history = Suite.waitForScreen(List.class, Language.HISTORY);
		// Both addresses appear once in History, even though h2 was fetched twice.
		assertEquals(2, history.size());
		// Choosing a History entry does not load it; it prefills the Open box, which goes there on
		// GOTO.
		choose(history, url("/h1.html"));
		TextBox box = Suite.waitForScreen(TextBox.class, Language.OPEN);
		assertEquals(url("/h1.html"), box.getString());
		Suite.press(box, Language.GOTO);
		waitLoaded(wb);
		assertEquals("One", text(wb).trim());
		// This visit also comes from the cache, so the count for h1 stays at 1.
		assertEquals(1, hits("/h1.html"));
		Suite.press(wb.webCanvas, Language.HISTORY);
		Suite.press(Suite.waitForScreen(List.class, Language.HISTORY), Language.CLEAR_CACHE);
		Suite.press(Suite.waitForScreen(List.class, Language.HISTORY), Language.BACK);
		open(wb, url("/h1.html"));
		// Once the cache is cleared, h1 must be fetched again.
		assertEquals(2, hits("/h1.html"));
		Suite.press(wb.webCanvas, Language.HISTORY);
		Suite.press(Suite.waitForScreen(List.class, Language.HISTORY), Language.CLEAR_ALL);
		// CLEAR_ALL empties the History list itself.
		assertEquals(0, Suite.waitForScreen(List.class, Language.HISTORY).size());
	}

	@Test
	public void cookiesSentBackClearedAndOff() throws Exception {
		wb = start(true);
		setting(wb, Language.COOKIES, true);
		serve("/setc", 200, "text/html", "<html>set</html>".getBytes(), "Set-Cookie", "sid=42");
		serve("/setp", 200, "text/html", "<html>set</html>".getBytes(), "Set-Cookie", "pref=blue; path=/");
		page("/check", "<html>check</html>");
		open(wb, url("/setc"));
		open(wb, url("/check"));
		// The logged line has the form "METHOD uri | Cookie | Range | body", so "| sid=42 |"
		// matches the Cookie header exactly.
		assertTrue(last(), last().contains("| sid=42 |"));
		Suite.press(wb.webCanvas, Language.HISTORY);
		Suite.press(Suite.waitForScreen(List.class, Language.HISTORY), Language.CLEAR_COOKIES);
		open(wb, url("/check"));
		// With no Cookie header sent, getFirst returns null, which the log prints as "null".
		assertTrue(last(), last().contains("| null |"));
		open(wb, url("/setp"));
		open(wb, url("/check"));
		// Only the name=value pair is sent back; the path attribute is not.
		assertTrue(last(), last().contains("| pref=blue |"));
		open(wb, url("/setc"));
		setting(wb, Language.COOKIES, false);
		open(wb, url("/check"));
		// With cookies turned off, the sid cookie just set is not sent.
		assertTrue(last(), last().contains("| null |"));
	}

	private static byte[] bytes(int n) {
		byte[] data = new byte[n];
		for (int i = 0; i < n; i++)
			data[i] = (byte) (i * 7);
		return data;
	}

	@Test
	public void downloadSaveToAndDownloadHistory() throws Exception {
		wb = start(true);
		setting(wb, Language.STORE_DOWNLOADS, true);
		byte[] data = bytes(3000);
		serve("/file.bin", 200, "application/octet-stream", data);
		// An octet-stream answer opens the Download form instead of a page, prefilled with the
		// address and an A:/ name taken from the path.
		open(wb, url("/file.bin"));
		Form form = Suite.waitForScreen(Form.class, Language.DOWNLOAD);
		assertEquals(url("/file.bin"), ((TextField) form.get(0)).getString());
		assertEquals("A:/file.bin", ((TextField) form.get(1)).getString());
		Suite.press(form, Language.GET);
		assertEquals(Language.DOWNLOAD_COMPLETE, message(Language.MESSAGE));
		assertArrayEquals(data, file("A:/file.bin"));
		Suite.press(Language.OK);
		Suite.press(wb.webCanvas, Language.DOWNLOAD);
		((TextField) form.get(1)).setString("A:/other.bin");
		Suite.press(form, "Save to...");
		// "Save to..." lists the A:/ files; picking file.bin puts its name back into the field,
		// replacing other.bin.
		choose(Suite.waitForScreen(List.class, "A:/"), "file.bin");
		Suite.waitForScreen(Form.class, Language.DOWNLOAD);
		assertEquals("A:/file.bin", ((TextField) form.get(1)).getString());
		Suite.press(form, Language.HISTORY);
		choose(Suite.waitForScreen(List.class, Language.HISTORY), "file.bin");
		Form entry = Suite.waitForScreen(Form.class, Language.HISTORY);
		assertEquals(url("/file.bin"), ((StringItem) entry.get(1)).getText());
		Suite.press(entry, Language.OK);
		Suite.press(Suite.waitForScreen(Form.class, Language.DOWNLOAD), Language.CANCEL);
		exit(wb);
		// With fresh=false, the stored download history survives the restart, so a second download
		// brings it to two entries.
		wb = start(false);
		open(wb, url("/file.bin"));
		form = Suite.waitForScreen(Form.class, Language.DOWNLOAD);
		Suite.press(form, Language.GET);
		assertEquals(Language.DOWNLOAD_COMPLETE, message(Language.MESSAGE));
		Suite.press(Language.OK);
		Suite.press(wb.webCanvas, Language.DOWNLOAD);
		Suite.press(form, Language.HISTORY);
		assertEquals(2, Suite.waitForScreen(List.class, Language.HISTORY).size());
	}

	@Test
	public void bookmarksKeptAcrossRestarts() throws Exception {
		wb = start(true);
		page("/bm.html", "<html>Marked</html>");
		open(wb, url("/bm.html"));
		Suite.press(wb.webCanvas, Language.BOOKMARKS);
		List list = Suite.waitForScreen(List.class, Language.BOOKMARKS);
		Suite.press(list, Language.NEW_BOOKMARK);
		Form form = Suite.waitForScreen(Form.class, Language.NEW_BOOKMARK);
		// The new-bookmark form is prefilled: item 0 holds the name and item 1 the current
		// address.
		assertEquals(url("/bm.html"), ((TextField) form.get(1)).getString());
		((TextField) form.get(0)).setString("Home");
		Suite.press(form, Language.SAVE);
		// Each change rebuilds the Bookmarks list under the same title, so waitNew waits until the
		// shown list is a different object.
		list = waitNew(List.class, Language.BOOKMARKS, list);
		Suite.press(list, Language.NEW_FOLDER);
		form = Suite.waitForScreen(Form.class, Language.NEW_FOLDER);
		((TextField) form.get(0)).setString("Dir");
		Suite.press(form, Language.SAVE);
		list = waitNew(List.class, Language.BOOKMARKS, list);
		// Folders show the browser's own folderImg, compared by identity.
		assertSame(wb.folderImg, list.getImage(indexOf(list, "Dir")));
		choose(list, "Dir");
		list = waitNew(List.class, Language.BOOKMARKS, list);
		// Entering the new folder shows its contents, which are empty.
		assertEquals(0, list.size());
		Suite.press(list, Language.BACK);
		list = waitNew(List.class, Language.BOOKMARKS, list);
		list.setSelectedIndex(indexOf(list, "Home"), true);
		Suite.press(list, Language.EDIT);
		form = Suite.waitForScreen(Form.class, Language.EDIT_BOOKMARK);
		((TextField) form.get(0)).setString("Home2");
		Suite.press(form, Language.SAVE);
		list = waitNew(List.class, Language.BOOKMARKS, list);
		list.setSelectedIndex(indexOf(list, "Dir"), true);
		Suite.press(list, Language.DELETE);
		// Delete asks for confirmation on a Form, and only YES removes the entry.
		Suite.press(Suite.waitForScreen(Form.class, Language.DELETE), Language.YES);
		list = waitNew(List.class, Language.BOOKMARKS, list);
		// Deleting the folder leaves only the renamed bookmark.
		assertEquals(1, list.size());
		Suite.press(list, Language.BACK);
		exit(wb);
		wb = start(false);
		Suite.press(wb.webCanvas, Language.BOOKMARKS);
		// After the restart, the renamed bookmark opens its page directly.
		choose(Suite.waitForScreen(List.class, Language.BOOKMARKS), "Home2");
		waitLoaded(wb);
		assertEquals("Marked", text(wb).trim());
		Suite.press(wb.webCanvas, Language.BOOKMARKS);
		list = Suite.waitForScreen(List.class, Language.BOOKMARKS);
		list.setSelectedIndex(0, true);
		Suite.press(list, Language.DELETE);
		Suite.press(Suite.waitForScreen(Form.class, Language.DELETE), Language.YES);
		Suite.press(waitNew(List.class, Language.BOOKMARKS, list), Language.BACK);
		exit(wb);
		wb = start(false);
		Suite.press(wb.webCanvas, Language.BOOKMARKS);
		// The second deletion must also persist, leaving no bookmarks after restart.
		assertEquals(0, Suite.waitForScreen(List.class, Language.BOOKMARKS).size());
	}

	@Test
	public void memoKeptInMemoIni() throws Exception {
		wb = start(true);
		Suite.press(wb.webCanvas, Language.MEMO);
		List list = Suite.waitForScreen(List.class, Language.MEMO);
		Suite.press(list, Language.NEW_MEMO);
		TextBox text = Suite.waitForScreen(TextBox.class, Language.TEXT);
		text.setString("first");
		Suite.press(text, Language.SAVE);
		list = waitNew(List.class, Language.MEMO, list);
		choose(list, "first");
		Suite.waitForScreen(TextBox.class, Language.TEXT).setString("second");
		// This presses Save on the box kept from creating the memo, so the test expects the
		// editing screen to be that same TextBox.
		Suite.press(text, Language.SAVE);
		list = waitNew(List.class, Language.MEMO, list);
		Suite.press(list, Language.BACK);
		exit(wb);
		wb = start(false);
		Suite.press(wb.webCanvas, Language.MEMO);
		list = Suite.waitForScreen(List.class, Language.MEMO);
		// Editing replaces the memo rather than adding one, which the single delete below emptying
		// the list confirms.
		assertEquals("second", list.getString(0));
		list.setSelectedIndex(0, true);
		Suite.press(list, Language.DELETE);
		assertEquals(0, waitNew(List.class, Language.MEMO, list).size());
	}

	@Test
	public void charsetAndSettingsKeptWithTraffic() throws Exception {
		wb = start(true);
		Suite.press(wb.webCanvas, Language.CHARSET);
		List charsets = Suite.waitForScreen(List.class, Language.CHARSET);
		charsets.setSelectedIndex(indexOf(charsets, "KOI"), true);
		Suite.press(charsets, Language.OK);
		// The page is encoded as KOI8-R and must decode back to the same text with the KOI charset
		// chosen.
		serve("/koi.html", 200, "text/html", "<html>\u041f\u0440\u0438\u0432\u0435\u0442</html>".getBytes("KOI8-R"));
		open(wb, url("/koi.html"));
		assertEquals("\u041f\u0440\u0438\u0432\u0435\u0442", text(wb).trim());
		Suite.press(wb.webCanvas, Language.SETTINGS);
		List options = Suite.waitForScreen(List.class, Language.SETTINGS);
		assertEquals(8, options.size());
		// The flags follow the list's order, which matches the field order checked after the
		// restart.
		options.setSelectedFlags(new boolean[] { false, true, false, true, false, true, false, true });
		Suite.press(options, Language.OK);
		int in = wb.htmlLoader.inTraffic, out = wb.htmlLoader.outTraffic;
		exit(wb);
		wb = start(false);
		assertEquals("KOI", wb.charset.getName());
		assertArrayEquals(new boolean[] { false, true, false, true, false, true, false, true }, new boolean[] {
				wb.sendUTF8, wb.useImages, wb.useColors, wb.useWords, wb.useCache, wb.useMSIE, wb.useCookies,
				wb.storeDownloads });
		// The traffic counters survive the restart unchanged.
		assertEquals(in, wb.htmlLoader.inTraffic);
		assertEquals(out, wb.htmlLoader.outTraffic);
	}

	@Test
	public void informationAndResetTraffic() throws Exception {
		wb = start(true);
		page("/i.html", "<html>Info</html>");
		open(wb, url("/i.html"));
		Suite.press(wb.webCanvas, Language.INFORMATION);
		Form form = Suite.waitForScreen(Form.class, Language.INFORMATION);
		assertTrue(((StringItem) form.get(1)).getText().endsWith("Kb"));
		// Item 1 of the Information form shows a size in Kb, and item 4 shows traffic beginning
		// "In: ".
		assertTrue(((StringItem) form.get(4)).getText().startsWith("In: "));
		Suite.press(form, Language.OPTIMISE_MEMORY);
		Suite.press(form, Language.RESET_TRAFFIC);
		assertEquals(0, wb.htmlLoader.inTraffic + wb.htmlLoader.outTraffic);
		// After the reset both counters are zero, and the text joins its two parts with a carriage
		// return.
		assertEquals("In: 0 Kb\rOut:0 Kb", ((StringItem) form.get(4)).getText());
		byte[] saved = file("settings.ini");
		// These bytes of the settings store read zero once the reset has been saved.
		assertEquals(0, saved[9] | saved[12] | saved[13] | saved[16]);
		Suite.press(form, Language.OK);
	}

	@Test
	public void savedPageOpensWithoutNetwork() throws Exception {
		wb = start(true);
		page("/s.html", "<html><body>Saved text</body></html>");
		open(wb, url("/s.html"));
		Suite.press(wb.webCanvas, Language.DOWNLOAD);
		Form form = Suite.waitForScreen(Form.class, Language.DOWNLOAD);
		// Saving the current HTML page offers an A:/ name taken from its path.
		assertEquals("A:/s.html", ((TextField) form.get(1)).getString());
		Suite.press(form, Language.GET);
		assertEquals(Language.DOWNLOAD_COMPLETE, message(Language.MESSAGE));
		Suite.press(Language.OK);
		long hits = hits("/s.html");
		open(wb, "A:/s.html");
		assertEquals("Saved text", text(wb).trim());
		assertEquals("A:/s.html", wb.getUrl());
		// Opening the A:/ name reads the saved copy, so the server sees no new request.
		assertEquals(hits, hits("/s.html"));
	}

	@Test
	public void exitBackToListSavingSettings() throws Exception {
		wb = start(true);
		page("/e.html", "<html>Bye</html>");
		open(wb, url("/e.html"));
		int in = wb.htmlLoader.inTraffic;
		exit(wb);
		// Set to null so end() does not press Exit on a browser that has already exited.
		wb = null;
		byte[] saved = file("settings.ini");
		// The settings store is 17 bytes long, and bytes 11 and 12 hold the in-traffic count high
		// byte first: 300 would read as 1 and 44.
		assertEquals(17, saved.length);
		assertEquals(in, ((saved[11] & 0xff) << 8) | (saved[12] & 0xff));
	}
}

/*
 * Tests the browser's helper logic against one browser started before each test and exited after
 * it. Address resolution, form encoding, cookie parsing and domain matching, history and
 * string-list round trips are called directly. The resume test first writes a partial file, then
 * drives the download form and checks both the request sent and the finished file.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.WebBrowserPages.*;

import java.util.Hashtable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import calrarel.Suite;

// The rules under the browser's jobs: addresses, form encodings, cookies, history, string lists, resume.
public class WebBrowserRulesTest {
	/**
	 * Six Cyrillic letters, so the encoders must produce two UTF-8 bytes per letter but one
	 * code-page byte per letter.
	 */
	private static final String PRIVET = "\u041f\u0440\u0438\u0432\u0435\u0442";
	private WebBrowser wb;

	@Before
	public void begin() throws Exception {
		wb = start(true);
	}

	@After
	public void end() {
		exit(wb);
	}

	@Test
	public void relativeAddressesResolveAgainstThePage() {
		// The base carries a query and a fragment: "#x" keeps the query and swaps the fragment,
		// while "?z" replaces the query and drops the fragment.
		String base = "http://h/d/e/p.html?q=1#top";
		assertEquals("http://h/d/a.html", wb.globalUrl("../a.html", base));
		assertEquals("http://h/d/e/b.html", wb.globalUrl("./b.html", base));
		assertEquals("http://h/r", wb.globalUrl("/r", base));
		assertEquals("http://h/d/e/p.html?q=1#x", wb.globalUrl("#x", base));
		assertEquals("http://h/d/e/p.html?z", wb.globalUrl("?z", base));
		assertEquals("http://o/", wb.globalUrl("http://o/", base));
		// A base with no path still gains a slash, and drive-style bases such as A:/ resolve like
		// web ones.
		assertEquals("http://h/x", wb.globalUrl("x", "http://h"));
		assertEquals("A:/dir/i.html", wb.globalUrl("i.html", "A:/dir/p.html"));
		assertEquals("h:81", WebBrowser.getDomain("http://h:81/a/b"));
	}

	@Test
	public void formValuesEncodeInUtf8OrTheCodePage() {
		// Even ASCII punctuation is escaped (space to %20, '-' to %2d), in lower-case hex.
		assertEquals("%d0%9f%d1%80%d0%b8%d0%b2%d0%b5%d1%82%20%d1%91%2d1", TForm.stringUtf8Convert(PRIVET + " \u0451-1"));
		TForm form = new TForm(wb, "");
		assertEquals("%cf%f0%e8%e2%e5%f2", form.stringWinConvert(PRIVET));
		// The same letters give different bytes under KOI, so the charset setting decides the code
		// page; WIN is set back afterwards.
		wb.charset.set("KOI");
		assertEquals("%f0%d2%c9%d7%c5%d4", form.stringWinConvert(PRIVET));
		wb.charset.set("WIN");
	}

	@Test(timeout = 5000)
	public void cookiesParseAndMatchTheirDomain() {
		// The path attribute counts as an entry, hence size 3.
		Hashtable h = TCookies.parseCookie("a=1; b=2; path=/");
		assertEquals(3, h.size());
		assertEquals("2", h.get("b"));
		assertEquals("42", TCookies.parseCookie("sid=42").get("sid"));
		assertEquals("2", TCookies.parseCookie("a=1;b=2;").get("b"));
		setting(wb, Language.COOKIES, true);
		// A cookie set from /a is sent for /b/c on the same host but never to another host.
		wb.cookies.setCookie("http://h.test/a", "k=v; expires=never");
		assertEquals("k=v", wb.cookies.getCookie("http://h.test/b/c"));
		assertNull(wb.cookies.getCookie("http://other.test/"));
		wb.cookies.setCookie("http://h.test/", "p=1; path=/../etc");
		assertTrue(wb.cookies.getCookie("http://h.test/").contains("p=1"));
		// With cookies switched off, stored cookies are withheld too.
		setting(wb, Language.COOKIES, false);
		assertNull(wb.cookies.getCookie("http://h.test/"));
	}

	@Test
	public void historyStopsAtBothEndsAndDropsTheOldest() {
		THistory h = new THistory(wb);
		assertEquals("", h.back());
		for (int i = 0; i < 25; i++)
			h.addHistory("u" + i, false);
		assertEquals("u24", h.forward());
		// Only the newest 20 entries survive, so 19 steps back from u24 land on u5, and a further
		// back stays there.
		for (int i = 0; i < 19; i++)
			h.back();
		assertEquals("u5", h.getHistory());
		assertEquals("u5", h.back());
		assertEquals("u6", h.forward());
		// Adding after going back to u6 makes "new" the newest entry.
		h.addHistory("new", false);
		assertEquals("new", h.forward());
	}

	@Test
	public void stringListsSaveAndLoad() {
		for (boolean utf : new boolean[] { true, false }) {
			TStringList list = new TStringList(utf);
			list.strings.addElement("one");
			list.strings.addElement(PRIVET);
			// The empty string must survive the round trip.
			list.strings.addElement("");
			list.saveToFile("list.ini");
			TStringList read = new TStringList(utf);
			read.loadFromFile("list.ini");
			assertEquals(list.strings, read.strings);
			list.strings.removeAllElements();
			// read still holds three entries here, so an empty result shows that loading replaces
			// the list.
			list.saveToFile("list.ini");
			read.loadFromFile("list.ini");
			assertEquals(0, read.strings.size());
		}
	}

	private void resume(String path, byte[] data) throws Exception {
		TFile f = new TFile();
		int fd = f.open("A:" + path);
		// Only the first 1000 bytes go to the target file, leaving 1500 to fetch.
		f.write(fd, data, 0, 1000);
		f.close(fd);
		Suite.press(wb.webCanvas, Language.DOWNLOAD);
		Form form = Suite.waitForScreen(Form.class, Language.DOWNLOAD);
		((TextField) form.get(0)).setString(url(path));
		((TextField) form.get(1)).setString("A:" + path);
		((ChoiceGroup) form.get(2)).setSelectedIndex(0, true);
		Suite.press(form, Language.GET);
	}

	@Test
	public void resumeAsksForTheRestOrSaysNonResumable() throws Exception {
		byte[] data = new byte[2500];
		// Each byte differs from its neighbours, so a misplaced offset breaks the array
		// comparison.
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		serve("/part.bin", 200, "application/octet-stream", data, "Accept-Ranges", "bytes");
		resume("/part.bin", data);
		Form done = Suite.waitForScreen(Form.class, Language.MESSAGE);
		assertEquals(Language.DOWNLOAD_COMPLETE, ((StringItem) done.get(0)).getText());
		// The range starts at 1000, the partial file's length.
		assertTrue(last(), last().contains("| bytes=1000- |"));
		assertArrayEquals(data, file("A:/part.bin"));
		Suite.press(done, Language.OK);
		serve("/whole.bin", 200, "application/octet-stream", data);
		resume("/whole.bin", data);
		done = waitNew(Form.class, Language.MESSAGE, done);
		// Without Accept-Ranges the message reports a non-resumable server, yet the file still
		// matches in full.
		assertTrue(((StringItem) done.get(0)).getText().startsWith(Language.NON_RESUMABLE_SERVER));
		assertArrayEquals(data, file("A:/whole.bin"));
		Suite.press(done, Language.OK);
	}
}

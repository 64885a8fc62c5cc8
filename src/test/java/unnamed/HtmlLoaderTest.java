/*
 * Checks HtmlLoader through whole page loads. Each test serves one page with a chosen content type
 * through the statically imported WebBrowserPages helpers and opens it in a new WebBrowser. It
 * then reads back what the loader left behind: the page text, items found by their text, the links
 * and forms vectors, browser variables and the loader's own fields. The browser made by load is
 * exited after every test. A test that reads the browser must therefore call load before it does
 * so.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.WebBrowserPages.*;

import org.junit.After;
import org.junit.Test;

import calrarel.Suite;

// The parse rules the browser's jobs rest on, through pages the browser loads.
public class HtmlLoaderTest {
	private WebBrowser wb;

	@After
	public void end() {
		exit(wb);
	}

	/**
	 * Encodes the page as ISO-8859-1, so each character below 256 in the test strings is served as
	 * exactly one byte.
	 */
	private void load(String path, String type, String page) throws Exception {
		wb = start(true);
		serve(path, 200, type, page.getBytes("ISO-8859-1"));
		open(wb, url(path));
	}

	@Test
	public void entitiesBecomeTheirCharacters() throws Exception {
		// Decimal and hex references give 'A' and 'B'. Per the expected text, &nbsp; comes out as
		// a plain space and the unknown &bogus; leaves nothing behind.
		load("/ent.html", "text/html", "<html><body>a&lt;b&gt;c &amp; &quot;q&quot; &#65;&#x42; &copy;&nbsp;&bogus;.</body></html>");
		assertEquals("a<b>c & \"q\" AB \u00a9 .", text(wb).trim());
	}

	@Test
	public void coloursFromNamesHexAndDefaults() throws Exception {
		assertEquals(0x00ff00, HtmlLoader.stringColor("#00FF00", 1));
		assertEquals(0xff0000, HtmlLoader.stringColor("red", 1));
		// Both a malformed hex value and an unknown name give back the default passed as the
		// second argument.
		assertEquals(1, HtmlLoader.stringColor("#zz", 1));
		assertEquals(1, HtmlLoader.stringColor("nocolour", 1));
		load("/col.html", "text/html", "<html><body bgcolor=navy text=\"#0000ff\">plain <font color=green>green</font> "
				+ "<a href=\"x.html\">link</a></body></html>");
		// The expected body colour is white, not navy's value, so bgcolor is not what sets
		// bodyColor here.
		assertEquals(0xffffff, wb.htmlLoader.bodyColor);
		// For text items, opt holds the colour: the body's text attribute for plain text, and the
		// font colour inside a font tag ("green" gives 0x008000).
		assertEquals(0x0000ff, find(wb, "plain").opt);
		assertEquals(0x008000, find(wb, "green").opt);
		assertEquals(255, find(wb, "link").opt);
	}

	@Test
	public void linksAndImagesAreCollected() throws Exception {
		load("/l.html", "text/html", "<html><body><a href=\"one.html\">One</a> <a name=\"n\">Two</a>"
				+ "<a href=\"three.html\"><img src=\"i.png\" alt=\"Pic\"></a></body></html>");
		// An item's link is an index into wb.links. The first href gets 0, and an anchor with only
		// a name gets -1 and keeps that name.
		assertEquals(0, find(wb, "One").link);
		assertEquals(-1, find(wb, "Two").link);
		assertEquals("n", find(wb, "Two").name);
		// An image inside a link is found by its alt text, and it carries the enclosing anchor's
		// link index.
		assertEquals("three.html", wb.links.elementAt(find(wb, "Pic").link));
	}

	@Test
	public void formsKeepTheirFieldsAndHiddenValues() throws Exception {
		load("/fm.html", "text/html", "<html><body><form action=\"/s?a=1\" method=\"post\"><input type=\"hidden\" "
				+ "name=\"h\" value=\"a b\"><input name=\"t\" value=\"v\" size=\"5\"><input type=\"checkbox\" name=\"c\" "
				+ "value=\"on\" checked><textarea name=\"ta\" rows=\"2\" cols=\"3\"></textarea><input type=\"submit\">"
				+ "</form></body></html>");
		TForm form = (TForm) wb.forms.elementAt(0);
		assertEquals("POST", form.method);
		// The hidden field's value is folded into the action after the existing query, with the
		// space encoded as %20. The method is upper-cased.
		assertEquals(url("/s?a=1&h=a%20b"), form.action);
		assertEquals(4, form.size);
		// getUrl appends each remaining named field in document order. An unchecked-looking but
		// checked checkbox gives its value, and an empty textarea gives "ta=".
		assertEquals(url("/s?a=1&h=a%20b&t=v&c=on&ta="), form.getUrl());
		// The size attribute of the text field ends up as sizew on the item that shows its value.
		assertEquals(5, find(wb, "v").sizew);
	}

	@Test
	public void wmlCardsVariablesAndSelects() throws Exception {
		load("/c.wml", "text/vnd.wap.wml", "<?xml version=\"1.0\"?><wml><card id=\"one\" title=\"First\"><p>"
				+ "<setvar name=\"n\" value=\"v\"/><select name=\"s\" value=\"b\"><option value=\"a\">A</option>"
				+ "<option value=\"b\">B</option></select><anchor>Next<go href=\"#two\"/></anchor></p></card>"
				+ "<card id=\"two\" title=\"Second\"><p>There &amp; back</p></card></wml>");
		// The content type text/vnd.wap.wml is enough for the loader to treat the page as WML.
		assertEquals(HtmlLoader.PT_WML, wb.htmlLoader.pageType);
		// Each card becomes an item found by its title, with the card's id as its name.
		assertEquals("one", find(wb, "First").name);
		assertEquals("two", find(wb, "Second").name);
		// Both setvar and a select's value attribute end up as browser variables, and each
		// option's opt is its position in the select.
		assertEquals("v", wb.getVar("n"));
		assertEquals("b", wb.getVar("s"));
		assertEquals(0, find(wb, "a").opt);
		assertEquals(1, find(wb, "b").opt);
		assertEquals(TItem.BUTTON, find(wb, "Next").type);
		// An anchor holding a go becomes a BUTTON item with its own form. That form's URL resolves
		// "#two" against the page's URL, and any '?' is dropped before the comparison.
		assertEquals(url("/c.wml#two"), ((TForm) wb.forms.elementAt(find(wb, "Next").form)).getUrl().replace("?", ""));
		assertTrue(text(wb).contains("There & back"));
	}

	@Test
	public void pageCutOffMidTagKeepsWhatCameBefore() throws Exception {
		// The page ends inside an attribute value of an unclosed tag.
		load("/cut.html", "text/html", "<html><body><p>Before</p><p>After <a href=\"x.ht");
		assertTrue(text(wb).contains("Before"));
		// The browser still shows the page rather than an error screen.
		assertTrue(Suite.current() instanceof WebCanvas);
		// A page that ends in bare text, without any closing tags, still yields that text.
		page("/tail.html", "<html><body><p>one</p>two");
		open(wb, url("/tail.html"));
		assertEquals("onetwo", text(wb).trim());
	}
}

/*
 * Runs an HTML/WML browser screen. HtmlLoader fills the shared items, links, forms and vars on a
 * separate loader thread. This class draws the visible lines of items with a scroll bar and an
 * optional status bar, and moves the selection through links and form controls with the UP, DOWN
 * and FIRE game actions. Following a link, submitting a form and the navigation commands all go
 * through go, which stops any running load, waits for its thread and starts a new one. The T*
 * helpers are made once in startApp and show their own screens.
 */
package unnamed;

import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import calrarel.CalraRel;
import calrarel.FakeDisplay;
import calrarel.FakeMIDlet;

// The HTML/WML browser: HtmlLoader fills items, links, forms and vars; this class draws them on
// WebCanvas, moves through them with the keys and joins the T* screens.
public class WebBrowser extends FakeMIDlet implements CommandListener, Runnable {
	/**
	 * Pixels kept free at the right edge for the scroll bar; w is the canvas width less this.
	 */
	public static final int SCROLL_WIDTH = 4;

	/**
	 * Tells run whether to browse a page or download a file.
	 */
	private static final int JOB_BROWSE = 0;
	private static final int JOB_DOWNLOAD = 1;

	private FakeDisplay display;

	// Page contents, shared with HtmlLoader
	Vector items, links, forms;
	Hashtable vars;

	WebCanvas webCanvas;
	Font webFont;
	int w, h;
	/**
	 * Characters of 'W' that fit the width less 2 pixels, for example (172 - 2) / 8 = 21.
	 */
	int maxSizew;

	// Position on the page: first shown item and line, selected item and link
	int startItem = 0, startLine = 1, curItem = 0, selLink = -1;

	// Game action and key code of the last key
	int gameAction, keyCode;

	HtmlLoader htmlLoader;
	TCharSet charset;
	THistory history;
	TCookies cookies;
	TSettings settings;
	TBookmarks bookmarks;
	TMemo memo;
	TDownload download;
	TInformation information;
	Runtime runtime;

	Image folderImg, htmlImg;
	String tempFiles = "temp/";

	boolean sendUTF8, useImages, useColors, useWords, useCache, useMSIE, useCookies, storeDownloads;
	/**
	 * Overwritten by each downloadFile call with its fast flag.
	 */
	boolean fastLoad = true;

	private String url = "";
	private String cp;
	private String status;

	// The job the loader thread runs
	private Thread loader;
	private int job;
	private String jobUrl, jobPost, jobName;
	private boolean jobUpdate, jobFast, jobResume;

	private Form waitForm;
	private TextBox openBox, inputBox;
	/**
	 * The text, password or textarea item being edited in inputBox; set in fire and written back
	 * on OK in commandAction.
	 */
	private TItem editItem;

	private Command openC = new Command(Language.OPEN, Command.SCREEN, 1);
	private Command backC = new Command(Language.BACK, Command.SCREEN, 2);
	private Command forwardC = new Command(Language.FORWARD, Command.SCREEN, 3);
	private Command refreshC = new Command(Language.REFRESH, Command.SCREEN, 4);
	private Command stopC = new Command(Language.STOP, Command.SCREEN, 5);
	private Command bookmarksC = new Command(Language.BOOKMARKS, Command.SCREEN, 6);
	private Command historyC = new Command(Language.HISTORY, Command.SCREEN, 7);
	private Command downloadC = new Command(Language.DOWNLOAD, Command.SCREEN, 8);
	private Command memoC = new Command(Language.MEMO, Command.SCREEN, 9);
	private Command charsetC = new Command(Language.CHARSET, Command.SCREEN, 10);
	private Command settingsC = new Command(Language.SETTINGS, Command.SCREEN, 11);
	private Command informationC = new Command(Language.INFORMATION, Command.SCREEN, 12);
	private Command aboutC = new Command(Language.ABOUT, Command.SCREEN, 13);
	private Command exitC = new Command(Language.EXIT, Command.EXIT, 14);
	private Command gotoC = new Command(Language.GOTO, Command.OK, 1);
	private Command cancelC = new Command(Language.CANCEL, Command.BACK, 2);
	private Command okC = new Command(Language.OK, Command.OK, 1);

	static {
		CalraRel.classLoaded("WebBrowser");
	}

	public WebBrowser() {
		display = FakeDisplay.getDisplay(this);
	}

	public void startApp() {
		// Everything is built only on the first start; a later start just shows the canvas again.
		if (webCanvas == null) {
			runtime = Runtime.getRuntime();
			webCanvas = new WebCanvas(this);
			webFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			w = webCanvas.getWidth() - SCROLL_WIDTH;
			h = webCanvas.getHeight();
			maxSizew = (w - 2) / webFont.charWidth('W');
			// A missing icon is only logged, leaving that image null.
			try {
				folderImg = CalraRel.createImage("/folder.png", "WebBrowser");
				htmlImg = CalraRel.createImage("/html.png", "WebBrowser");
			} catch (IOException e) {
				CalraRel.out.println(e.toString());
			}

			htmlLoader = new HtmlLoader(this);
			charset = new TCharSet(this);
			cookies = new TCookies(this);
			history = new THistory(this);
			settings = new TSettings(this);
			settings.load();
			bookmarks = new TBookmarks(this);
			bookmarks.load();
			memo = new TMemo(this);
			download = new TDownload(this);
			information = new TInformation(this);

			waitForm = new Form(Language.WAIT);
			openBox = new TextBox(Language.OPEN, "", 512, TextField.URL);
			openBox.addCommand(gotoC);
			openBox.addCommand(cancelC);
			openBox.setCommandListener(this);
			inputBox = new TextBox(Language.INPUT, "", 512, TextField.ANY);
			inputBox.addCommand(okC);
			inputBox.addCommand(cancelC);
			inputBox.setCommandListener(this);

			webCanvas.addCommand(openC);
			webCanvas.addCommand(backC);
			webCanvas.addCommand(forwardC);
			webCanvas.addCommand(refreshC);
			webCanvas.addCommand(stopC);
			webCanvas.addCommand(bookmarksC);
			webCanvas.addCommand(historyC);
			webCanvas.addCommand(downloadC);
			webCanvas.addCommand(memoC);
			webCanvas.addCommand(charsetC);
			webCanvas.addCommand(settingsC);
			webCanvas.addCommand(informationC);
			webCanvas.addCommand(aboutC);
			webCanvas.addCommand(exitC);
			webCanvas.setCommandListener(this);
		}
		show(null);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		// A null loader means startApp never ran, so there is nothing to stop or save.
		if (htmlLoader != null) {
			htmlLoader.stop();
			settings.save();
		}
	}

	// Screens

	public void show(Displayable d) {
		// Null stands for the page canvas, which is also repainted.
		if (d == null) {
			display.setCurrent(webCanvas);
			webCanvas.repaint();
		} else
			display.setCurrent(d);
	}

	public void showWait() {
		display.setCurrent(waitForm);
	}

	public void showStatus(String s) {
		// A null status hides the status bar on the next repaint.
		status = s;
		webCanvas.repaint();
	}

	public void showMessage(String title, String msg) {
		// A new Form is made each time; its OK comes back to commandAction and returns to the
		// canvas.
		Form msgForm = new Form(title);
		msgForm.append(new StringItem(null, msg));
		msgForm.addCommand(okC);
		msgForm.setCommandListener(this);
		display.setCurrent(msgForm);
	}

	public void showOpen(String s) {
		openBox.setString(s);
		display.setCurrent(openBox);
	}

	// Application properties: the suite gives the browser no descriptor, so each is its default
	public String getProperty(String name, String def) {
		return def;
	}

	public int getProperty(String name, int def) {
		try {
			// Parses the string form and falls back to def on any exception, such as a non-number.
			return Integer.parseInt(getProperty(name, Integer.toString(def)).trim());
		} catch (Exception e) {
			return def;
		}
	}

	// Addresses

	public String getUrl() {
		return url;
	}

	public void setUrl(String u) {
		url = u;
	}

	// Resolves an address given on a page against the page's own address
	public String globalUrl(String u, String base) {
		// An address with a scheme, or one with no base to join, comes back unchanged.
		if (u.indexOf("://") != -1 || base == null || base.equals(""))
			return u;
		// The base's fragment is dropped first, so "#b" against "p.html#a" gives "p.html#b".
		int p = base.indexOf('#');
		if (p != -1)
			base = base.substring(0, p);
		if (u.equals(""))
			return base;
		if (u.startsWith("#"))
			return base + u;
		// For anything but a fragment the base's query is dropped too.
		p = base.indexOf('?');
		if (p != -1)
			base = base.substring(0, p);
		if (u.startsWith("?"))
			return base + u;
		int root = base.indexOf("://");
		root = (root == -1) ? 0 : base.indexOf('/', root + 3);
		if (root == -1) {
			base = base + '/';
			root = base.length() - 1;
		}
		if (u.startsWith("/"))
			return base.substring(0, root) + u;
		base = base.substring(0, base.lastIndexOf('/') + 1);
		while (u.startsWith("./") || u.startsWith("../")) {
			if (u.startsWith("./"))
				u = u.substring(2);
			else {
				u = u.substring(3);
				p = base.lastIndexOf('/', base.length() - 2);
				if (p >= root)
					base = base.substring(0, p + 1);
			}
		}
		return base + u;
	}

	// The host part of an address (without the protocol and the path)
	public static String getDomain(String u) {
		int p = u.indexOf("://");
		if (p != -1)
			u = u.substring(p + 3);
		p = u.indexOf('/');
		return (p == -1) ? u : u.substring(0, p);
	}

	// Variables (WML) and code page

	public void setVar(String name, String value) {
		// A null or empty name, or a null value, is ignored.
		if (name != null && !name.equals("") && value != null)
			vars.put(name, value);
	}

	public String getVar(String name) {
		// An unset variable reads as the empty string, never null.
		String value = (String) vars.get(name);
		return (value == null) ? "" : value;
	}

	public void setCp(String name) {
		cp = name;
	}

	public String getCp() {
		return cp;
	}

	public String getDateTime() {
		Calendar c = Calendar.getInstance();
		// Gives "dd.mm.yyyy hh:mm"; Calendar months count from 0, hence the +1.
		return two(c.get(Calendar.DAY_OF_MONTH)) + "." + two(c.get(Calendar.MONTH) + 1) + "." + c.get(Calendar.YEAR)
				+ " " + two(c.get(Calendar.HOUR_OF_DAY)) + ":" + two(c.get(Calendar.MINUTE));
	}

	private static String two(int n) {
		// Pads to two digits: 5 gives "05", 12 stays "12".
		return (n < 10 ? "0" : "") + n;
	}

	// Loading, run on the loader thread

	public void go(String u, String postval, String method, boolean update) {
		// startJob runs first, so the previous loader has ended before the job fields are
		// overwritten.
		startJob(JOB_BROWSE);
		jobUrl = u;
		jobPost = postval;
		jobUpdate = update;
		htmlLoader.setRequestMethod(method);
		loader.start();
	}

	public void downloadFile(String u, String name, boolean fast, boolean resume) {
		startJob(JOB_DOWNLOAD);
		fastLoad = fast;
		jobUrl = u;
		jobName = name;
		jobFast = fast;
		jobResume = resume;
		loader.start();
	}

	// Stops what is loading and prepares the loader thread for a new job
	private void startJob(int j) {
		htmlLoader.stop();
		// The old loader is joined unless this call comes from the loader itself, since a thread
		// joining itself would wait forever.
		if (loader != null && loader != Thread.currentThread()) {
			try {
				loader.join();
			} catch (InterruptedException e) {
				CalraRel.out.println(e.toString());
			}
		}
		show(null);
		htmlLoader.init();
		job = j;
		// The thread is made but not started; go and downloadFile set the job fields, then start
		// it.
		loader = new Thread(this);
	}

	public void run() {
		if (job == JOB_BROWSE)
			htmlLoader.browse(jobUrl, jobPost, jobUpdate);
		else {
			try {
				htmlLoader.download(jobUrl, jobName, jobFast, jobResume);
			} catch (Exception e) {
				// Download failures appear as a message; the status bar is cleared either way.
				showMessage(Language.ERROR, e.toString());
			}
			showStatus(null);
		}
	}

	// A page of another type than HTML/WML: offer to save it
	public void save() {
		download.show();
	}

	// Jumps to the item named so (an anchor or a WML card)
	public void goName(String name) {
		// The first item with that name wins; an unknown name leaves the view as it was.
		for (int i = 0; i < items.size(); i++) {
			if (name.equals(item(i).name)) {
				startLine = item(i).line;
				startItem = i;
				// startItem moves back to the first item of that line, so the line is drawn whole.
				while (startItem > 0 && item(startItem - 1).line == startLine)
					startItem--;
				curItem = i;
				selLink = -1;
				webCanvas.repaint();
				return;
			}
		}
	}

	// Drawing

	private TItem item(int i) {
		return (TItem) items.elementAt(i);
	}

	/**
	 * Side results of measureLine, read by its callers right after each call.
	 */
	private int lineWidth, lineHeight;

	// Measures the line that starts at item i; gives the index after its last item
	private int measureLine(int i) {
		// Items of one line sit next to each other and share its line number; an item without a
		// font gets webFont so it can be measured.
		int line = item(i).line;
		lineWidth = 0;
		lineHeight = 0;
		while (i < items.size() && item(i).line == line) {
			TItem it = item(i);
			if (it.font == null)
				it.font = webFont;
			lineWidth += it.getWidth();
			lineHeight = Math.max(lineHeight, it.getHeight());
			i++;
		}
		return i;
	}

	// Index after the last item shown whole on the screen
	private int visibleEnd() {
		// Counts only whole lines: with h = 200 and 15-pixel lines, 13 lines fit (195) and the
		// 14th would reach 210, so it stops there.
		int y = 0, i = startItem, next;
		while (i < items.size()) {
			next = measureLine(i);
			if (y + lineHeight > h)
				break;
			y += lineHeight;
			i = next;
		}
		return i;
	}

	private boolean isControl(TItem it) {
		return it.type >= TItem.TEXTBOX && it.type <= TItem.BUTTON;
	}

	private boolean isSelected() {
		if (curItem < 0 || curItem >= items.size())
			return false;
		TItem it = item(curItem);
		// With a link selected, the current item must belong to it; otherwise it must be a form
		// control outside any link.
		return (selLink >= 0) ? it.link == selLink : (it.link < 0 && isControl(it));
	}

	public void redraw(Graphics g) {
		int width = webCanvas.getWidth(), height = webCanvas.getHeight();
		// useColors picks the page's own colours; otherwise the loader's fixed ones.
		g.setColor(useColors ? htmlLoader.bodyColor : htmlLoader.bodyCl);
		g.fillRect(0, 0, width, height);

		int y = 0, i = startItem;
		while (i < items.size() && y < h) {
			int next = measureLine(i);
			int align = item(i).align;
			// With w = 172 and a 100-pixel line, centre gives x = 36 and right gives 72; a line
			// wider than w starts at 0.
			int x = (align == TItem.A_CENTER) ? (w - lineWidth) / 2 : (align == TItem.A_RIGHT) ? w - lineWidth : 0;
			if (x < 0)
				x = 0;
			for (int k = i; k < next; k++) {
				// Every item of the selected link is highlighted, so a link split over several
				// items lights up whole.
				drawItem(g, item(k), x, y, lineHeight, k == curItem && isSelected() || (selLink >= 0 && item(k).link == selLink));
				x += item(k).width;
			}
			y += lineHeight;
			i = next;
		}

		if (items.size() > 0) {
			g.setColor(useColors ? htmlLoader.scrollColor : htmlLoader.scrollCl);
			// With 100 items, startItem 25, 20 visible and height 200, the bar starts at 50 and is
			// 40 high; it is never under 4.
			int barH = Math.max(4, height * (visibleEnd() - startItem) / items.size());
			g.fillRect(w, height * startItem / items.size(), SCROLL_WIDTH, barH);
		}

		// the loader thread may clear the status meanwhile
		String shown = status;
		if (shown != null) {
			int sh = webFont.getHeight() + 2;
			g.setColor(0xffffff);
			g.fillRect(0, height - sh, width, sh);
			g.setColor(0);
			g.drawRect(0, height - sh, width - 1, sh - 1);
			g.setFont(webFont);
			g.drawString(shown, 2, height - sh + 1, Graphics.TOP | Graphics.LEFT);
		}
	}

	private void drawItem(Graphics g, TItem it, int x, int y, int lh, boolean selected) {
		// Page colours apply only to text and rules; other items use the link or text colour.
		int textColor = (useColors && (it.type == TItem.TEXT || it.type == TItem.HLINE)) ? it.opt
				: (it.link >= 0 ? htmlLoader.linkCl : htmlLoader.textCl);
		if (selected) {
			g.setColor(htmlLoader.selCl);
			// At least 2 pixels wide, so an empty selected item still shows.
			g.fillRect(x, y, Math.max(it.width, 2), lh);
		}
		g.setColor(textColor);
		g.setFont(it.font);
		switch (it.type) {
		case TItem.TEXTBOX:
		case TItem.PASSWORD:
		case TItem.TEXTAREA:
			g.drawRect(x, y + 1, it.width - 1, it.height - 2);
			String s = it.text;
			// Passwords are drawn as one '*' per character.
			if (it.type == TItem.PASSWORD) {
				s = "";
				for (int i = 0; i < it.text.length(); i++)
					s += '*';
			}
			// The clip keeps long text inside the box; the next line restores the full canvas.
			g.setClip(x, y, it.width, it.height);
			g.drawString(s, x + 2, y + 2, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, webCanvas.getWidth(), webCanvas.getHeight());
			break;
		case TItem.RADIO:
			g.drawArc(x + 1, y + 1, 8, 8, 0, 360);
			// opt 1 means checked; the same holds for checkboxes.
			if (it.opt == 1)
				g.fillArc(x + 3, y + 3, 5, 5, 0, 360);
			break;
		case TItem.CHECKBOX:
			g.drawRect(x + 1, y + 1, 8, 8);
			if (it.opt == 1)
				g.fillRect(x + 3, y + 3, 5, 5);
			break;
		case TItem.BUTTON:
			g.drawRect(x, y + 1, it.width - 1, it.height - 2);
			g.drawString(it.text, x + 2, y + 2, Graphics.TOP | Graphics.LEFT);
			break;
		case TItem.HLINE:
			g.drawLine(0, y + 1, w, y + 1);
			break;
		default:
			g.drawString(it.text, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	// Keys

	public void dokey() {
		// Game actions other than these three only repaint.
		switch (gameAction) {
		case Canvas.DOWN:
			down();
			break;
		case Canvas.UP:
			up();
			break;
		case Canvas.FIRE:
			fire();
			break;
		}
		webCanvas.repaint();
	}

	private void select(int i) {
		curItem = i;
		selLink = item(i).link;
	}

	private void down() {
		int end = visibleEnd();
		// The search starts after the current selection, or at the top when nothing on screen is
		// selected.
		int i = isSelected() ? Math.max(curItem + 1, startItem) : startItem;
		for (; i < end; i++) {
			TItem it = item(i);
			// Items of the link already selected are skipped, so a multi-item link counts as one
			// stop.
			if ((it.link >= 0 && it.link != selLink) || (it.link < 0 && isControl(it))) {
				select(i);
				return;
			}
		}
		// With no stop left on screen and more items below, the view scrolls down one line.
		if (end < items.size()) {
			startItem = measureLine(startItem);
			startLine = item(startItem).line;
		}
	}

	private void up() {
		if (isSelected()) {
			for (int i = curItem - 1; i >= startItem; i--) {
				TItem it = item(i);
				if ((it.link >= 0 && it.link != selLink) || (it.link < 0 && isControl(it))) {
					select(i);
					return;
				}
			}
		}
		// With no earlier stop, the view scrolls up one line, to the first item of the line above.
		if (startItem > 0) {
			startLine = item(startItem - 1).line;
			while (startItem > 0 && item(startItem - 1).line == startLine)
				startItem--;
		}
	}

	private void fire() {
		if (!isSelected())
			return;
		TItem it = item(curItem);
		if (it.link >= 0) {
			// Link targets are resolved against the current page's address.
			go(globalUrl((String) links.elementAt(it.link), getUrl()), "", "GET", false);
			return;
		}
		switch (it.type) {
		case TItem.TEXTBOX:
		case TItem.TEXTAREA:
		case TItem.PASSWORD:
			editItem = it;
			// The shared input box takes password masking only for password items.
			inputBox.setConstraints(it.type == TItem.PASSWORD ? TextField.PASSWORD : TextField.ANY);
			inputBox.setString(it.text);
			display.setCurrent(inputBox);
			break;
		case TItem.CHECKBOX:
			// Toggles between 0 and 1; the variable holds the item's text when checked and "" when
			// not.
			it.opt = 1 - it.opt;
			setVar(it.name, it.opt == 1 ? it.text : "");
			break;
		case TItem.RADIO:
			if (it.form >= 0)
				((TForm) forms.elementAt(it.form)).setRadio(it.name.toUpperCase(), it.id.toUpperCase());
			it.opt = 1;
			setVar(it.name, it.text);
			break;
		case TItem.BUTTON:
			if (it.form >= 0)
				submit((TForm) forms.elementAt(it.form));
			break;
		}
	}

	// GET puts the fields in the query, POST sends them as the body
	private void submit(TForm form) {
		String u = form.getUrl();
		String post = form.getPostUrl();
		if ("POST".equals(form.method))
			go(u, post, "POST", true);
		else {
			if (!post.equals(""))
				u = u + ((u.endsWith("?") || u.endsWith("&")) ? "" : "&") + post;
			go(u, "", "GET", true);
		}
	}

	// Commands

	public void commandAction(Command c, Displayable d) {
		// A true result means the command was handled already.
		if (CalraRel.previewCommandAction(this, c, d))
			return;
		if (c == openC)
			showOpen(url.equals("") ? "http://" : url);
		else if (c == gotoC)
			go(openBox.getString(), "", "GET", false);
		else if (c == backC || c == forwardC) {
			int pos = history.getHistoryPos();
			String u = (c == backC) ? history.back() : history.forward();
			// Only a moved history position loads a page, so Back at the start does nothing.
			if (pos != history.getHistoryPos())
				go(u, "", "GET", false);
		} else if (c == refreshC) {
			// Refresh with no page loaded does nothing.
			if (!url.equals(""))
				go(url, "", "GET", true);
		} else if (c == stopC)
			htmlLoader.stop();
		else if (c == bookmarksC)
			bookmarks.show();
		else if (c == historyC)
			history.show();
		else if (c == downloadC)
			save();
		else if (c == memoC)
			memo.show();
		else if (c == charsetC)
			settings.show(TSettings.CHARSET);
		else if (c == settingsC)
			settings.show(TSettings.OTHER);
		else if (c == informationC)
			information.show();
		else if (c == aboutC)
			showMessage(Language.ABOUT, "WebBrowser: HTML/WML browser");
		else if (c == okC && d == inputBox) {
			// OK from the input box stores the text in the item and its variable; OK or Cancel
			// anywhere else just returns to the canvas.
			editItem.text = inputBox.getString();
			setVar(editItem.name, editItem.text);
			show(null);
		} else if (c == okC || c == cancelC)
			show(null);
		else if (c == exitC) {
			// Stops loading and saves settings before the app ends.
			destroyApp(false);
			notifyDestroyed();
		}
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("WebBrowser");
	}

	public static void staticSuperCleaningRoutine() {
	}
}

package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

// The canvas browser's screen. The page engine is not part of the app: the canvas lays out a blank
// page and its bottom bar of MenuCommands, and draws them into Rotator's buffer, which paint turns
// onto the screen.
public final class BrowserCanvas extends MenuScreen implements Runnable {
	static {
		CalraRel.classLoaded("BrowserCanvas");
	}

	private static final int PAGE_COLOR = 0xFFFFFF;
	private static final int BAR_COLOR = 0x303060;
	private static final int LABEL_COLOR = 0xFFFFFF;

	final Browser browser;
	private boolean dirty = true;
	int pageWidth;
	int pageHeight;

	public BrowserCanvas(Browser browser) {
		this.browser = browser;
		// Rotator takes the page's size in its default quarter turn: across the screen's height
		Rotator.init(getHeight(), getWidth(), browser);
		pageWidth = getWidthNow();
		pageHeight = getHeightNow();
		ResourceLoader.display.setCurrent(this);
	}

	// one frame: the page and its bar drawn into Rotator's buffer, then shown
	public void run() {
		if (ResourceLoader.exiting || Browser.operaCanvas != this)
			return;
		synchronized (this) {
			if (!dirty)
				return;
			dirty = false;
		}
		Graphics g = Rotator.getGraphics();
		g.setClip(0, 0, pageWidth, pageHeight);
		g.setColor(PAGE_COLOR);
		g.fillRect(0, 0, pageWidth, pageHeight - barHeight);
		int barTop = pageHeight - barHeight;
		g.setColor(BAR_COLOR);
		g.fillRect(0, barTop, pageWidth, barHeight);
		for (int i = 0; panel != null && i < panel.size(); i++) {
			MenuCommand command = (MenuCommand) panel.elementAt(i);
			int x = command.align == 2 ? pageWidth - command.width : 0;
			g.setColor(LABEL_COLOR);
			ResourceLoader.boldFont.drawString(g, command.getLabel(), x + command.padding, barTop + command.padding,
					Graphics.TOP | Graphics.LEFT, BAR_COLOR);
		}
		repaint();
	}

	// The host gives the screen's size and Browser.refreshCanvas the turned one: the page is laid
	// out at the size Rotator shows now.
	public void sizeChanged(int w, int h) {
		pageWidth = getWidthNow();
		pageHeight = getHeightNow();
		synchronized (this) {
			dirty = true;
		}
		if (Browser.operaCanvas != this)
			return;
		if (ResourceLoader.singleThreaded)
			run();
		else
			ResourceLoader.display.callSerially(this);
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("BrowserCanvas");
	}

	public static void staticSuperCleaningRoutine() {
	}
}

package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import calrarel.Suite;

// Browser from the suite's list: its canvas, bottom bar, rotation and back command.
public class BrowserTest {
	private static final int BAR = 0x303060;

	private static BrowserCanvas start() throws Exception {
		Suite.startApp(Suite.BROWSER);
		return Suite.waitForScreen(BrowserCanvas.class);
	}

	// the colour the canvas shows at a point of the screen
	private static int shown(BrowserCanvas canvas, int x, int y) {
		Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
		canvas.paint(screen.getGraphics());
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	private static void waitShown(BrowserCanvas canvas, int x, int y, int color) {
		Suite.waitFor(() -> shown(canvas, x, y) == color, "colour " + Integer.toHexString(color) + " at " + x + "," + y);
	}

	@Test
	public void startsTurnedWithItsBarAndBackEndsIt() throws Exception {
		BrowserCanvas canvas = start();
		int w = canvas.getWidth(), h = canvas.getHeight();
		MenuCommand back = MenuScreen.backCommand;
		assertEquals(ResourceLoader.measureWidth(MenuScreen.defaultFont, "Back", true) + 2 * back.padding, back.width);
		// turned a quarter: the page's bottom bar runs down the screen's left edge
		assertEquals(h, canvas.getWidthNow());
		waitShown(canvas, 1, h / 2, BAR);
		assertEquals(0xFFFFFF, shown(canvas, w - 2, h / 2));
		// paused and started again, it goes on with the same canvas
		canvas.browser.pauseApp();
		canvas.browser.startApp();
		assertSame(canvas, Browser.operaCanvas);
		// a pointer press inside Back (the page's bottom right corner is the screen's bottom left)
		canvas.pointerPressed(back.padding, h - 1 - back.padding);
		Suite.waitForList();
		assertNull(Browser.operaCanvas);

		canvas = start();
		Suite.key(canvas, -6);
		assertSame(canvas, Browser.operaCanvas);
		Suite.key(canvas, -7);
		Suite.waitForList();
	}

	@Test
	public void rotatesAndLaysItselfOutAgain() throws Exception {
		BrowserCanvas canvas = start();
		int w = canvas.getWidth(), h = canvas.getHeight();
		Rotator.setMode("0");
		assertEquals(0, Rotator.getMode());
		assertEquals(w, canvas.pageWidth);
		waitShown(canvas, w / 2, h - 1, BAR);
		Rotator.setMode(2);
		Rotator.setMode(4);
		Rotator.setMode(-1);
		assertEquals(0, Rotator.getMode());
		Rotator.setMode("270");
		assertEquals(3, Rotator.getMode());
		assertEquals(h, canvas.pageWidth);
		waitShown(canvas, w - 1, h / 2, BAR);
		// turned the other way, the bar runs the whole right edge
		assertEquals(BAR, shown(canvas, w - 1, 0));
		assertEquals(BAR, shown(canvas, w - 1, h - 1));
		Rotator.setMode("180");
		assertEquals(0, Rotator.getMode());
		Rotator.setMode("90");
		assertEquals(1, Rotator.getMode());
		assertEquals(w, canvas.pageHeight);
		waitShown(canvas, 1, h / 2, BAR);
		// in mode 3 Back is at the screen's top right corner, and a press there chooses it
		Rotator.setMode(3);
		MenuCommand back = MenuScreen.backCommand;
		canvas.pointerPressed(w - 1 - back.padding, back.padding);
		Suite.waitForList();
	}

	@Test
	public void namesTheBrandOfThePlatform() {
		String platform = System.getProperty("microedition.platform");
		String[] platforms = { "Nokia6600/4.09.1", "SonyEricssonK750i/R1A", "SIE-S65", "MOT-V3", "LG-U8120",
				"Alcatel-OT", "MicroEmulator-2.0" };
		String[] brands = { "Nokia", "SonyEricsson", "Siemens", "Motorola", "LG", "Alcatel", "unknown" };
		try {
			for (int i = 0; i < platforms.length; i++) {
				System.setProperty("microedition.platform", platforms[i]);
				ResourceLoader.init(new Browser());
				assertEquals(brands[i], Brand.getBrand());
			}
		} finally {
			if (platform == null)
				System.clearProperty("microedition.platform");
			else
				System.setProperty("microedition.platform", platform);
		}
	}
}

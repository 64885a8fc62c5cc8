package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import calrarel.CalraRel;
import calrarel.FakeDisplay;
import calrarel.FakeMIDlet;

// The canvas browser's start-up state: the phone brand, its display, its bitmap fonts and its
// resources, and the flags that steer BrowserCanvas's run.
public final class ResourceLoader {
	static {
		CalraRel.classLoaded("ResourceLoader");
	}

	// true: Browser runs each canvas frame in the calling thread; false: through callSerially
	public static boolean singleThreaded = false;
	// set by destroyApp: BrowserCanvas draws no more
	public static boolean exiting = false;
	// the phone brand, as Brand names it; -1 when the platform names none of them
	public static int brandIndex = -1;

	static FakeDisplay display = null;
	static Browser browser = null;
	static BitmapFont plainFont = null;
	static BitmapFont boldFont = null;

	// microedition.platform prefixes in Brand's order
	private static final String[] PLATFORMS = { "nokia", "mot", "sie", "sonyericsson", "samsung", "lg", "qtek",
			"palm", "alcatel" };

	static void init(FakeMIDlet midlet) {
		exiting = false;
		display = FakeDisplay.getDisplay(midlet);
		brandIndex = -1;
		String platform = System.getProperty("microedition.platform");
		if (platform != null) {
			platform = platform.toLowerCase();
			for (int i = 0; i < PLATFORMS.length; i++) {
				if (platform.startsWith(PLATFORMS[i])) {
					brandIndex = i;
					break;
				}
			}
		}
	}

	static void load() {
		plainFont = new BitmapFont(false);
		boldFont = new BitmapFont(true);
		MenuScreen.defaultFont = new FontInfo();
	}

	static void bindBrowser(Browser b) {
		browser = b;
	}

	static InputStream openResource(String path) {
		return CalraRel.getResourceAsStream(ResourceLoader.class, path, "ResourceLoader");
	}

	static InputStream getResourceStream(String path) {
		return openResource(path);
	}

	// null when the image is missing or broken
	static Image loadImage(String path) {
		try {
			return CalraRel.createImage(path, "ResourceLoader");
		} catch (IOException e) {
			CalraRel.out.println("error: " + e);
			return null;
		}
	}

	// a FontInfo without a phone font stands for the bitmap fonts, plain or bold
	static int measureWidth(FontInfo font, String text, boolean bold) {
		if (font.font != null)
			return font.font.stringWidth(text);
		return (bold ? boldFont : plainFont).measure(text);
	}

	// gives the FontInfo the line height of the font it stands for
	static void configure(FontInfo font, boolean bold) {
		if (font.font != null)
			font.lineHeight = font.font.getHeight();
		else
			font.lineHeight = (bold ? boldFont : plainFont).getGlyphHeight();
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("ResourceLoader");
		singleThreaded = false;
		exiting = false;
		brandIndex = -1;
	}

	public static void staticSuperCleaningRoutine() {
		singleThreaded = false;
		exiting = false;
		brandIndex = 0;
		display = null;
		browser = null;
		plainFont = null;
		boldFont = null;
	}
}

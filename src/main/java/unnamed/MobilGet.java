/*
 * Serves as the download manager's application entry point: the constructor loads two shared
 * status images, the first startApp builds the main form and shows it through a splash screen, and
 * later starts show the form again. Stopping, whether through quit or destroyApp, saves the
 * settings and log through MainForm.
 */
package unnamed;

import java.io.IOException;

import com.zalvafen.SplashScreen;

import calrarel.FakeDisplay;
import calrarel.FakeMIDlet;
import calrarel.CalraRel;

public class MobilGet extends FakeMIDlet {
	private FakeDisplay display;
	private MainForm mainScreen;

	static {
		CalraRel.classLoaded("MobilGet");
	}

	public MobilGet() {
		// The display is taken in the constructor, so it is ready for every startApp call and for
		// destroyApp.
		display = FakeDisplay.getDisplay(this);
		// Both images go into static fields of DownloadItem; an IOException is ignored, so an
		// image that fails to load leaves its field as it was.
		try {
			DownloadItem.placeholderImage = CalraRel.createImage("/run.png", "MobilGet");
			DownloadItem.errorImage = CalraRel.createImage("/del.png", "MobilGet");
		} catch (IOException e) {
		}
	}

	public final void startApp() {
		// mainScreen is null only before the first start, so the form and the splash are created
		// once; a resume just shows the existing form again.
		if (mainScreen == null) {
			mainScreen = new MainForm(this);
			SplashScreen splash = new SplashScreen(display, mainScreen);
			// The splash is set to finish on a key release or after its 5000 delay, and then hands
			// over to mainScreen.
			splash.finishOnKeyRelease = true;
			splash.splashPath = "/splash.png";
			splash.delay = 5000;
			splash.topLines = new String[] { "MobilGet", "Версия 1.2" };
			splash.bottomLines = new String[] { "Северодвинск, 2005" };
			splash.show();
		} else display.setCurrent(mainScreen);
	}
	public final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) {
		// Settings and log are saved before the display is cleared.
		MainForm.saveSettingsAndLog();
		display.setCurrent(null);
	}
	
	public final void quit() {
		// Saves state through destroyApp(false) first, then tells the platform that the
		// application has ended.
		destroyApp(false);
		notifyDestroyed();
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("MobilGet");
	}

	public static void staticSuperCleaningRoutine() {
	}
}

package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

// A full-screen canvas whose output Rotator turns, with a bottom bar of MenuCommands that the soft
// keys and pointer presses choose. Its back command ends the app.
public class MenuScreen extends Canvas implements PublicKeys {
	static {
		CalraRel.classLoaded("MenuScreen");
	}

	public static FontInfo defaultFont = null;
	public static MenuCommand backCommand = null;

	public int barHeight;
	// the commands of the bottom bar; null while no bar is shown
	public Vector panel = null;

	public MenuScreen() {
		setFullScreenMode(true);
		backCommand = new MenuCommand(this, "Back", Command.BACK, 2);
		barHeight = defaultFont.lineHeight + backCommand.padding * 2;
		panel = new Vector();
		panel.addElement(backCommand);
	}

	// the size as Rotator shows it: a quarter turn swaps width and height
	public int getWidthNow() {
		return Rotator.getMode() == 0 ? getWidth() : getHeight();
	}

	public int getHeightNow() {
		return Rotator.getMode() == 0 ? getHeight() : getWidth();
	}

	protected void paint(Graphics g) {
		Rotator.rotateOutput(g);
	}

	void commandChosen(MenuCommand command) {
		if (command == backCommand) {
			Browser browser = ResourceLoader.browser;
			browser.destroyApp(true);
			browser.notifyDestroyed();
		}
	}

	public void keyPressed(int keyCode) {
		CalraRel.globalKeyPressed(this, keyCode);
	}

	public void keyReleased(int keyCode) {
		CalraRel.globalKeyReleased(this, keyCode);
	}

	public void keyRepeated(int keyCode) {
		CalraRel.globalKeyRepeated(this, keyCode);
	}

	// the left soft key chooses the bar's left command, the right soft key its right one
	public void __keyPressed(int keyCode) {
		if (panel == null || keyCode != -6 && keyCode != -7)
			return;
		for (int i = 0; i < panel.size(); i++) {
			MenuCommand command = (MenuCommand) panel.elementAt(i);
			if ((command.align == 2) == (keyCode == -7)) {
				commandChosen(command);
				return;
			}
		}
	}

	public void __keyReleased(int keyCode) {
	}

	public void __keyRepeated(int keyCode) {
	}

	// the point on the screen is turned back into the page's coordinates, as Rotator places the output
	protected void pointerPressed(int x, int y) {
		int px = x, py = y;
		if (Rotator.getMode() == 1) {
			px = y;
			py = getWidth() - 1 - x;
		} else if (Rotator.getMode() == 3) {
			px = getHeight() - 1 - y;
			py = x;
		}
		if (panel == null)
			return;
		for (int i = 0; i < panel.size(); i++) {
			MenuCommand command = (MenuCommand) panel.elementAt(i);
			if (command.containsPoint(px, py)) {
				commandChosen(command);
				return;
			}
		}
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("MenuScreen");
		defaultFont = null;
		backCommand = null;
	}

	public static void staticSuperCleaningRoutine() {
		defaultFont = null;
		backCommand = null;
	}
}

package javax.microedition.lcdui;

import java.util.Vector;

// Test access to a screen's commands and listener, which Displayable keeps package-private.
public final class ScreenAccess {

	private ScreenAccess() {
	}

	public static Command command(Displayable screen, String label) {
		Vector commands = screen.getCommands();
		for (int i = 0; i < commands.size(); i++) {
			Command command = (Command) commands.elementAt(i);
			if (label.equals(command.getLabel()))
				return command;
		}
		throw new AssertionError("no command " + label + " on " + screen);
	}

	// What the screen shows, drawn as the host draws it.
	public static Image shown(Displayable screen) {
		Image image = Image.createImage(screen.getWidth(), screen.getHeight());
		screen.paint(image.getGraphics());
		return image;
	}

	// Presses a command as a person would: the screen's own listener gets it.
	public static void press(Displayable screen, Command command) {
		screen.getCommandListener().commandAction(command, screen);
	}
}

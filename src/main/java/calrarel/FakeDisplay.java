package calrarel;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

// An app's view of the host's Display. It remembers what the app last showed, because the host
// takes a new screen only later, on its event thread.
public final class FakeDisplay {
	private static final Hashtable displays = new Hashtable();
	private Displayable current;

	private FakeDisplay() {
	}

	public static FakeDisplay getDisplay(FakeMIDlet midlet) {
		FakeDisplay display = (FakeDisplay) displays.get(midlet);
		if (display == null) {
			display = new FakeDisplay();
			displays.put(midlet, display);
		}
		return display;
	}

	static void forget(FakeMIDlet midlet) {
		displays.remove(midlet);
	}

	private static Display host() {
		return Display.getDisplay(CalraRel.suite);
	}

	// null asks for no screen: the app is going away, and the launcher shows its list instead.
	public void setCurrent(Displayable displayable) {
		if (displayable == null)
			return;
		current = displayable;
		host().setCurrent(displayable);
	}

	// The host shows an Alert at once but a screen only later: both go through its queue, in order,
	// so a screen shown just before cannot cover the alert.
	public void setCurrent(Alert alert, Displayable next) {
		current = next;
		host().setCurrent(next);
		host().setCurrent(alert);
	}

	public Displayable getCurrent() {
		return current != null ? current : host().getCurrent();
	}

	public void callSerially(Runnable runnable) {
		host().callSerially(runnable);
	}
}

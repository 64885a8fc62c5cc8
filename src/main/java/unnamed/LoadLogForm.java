/*
 * Shows the download log as read-only text and returns to the screen it came from on close. It
 * copies MainForm.logLines once, in order, when the form is built. Lines added later show only in
 * a new LoadLogForm.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import calrarel.FakeDisplay;
import calrarel.CalraRel;

public final class LoadLogForm extends Form implements CommandListener {
		
	private FakeDisplay display;
	private Displayable previous;
	
	private Command closeCommand = new Command("Закрыть", Command.CANCEL, 0);
	
	static {
		CalraRel.classLoaded("bc");
	}
	
	public LoadLogForm(FakeDisplay display, Displayable previous) {
		super("Загрузки");
		this.display = display;
		this.previous = previous;
		
		addCommand(closeCommand);
		setCommandListener(this);
		
		Vector lines = MainForm.logLines;
		
		for (int i = 0; i < lines.size(); i++) {
			// The entry is the item label, with empty content. The two newlines keep entries
			// visually apart.
			StringItem item = new StringItem("" + lines.elementAt(i) + "\n\n", "");
			item.setLayout(Item.LAYOUT_LEFT);
			append(item);
		}
				
		display.setCurrent(this);		
	}

	public void commandAction(Command command, Displayable d) {

		if (CalraRel.previewCommandAction(this, command, d))
			return;
		
		if (command == closeCommand) {
			// This returns to the screen given to the constructor, without building it again.
			display.setCurrent(previous);
		}		
	}	
	
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("bc");
	}
	
	public static void staticSuperCleaningRoutine() { }
}

/*
 * Lets the user browse folders, starting from the file-system roots, and passes the chosen path
 * back to NewDownloadForm.onFolderChosen. The list shows only directories. Opening one adds its
 * name to currentPath and refills the list with its subfolders, each ending in "/", so joining
 * currentPath and a shown name gives a full path.
 */
package unnamed;

import com.zalvafen.FilePath;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import calrarel.FakeDisplay;
import calrarel.CalraRel;

public final class FolderPickerList extends List implements CommandListener {
	
	private NewDownloadForm owner;

	private Command selectCommand = new Command("Выбрать", Command.CANCEL, 0);
	private Command openCommand = new Command("Открыть", Command.OK, 0);
	
	/**
	 * This starts empty, so the roots themselves are the first path segment.
	 */
	private String currentPath = "";
	
	static {
		CalraRel.classLoaded("be");
	}
	
	public FolderPickerList(FakeDisplay display, NewDownloadForm owner) {
		super("Папки:", List.IMPLICIT);
		this.owner = owner;

		addCommand(selectCommand);
		addCommand(openCommand);
		// The select command fires when an item is picked, so picking an entry chooses it. Going
		// into a folder needs the separate Open command.
		setSelectCommand(selectCommand);
		setCommandListener(this);
		
		String[] roots = FilePath.listRoots();
		
		for (int i = 0; i < roots.length; i++) {
			FilePath path = new FilePath(roots[i]);

			if (path.isDirectory())
				append(roots[i], null);
		}
		
		display.setCurrent(this);
	}

	public void commandAction(Command command, Displayable d) {
	
		if (CalraRel.previewCommandAction(this, command, d))
			return;
		
		int index;
		
		if (command == selectCommand) {
			
			// If nothing is selected, for example in a folder with no subfolders, the folder
			// already opened is returned.
			if ((index = getSelectedIndex()) != -1)
				owner.onFolderChosen(currentPath + getString(index));
			else
				owner.onFolderChosen(currentPath);
				
		} else if (command == openCommand && (index = getSelectedIndex()) != -1) {
			FilePath path = new FilePath(currentPath + getString(index));
			String[] files = path.list();
			
			// A null result leaves the list and the path unchanged.
			if (files != null) {
				currentPath += getString(index);
				deleteAll();
				
				for (int i = 0; i < files.length; i++) {
					String s = files[i];
					FilePath entryPath = new FilePath(s);
					
					if (entryPath.isDirectory()) {
						// The trailing slash is removed first, then only the last segment is kept:
						// "/a/b/" becomes "/a/b", then "b", and "b/" is shown.
						if (s.endsWith("/") && (index = s.lastIndexOf('/')) != -1)
							s = s.substring(0, index);
						
						if ((index = s.lastIndexOf('/')) != -1)
							s = s.substring(index + 1);
						
						append(s + "/", null);					
					}					
				}
			}
		}		
	}
	
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("be");
	}
	
	public static void staticSuperCleaningRoutine() { }
}

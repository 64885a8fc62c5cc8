/*
 * Keeps a folder tree of bookmarks as two parallel vectors: full path names in bmks and addresses
 * in urls at the same index. Users browse, add, edit, rename and delete entries through phone
 * screens. A folder is stored as its own entry whose name ends in '/', with an empty address, and
 * everything inside it shares that prefix. Each show() rebuilds the list screen from the vectors
 * for the current folder, commandAction routes the commands of every screen, and each change
 * rewrites the whole file through save(). load() must run before any edit, or the next save
 * replaces the stored file with only the new entries.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import calrarel.CalraRel;

public class TBookmarks implements CommandListener {
	public static String FILENAME = "bookmarks.ini";

	/**
	 * Separator written after every name and every address in the bookmarks file; load() splits
	 * fields on it.
	 */
	public static String CR = String.valueOf('\r');

	private WebBrowser webBrowser = null;

	private List bmkList = null;

	private Form bmkForm = null, fldForm = null, msgForm = null;

	public TextField bmkName = null, fldName = null;

	private TextField bmkUrl = null;

	private Command addC = new Command("Bookmark", Command.SCREEN, 1);

	private Command newfoldC = new Command("New folder", Command.SCREEN, 2);

	private Command editC = new Command("Edit", Command.SCREEN, 3);

	private Command deleteC = new Command("Delete", Command.SCREEN, 4);

	private Command backC = new Command("Back", Command.BACK, 5);

	private Command yesC = new Command("Yes", Command.SCREEN, 1);

	private Command noC = new Command("No", Command.SCREEN, 2);

	private Command saveC = new Command("Save", Command.SCREEN, 1);

	private Command cancelC = new Command("Cancel", Command.BACK, 2);

	/**
	 * Parallel vectors: index i of urls is the address for the path name at index i of bmks, so
	 * every add and remove must touch both at the same index.
	 */
	Vector urls = new Vector(), bmks = new Vector();

	/**
	 * Path prefix of the folder being shown. It is empty at the root and otherwise ends in '/',
	 * e.g. "news/sport/".
	 */
	private String curFolder = "";

	/**
	 * Index in bmkList of the entry being edited or renamed, or -1 when the open form creates a
	 * new entry; the Save command reads it.
	 */
	private int selBmk = -1;

	/**
	 * saveFolder tells Save whether the open form is the folder form. isFolder is set as a side
	 * effect of getName() and read right after that call by processList().
	 */
	private boolean saveFolder = false, isFolder = false;

	public TBookmarks(WebBrowser wBrowser) {
		webBrowser = wBrowser;

		// New bookmark screen
		bmkForm = new Form("");
		bmkName = new TextField("Name:", "", 255, TextField.ANY);
		bmkUrl = new TextField("URL:", "", 255, TextField.URL);
		bmkForm.append(bmkName);
		bmkForm.append(bmkUrl);
		bmkForm.addCommand(saveC);
		bmkForm.addCommand(cancelC);
		bmkForm.setCommandListener(this);

		// New folder screen
		fldForm = new Form("");
		fldName = new TextField("Name:", "", 255, TextField.ANY);
		fldForm.append(fldName);
		fldForm.addCommand(saveC);
		fldForm.addCommand(cancelC);
		fldForm.setCommandListener(this);
	}

	/**
	 * Builds a fresh list for curFolder, showing only the entries getName() reports as direct
	 * children and picking each icon from the isFolder flag that call just set. The icons matter
	 * later, because commandAction tells folders from bookmarks by comparing an item's image with
	 * folderImg.
	 */
	private void processList() {
		String itemS = "";

		bmkList = new List("Bookmarks", List.IMPLICIT);
		for (int i = 0; i < bmks.size(); i++) {
			itemS = getName(i);
			if (!itemS.equals(""))
				if (isFolder)
					bmkList.append(itemS, webBrowser.folderImg);
				else
					bmkList.append(itemS, webBrowser.htmlImg);
		}
		bmkList.addCommand(addC);
		bmkList.addCommand(newfoldC);
		bmkList.addCommand(editC);
		bmkList.addCommand(deleteC);
		bmkList.addCommand(backC);
		bmkList.setCommandListener(this);
	}

	public void show() {
		webBrowser.showWait();
		processList();
		webBrowser.show(bmkList);
	}

	// Extract the item name relative to the current folder
	public String extractName(String s) {
		// Returns the first path segment after curFolder, or the whole rest when no further '/'
		// follows. With curFolder "news/", the entry "news/sport/" gives "sport".
		int l = curFolder.length();
		int p = s.indexOf('/', l);

		boolean isFolder = p != -1;
		if (isFolder)
			return s.substring(l, p);
		else
			return s.substring(l);
	}

	public String getName(int num) {
		// Returns entry num's name relative to curFolder, or "" when it is not a direct child, and
		// callers skip "". With curFolder "news/": "news/sport/" gives "sport" because its '/' at
		// index 10 is the last character; "news/sport/x" gives "" because it lies deeper; "news/"
		// itself gives "" because nothing follows the prefix.
		int l = curFolder.length();

		String s = (String) bmks.elementAt(num);
		if (s.length() < l)
			return "";
		if (s.startsWith(curFolder)) {
			int p = s.indexOf('/', l);
			// This is the field, not a local, because processList reads it after this call to
			// choose the icon.
			isFolder = p != -1;
			if (isFolder) {
				if (s.length() == p + 1)
					return s.substring(l, p);
				else
					return "";
			} else {
				return s.substring(l);
			}
		} else {
			return "";
		}
	}

	// New folder
	public void newFolder() {
		selBmk = -1;
		saveFolder = true;

		fldForm.setTitle("New folder");
		fldName.setString("");
		webBrowser.show(fldForm);
	}

	// New bookmark
	public void newBmk(String name, String url) {
		selBmk = -1;
		saveFolder = false;

		bmkForm.setTitle("Bookmark");
		bmkName.setString(name);
		bmkUrl.setString(url);
		webBrowser.show(bmkForm);
	}

	// Rename subfolders and bookmarks
	public void rename(String oldName, String newName, String url) {
		// Renames oldName in curFolder and everything under it by swapping the path prefix. A
		// folder's oldName has no trailing '/', so its own entry "news/sport/" matches through the
		// prefix test and becomes fullNew + "/", while children keep their tails. Only an exact
		// match, a bookmark, gets the new url. Testing fullOld + "/" keeps "sport2" from matching
		// "sport".
		String fullOld = curFolder.concat(oldName);
		int cutOld = fullOld.length();
		String fullNew = curFolder.concat(newName);

		for (int i = 0; i < bmks.size(); i++) {
			String nm = (String) bmks.elementAt(i);
			if (nm.equals(fullOld) || nm.startsWith(fullOld + "/")) {
				if (cutOld < nm.length()) {
					nm = fullNew.concat(nm.substring(cutOld));
				} else {
					nm = fullNew;
					urls.setElementAt(url, i);
				}
				bmks.setElementAt(nm, i);
			}
		}
		save();
	}

	// Delete subfolders and bookmarks
	public void delete(String name) {
		String fullDel = curFolder + name;

		// i advances only when nothing is removed, because removeElementAt shifts the next entry
		// into slot i. Both vectors are cut at the same index so they stay parallel.
		int i = 0;
		while (i < bmks.size()) {
			String entry = (String) bmks.elementAt(i);
			if (entry.equals(fullDel) || entry.startsWith(fullDel + "/")) {
				bmks.removeElementAt(i);
				urls.removeElementAt(i);
			} else {
				i++;
			}
		}
		save();
	}

	// Rename folder
	public void renameFolder(int num) {
		selBmk = num;
		saveFolder = true;

		fldForm.setTitle("Rename folder");

		// The list shows folder names without the slash, so the folder's own entry is looked up
		// with '/' appended. When no entry matches, the field starts empty.
		int pos = bmks.indexOf(curFolder + bmkList.getString(num) + "/");
		if (pos != -1)
			fldName.setString(extractName((String)bmks.elementAt(pos)));
		else
			fldName.setString("");
		webBrowser.show(fldForm);
	}

	// Edit bookmark
	private void editBmk(int num) {
		selBmk = num;
		saveFolder = false;

		bmkForm.setTitle("Edit bookmark");
		bmkName.setString(bmkList.getString(num));

		int pos = bmks.indexOf(curFolder + bmkList.getString(num));
		if (pos != -1)
			bmkUrl.setString((String) urls.elementAt(pos));
		else
			bmkUrl.setString("http://");

		webBrowser.show(bmkForm);
	}

	// Save bookmarks into file
	private void save() {
		// Serializes each entry as name, CR, address, CR, which is the layout load() parses back.
		String bufStr = new String();

		for (int i = 0; i < bmks.size(); i++) {
			bufStr = bufStr.concat((String) bmks.elementAt(i));
			bufStr = bufStr.concat(CR);
			bufStr = bufStr.concat((String) urls.elementAt(i));
			bufStr = bufStr.concat(CR);
		}

		TFile f = new TFile();
		int fd = 0;
		try {
			// Any existing file is deleted before opening, so the stored file is rebuilt from the
			// vectors alone.
			if (f.exists(FILENAME) >= 0)
				f.delete(FILENAME);
			fd = f.open(FILENAME);
			// The text is encoded with TStringList.stringToUtf16, and load() decodes it with
			// utf16ToString.
			byte[] buf = TStringList.stringToUtf16(bufStr);
			f.write(fd, buf, 0, buf.length);
		} catch (Exception e) {
			CalraRel.out.println(e.toString());
		} finally {
			try {
				f.close(fd);
			} catch (Exception e) {
				CalraRel.out.println(e.toString());
			}
		}
	}

	// Load bookmarks
	public void load() {
		TFile f = new TFile();
		int fd = 0;
		// Appends to the vectors without clearing them, so a second call adds every entry again.
		if (f.exists(FILENAME) < 0)
			return; // Doesn't exist
		try {
			fd = f.open(FILENAME);
			byte[] buf = new byte[f.length(fd)];
			f.read(fd, buf, 0, buf.length);

			String bufStr = TStringList.utf16ToString(buf);
			String word = "";
			boolean isName = true;

			char ch;
			for (int i = 0; i < bufStr.length(); i++) {
				ch = bufStr.charAt(i);

				if (ch == '\n') {
					// Skip
				} else if (ch == '\r') {
					if (isName)
						bmks.addElement(new String(word));
					else
						urls.addElement(new String(word));
					word = "";
					isName = !isName;
				} else {
					word = word + ch;
				}
			}
		} catch (Exception e) {
			CalraRel.out.println(e.toString());
		} finally {
			try {
				f.close(fd);
			} catch (Exception e) {
				CalraRel.out.println(e.toString());
			}
		}
	}

	// Confirm
	public void messageBox(String title, String msg) {
		msgForm = new Form(title);
		msgForm.append(msg);
		msgForm.addCommand(yesC);
		msgForm.addCommand(noC);
		msgForm.setCommandListener(this);

		webBrowser.show(msgForm);
	}

	// Command listener
	public void commandAction(Command c, Displayable displayable) {
		// CalraRel sees every command first; when it reports the command handled, nothing below
		// runs.
		if (CalraRel.previewCommandAction(this, c, displayable)) // Handled by CalraRel
			return;

		// Read once for all branches. On Yes of the delete confirmation this is still the item
		// picked for Delete, since bmkList is only rebuilt by show().
		int i = bmkList.getSelectedIndex();
		if (c == List.SELECT_COMMAND) {
			if (i != -1) {
				// Folders are told apart by icon, because processList gave them folderImg.
				if (webBrowser.folderImg.equals(bmkList.getImage(i))) { // Selected folder
					curFolder = curFolder.concat(bmkList.getString(i)) + "/";
					show();
				} else { // Selected bookmark
					// i is reused as the index in bmks of the full path; -1 means no stored entry
					// matches, and nothing is opened.
					i = bmks.indexOf(curFolder + bmkList.getString(i));
					CalraRel.out.println(i);
					if (i != -1)
						webBrowser.go((String) urls.elementAt(i), "", "GET",
								false);
				}
			}
		} else if (c == backC) {
			if (curFolder.equals("")) // At root
				webBrowser.show(null);
			else { // In folders
				// Leaves one folder level by dropping the trailing '/' and then cutting after the
				// previous '/'. E.g. "news/sport/" becomes "news/sport", then "news/"; "news/"
				// becomes "news", then "" because no '/' remains.
				curFolder = curFolder.substring(0, curFolder.length() - 1);
				curFolder = curFolder.substring(0, curFolder.lastIndexOf('/') + 1);
				show();
			}
		} else if (c == cancelC) { // Back
			show();
		} else if (c == addC) { // Add new bookmark
			newBmk("", webBrowser.getUrl());
		} else if (c == newfoldC) { // Add new folder
			newFolder();
		} else if (c == editC) { // Edit bookmark
			if (i != -1) {
				if (webBrowser.folderImg.equals(bmkList.getImage(i))) {
					renameFolder(i);
				} else {
					editBmk(i);
				}
			}
		} else if (c == deleteC) { // Delete
			if (i != -1)
				messageBox("Delete", "Delete " + bmkList.getString(i) + "?");
		} else if (c == yesC) { // Confirmation at deletion
			if (i != -1) {
				delete(bmkList.getString(i));
				show();
			}
		} else if (c == noC) { // Cancellation at deletion
			show();
		} else if (c == saveC) { // Save
			// Covers four cases. saveFolder picks the folder or the bookmark form. selBmk -1
			// appends a new entry, and a folder gets an empty address so the vectors stay
			// parallel. Any other selBmk renames the list item at that index.
			if (saveFolder) {
				if (selBmk == -1) {
					bmks.addElement(new String(curFolder + fldName.getString() + "/"));
					urls.addElement("");
				} else {
					rename(bmkList.getString(selBmk), fldName.getString(), "");
				}
			} else {
				if (selBmk == -1) {
					bmks.addElement(new String(curFolder + bmkName.getString()));
					urls.addElement(new String(bmkUrl.getString()));
				} else {
					rename(bmkList.getString(selBmk), bmkName.getString(), bmkUrl.getString());
				}
			}
			// New entries reach the file only through this call.
			save();
			show();
		}
	}

	public static void staticClinitSuperClone(){
		// Registers the class with CalraRel again and resets the static fields to their declared
		// initial values.
		CalraRel.classLoaded("TBookmarks");
		FILENAME = "bookmarks.ini";
		CR = String.valueOf('\r');
	}

	public static void staticSuperCleaningRoutine(){
	}

	static{
		CalraRel.classLoaded("TBookmarks");
	}
}

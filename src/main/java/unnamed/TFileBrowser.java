/*
 * Browses TFile's path-named stores as a folder tree and returns a chosen path into the TextBox or
 * TextField passed to open(). The state is dir (the current folder) and fileName (set before
 * openFiles and cleared after it). openFiles joins the two: a path ending in "/" is listed through
 * processList, while any other path is written to the target field, and control returns to
 * backElement. Move and Copy record a source in selFileName/action for a later Paste; New folder,
 * Rename and Select drive share the inpText box and are told apart by actionFolder.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import calrarel.CalraRel;

// Файловый просмотрщик на основе RecordStore (через TFile)

public class TFileBrowser implements CommandListener {

	static {
		calrarel.CalraRel.classLoaded("TFileBrowser");
	}

	/**
	 * MOVE and COPY go in action, as a pending paste; RENAME, CREATE and DRIVE go in actionFolder,
	 * to say what the input box's OK does.
	 */
	private static final int ACT_NONE = 0;
	private static final int ACT_MOVE = 1;
	private static final int ACT_COPY = 2;
	private static final int ACT_RENAME = 3;
	private static final int ACT_CREATE = 4;
	private static final int ACT_DRIVE = 5;

	private static final int MB_OK = 0;
	private static final int MB_YESNO = 1;

	private WebBrowser webBrowser;
	/**
	 * The screen shown on Cancel, on Back at the drive root, and after a path is picked.
	 */
	private Displayable backElement;
	private TextBox textBoxElement;
	private TextField textFieldElement;
	private TextBox inpText;
	private Form msgForm, infoForm;

	private Command backC = new Command("Back", Command.BACK, 1);
	private Command savehereC = new Command("Save here", Command.SCREEN, 2);
	private Command moveC = new Command("Move", Command.SCREEN, 3);
	private Command copyC = new Command("Copy", Command.SCREEN, 4);
	private Command pasteC = new Command("Paste", Command.SCREEN, 5);
	private Command deleteC = new Command("Delete", Command.SCREEN, 6);
	private Command newfolderC = new Command("New folder", Command.SCREEN, 7);
	private Command renameC = new Command("Rename", Command.SCREEN, 8);
	private Command infoC = new Command("Info", Command.SCREEN, 9);
	private Command driveC = new Command("Select drive", Command.SCREEN, 10);
	private Command cancelC = new Command("Cancel", Command.SCREEN, 11);
	private Command yesC = new Command("Yes", Command.SCREEN, 1);
	private Command noC = new Command("No", Command.SCREEN, 2);
	private Command okC = new Command("OK", Command.SCREEN, 1);
	/**
	 * okinpC is kept apart from okC so that OK on the input box applies the input, while OK on the
	 * info or message form only returns to the list.
	 */
	private Command okinpC = new Command("OK", Command.SCREEN, 1);
	private Command cancelinpC = new Command("Cancel", Command.SCREEN, 2);
	private List files;
	private String[] names;
	private Image[] images;

	public String drive;
	private String dir;
	public String fileName;
	/**
	 * selFileName holds the full path of the Move/Copy source; renFileName holds a name relative
	 * to dir.
	 */
	private String selFileName = "", renFileName = "";
	private boolean canCreate = false;
	private int action = ACT_NONE, actionFolder = ACT_CREATE;

	public TFileBrowser(WebBrowser wb, Displayable backScreen) {
		webBrowser = wb;
		backElement = backScreen;
		// The drive comes from the "Start-Drive" property with "A" as default, which gives "A:/".
		drive = webBrowser.getProperty("Start-Drive", "A") + ":/";
		dir = drive;

		inpText = new TextBox("", "", 255, TextField.ANY);
		inpText.addCommand(okinpC);
		inpText.addCommand(cancelinpC);
		inpText.setCommandListener(this);

		infoForm = new Form("Info");
		infoForm.addCommand(okC);
		infoForm.setCommandListener(this);

		fileName = "";
	}

	public void back() {
		// At the drive root (compared without case) this leaves the browser; otherwise it cuts the
		// last segment, so "A:/dl/sub/" becomes "A:/dl/".
		if (dir.toUpperCase().equals(drive.toUpperCase())) {
			webBrowser.show(backElement);
		}
		else {
			dir = dir.substring(0, dir.length() - 1);
			dir = dir.substring(0, dir.lastIndexOf('/') + 1);
			openFiles();
		}
	}

	/**
	 * Called from openFiles while fileName holds the folder's full path. Entries ending in "/" get
	 * the folder icon, .htm and .html entries get the HTML icon, and others get none. An empty
	 * result is set to null so the list is built with no items.
	 */
	private void processList() {
		try {
			names = TFile.list(fileName);

			if (names != null) {
				if (names.length == 0)
					names = null;
				else {
					images = new Image[names.length];
					for (int i = 0; i < names.length; i++) {
						String tmpName;
						String fullName = dir.concat(names[i]);
						try {
							if (TFile.isDirectory(fullName))
								images[i] = webBrowser.folderImg;
							else {
								tmpName = fullName.toUpperCase();
								if ((tmpName.endsWith(".HTML")) || (tmpName.endsWith(".HTM")))
									images[i] = webBrowser.htmlImg;
								else
									images[i] = null;
							}
						}
						catch (Exception e) {
							CalraRel.out.println(e.toString());
						}
					}
				}
			}
		}
		catch (Exception e) {
			CalraRel.out.println(e.toString());
		}
		if (names != null)
			files = new List(dir, Choice.IMPLICIT, names, images);
		else
			files = new List(dir, Choice.IMPLICIT);
		files.addCommand(backC);
		if (canCreate)
			files.addCommand(savehereC);
		files.addCommand(moveC);
		files.addCommand(copyC);
		files.addCommand(pasteC);
		files.addCommand(deleteC);
		files.addCommand(newfolderC);
		files.addCommand(renameC);
		files.addCommand(infoC);
		files.addCommand(driveC);
		files.addCommand(cancelC);
		files.setCommandListener(this);

		webBrowser.show(files);
	}

	/**
	 * Recursive: a folder's children are deleted before the folder itself. Errors are printed, not
	 * thrown, so one failure does not stop the caller.
	 */
	public void delete(String selDir, String name) {
		String[] list;
		String fullName = selDir + name;

		try {
			if (TFile.isDirectory(fullName)) {
				list = TFile.list(fullName);
				if (list != null) {
					if (list.length != 0) {
						for (int i = 0; i < list.length; i++)
							delete(fullName + '/', list[i]);
					}
				}
			}
			CalraRel.out.println(fullName);
			TFile.delete(fullName);
		}
		catch (Exception e) {
			CalraRel.out.println(e.toString());
		}
	}

	public void open(TextBox box, boolean createAllow) {
		// Sets one target and clears the other, so exportFileName knows which to fill; createAllow
		// decides whether "Save here" is offered.
		canCreate = createAllow;
		textBoxElement = box;
		textFieldElement = null;
		openFiles();
	}

	public void open(TextField field, boolean createAllow) {
		canCreate = createAllow;
		textFieldElement = field;
		textBoxElement = null;
		openFiles();
	}

	private void exportFileName() {
		// For a folder path, the folder is joined with the name part of the current text ("A:/dl/"
		// plus "page.htm"); any other path replaces the text outright.
		if (textFieldElement == null) {
			if (fileName.endsWith("/"))
				textBoxElement.setString(fileName + extractFileName(textBoxElement.getString()));
			else
				textBoxElement.setString(fileName);
		}
		else {
			if (fileName.endsWith("/"))
				textFieldElement.setString(fileName + extractFileName(textFieldElement.getString()));
			else
				textFieldElement.setString(fileName);
		}
	}

	/**
	 * Expects fileName to be relative to dir (empty on the first open). Paths ending in "/" are
	 * listed, and anything else is exported and closes the browser.
	 */
	private void openFiles() {
		webBrowser.showWait();
		try {
			fileName = dir.concat(fileName);
			if (TFile.isDirectory(fileName)) {
				if (!fileName.endsWith("/"))
					dir = fileName + '/';
				processList();
			}
			else {
				exportFileName();
				webBrowser.show(backElement);
			}
		}
		catch (Exception e) {
			CalraRel.out.println(e.toString());
		}

		// Cleared so the next call again starts relative to dir.
		fileName = "";
	}

	public static String extractFileName(String fullName) {
		// With no "/", lastIndexOf gives -1, so the whole string is returned; "A:/dl/page.htm"
		// gives "page.htm".
		int i = fullName.lastIndexOf('/');
		return fullName.substring(i + 1);
	}

	public static String extractFileDir(String fullName) {
		// "A:/dl/page.htm" gives "A:/dl/"; with no "/" the result is "".
		int i = fullName.lastIndexOf('/');
		return fullName.substring(0, i + 1);
	}

	public void messageBox(String title, String text, int type) {
		// A new form is built for each message; MB_YESNO adds Yes/No, whose Yes deletes the
		// selected entry, and any other type adds OK.
		msgForm = new Form(title);

		msgForm.append(text);

		if (type == MB_YESNO) {
			msgForm.addCommand(yesC);
			msgForm.addCommand(noC);
		}
		else {
			msgForm.addCommand(okC);
		}
		msgForm.setCommandListener(this);

		webBrowser.show(msgForm);
	}

	public void commandAction(Command c, Displayable s) {
		if (calrarel.CalraRel.previewCommandAction(this, c, s))
			return;
		// Read before dispatch even for commands from other screens; the list keeps its selection,
		// so Yes on the confirm form deletes the entry that was selected when Delete was pressed.
		int i = files.getSelectedIndex();

		if (c == backC) {
			back();
		}
		else if (c == savehereC) {
			fileName = dir;
			exportFileName();
			webBrowser.show(backElement);
		}
		else if (c == pasteC) {
			// Paste does nothing but show an error until Move or Copy has recorded a source.
			if (action != ACT_NONE) {
				files.setTitle("Wait...");
				try {
					switch (action) {
					case ACT_MOVE:
						TFile.rename(selFileName, dir + extractFileName(selFileName));
						action = ACT_NONE;
						break;
					case ACT_COPY:
						TFile.copy(selFileName, dir + extractFileName(selFileName));
					}
				}
				catch (Exception e) {
					CalraRel.out.println(e.toString());
				}
				openFiles();
			}
			else
				messageBox("Error", "File not selected", MB_OK);
		}
		else if (c == yesC) {
			files.setTitle("Wait...");
			try {
				delete(dir, names[i]);
			}
			catch (Exception e) {
				CalraRel.out.println(e.toString());
			}
			openFiles();
		}
		else if ((c == noC) || (c == okC) || (c == cancelinpC))
			webBrowser.show(files);
		else if (c == newfolderC) {
			actionFolder = ACT_CREATE;
			inpText.setTitle("Name");
			inpText.setString("");
			webBrowser.show(inpText);
		}
		else if (c == okinpC) {
			try {
				// Empty input is ignored, but the list is still refreshed.
				if (!inpText.getString().equals("")) {
					switch (actionFolder) {
					case ACT_RENAME:
						TFile.rename(dir + renFileName, dir + inpText.getString());
						break;
					case ACT_CREATE:
						TFile f = new TFile();
						// A folder is just a created store whose name ends in "/", which
						// isDirectory and list then pick up.
						f.open(dir + inpText.getString() + '/');
						break;
					case ACT_DRIVE:
						// The typed text becomes the drive and the current folder as it stands.
						drive = inpText.getString();
						dir = drive;
						break;
					}
				}
			}
			catch (Exception e) {
				CalraRel.out.println(e.toString());
			}
			openFiles();
		}
		else if (c == cancelC) {
			webBrowser.show(backElement);
		}
		else if (c == driveC) {
			actionFolder = ACT_DRIVE;
			inpText.setTitle("Drive");
			inpText.setString(drive);
			webBrowser.show(inpText);
		}
		else if (c == infoC) {
			try {
				// Removes the previous line so the form holds just one line; on the first use the
				// form is empty and the exception is caught.
				infoForm.delete(0);
			}
			catch (Exception e) {
				CalraRel.out.println(e.toString());
			}
			try {
				// spaceAvailable's 32768 shows as "32Kb".
				infoForm.append("Disk free space: " + (TFile.spaceAvailable() / 1024) + "Kb");
			}
			catch (Exception e) {
				CalraRel.out.println(e.toString());
			}
			webBrowser.show(infoForm);
		}
		else if (i != -1) {
			if (c == List.SELECT_COMMAND) {
				fileName = names[i];
				openFiles();
			}
			else if (c == renameC) {
				actionFolder = ACT_RENAME;
				inpText.setTitle("Name");
				renFileName = names[i];
				inpText.setString(renFileName);
				webBrowser.show(inpText);
			}
			else if (c == deleteC) {
				messageBox("Delete", "Delete " + names[i] + "?", MB_YESNO);
			}
			else if (!webBrowser.folderImg.equals(images[i])) {
				if (c == moveC) {
					selFileName = dir + names[i];
					action = ACT_MOVE;
				}
				else if (c == copyC) {
					selFileName = dir + names[i];
					action = ACT_COPY;
				}
			}
		}
	}

	public static void staticClinitSuperClone() {
		calrarel.CalraRel.classLoaded("TFileBrowser");
	}

	public static void staticSuperCleaningRoutine() {
	}
}

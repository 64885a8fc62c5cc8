/*
 * Runs the download dialog: a form holding the URL, the target path, a Resume checkbox and a
 * Fast/Safe choice, plus a history list and a detail form for one history entry. show() fills the
 * form from the browser's current URL and fastLoad flag. Get writes a history entry and then
 * passes the form values to webBrowser.downloadFile. History is kept flat in download.ini as
 * repeating triples of date, URL and path, so list row i always maps to strings 3i to 3i+2. Save
 * to... hands the path field to a TFileBrowser, which writes the chosen path back into it and
 * returns to saveForm.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class TDownload implements CommandListener {

	static {
		calrarel.CalraRel.classLoaded("TDownload");
	}

	/**
	 * Cap in entries, not strings: each entry takes three strings, so the stored list is trimmed
	 * once it reaches 30.
	 */
	public static final int MAX_HISTORY = 10;
	public static final String FILENAME = "download.ini";
	WebBrowser webBrowser;

	private Form saveForm, historyForm;
	private StringItem dateLb, urlLb, fileLb;
	// SaveForm
	private TextField urlSave, fileName;
	private ChoiceGroup downloadOpt, resume;
	private Command getC = new Command("Get", Command.SCREEN, 1);
	private Command savetoC = new Command("Save to...", Command.SCREEN, 2);
	private Command historyC = new Command("History", Command.CANCEL, 3);
	private Command cancelC = new Command("Cancel", Command.CANCEL, 4);
	/**
	 * commandAction tells commands apart by object identity, so backC and backhistC need to be
	 * separate objects despite the shared label: one leaves the history list, the other leaves the
	 * detail form.
	 */
	private Command backC = new Command("Back", Command.SCREEN, 1);
	private Command clearC = new Command("Clear", Command.SCREEN, 2);
	private Command okC = new Command("OK", Command.SCREEN, 1);
	private Command backhistC = new Command("Back", Command.SCREEN, 2);
	// Пути сохранения и загрузки
	private String loadUrl, saveName;

	private boolean reload = true;
	/**
	 * Mirrors the EXCLUSIVE choice group, with index 0 for Fast and index 1 for Safe; show() keeps
	 * exactly one of them true.
	 */
	private boolean loadOpt[] = new boolean[2];
	private TStringList stringList;
	private TFileBrowser fileBrowser;
	// History
	private List historyList;

	public TDownload(WebBrowser wb) {
		webBrowser = wb;

		saveForm = new Form("Download");

		// saveForm is the browser's return screen, so leaving it at the drive root, or picking a
		// target, comes back to this form.
		fileBrowser = new TFileBrowser(webBrowser, saveForm);

		downloadOpt = new ChoiceGroup("Download options:", Choice.EXCLUSIVE);
		resume = new ChoiceGroup("", Choice.MULTIPLE);
		resume.append("Resume", null);

		urlSave = new TextField("URL:", "", 255, TextField.URL);
		// Starts at the file browser's drive root, for example "A:/", so the first show() keeps
		// that directory.
		fileName = new TextField("Save as:", fileBrowser.drive, 255, TextField.ANY);

		saveForm.addCommand(getC);
		saveForm.addCommand(savetoC);
		saveForm.addCommand(historyC);
		saveForm.addCommand(cancelC);

		saveForm.append(urlSave);
		saveForm.append(fileName);
		downloadOpt.append("Fast", null);
		downloadOpt.append("Safe", null);
		saveForm.append(resume);
		saveForm.append(downloadOpt);

		saveForm.setCommandListener(this);

		historyForm = new Form("History");

		dateLb = new StringItem("Date", "");
		urlLb = new StringItem("URL", "");
		fileLb = new StringItem("File", "");

		historyForm.append(dateLb);
		historyForm.append(urlLb);
		historyForm.append(fileLb);

		historyForm.addCommand(okC);
		historyForm.addCommand(backhistC);

		historyForm.setCommandListener(this);

		stringList = new TStringList(false);
	}

	public void show() {
		webBrowser.showWait();
		loadUrl = webBrowser.getUrl();
		urlSave.setString(loadUrl);
		// Keeps the directory of whatever the field holds and swaps in the last URL segment: a
		// field of "A:/dl/old.txt" and a URL ending in "/p/page.htm" give "A:/dl/page.htm".
		fileName.setString(TFileBrowser.extractFileDir(fileName.getString()) + TFileBrowser.extractFileName(loadUrl));
		loadOpt[0] = webBrowser.fastLoad;
		loadOpt[1] = !loadOpt[0];
		downloadOpt.setSelectedFlags(loadOpt);
		webBrowser.show(saveForm);
	}

	/**
	 * Reloads the file first so the on-disk list is the base, drops the oldest triple when the
	 * list is full, then appends and saves; for example 30 strings become 27 and then 30 again.
	 * Nothing happens unless storeDownloads is set.
	 */
	private void addHistory(String date, String url, String name) {
		if (webBrowser.storeDownloads) {
			stringList.loadFromFile(FILENAME);
			if (stringList.strings.size() >= MAX_HISTORY * 3) {
				stringList.strings.removeElementAt(0);
				stringList.strings.removeElementAt(0);
				stringList.strings.removeElementAt(0);
			}

			stringList.strings.addElement(date);
			stringList.strings.addElement(url);
			stringList.strings.addElement(name);
			stringList.saveToFile(FILENAME);
		}
	}

	/**
	 * Rebuilds the list on each call and shows only the file-name part of each saved path (the
	 * third string of a triple), so "A:/dl/page.htm" shows as "page.htm".
	 */
	private void processHistoryList() {
		webBrowser.showWait();
		historyList = new List("History", Choice.IMPLICIT);
		stringList.loadFromFile(FILENAME);

		if (stringList.strings.size() > 0) {
			// Stepping by three assumes the stored count is a multiple of three; a partial last
			// triple would index past the end.
			for (int i = 0; i < stringList.strings.size(); i += 3)
				historyList.append(TFileBrowser.extractFileName((String) stringList.strings.elementAt(i + 2)), null);
		}

		historyList.addCommand(backC);
		historyList.addCommand(clearC);
		historyList.setCommandListener(this);
		webBrowser.show(historyList);
	}

	public void commandAction(Command c, Displayable s) {
		if (calrarel.CalraRel.previewCommandAction(this, c, s))
			return;
		if (c == getC) {
			loadUrl = urlSave.getString();
			saveName = fileName.getString();
			// The history entry is written before the download call is made.
			addHistory(webBrowser.getDateTime(), loadUrl, saveName);
			// The third argument is true when "Fast" (index 0) is selected; the fourth comes from
			// the Resume checkbox.
			webBrowser.downloadFile(loadUrl, saveName, downloadOpt.getSelectedIndex() == 0, resume.isSelected(0));
		}
		else if (c == savetoC) {
			fileBrowser.open(fileName, true);
		}
		else if (c == cancelC) {
			webBrowser.show(null);
		}
		else if (c == historyC) {
			processHistoryList();
		}
		else if (c == List.SELECT_COMMAND) {
			int i = historyList.getSelectedIndex();
			if (i != -1) {
				// Row 2 maps to strings 6, 7 and 8; this relies on stringList still holding what
				// processHistoryList loaded.
				i *= 3;
				dateLb.setText((String) stringList.strings.elementAt(i));
				urlLb.setText((String) stringList.strings.elementAt(i + 1));
				fileLb.setText((String) stringList.strings.elementAt(i + 2));
				webBrowser.show(historyForm);
			}
		}
		else if (c == backC) {
			webBrowser.show(saveForm);
		}
		else if (c == clearC) {
			// Empties the stored history on disk as well, then rebuilds the now empty list.
			stringList.strings.removeAllElements();
			stringList.saveToFile(FILENAME);
			processHistoryList();
		}
		else if (c == okC) {
			// Copies the entry back into the download form, so the same download can be started
			// again.
			urlSave.setString(urlLb.getText());
			fileName.setString(fileLb.getText());
			webBrowser.show(saveForm);
		}
		else if (c == backhistC) {
			webBrowser.show(historyList);
		}
	}

	public static void staticClinitSuperClone() {
		calrarel.CalraRel.classLoaded("TDownload");
	}

	public static void staticSuperCleaningRoutine() {
	}
}

/*
 * Stores short text notes as lines of a file and shows them in a list for creating, editing and
 * deleting. show() reloads the file and rebuilds the list each time, so every save or delete is
 * written to the file before the list is redrawn. A shared text box is used both to edit a note
 * and to create one, and sel records which case applies.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import calrarel.CalraRel;

public class TMemo implements CommandListener
{
  public static final String FILENAME="memo.ini";
	/**
	 * Largest note the text box accepts, in characters.
	 */
	public static final int SIZE=512;
	/**
	 * List entries show only this many leading characters of each note.
	 */
	public static final int LENGTH=10;
	private WebBrowser webBrowser;
	private List memoList;
	private Command newC=new Command("New memo",Command.SCREEN,1);
	private Command deleteC=new Command("Delete",Command.SCREEN,2);
	private Command backC=new Command("Back",Command.BACK,3);
	private Command saveC=new Command("Save",Command.SCREEN,1);
	private Command cancelC=new Command("Cancel",Command.SCREEN,2);
	/**
	 * -1 means the text box is creating a new note; otherwise it holds the index of the note being
	 * edited.
	 */
	private int sel=-1;
	private TStringList memo;
	private TextBox text;

	static
	{
		CalraRel.classLoaded("TMemo");
	}

  public TMemo(WebBrowser wBrowser)
  {
  	webBrowser=wBrowser;
  	memo=new TStringList(true);
  	text=new TextBox ("Text","",SIZE,TextField.ANY);
		text.addCommand(saveC);
		text.addCommand(cancelC);
		text.setCommandListener(this);
  }

  public void show()
  {
  	webBrowser.showWait();
  	processList();
  }

  private void processList()
  {
		int i;
		String s;
  	memo.loadFromFile(FILENAME);
  	// A new List is built on each call, so commandAction reads the selection from the list
  	// currently shown.
  	memoList=new List ("Memo",Choice.IMPLICIT);
  	for (i=0;i<memo.strings.size();i++)
  	 { s=(String)memo.strings.elementAt(i); if (s.length()>LENGTH) s=s.substring(0,LENGTH); memoList.append(s,null); }
  	memoList.addCommand(newC);
  	memoList.addCommand(deleteC);
  	memoList.addCommand(backC);
  	memoList.setCommandListener(this);
  	webBrowser.show(memoList);
  }

	public void addMemo(String t)
	{
		// Appends the note and rewrites the whole file at once.
		memo.strings.addElement(t);
		memo.saveToFile(FILENAME);
	}

  private void edit(int num)
	{
		sel=num;
		if (sel==-1) text.setString(""); else text.setString((String)memo.strings.elementAt(sel));
		webBrowser.show(text);
	}

  public void commandAction(Command c, Displayable displayable)
	{
	if (!CalraRel.previewCommandAction(this,c,displayable)){
		// Read for every command, including those from the text box; memoList is set only after
		// show() has run.
		int i=memoList.getSelectedIndex();
		if (c==List.SELECT_COMMAND) edit(i); else
		if (c==newC) edit(-1); else
		if (c==deleteC) { if (i!=-1) { memo.strings.removeElementAt(i); memo.saveToFile(FILENAME); show(); }} else
		if (c==backC) webBrowser.show(null); else
		if (c==saveC) { 
										// Edits replace the note at sel, then show() reloads the
										// list from the saved file.
										if (sel==-1) addMemo(text.getString()); else
										{ memo.strings.setElementAt(text.getString(),sel);
										  memo.saveToFile(FILENAME); }
										show(); } else
		if (c==cancelC) webBrowser.show(memoList); }
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("TMemo");
	}

	public static void staticSuperCleaningRoutine() {}
}

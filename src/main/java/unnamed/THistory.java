/*
 * Keeps a bounded list of visited URLs with back and forward navigation, and maps each entry to a
 * numbered cache file under the browser's temporary folder. The current position and the furthest
 * reachable forward position index one array of URLs and a parallel array of cache numbers. Cache
 * numbers are positions in a Vector of page URLs and are assigned on first use by getCacheName. A
 * history screen lists the entries and handles opening, clearing history, clearing the cache and
 * clearing cookies.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import calrarel.CalraRel;

public class THistory implements CommandListener
{
	public static final int MAX_HISTORY=20;
	WebBrowser webBrowser;
	int maxHistory;
	private String []history=new String[MAX_HISTORY];
	/**
	 * Cache number for each history slot, or -1 if no cache file has been assigned.
	 */
	private int[]cacheIndex=new int[MAX_HISTORY];
	/**
	 * Cache numbers are positions in pages, so clearing pages must also reset every cacheIndex
	 * entry.
	 */
	private Vector pages, charsets;
	private int historyPos=0;
	/**
	 * Highest position forward() may reach; a new page moves it to the current position, which
	 * cuts off older forward entries.
	 */
	private int fwdPos=0;
	private List historyList=null;
	private Command clearC=new Command("Clear all",Command.CANCEL,1);
	private Command clearcacheC=new Command("Clear cache",Command.CANCEL,2);
	private Command clearcookiesC=new Command("Clear cookies",Command.CANCEL,2);
	private Command backC=new Command("Back",Command.BACK,4);

	static
	{
		CalraRel.classLoaded("THistory");
	}

	public THistory(WebBrowser wBrowser)
	{
		pages=new Vector();
		webBrowser=wBrowser;

		// The configured size replaces the default arrays allocated in the field initializers.
		maxHistory=webBrowser.getProperty("History-Size",MAX_HISTORY);
		history=new String[maxHistory];
		cacheIndex=new int[maxHistory];
		int i;
		for (i=0;i<maxHistory;i++) {history[i]="";cacheIndex[i]=-1;}
		historyPos=0;
		fwdPos=0;
		historyList=new List ("History",Choice.IMPLICIT);
		historyList.addCommand(clearC);
		historyList.addCommand(clearcacheC);
		historyList.addCommand(clearcookiesC);
		historyList.addCommand(backC);
		historyList.setCommandListener(this);
	}

	public int getHistoryPos(){return historyPos;}

	public int findCache(String url)
	{
		// Returns -1 if the URL has never been given a cache file.
		return pages.indexOf(url);
	}
	
	public boolean cached()
	{
		if (cacheIndex[historyPos]<0) return false;
		return (TFile.exists(getCacheName())>=0);
	}

	public void addHistory(String his,boolean useCache)
	{
		// Revisiting the current URL adds no entry; an empty current slot, as at startup, is
		// filled in place without advancing.
		if (his.equals(history[historyPos])) return;
		if (!history[historyPos].equals(""))
		{
			historyPos++;
			// When full, entries shift left by one and the oldest is dropped; with 20 slots,
			// adding at position 19 keeps the position at 19.
			if (historyPos>=maxHistory)
			{
				int i;
				for (i=0;i<maxHistory-1;i++){history[i]=history[i+1];cacheIndex[i]=cacheIndex[i+1];}
				historyPos=maxHistory-1;
			}
			fwdPos=historyPos;
		}
		history[historyPos]=his;
		if (useCache) cacheIndex[historyPos]=findCache(his); else cacheIndex[historyPos]=-1;
	}
	
  public String getCacheName()
	{
		// Assigns the next cache number on first use, so the name always refers to a slot in
		// pages, for example "page[3].html".
		if (cacheIndex[historyPos]<0)
		{
			pages.addElement(history[historyPos]);
			cacheIndex[historyPos]=pages.size()-1;
		}
		return webBrowser.tempFiles+"page["+Integer.toString(cacheIndex[historyPos])+"].html";
	}

	public String getHistory(){return history[historyPos];}

	public void clear()
	{
		clearCache();
		int i;
		for (i=0;i<maxHistory;i++) {history[i]="";cacheIndex[i]=-1;}
		historyPos=0;
		fwdPos=0;
		show();
	}

	public void clearCache()
	{
		int i;
		for (i=0;i<maxHistory;i++) cacheIndex[i]=-1;
		try
		{
			// Each file is deleted in its own try so that one failure does not stop the others;
			// only names starting with "page[" are removed.
			String[] names=TFile.list(webBrowser.tempFiles);
			if ((names!=null)&&(names.length!=0))
			{
				String cName;
				for (i=0;i<names.length;i++)
				{
					cName=names[i];
					try
						{
						if (cName.startsWith("page[")) TFile.delete(webBrowser.tempFiles+cName);
						} catch (Exception e) { CalraRel.out.println(e.toString()); }
				}
			}
		} catch (Exception e) { CalraRel.out.println(e.toString()); }
		pages.removeAllElements();
	}

	public void show()
	{
		while (historyList.size()>0) historyList.delete(0);
		int i;
		for (i=0;i<maxHistory;i++)
			if (!history[i].equals("")) historyList.append(history[i],null);
		webBrowser.show(historyList);
	}

	public String back()
	{
		// Clamps at the oldest entry, so repeated Back calls stop at slot 0.
		historyPos--;
		if (historyPos<0) historyPos=0;
		return history[historyPos];
	}
	
	public String forward()
	{
		if (historyPos<fwdPos) historyPos++;
		return history[historyPos];
	}

	public void commandAction(Command c, Displayable displayable)
	{
	// If previewCommandAction returns true, the command is taken as handled and skipped here.
	if (!CalraRel.previewCommandAction(this,c,displayable)){
		if (c==List.SELECT_COMMAND)
		{
			int i=historyList.getSelectedIndex();
			webBrowser.showOpen(historyList.getString(i));
		} else
		if (c==clearC) clear(); else
		if (c==backC) webBrowser.show(null); else
		if (c==clearcacheC) { webBrowser.showWait(); clearCache(); webBrowser.show(historyList);}
		 else
		if (c==clearcookiesC) { webBrowser.showWait();	webBrowser.cookies.deleteCookies(); webBrowser.show(historyList); }}
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("THistory");
	}

	public static void staticSuperCleaningRoutine() {}
}

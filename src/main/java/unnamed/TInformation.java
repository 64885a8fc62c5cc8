/*
 * Shows a form with heap use, free and total memory, free disk space and network traffic counters.
 * The figures are read each time show() runs, so Refresh, Optimise memory and Reset traffic all
 * end by calling show() again. OK returns to the browser's previous screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;

import calrarel.CalraRel;

public class TInformation implements CommandListener
{
	private WebBrowser webBrowser;
	private Form form;
	private Gauge memUse;
	private StringItem totalMem;
	private StringItem freeMem;
	private StringItem diskMem;
	private StringItem traffic;
	private Command okC=new Command("OK",Command.BACK,1);
	private Command refreshC=new Command("Refresh",Command.SCREEN,2);
	private Command optimiseC=new Command("Optimise memory",Command.SCREEN,3);
	private Command resettrafC=new Command("Reset traffic",Command.SCREEN,4);
	/**
	 * Snapshots from the latest show(), in bytes.
	 */
	long totalSize;
	long freeSize;
	int memSize;

	static
	{
		CalraRel.classLoaded("TInformation");
	}

	public TInformation(WebBrowser wBrowser)
	{
		webBrowser=wBrowser;
		form=new Form("Information");
		memUse = new Gauge ("", false, 100, 0);
		freeMem=new StringItem ("Free","");
		totalMem=new StringItem ("Total","");
		diskMem=new StringItem ("Disk free space","");
		traffic=new StringItem ("Traffic","");
		form.append(memUse);
		form.append(freeMem);
		form.append(totalMem);
		form.append(diskMem);
		form.append(traffic);
		form.addCommand(okC);
		form.addCommand(refreshC);
		form.addCommand(optimiseC);
		form.addCommand(resettrafC);
		form.setCommandListener(this);
	}

	public void show()
	{
		freeSize=webBrowser.runtime.freeMemory();
		totalSize=webBrowser.runtime.totalMemory();
		// Multiplies before dividing so that integer division keeps the percentage; 2048 KB total
		// and 512 KB free gives 100*1536/2048 = 75.
		memSize=(int)(100*(totalSize-freeSize)/totalSize);
		memUse.setLabel("Memory use "+memSize+"%");
		memUse.setValue(memSize);
		freeMem.setText ((freeSize/1024)+"Kb");
		totalMem.setText ((totalSize/1024)+"Kb");
		try
			{
			// A failure to read disk space is printed and leaves the previous text in place.
			diskMem.setText ((TFile.spaceAvailable()/1024)+"Kb");
			} catch(Exception e) { CalraRel.out.println(e.toString()); }
		// Counters are read from the loader and shown in whole kilobytes, rounded down.
		traffic.setText("In: "+(webBrowser.htmlLoader.inTraffic/1024)+" Kb"+'\r'
									+"Out"+":"+(webBrowser.htmlLoader.outTraffic/1024)+" Kb");
		webBrowser.show(form);
	}

	public void commandAction(Command c, Displayable displayable)
	{
	if (!CalraRel.previewCommandAction(this,c,displayable)){
		if (c==okC) webBrowser.show(null); else
		if (c==optimiseC) { webBrowser.runtime.gc(); show(); } else
		if (c==resettrafC) { webBrowser.htmlLoader.inTraffic=0; webBrowser.htmlLoader.outTraffic=0;
												 // The settings are saved after the counters are
												 // zeroed, then the form is redrawn with the new
												 // values.
												 webBrowser.settings.save();	show(); } else
		if (c==refreshC) show(); }
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("TInformation");
	}

	public static void staticSuperCleaningRoutine() {}

}

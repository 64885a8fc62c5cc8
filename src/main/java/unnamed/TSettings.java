/*
 * Lets the user view and change the browser's charset and eight on/off options through two LCDUI
 * lists, and keeps them in settings.ini. get copies the browser's current state into the lists,
 * and set copies the list selections back into the browser. OK runs set and then save, while
 * Cancel runs get to throw away edits. The file holds one charset index byte, then one byte per
 * option, then the incoming and outgoing traffic counters as 4-byte big-endian ints, and load and
 * save must keep that same order.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import calrarel.CalraRel;

public class TSettings implements CommandListener {
 private List charsets, otherOpts;
 /**
  * Checkbox states, indexed like othernames; get, set, load and save all use it as scratch space.
  */
 private boolean[] otherOpt;
 final public static String FILENAME = "settings.ini";

 final public static int CHARSET = 0;
 final public static int OTHER = 1;

 private Command saveC = new Command("OK", Command.SCREEN, 1);
 private Command cancelC = new Command("Cancel", Command.BACK, 2);

 private WebBrowser webBrowser;

 private String[] charnames;
 private boolean[] charflags;
 private String[] othernames = {
  "Send as UTF-8", "Images", "Colors", "Words",
  "Cache", "Identify as MSIE", "Cookies", "Store downloads"
 };

 /**
  * Index 0 holds the charset list position and indexes 1 to 8 hold the option flags, so the buffer
  * is 9 bytes.
  */
 private byte[] saveBuf = new byte [othernames.length + 1];
 private byte[] saveInt = new byte[4];

 public TSettings(WebBrowser wBrowser) {
  int i;

  webBrowser = wBrowser;
  // Two extra slots put UTF-8 and WIN ahead of the charset module's own names, so list positions
  // are shifted by two.
  charnames = new String[webBrowser.charset.charsets.length + 2];
  charflags = new boolean[charnames.length];
  charnames[0] = "UTF-8";
  charnames[1] = "WIN";
  for (i = 0; i < charnames.length - 2; i++)
   charnames[i + 2] = webBrowser.charset.charsets[i];
  otherOpt = new boolean[othernames.length];
  charsets = new List("Charset", List.EXCLUSIVE, charnames, null);
  otherOpts = new List("Settings", List.MULTIPLE, othernames, null);
  charsets.addCommand(saveC);
  charsets.addCommand(cancelC);
  charsets.setCommandListener(this);
  otherOpts.addCommand(saveC);
  otherOpts.addCommand(cancelC);
  otherOpts.setCommandListener(this);
 }

 /**
  * Refreshes from the browser's state before showing, so unsaved edits from an earlier visit are
  * dropped; a mod other than CHARSET or OTHER shows only the wait screen.
  */
 public void show(int mod) {
  webBrowser.showWait();
  get();
  switch (mod) {
   case CHARSET:
    webBrowser.show(charsets);
    break;
   case OTHER:
    webBrowser.show(otherOpts);
    break;
  }
 }

 public void get() {
  int i;

  otherOpt[0] = webBrowser.sendUTF8; // "Send as UTF-8"
  otherOpt[1] = webBrowser.useImages; // "Images"
  otherOpt[2] = webBrowser.useColors; // "Colors"
  otherOpt[3] = webBrowser.useWords; // "Words"
  otherOpt[4] = webBrowser.useCache; // "Cache"
  otherOpt[5] = webBrowser.useMSIE; // "Identify as MSIE"
  otherOpt[6] = webBrowser.useCookies; // "Cookies"
  otherOpt[7] = webBrowser.storeDownloads;

  for (i = 0; i < charflags.length; i++)
   charflags[i] = false;
  if (!webBrowser.htmlLoader.isUTF8) {
   String tmpName = webBrowser.charset.getName();

   // Starts at 1 because UTF-8 is chosen only from the loader's isUTF8 flag; if no name matches,
   // no flag is set.
   for (i = 1; i < charnames.length; i++)
    if (charnames[i].equals(tmpName)) {
     charflags[i] = true;
     break;
    }
  } else
   charflags[0] = true;
  charsets.setSelectedFlags(charflags);
  otherOpts.setSelectedFlags(otherOpt);
 }

 public void set() {
  String tmpName = "";

  try {
   // getSelectedIndex gives -1 when nothing is selected, which throws here, so the charset falls
   // back to WIN.
   tmpName = charnames[charsets.getSelectedIndex()];
  } catch (Exception e) {tmpName = "WIN";}
  webBrowser.charset.set(tmpName);
  otherOpts.getSelectedFlags(otherOpt);
  webBrowser.sendUTF8 = otherOpt[0];
  webBrowser.useImages = otherOpt[1];
  webBrowser.useColors = otherOpt[2];
  webBrowser.useWords = otherOpt[3];
  webBrowser.useCache = otherOpt[4];
  webBrowser.useMSIE = otherOpt[5];
  webBrowser.useCookies = otherOpt[6];
  webBrowser.storeDownloads = otherOpt[7];
 }

 public void load() {
  // Defaults used when the file is missing: charset index 1 (WIN), with Send as UTF-8, Colors and
  // Words on and every other option off.
  saveBuf[0] = 1;
  saveBuf[1] = 1;
  saveBuf[2] = 0;
  saveBuf[3] = 1;
  saveBuf[4] = 1;
  saveBuf[5] = 0;
  saveBuf[6] = 0;
  saveBuf[7] = 0;
  saveBuf[8] = 0;

  TFile f = new TFile();
  int fd = 0, i;

  if (TFile.exists(FILENAME) >= 0) {
   try {
    fd = f.open(FILENAME);
    f.read(fd, saveBuf, 0, saveBuf.length);
    saveInt = new byte[4];
    f.read(fd, saveInt, 0, saveInt.length);
    webBrowser.htmlLoader.inTraffic = concatInt(saveInt);
    f.read(fd, saveInt, 0, saveInt.length);
    webBrowser.htmlLoader.outTraffic = concatInt(saveInt);
   } catch (Exception e) {CalraRel.out.println(e.toString());} finally {
    try {f.close(fd);} catch (Exception e) {CalraRel.out.println(e.toString());}
   }
  }
  // Math.min keeps a stored index inside the list, e.g. 7 with five entries becomes 4.
  charsets.setSelectedIndex(Math.min(saveBuf[0], charnames.length - 1), true);
  for (i = 1; i <= otherOpt.length; i++)
   otherOpt[i - 1] = (saveBuf[i] == 1);
  // The lists now hold the loaded values, and set then pushes them into the browser.
  otherOpts.setSelectedFlags(otherOpt);
  set();
 }

 public byte[] splitInt(int i) {
  byte[] b = new byte[4];

  // Big-endian, so 300 becomes {0, 0, 1, 44}.
  b[0] = (byte) (i >> 24);
  b[1] = (byte) (i >> 16);
  b[2] = (byte) (i >> 8);
  b[3] = (byte) i;

  return (b);
 }

 public int concatInt(byte[] b) {
  // The lower bytes are masked to undo sign extension, while the top byte needs no mask because
  // its sign bit lands in bit 31; {0, 0, 1, 44} gives 256 + 44 = 300.
  return (((b[0] << 24)) |
          ((b[1] & 0xff) << 16) |
	  ((b[2] & 0xff) << 8) |
	  (b[3] & 0xff));
 }

 public void save() {
  // Stores the list position, which load reads back as the charset index.
  saveBuf[0] = (byte)charsets.getSelectedIndex();
  otherOpts.getSelectedFlags(otherOpt);
  for (int i = 1; i <= otherOpt.length; i++)
   if (otherOpt[i - 1])
    saveBuf[i] = 1;
   else
    saveBuf[i] = 0;
 
  TFile f = new TFile();
  int fd = 0;

  try {
   if (TFile.exists(FILENAME) >= 0)
    TFile.delete(FILENAME);
   fd = f.open(FILENAME);
   f.write(fd, saveBuf, 0, saveBuf.length);
   saveInt = splitInt(webBrowser.htmlLoader.inTraffic);
   f.write(fd, saveInt, 0, saveInt.length);
   saveInt = splitInt(webBrowser.htmlLoader.outTraffic);
   f.write(fd, saveInt, 0, saveInt.length);
  } catch (Exception e) {CalraRel.out.println(e.toString());} finally {
   try {f.close(fd);} catch (Exception e) {CalraRel.out.println(e.toString());}
  }
 }

 public void commandAction(Command c, Displayable d) {
  // When previewCommandAction returns true, the command is not handled here.
  if (CalraRel.previewCommandAction(this, c, d))
   return;

  // OK applies the lists to the browser before saving; Cancel reloads the lists from the browser
  // to drop edits.
  if (c == saveC) {
   webBrowser.showWait();
   set();
   save();
   webBrowser.show(null);
  } else if (c == cancelC) {
   get();
   webBrowser.show(null);
  }
 }
 static {
 // Registers the class name with CalraRel when the class is initialised; staticClinitSuperClone
 // makes the same call.
 CalraRel.classLoaded("TSettings");
 }

 public static void staticClinitSuperClone() {
  CalraRel.classLoaded("TSettings");
 }

 public static void staticSuperCleaningRoutine() {}
}

/*
 * Keeps a list of strings and reads or writes it as a file in which each string ends with a
 * carriage return. With the utf flag set, each char is stored as two bytes, high byte first;
 * otherwise the platform's default encoding is used. Line feeds are skipped on load, so CR LF
 * files load too.
 */
package unnamed;

import java.util.Vector;

import calrarel.CalraRel;

public class TStringList {
 public Vector strings = new Vector();
 private boolean utf;

 public TStringList(boolean storeInUtf) {
  utf = storeInUtf;
 }

 /**
  * 'A' becomes {0, 65}, and the output is always twice the string's length.
  */
 public static byte[] stringToUtf16(String s) {
  int i, j = 0, ch;
  byte[] res = new byte [s.length() * 2];

  for (i = 0; i < res.length; i += 2) {
   ch = s.charAt(j);
   res[i] = (byte) (ch >> 8);
   res[i + 1] = (byte) (ch & 0xff);
   j++;
  }
  return (res);
 }

 public static String utf16ToString(byte[] utf) {
  String res = "";

  for (int i = 0; i < utf.length; i += 2)
   res = res + (char) ((utf[i]<<8) | (utf[i + 1] & 0xff));

  return (res);
 }

 public void loadFromFile(String filename) {
  TFile f = new TFile();
  int fd = 0, i;
  byte[] buf;
  String bufStr, word;
  char ch;

  // Cleared first, so a missing file leaves the list empty.
  strings.removeAllElements();
  if (TFile.exists(filename) >= 0) {
   try {
    fd = f.open(filename);
    if (utf)
     buf = new byte [2 * f.length(fd)];
    else
     buf = new byte [f.length(fd)];
    f.read(fd, buf, 0, buf.length);
    if (utf)
     bufStr = utf16ToString(buf);
    else
     bufStr = new String(buf);
    word = "";
    // Text after the final CR is not added to the list.
    for (i = 0; i < bufStr.length(); i++) {
     ch = bufStr.charAt(i);
     switch (ch) {
      case '\r':
       strings.addElement(new String(word));
       word = "";
       break;
      case '\n':
       break;
      default:
       word = word + ch;
       break;
     }
    }
   } catch (Exception e) {CalraRel.out.println(e.toString());} finally {
    try {f.close(fd);} catch (Exception e) {CalraRel.out.println(e.toString());}
   }
  }
 }

 public void saveToFile(String filename) {
  TFile f = new TFile();
  int fd = 0, i;
  byte[] buf;

  try {
   if (TFile.exists(filename) >= 0) {
    TFile.delete(filename);
   }
   // An empty list leaves no file at all, since the old one was already deleted.
   if (strings.size() > 0) {
    fd = f.open(filename);
    for (i = 0; i < strings.size(); i++) {
     if (utf) {
      buf = stringToUtf16(((String) strings.elementAt(i)) + CR);
     } else {
      buf = (((String) strings.elementAt(i)) + CR).getBytes();
     }
     f.write(fd, buf, 0, buf.length);
    }
   }
  } catch (Exception e) {CalraRel.out.println(e.toString());} finally {
   try {f.close(fd);} catch (Exception e) {CalraRel.out.println(e.toString());}
  }
 }

 public static String CR = String.valueOf('\r');

 static {
 CalraRel.classLoaded("TStringList");
 }

 public static void staticClinitSuperClone() {
  CalraRel.classLoaded("TStringList");
  // Restores CR to its starting value.
  CR = String.valueOf('\r');
 }

 public static void staticSuperCleaningRoutine() {}
}

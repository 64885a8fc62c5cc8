/*
 * Translates byte values 0–255 through two 256-entry tables: conv and its inverse reconv. set()
 * takes a charset label and cuts it to its first three upper-case letters. It then switches to
 * UTF-8 handling, loads a table from the resource "<name>.cp", or falls back to identity tables
 * under the name "WIN", and in each case tells the WebBrowser which codepage is in force.
 */
package unnamed;

import java.io.InputStream;

import calrarel.CalraRel;

public class TCharSet {
	public static int LEN = 3;

	public String[] charsets = { "KOI", "MAC", "ALT" };

	int[] conv = new int[256], reconv = new int[256];

	private String name = "WIN";

	private WebBrowser webBrowser = null;

	public TCharSet(WebBrowser wBrowser) {
		webBrowser = wBrowser;

		setIdentity();
	}

	public void setIdentity() {
		for (int i = 0; i < 256; i++) {
			conv[i] = i;
			reconv[i] = i;
		}
	}

	// Load codepage file
	private int[] load(String fileName) {
		// Starts from identity, so any bytes the resource does not supply map to themselves. Bytes
		// are read as signed, so -16 becomes 240.
		int[] charset = new int[256];
		byte[] buf = new byte[256];
		int n = 0;
		for (int i = 0; i < 256; i++)
			charset[i] = i;

		InputStream stream = CalraRel.getResourceAsStream(this.getClass(),
				'/' + fileName, "TCharSet");

		if (stream != null) {
			try {
				n = stream.read(buf);
				stream.close();
			} catch (Exception e) {
				CalraRel.out.println(e.toString());
			} 
		}

		for (int i = 0; i < n; i++) {
			charset[i] = buf[i];
			if (buf[i] < 0)
				charset[i] += 256;
		}
		return charset;
	}

	// Get a reversed codepage
	private int[] getReverse(int[] codes) {
		// Inverts the table: if codes[65] is 200, then charset[200] is 65. When two indices share
		// a value the later one wins, and values never hit stay 0.
		int[] charset = new int[256];

		for (int i = 0; i < 256; i++) {
			try {
				charset[codes[i]] = i;
			} catch (Exception e) {
				charset[i] = i;
				CalraRel.out.println(codes[i]);
				CalraRel.out.println(e.toString());
			}
		}
		return charset;
	}

	public boolean set(String charsetName) {
		if (charsetName != null) {
			try {
				String tmpName = charsetName.toUpperCase();
				// E.g. "utf-8" becomes "UTF" and "koi8-r" becomes "KOI".
				if (tmpName.length() > LEN)
					tmpName = tmpName.substring(0, LEN);
				if (tmpName.equals("UTF")) {
					webBrowser.setCp("UTF"); // UTF-8 encoding
					// On UTF, name is left unchanged, so getName() keeps reporting the previous
					// codepage.
					setIdentity();
					webBrowser.htmlLoader.isUTF8 = true;
					return true;
				} else {
					webBrowser.htmlLoader.isUTF8 = false;
					for (int i = 0; i < charsets.length; i++) {
						if (charsets[i].equals(tmpName)) {
							name = tmpName;
							webBrowser.setCp(tmpName);
							conv = load(tmpName + ".cp");
							reconv = getReverse(conv);
							return true;
						}
					}
				}
			} catch (Exception e) {
				CalraRel.out.println(e.toString());
			}
		}

		// Use standard windows codepage
		webBrowser.htmlLoader.isUTF8 = false;
		// Unknown or null names end here and return false.
		name = "WIN";
		webBrowser.setCp(name);
		setIdentity();
		return false;
	}

	public String getName() {
		return name;
	}

	public static void staticClinitSuperClone(){
		CalraRel.classLoaded("TCharSet");
		LEN = 3;
	}

	public static void staticSuperCleaningRoutine(){
	}

	static{
		CalraRel.classLoaded("TCharSet");
	}
}

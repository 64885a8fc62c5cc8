/*
 * Stores cookies as one file per site key under webBrowser.tempFiles, named "Cookie@" + key +
 * ".txt", holding name=value pairs joined by "; ". setCookie parses a cookie string, merges it
 * into the pairs stored for the domain plus path, and rewrites the file. getCookie returns the
 * stored text of the first file whose key is a prefix of the requested address. Both return at
 * once when webBrowser.useCookies is false.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import calrarel.CalraRel;

public class TCookies {
	private WebBrowser webBrowser = null;

	public TCookies(WebBrowser wBrowser) {
		webBrowser = wBrowser;
	}

	// Get the Hashtable from a string
	public static Hashtable parseCookie(String s) {
		// Splits on ';' and each part at its first '='. Parts without '=' are skipped, and a
		// repeated key keeps its last value. E.g. "a=1; path=/x; HttpOnly" gives {a=1, path=/x}.
		// The loop stops after the part with no ';' after it, and a null or empty string gives an
		// empty table.
		Hashtable h = new Hashtable();
		int pos = 0;
		boolean parse = true;
		while (parse && (pos >= 0) && (s != null) && (!s.equals(""))) {
			try {
				pos = s.indexOf(';');
				parse = pos != -1;
				if (!parse)
					pos = s.length();
				String part = s.substring(0, pos);
				if (!s.equals("") && pos != s.length()) {
					s = s.substring(pos + 1).trim();
				}
				pos = part.indexOf('=');
				if (pos != -1) {
					h.put(part.substring(0, pos), part.substring(pos + 1));
				}
			} catch (Exception e) {
				CalraRel.out.println(e.toString());
			}
		}

		return h;
	}

	// Save Hashtable to the file
	private void saveCookie(String name, Hashtable h) {
		String s = "", o;
		Enumeration e = h.keys();
		while (e.hasMoreElements()) {
			o = (String) e.nextElement();
			s = s + "; " + o + "=" + ((String) h.get(o));
		}

		// Drops the separator added before the first pair; the pair order follows the Hashtable's
		// key order.
		if (s.startsWith("; ")) {
			s = s.substring(2);
		}

		try {
			name = webBrowser.tempFiles + name;
			TFile f = new TFile();

			if (f.exists(name) >= 0)
				f.delete(name);

			int fd = f.open(name);
			try {
				byte[] buf = s.getBytes();
				f.write(fd, buf, 0, buf.length);
			} finally {
				f.close(fd);
			}
		} catch (Exception exc) {
			CalraRel.out.println(exc.toString());
		}
	}

	// Extract name of cookie file
	private String getCookieName(String name) {
		try {
			// Strips the 7-character "Cookie@" prefix and the 4-character ".txt" suffix. Names
			// shorter than 11 characters throw, and the method returns null. The prefix itself is
			// not checked.
			return name.substring(7, name.length() - 4);
		} catch (Exception e) {
			return null;
		}
	}

	// Get cookie for the site url
	public String getCookie(String url) {
		if (!webBrowser.useCookies)
			return null;
		// The scheme is removed so that stored keys of the form host plus path can be matched as
		// prefixes.
		int p = url.indexOf("://");
		if (p != -1)
			url = url.substring(p + 3);

		try {
			String[] names = TFile.list(webBrowser.tempFiles);
			if (names == null || names.length == 0)
				return null;

			// The first prefix match in listing order wins, so a file for a whole domain can be
			// returned for a deeper path.
			for (int i = 0; i < names.length; i++) {
				String name = getCookieName(names[i]);
				if ((name != null) && (!name.equals(""))
						&& url.startsWith(name)) {
					TFile f = new TFile();
					int fd = f.open(webBrowser.tempFiles + names[i]);
					try {
						byte[] buf = new byte[f.length(fd)];
						f.read(fd, buf, 0, buf.length);
						return (new String(buf));
					} finally {
						f.close(fd);
					}
				}
			}
		} catch (Exception e) {
			CalraRel.out.println(e.toString());
		} // No cookies.

		return null;
	}

	// Merge two cookies
	private Hashtable combineCookies(Hashtable hOld, Hashtable hNew) {
		Object o;
		Enumeration e = hNew.keys();
		while (e.hasMoreElements()) {
			o = e.nextElement();
			hOld.put(o, hNew.get(o));
		}
		// Delete auxiliary information
		hOld.remove("domain");
		hOld.remove("expires");
		hOld.remove("path");
		return hOld;
	}

	// Save or update cookies for the site
	public void setCookie(String url, String cook) {
		if (!webBrowser.useCookies || cook == null)
			return;
		url = WebBrowser.getDomain(url);
		Hashtable hNew = parseCookie(cook);

		String path = (String) hNew.get("path");
		// A path with a ".." segment is ignored. The whole key is rejected if it still has one,
		// since the key becomes part of a file name.
		if (path == null || hasParentSegment(path))
			path = "";
		url = url + path;
		if (hasParentSegment(url))
			return;

		// Stored pairs are fetched through getCookie's prefix match, then overwritten by the new
		// ones.
		String sOld = getCookie(url);
		Hashtable hOld;
		if (sOld == null)
			hOld = new Hashtable();
		else
			hOld = parseCookie(sOld);
		saveCookie("Cookie@" + url + ".txt", combineCookies(hOld, hNew));
	}

	// Check whether a path contains a ".." segment
	private static boolean hasParentSegment(String p) {
		int start = 0;
		// Runs to i == length so the last segment is tested too. Both '/' and '\\' split segments.
		// E.g. "a/../b" is true, while "a..b" is false.
		for (int i = 0; i <= p.length(); i++) {
			if (i == p.length() || p.charAt(i) == '/' || p.charAt(i) == '\\') {
				if (p.substring(start, i).equals(".."))
					return true;
				start = i + 1;
			}
		}
		return false;
	}

	public void deleteCookies() {
		try {
			String[] names = TFile.list(webBrowser.tempFiles);
			if (names == null || names.length == 0)
				return;

			for (int i = 0; i < names.length; i++) {
				String name = names[i];
				try {
					// Failures are caught per file, so the remaining cookie files are still
					// removed.
					if (name.startsWith("Cookie@"))
						TFile.delete(webBrowser.tempFiles + name);
				} catch (Exception e) {
					CalraRel.out.println(e.toString());
				}
			}
		} catch (Exception e) {
			CalraRel.out.println(e.toString());
		}
	}

	public static void staticClinitSuperClone(){
		CalraRel.classLoaded("TCookies");
	}

	public static void staticSuperCleaningRoutine(){
	}

	static{
		CalraRel.classLoaded("TCookies");
	}
}

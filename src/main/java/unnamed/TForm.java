/*
 * Percent-encodes form values and builds the request URL and POST body for one form on the current
 * page. The form records indexes of its controls in the browser's shared item list, and getUrl
 * appends a name=value pair for each selected non-button control. For pages that are not HTML,
 * getUrl and getPostUrl instead replace each $(name) placeholder with the encoded value of the
 * browser variable of that name. Values are encoded either as two-byte UTF-8 or through the
 * browser charset's single-byte table, depending on the browser's sendUTF8 flag.
 */
package unnamed;

import java.util.Vector;

import calrarel.CalraRel;

public class TForm
{
	/**
	 * Capacity of elements; addElement silently drops any control past the thirtieth.
	 */
	final static int MAX_ELEMENTS=30;
	/**
	 * Indexes into the browser's shared items Vector, not the items themselves; only the first
	 * size entries are valid.
	 */
	int []elements=new int[MAX_ELEMENTS];
	int size=0;
	public String action="";
	public String postval="";
	private WebBrowser webBrowser;	
	String method;
	/**
	 * Same Vector object as the browser's items, so index lookups see controls the browser adds
	 * later.
	 */
	Vector items=null;

	static
	{
		CalraRel.classLoaded("TForm");
	}

	public TForm (WebBrowser wBrowser,String act)
	{
		webBrowser=wBrowser;
		items=wBrowser.items;
		action=act;
		size=0;
	}

	public void removeAll()
	{
		// Only resets the count; old indexes stay in the array and are overwritten by later
		// addElement calls.
		size=0;
	}
	
	public void addElement (int num)
	{
		if (size<MAX_ELEMENTS)
		{
			elements[size]=num;
			size++;
		}
	}	

	/**
	 * Pads an odd-length hex string with a leading zero, so 10 gives "%0a", 32 gives "%20" and 256
	 * gives "%0100".
	 */
	public static String convertChar(int ch)
	{
		String hex=Integer.toHexString(ch);
		if ((hex.length()%2)==1) hex='0'+hex;
		return '%'+hex;
	}

	// Percent-encodes the string; Cyrillic letters are written as two-byte UTF-8 sequences
	public static String stringUtf8Convert(String str)
	{
		// Letters and digits are copied as they are and every other character is percent-encoded,
		// so the result never contains "$(" or ")".
		String utf="";
		if (!str.equals(""))
		{
			for (int i=0;i<str.length();i++)
				{
					char ch=str.charAt(i);
					if (((ch>='A')&&(ch<='Z'))
					  ||((ch>='a')&&(ch<='z'))
						||((ch>='0')&&(ch<='9')))
					utf+=ch;
					else
					{
						int res=0;
						boolean notRecode=false;
						// Characters below this range are encoded as single code points; the
						// others get a fixed offset, and the result is split into a high byte and
						// a low byte, each written as its own %xx.
						if (ch=='\u0401') res=53377;
						  else
						if (ch=='\u0451') res=53649;
						  else					
						if (ch<'\u0410') notRecode=true;
						  else					
						if (ch<'\u0440') res=ch+52352; else res=ch+52544;
						if (notRecode) utf+=convertChar(ch);
						  else utf+=convertChar(res>>8)+convertChar(res&0xff);
					}	
				}
				return utf;
		}
		return utf;
	}

	// Percent-encodes the string in the single-byte code page of the browser's charset
	public String stringWinConvert(String str)
	{
		String res="";
		if (!str.equals(""))
		{
			for (int i=0;i<str.length();i++)
			{
				char ch=str.charAt(i);
				if (((ch>='A')&&(ch<='Z'))
					||((ch>='a')&&(ch<='z'))
					||((ch>='0')&&(ch<='9'))) res+=ch;
				else
				{
					// Code points above 255 are shifted down into the index range of the charset's
					// reconv table before lookup.
					int ich=ch;
					if (ich==1025) ich=168; else
						if (ich==1105) ich=184; else
							if (ich>255) ich=ich-848;
					try
						{
						// If the index falls outside reconv, the exception is printed and the
						// shifted value is encoded unchanged.
						ich=webBrowser.charset.reconv[ich];
						} catch (Exception e) { CalraRel.out.println(e.toString()); }
						res=res.concat(convertChar(ich));
				}
			}
			return res;
		}
		return res;
	}
	
	public void addHidden (String par,String val,boolean conv)
	{
		// Adds a '?' if the URL has no query yet and a '&' unless one is already there, so "page"
		// with a=b and then c=d gives "page?a=b&c=d".
		if (action.indexOf ("?")==-1) action+='?';
		if (!action.endsWith("&")
			&&!action.endsWith("?")) action+='&';
		// When conv is false, val is appended raw and must already be URL-safe.
		if (conv)
			{
			if (webBrowser.sendUTF8) action=action.concat(par).concat("=").concat(stringUtf8Convert(val));
				else action=action.concat(par).concat("=").concat(stringWinConvert(val));
			} else
			action=action.concat(par).concat("=").concat(val);
	}	

	public void addPostValue (String par,String val)
	{
		// Adds a separator only between pairs, so the first pair starts the body with no leading
		// '&'.
		if (!postval.endsWith("&")&&!postval.endsWith("?")&&!postval.equals("")) postval+='&';
		postval=postval.concat(par).concat("=").concat(val);
	}

	public void setRadio (String rname,String rid)
	{
		int i;
		for (i=0;i<size;i++)
		{
			TItem item=(TItem)items.elementAt(elements[i]);
			// Only the uppercased item fields are compared, so callers must pass rname and rid in
			// upper case; items in the group other than rid are switched off.
			if (item.name.toUpperCase().equals(rname)) if (item.id.toUpperCase().equals(rid)) item.opt=1; else item.opt=0;
		}
	}
	
	public String getPostUrl()
	{
		String res=postval;
		if (!res.equals(""))
		{
			int p1=0;
			int p2=0;
			String s="";
			// Each pass replaces the first "$(name)" with the encoded variable; encoded values
			// contain no "$(", so the loop ends after the last placeholder.
			while ((p1=res.indexOf("$("))!=-1)
			{
				p2=res.indexOf(")",p1);
				s=res.substring(p1+2,p2);
				String val=webBrowser.getVar(s);
				val=stringUtf8Convert(val);
				if (p2==res.length()-1)
					res=res.substring(0,p1).concat(val);
					else res=res.substring(0,p1).concat(val).concat(res.substring(p2+1));
			}
			return res;
		}
		return res;
	}

	public String getUrl()
	{
		String res=action;
		String par,val;
		int i;
		TItem item;
		if (res.indexOf ("?")==-1) res+='?';
		if (webBrowser.htmlLoader.pageType==HtmlLoader.PT_HTML)
		{
			for (i=0;i<size;i++)
			{
				item=(TItem)items.elementAt(elements[i]);
				// Only controls with opt equal to 1 are sent, so unchecked boxes and radios add
				// nothing to the query.
				if ((item.type!=TItem.BUTTON)&&(item.opt==1))
				{
					par=item.name;
					if (webBrowser.sendUTF8) val=stringUtf8Convert(item.text);
						else val=stringWinConvert(item.text);
					if ((item.type==TItem.RADIO)&&(item.opt==0)) val="";
					if (!res.endsWith("&")&&!res.endsWith("?")) res+='&';
					res=res.concat(par).concat("=").concat(val);
				}	
			}
		} else
		{
			int p1=0;
			int p2=0;
			String s="";
			// Non-HTML pages carry their parameters as "$(name)" placeholders in the action URL
			// itself.
			while ((p1=res.indexOf("$("))!=-1)
			{
				p2=res.indexOf(")",p1);
				s=res.substring(p1+2,p2);
				val=webBrowser.getVar(s);
				val=stringUtf8Convert(val);
				if (p2==res.length()-1)
					res=res.substring(0,p1).concat(val);
					else res=res.substring(0,p1).concat(val).concat(res.substring(p2+1));
			}
		}
		return res;
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("TForm");
	}

	public static void staticSuperCleaningRoutine() {}

}

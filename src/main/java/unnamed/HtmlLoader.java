/*
 * Turns an HTML or WML page, read from the network through an HttpConnection or from a local file
 * through TFile, into the item, link and form lists it shares with WebBrowser, and also downloads
 * raw files to disk. browse chooses the source and follows page timers; loadFromNet follows
 * Location redirects and then streams the body, while loadFromFile streams a file. Both loaders
 * reset state with clearAll and pass every byte to parseChar. parseChar is a character state
 * machine: it decodes the byte, collects tag parameters in tagParam between angle brackets, acts
 * on the tag name at the closing bracket, and otherwise builds word text in sword, wrapping to new
 * lines by pixel width. Its many fields keep parser state across calls, so bytes must be fed in
 * order and only after clearAll.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;

import calrarel.CalraRel;
import calrarel.io.FakeConnector;

/**
 * Each instance is tied to one WebBrowser, and the constructor gives the browser the same Vector
 * and Hashtable objects that parsing fills, so the browser sees the results as they are built.
 */
public class HtmlLoader
{

    // Colors
    public static final int TAG_SIZE = 20;

    /**
     * These colors are packed ints of the kind stringColor parses from a "#" hex string. They are
     * the fallbacks when the browser properties give no usable color.
     */
    public static final int SCROLL_COLOR = 0;

    public static final int TEXT_COLOR = 0;

    public static final int BODY_COLOR = 16777215;

    public static final int LINK_COLOR = 255;

    public static final int SELECT_COLOR = 0xffff00;

    // Page type
    public static final int PT_HTML = 0;

    /**
     * parseChar sets pageType to this value at a WML tag. In this mode '&' also starts an entity
     * inside tags, and SELECT reads MULTIPLE and VALUE and creates a form when none exists.
     */
    public static final int PT_WML  = 1;

    /**
     * loadFromNet loops while numRedirects <= this, so at most eleven connections are opened: the
     * first request plus ten redirects.
     */
    public static final int MAX_REDIRECTS = 10;
    
    /**
     * Sent as User-Agent when webBrowser.useMSIE is set; see getUserAgent.
     */
    public static final String UA_MSIE = "Mozilla/4.0 (compatible; MSIE 6.0; Win32)";
    
    /**
     * The starting value of userAgent, and the fallback when the browser has no User-Agent
     * property.
     */
    public static final String UA_OPERA = "Opera/7.5 (Win32; U)";


	// Parent class
    private WebBrowser webBrowser;
    
    // WebCanvas class
    private WebCanvas webCanvas;
	
	/**
	 * Running traffic counters that clearAll does not reset. inTraffic counts body bytes read from
	 * connections; outTraffic counts URL characters and POST body bytes sent.
	 */
	public int inTraffic = 0;
	public int outTraffic = 0;
	
	// Stopped flag
	private boolean mustStop = false;
	
	/**
	 * Replaced by the result of getUserAgent on every loadFromNet call.
	 */
	private String userAgent = UA_OPERA;
	/**
	 * Replaced from the Accept-Language property on every loadFromNet call.
	 */
	private String acceptLanguage = "ru";

    // Global attributes
    public int bodyColor = BODY_COLOR;

    /**
     * Given to link text only when its current color equals textColor, so text colored by FONT
     * keeps that color inside a link.
     */
    public int linkColor = LINK_COLOR;

    public int scrollColor = SCROLL_COLOR;

    public int scrollCl = SCROLL_COLOR;

    public int textCl = TEXT_COLOR;

    /**
     * The *Cl fields hold the user's colors, read from browser properties in clearAll. bodyColor,
     * textColor and linkColor start from them, and a BODY tag may override them, falling back to
     * the *Cl value when its attribute is missing or cannot be parsed.
     */
    public int bodyCl = BODY_COLOR;

    public int linkCl = LINK_COLOR;

    public int selCl = SELECT_COLOR;
    

    // Connection objects
    protected HttpConnection  conHttp = null;
    /**
     * Last HTTP response code, set by loadFromNet and download.
     */
    protected int rc;

    /**
     * Body stream of the current connection; disconnect closes it.
     */
    protected InputStream  inps  = null;

    /**
     * Opened only to send a POST body on the first request of a load; disconnect closes it.
     */
    protected OutputStream outs  = null;

    // Page type: 0 - HTML, 1 - WML
    public int pageType = PT_HTML;

    // Vector for window
    private Vector items = null;

    // Vector for hyperlinks
    private Vector links = null;

    // Vector for forms (for HTML/WML)
    public Vector forms  = null;

    // Hashtable for form variables
    public Hashtable vars = null;
    
    /**
     * Bytes parsed since the last kilobyte boundary. parseChar wraps it to 0 at 1024 and
     * increments kbCount, and the loaders treat bCount == 0 as the moment to update the progress
     * status.
     */
    private int bCount;
    
    public int kbCount;

	/**
	 * Content type of the last network response; loadFromNet parses the body only when this type
	 * contains HTML or WML.
	 */
	public String type;
    
    /**
     * Screen width copied as a value at construction; text wraps when a line would reach it.
     */
    private int w;

    private int h;

    // Parameter of current html tag
    private String[] tagParam = new String[TAG_SIZE];

    // Number of current tag parameter
    int tagParamIndex ;

    // Current bracket char
    int brackCh;

    /**
     * True between '<' and the closing '>', while characters go into tagParam instead of sword.
     */
    private boolean inTag;

    /**
     * True when not inside a quoted attribute value. A quote clears it, and while it is false,
     * spaces and '=' are kept as characters of the value.
     */
    private boolean noBrack;

    /**
     * True while the name of an &...; entity is being collected into entity.
     */
    private boolean extChar;

    /**
     * Set by an A tag with a non-empty HREF. While it is true, new text items point at the last
     * entry of links and may take linkColor.
     */
    private boolean hasLink;

    /**
     * True between FORM and /FORM, or between DO and /DO. It lets hidden inputs, radio buttons and
     * GO buttons join the last form.
     */
    private boolean hasForm ;

    private boolean hasSelect ;

    /**
     * Collapses runs of spaces: a space right after a space is dropped from text, and inside a tag
     * it does not start another parameter slot.
     */
    private boolean lastSpace;

    /**
     * True after '=' inside a tag, so the next space moves one slot on to a name slot instead of
     * two.
     */
    private boolean wasEqual;

    /**
     * True inside a WML ANCHOR. It stops text from being flushed at each tag so that the text can
     * become the label of the GO button.
     */
    private boolean hasAnchor;

    /**
     * True inside a WML SELECT with MULTIPLE="true"; each OPTION then becomes a checkbox instead
     * of a radio button.
     */
    private boolean mult ;

    /**
     * Nonzero inside SCRIPT (2) or STYLE (1). While it is set, text and '&' are dropped until
     * /SCRIPT or /STYLE sets it back to 0.
     */
    private int skip;
    
    private int lastSkip;

    /**
     * curSize, curStyle, curColor and curAlign describe the text now being collected and are
     * copied into each TItem when it is flushed.
     */
    private int curSize;

    private int curStyle;

    private int curColor;

    /**
     * Page text color. curColor returns to it at /FONT, and only text in this color is recolored
     * as a link.
     */
    private int textColor;

    private int curAlign;

    /**
     * Pixel width already used on curLine. Zero means the line is empty, which block tags check so
     * they do not leave blank lines.
     */
    int curWidth;

    /**
     * Line number given to new items. It starts at 1 and is raised by block tags and by wrapping.
     */
    int curLine;

    /**
     * Break point for word wrapping. cutItem is the index that the current word's item will take
     * in items, and cutPos is the position of the last space in its text; a cutPos of -1 means
     * there is no break point.
     */
    int cutItem;

    int cutPos;

    /**
     * Delay in milliseconds before browse follows ontimer, or -1 for none. META refresh gives
     * seconds times 1000 and WML TIMER gives its VALUE times 100.
     */
    int timer;

    /**
     * Where the timer leads: a URL, or a '#name' bookmark on the same page.
     */
    String ontimer = "";

    int numRedirects;

    /**
     * Lookup table from byte value to char, filled by decode in the constructor and applied after
     * the charset table has converted a raw byte.
     */
    private int[] win2unicode = new int[256];

    String optName;

    String loadUrl;

    String selName;

    /**
     * Text collected since the last flush; it becomes the text of the current item.
     */
    String sword;

    String tag;

    String text;

    String strColor;

    String tmpValue;

    String entity;

    /**
     * Preselected value from a WML SELECT; an OPTION whose VALUE equals it is checked.
     */
    String selVal;

    /**
     * Item being built. After it is added to items a new TItem takes its place, except inside a
     * TEXTAREA, where the added item stays current.
     */
    TItem item;

    /**
     * Base font from WebBrowser; closing tags restore its size and style.
     */
    Font webFont;

    Font curFont;

    /**
     * When true, parseChar joins two-byte sequences itself instead of using the charset table, and
     * loadFromNet asks for UTF-8.
     */
    boolean isUTF8 = false;

    /**
     * Set while the first byte of a two-byte sequence waits in bufCh for its second byte.
     */
    boolean hasBufCh = false;

    /**
     * True inside a TEXTAREA. Text goes into the textarea item already in items instead of into
     * new items.
     */
    boolean isItemText = false;

    boolean isComment = false;

    String bufStr = "";

    int bufCh = 0;

    /**
     * Bytes parsed since clearAll. A radio OPTION uses it as its id, which gives each option a
     * different id.
     */
    private int charCount;

    /**
     * File object shared by loadFromFile, cache writing and download; disconnect closes fileDesc
     * through it.
     */
    TFile f;

    int fileDesc;

    String cacheName = "";

    /**
     * Either GET or POST, because setRequestMethod turns any other value into GET. disconnect sets
     * it back to GET after every load.
     */
    String method;
    
    /**
     * URL now being requested; replaced by the Location header on each redirect.
     */
    String location;
    
    /**
     * Query string that is sent as the POST body when a POST has no explicit data.
     */
    String request;

    /**
     * Reports the class name to CalraRel.classLoaded when the class is initialized;
     * staticClinitSuperClone makes the same call.
     */
    static
    {
        CalraRel.classLoaded("HtmlLoader");
    }

    // Constructor
    public HtmlLoader(WebBrowser wBrowser)
    {
        webBrowser = wBrowser;
        webCanvas = webBrowser.webCanvas;
        webFont = webBrowser.webFont;
        
        // Width and height are copied as ints, so wrapping uses the screen size known at
        // construction.
        w = webBrowser.w;
        h = webBrowser.h;
        
        items = new Vector();
        links = new Vector();
        forms = new Vector();
        vars = new Hashtable();

        // The browser holds these same objects, which is why clearAll empties them in place
        // instead of replacing them.
        webBrowser.items = items;
        webBrowser.links = links;
        webBrowser.forms = forms;
        webBrowser.vars = vars;
        
        // Runs decode for every byte value in advance, so parseChar maps a byte with one array
        // lookup.
        for (int i = 0; i < win2unicode.length; i++)
        {
            win2unicode[i] = decode(i);
        }
    }

    // Converting &...; -> char
    public char extendChar(String str)
    {
        // Names are matched without regard to case. '#65' gives (char) 65 and '#x41' gives (char)
        // 0x41. An unknown name, or a number that cannot be parsed, falls through to a space.
        String strch = str.toUpperCase();
        if (strch.startsWith("#"))
        {
            strch = strch.substring(1);
            try
            {
                if (strch.startsWith("X"))
                {
                    strch = strch.substring(1);
                    // Integer.valueOf with radix 16; an invalid digit throws, and the empty catch
                    // leads to the space returned below.
                    return (char) Integer.valueOf(strch, 16).intValue();
                }

                return (char) Integer.valueOf(strch).intValue();
            } catch (Exception e)
            {
            }
        }
        else
        {
            // Named entities map to fixed chars; NBSP becomes a plain space and MDASH a plain
            // hyphen.
            if (strch.equals("NBSP")) return ' ';
            else if (strch.equals("LT")) return '<';
            else if (strch.equals("GT")) return '>';
            else if (strch.equals("AMP")) return '&';
            else if (strch.equals("QUOT")) return '"';
            else if (strch.equals("COPY")) return (char) 169;
            else if (strch.equals("RAQUO")) return (char) 187;
            else if (strch.equals("LAQUO")) return (char) 171;
            else if (strch.equals("MDASH")) return '-';
            else if (strch.equals("PARA")) return (char) 182;
            else if (strch.equals("CURRENT")) return (char) 164;
            else if (strch.equals("SECT")) return (char) 167;
            else if (strch.equals("REG")) return (char) 174;
            else if (strch.equals("DEG")) return (char) 176;
        }

        return ' ';
    }

    // Converting string -> align
    public static int stringAlign(String strAlign)
    {
        // Any value other than CENTER or RIGHT aligns left.
        strAlign = strAlign.toUpperCase();
        if (strAlign.equals("CENTER")) return TItem.A_CENTER;
        else if (strAlign.equals("RIGHT")) return TItem.A_RIGHT;
        else
            return TItem.A_LEFT;
    }

    // Converting string -> color
    public static int stringColor(String strColor, int defColor)
    {
        // A '#' form is read as hex, so "#FF0000" gives 16711680. A bad hex string, or a name not
        // in the list, returns defColor.
        strColor = strColor.toUpperCase();
        if (strColor.startsWith("#"))
        {
            try
            {
                return Integer.valueOf(strColor.substring(1), 16).intValue();
            } catch (Exception e)
            {
                return defColor;
            }
        }

        if (strColor.equals("BLUE")) return 255;
        else if (strColor.equals("CYAN")) return 65535;
        else if (strColor.equals("DARKGRAY")) return 11119017;
        else if (strColor.equals("GRAY")) return 8421504;
        else if (strColor.equals("GREEN")) return 32768;
        else if (strColor.equals("LIGHTGRAY")) return 13882323;
        else if (strColor.equals("MAGENTA")) return 16711935;
        else if (strColor.equals("ORANGE")) return 16753920;
        else if (strColor.equals("PINK")) return 16761035;
        else if (strColor.equals("RED")) return 16711680;
        else if (strColor.equals("YELLOW")) return 16776960;
        else if (strColor.equals("BLACK")) return 0;
        else
            return defColor;
    }

    // Disconnect from server
    public void disconnect()
    {
    	// Sets method back to GET first, so a POST covers one load only. Then the file, the
    	// connection and both streams are closed, each in its own try so that one failure does not
    	// stop the others.
    	setRequestMethod("GET");

        if (f != null)
        {
            try
            {
                f.close(fileDesc);
            } catch (Exception e)
            {
				CalraRel.out.println(e.toString());
            }
        }

        if (conHttp != null)
        {
            try
            {
                conHttp.close();
            } catch (Exception e)
            {
				CalraRel.out.println(e.toString());
            }
        }

        if (inps != null)
        {
            try
            {
            	inps.close();
            } catch (Exception e)
            {
				CalraRel.out.println(e.toString());
            }
        }

        if (outs != null)
        {
            try
            {
            	outs.close();
            } catch (Exception e)
            {
				CalraRel.out.println(e.toString());
            }
        }
    }
    
    // Method to stop loading
    public void stop()
    {
    	// Only raises a flag. The read loops in the loaders and the timer wait in browse check it
    	// and leave.
    	mustStop = true; 
    }

    public boolean isStopped()
    {
    	return mustStop;
    }
    
    // Method for initialization
    public void init()
    {
    	// browse and download both leave mustStop true when they return, and loadFromNet skips
    	// parsing while it is set, so init must run before the next load.
    	mustStop = false;
    }
    
    public void setRequestMethod(String m)
    {
    	// The check is case-sensitive: only exactly "POST" is kept.
    	method = m;
    	if (!method.equals("POST"))
    		method = "GET";
    }
    
    // Clear all variables and data
    private void clearAll()
    {
	    // Resets all parse state before a page is parsed, including the browser's view position,
	    // and reloads the user colors from browser properties.
	    curFont = webFont;
	    
	    item = new TItem();
	    item.font = curFont;
	    
	    webBrowser.startItem = 0;
	    webBrowser.startLine = 1;
	    webBrowser.curItem = 0;
	    webBrowser.selLink = -1;
	
	    vars.clear();
	    items.removeAllElements();
	    links.removeAllElements();
	    forms.removeAllElements();
	    
	    bodyCl = stringColor(webBrowser.getProperty("Body-Color", ""), BODY_COLOR);
	    textCl = stringColor(webBrowser.getProperty("Text-Color", ""), TEXT_COLOR);
	    linkCl = stringColor(webBrowser.getProperty("Link-Color", ""), LINK_COLOR);
	    scrollCl = stringColor(webBrowser.getProperty("Scroll-Color", ""), SCROLL_COLOR);
	    selCl = stringColor(webBrowser.getProperty("Select-Color", ""), SELECT_COLOR);
	    
	    bodyColor = bodyCl;
	    textColor = textCl;
	    linkColor = linkCl;
	    scrollColor = scrollCl;
	    
	    curColor = textColor;
    
	    // Slots are filled by appending, so each starts as an empty string and not null.
	    for (int i = 0; i < TAG_SIZE; i++)
	    {
	        tagParam[i] = "";
	    }
	
	    tagParamIndex = 0;
	    inTag = false;
	    noBrack = true;
	    extChar = false;
	    hasLink = false;
	    hasForm = false;
	    hasAnchor = false;
	    hasSelect = false;
	    lastSpace = false;
	    hasBufCh = false;
	    isItemText = false;
	    isComment = false;
	    mult = false;
	
	    curSize = webFont.getSize();
	    curStyle = webFont.getStyle();
	    curWidth = 0;
	    curLine = 1;
	    curAlign = TItem.A_LEFT;
	
	    ontimer = "";
	    tag = "";
	    sword = "";
	    strColor = "";
	    entity = "";
	    selName = "";
	    optName = "";
	    selVal = "";
	    bufStr = "";
	
	    cutItem = 0;
	    // -1 for cutPos means there is no wrap point yet; -1 for timer means no refresh.
	    cutPos = -1;
	    timer = -1;
	    skip = 0;
	    numRedirects = 0;
	    charCount = 0;
	    
	    // Progress counters restart so the status line shows this page's size.
	    bCount = 0;
	    kbCount = 0;
    }

    // Method to extract parameter
    private String getParameter(String par, String defVal)
    {
        // Checks the name slots 2, 4, 6 and so on, and returns the value slot after the first
        // match. Names are upper-cased before the comparison, so callers pass upper-case names.
        // Example: <a href=x> leaves tagParam as {"a", "", "href", "x"} with tagParamIndex 3, and
        // getParameter("HREF", "") returns "x".
        for (int i = 2; i < tagParamIndex; i += 2)
        {
            if (tagParam[i].toUpperCase().equals(par))
            {
                return tagParam[i + 1];
            }
        }
        return defVal;
    }

    // Method to test of parameter existing
    private boolean hasParameter(String par)
    {
        // Uses <= so that a bare attribute at the end is found: for <option checked>, "checked"
        // sits in slot 2 and tagParamIndex is 2.
        for (int i = 2; i <= tagParamIndex; i += 2)
        {
            if (tagParam[i].toUpperCase().equals(par))
            {
                return true;
            }
        }

        return false;
    }

    // Convert WIN-1251 -> UTF-8
    public String winToutf8(String wins)
    {
        // A char below 192 passes through unchanged, apart from 168 and 184. Any other char
        // becomes two chars holding the high and low bytes of res. Example: 200 gives 200 + 53200
        // = 53400, written as chars 208 and 152; 240 gives 53632, written as 209 and 128.
        String utf = "";
        int c ;

        int res = 0;

        boolean notRecode = false;
        for (int i = 0; i < wins.length(); i++)
        {
            c = wins.charAt(i);

            notRecode = false;
            if (c == 168) res = 53377;
            else if (c == 184) res = 53649;
            else
            {
                if (c < 192)
                {
                    notRecode = true;
                }
                else
                {
                    if (c < 240) res = c + 53200;
                    else
                        res = c + 53392;
                }
            }

            if (notRecode)
                utf = utf + (char) (c);
            else
                utf = utf + (char) (res >> 8) + (char) (res & 255);
        }
        return utf;
    }

    // Parse one character
    private void parseChar(int ch ) throws IOException
    {
    	bCount++;
    	charCount++;
    	// Every 1024 bytes the free heap and TFile space are checked; below 3 KB of either, the
    	// IOException ends the load and the loader shows it as an error.
    	if (bCount >= 1024) 
    	{
    		bCount = 0;
    		kbCount++;
    		
			if (webBrowser.runtime.freeMemory() < 3 * 1024 || TFile.spaceAvailable() < 3 * 1024)
			{
				throw new IOException("Not enough memory");
			}    		
    	}
    	
    	// A carriage return becomes a space and a line feed is dropped in the switch below, so
    	// CRLF turns into one space.
    	if (ch == 13)
    		ch = 32;  
    		
        try
        {
            // In UTF-8 mode a byte of 192 or more is stored in bufCh and yields nothing yet; the
            // next byte is joined to it. Example: 208 then 144 make 0xd090, which is below 0xd0c0,
            // so 0xd090 - 0xcfd0 = 192, and the result is win2unicode[192]. A byte below 192 with
            // nothing stored passes through unchanged. Outside UTF-8 mode each byte goes through
            // the charset table and then win2unicode.
            if (isUTF8)
            {
                if (hasBufCh)
                {
                    ch = (bufCh << 8) + ch;
                    if (ch == 0xd081) ch = 168;
                    else if (ch == 0xd191) ch = 184;
                    else if (ch < 0xd0c0) ch -= 0xcfd0;
                    else
                        ch -= 0xd090;

                    ch = win2unicode[ch];

                    hasBufCh = false;
                }
                else if (ch >= 192)
                {
                    bufCh = ch;
                    hasBufCh = true;
                }
            }
            else
                ch = win2unicode[webBrowser.charset.conv[ch]];

        } catch (Exception e)
        {
            // An index outside the tables lands here: the char becomes a space and any stored
            // first byte is discarded.
            ch = 32;
            hasBufCh = false;
        }

        // Nothing more is done while half of a two-byte sequence is waiting.
        if (!hasBufCh)
        {
            switch (ch)
            {
                case 10: // Line feed

                    return;

                case 60: // <
                    // A '<' starts a new tag unless a tag is already open. Inside SCRIPT or STYLE
                    // it always starts one, and inside an open comment it never does. When the
                    // branch is not taken, control falls into the '>' case, so inside an open tag
                    // it closes that tag and inside a comment it is checked as a possible comment
                    // end.
                    if ((!inTag || skip > 0) &&
                            !tagParam[0].startsWith("!--"))
                    {
                        inTag = true;
                        noBrack = true;
                        wasEqual = false;
                        lastSpace = false;
                        brackCh = 'x';

                        // Characters are appended to slots, so every slot must start empty.
                        for (int i = 0; i < TAG_SIZE; i++)
                        {
                            tagParam[i] = "";
                        }
                        tagParamIndex = 0;
                        return;
                    }

                case 62: // * > *
                    if (inTag)
                    {
                        // A comment opened by '<!--' stays open across '>' characters until the
                        // current slot ends with "--" but not with "!--", which is the opener
                        // itself. Spaces inside the comment move to new slots, so only the last
                        // word is tested; "<!-- hi -->" closes, "<!-->" does not.
                        if (tagParam[0].startsWith("!--"))
                        {
                            inTag = !tagParam[tagParamIndex].endsWith("--") ||
                                    tagParam[tagParamIndex].endsWith("!--");
                            if (!inTag)
                            {
                                tagParam[0] = "";
                            }
                            return;
                        }

                        inTag = false;

                        // Before the tag is handled, pending text is flushed as an item, except
                        // inside a WML anchor. A blank item is added only when items is empty or
                        // the last item has text, so runs of blank items do not build up.
                        if (!hasAnchor &&
                                (items.size() == 0 ||
                                !sword.trim().equals("") ||
                                                !((TItem) items.lastElement()).text.trim().equals("")))
                        {

                            item.text = sword;
                            item.line = curLine;
                            item.font = Font.getFont(Font.FACE_PROPORTIONAL, curStyle, curSize);

                            if (hasLink)
                            {
                                item.link = links.size() - 1;
                                if (curColor == textColor)
                                {
                                    item.opt = linkColor;
                                }
                            }
                            else
                            {
                                item.link = -1;
                            }

                            item.align = curAlign;
                            sword = "";
                            // The flushed item's width is added so that later wrapping counts the
                            // text already on the line.
                            curWidth += item.getWidth();

                            // Inside a TEXTAREA the text stays on the textarea item that is
                            // already in items.
                            if (!isItemText)
                            {
                                items.addElement(item);

                                item = new TItem();
                            }
                        }

                        // A trailing '/' is removed, so <br/> is handled as BR.
                        if (tagParam[0].endsWith("/"))
                            tagParam[0] = tagParam[0].substring(0, tagParam[0].length() - 1);

                        tag = tagParam[0].toUpperCase();

                        // A WML card adds its TITLE as a text line with a horizontal line under
                        // it. Its ID is stored through setVar under "id", and its ONTIMER becomes
                        // the timer target.
                        if (tag.equals("CARD"))
                        {
                            if (curWidth != 0)
                            {
                                curLine++;
                            }
                            item.text = getParameter("TITLE", " ");
                            item.name = getParameter("ID", "");
                            webBrowser.setVar("id", item.name);

                            ontimer = getParameter("ONTIMER", "");

                            item.type = TItem.TEXT;
                            item.line = curLine;
                            item.font = webFont;
                            item.opt = textColor;

                            items.addElement(item);

                            item = new TItem();
                            curLine++;

                            item.text = "";
                            item.type = TItem.HLINE;
                            item.line = curLine;
                            item.font = webFont;
                            item.opt = textColor;
                            items.addElement(item);

                            item = new TItem();
                            curLine++;
                            curWidth = 0;
                        }
                        else if (tag.equals("WML"))
                        {
                            webBrowser.charset.set("UTF-8");
                            pageType = PT_WML;
                        }
                        else if (tag.equals("HTML"))
                        {
                            pageType = PT_HTML;
                        }
                        else if (tag.equals("META"))
                        {
                        	// SET-COOKIE stores CONTENT as a cookie for the current URL. REFRESH
                        	// splits CONTENT such as "5; url=next.wml" at ';': the number before
                        	// it is in seconds, so timer becomes 5000, and the text after the
                        	// first '=' becomes ontimer. Without ';' nothing is set; a bad number
                        	// sets timer to -1.
                        	tmpValue = getParameter("HTTP-EQUIV", "").toUpperCase();
                        	if (tmpValue.equals("SET-COOKIE"))
                        	{
                        		webBrowser.cookies.setCookie(webBrowser.getUrl(), getParameter("CONTENT", ""));
							}
							else if (tmpValue.equals("REFRESH"))
							{
								tmpValue = getParameter("CONTENT", "");
								int pos = tmpValue.indexOf(';');
								if (pos != -1)
								{
									try
									{
										timer = Integer.parseInt(tmpValue.substring(0, pos).trim()) * 1000;
										
										tmpValue = tmpValue.substring(pos + 1);
										pos = tmpValue.indexOf('=');
										ontimer = tmpValue.substring(pos + 1).trim();
									}
									catch (Exception e)
									{
										timer = -1;	
									}
									
								}
							}
                        }
                        else if (tag.equals("A")) // Hyperlink
                        {
                            // A non-empty HREF opens a link, adds it to links and underlines the
                            // text that follows. Without HREF, the NAME goes to the current item.
                            tmpValue = getParameter("HREF", "");
                            hasLink = !tmpValue.equals("");
                            if (hasLink)
                            {
                                curStyle = Font.STYLE_UNDERLINED;
                                links.addElement(new String(tmpValue));
                            }
                            else
                            {
                                item.name = getParameter("NAME", "");
                            }

                        }
                        else if (tag.equals("/A"))
                        {
                            hasLink = false;
                            curStyle = webFont.getStyle();
                        }
                        else if (tag.equals("IMG"))
                        {
                            // Each image takes its own line. With useImages an "[img]" item
                            // linking to SRC is added. Inside a link the ALT text, "[link]" by
                            // default, is added as well; when SRC was appended, the A target at
                            // links.size() - 2 is appended again, so the ALT item and the text
                            // after it still lead to the link's URL.
                            curLine++;

                            if (webBrowser.useImages)
                            {
                                item.line = curLine;
                                item.font = webFont;
                                item.opt = linkColor;
                                item.text = "[img]";

                                tmpValue = getParameter("SRC", "");
                                links.addElement(new String(tmpValue));

                                item.link = links.size() - 1;
                                items.addElement(item);
                            }

                            if (hasLink)
                            {
                                tmpValue = getParameter("ALT", "[link]");

                                item = new TItem();

                                item.line = curLine;
                                item.font = webFont;
                                item.opt = linkColor;

                                if (webBrowser.useImages) links.addElement(links.elementAt(links.size() - 2));

                                item.link = links.size() - 1;

                                item.text = tmpValue;
                                items.addElement(item);
                            }

                            item = new TItem();
                            curLine++;
                            curWidth = 0;

                        }
                        else if (tag.equals("B"))
                        {
                            curStyle = Font.STYLE_BOLD;
                        }
                        else if (tag.equals("/B"))
                        {
                            curStyle = webFont.getStyle();
                        }
                        else if (tag.equals("BR") || tag.equals("/TR") || tag.equals("/LI"))
                        {
                            // A new line starts only when the current one has content, so repeated
                            // breaks leave no blank lines. Clearing cutPos stops word wrapping
                            // from moving text back across the break.
                            if (curWidth != 0)
                            {
                                curLine++;
                                curWidth = 0;
                            }
                            cutPos = -1;
                        }
                        else if (tag.equals("P"))
                        {
                            if (curWidth != 0)
                            {
                                curLine++;
                                curWidth = 0;
                            }
                            cutPos = -1;
                            // Every P sets the alignment again, left by default; /P returns to
                            // left.
                            curAlign = stringAlign(getParameter("ALIGN", "LEFT"));
                        }
                        else if (tag.equals("CENTER"))
                        {
                            if (curWidth != 0)
                            {
                                curLine++;
                                curWidth = 0;
                            }
                            cutPos = -1;
                            curAlign = TItem.A_CENTER;
                        }
                        else if (tag.equals("/P") || tag.equals("/CENTER"))
                        {
                            cutPos = -1;
                            curAlign = TItem.A_LEFT;
                        }
                        else if (tag.equals("TIMER")) //for WML only
                        {
                            try
                            {
                                // VALUE is multiplied by 100, so VALUE 50 gives a timer of 5000,
                                // the same unit that META refresh produces.
                                timer = Integer.parseInt(getParameter("VALUE", "0"))* 100;
                            } catch (Exception e)
                            {
                                timer = -1;
                            }
                        }
                        else if (tag.equals("LI"))
                        {
                            if (curWidth != 0)
                            {
                                curLine++;
                                curWidth = 0;
                            }
                            // Adds VALUE as a bullet before the item text, or char 183 when VALUE
                            // is absent.
                            sword += getParameter("VALUE", String.valueOf((char) 183)) ;
                        }
                        else if (tag.equals("SELECT"))
                        {
                            // Option items use selName as their variable name. In WML,
                            // MULTIPLE="true" turns options into checkboxes, a form is created if
                            // none exists so that options have one to join, and VALUE preselects
                            // the option that matches it.
                            hasSelect = true;
                            if (pageType == PT_WML)
                            {
                                mult = getParameter("MULTIPLE", "").toUpperCase().equals("TRUE");
                                if (forms.size() == 0)
                                {
                                    forms.addElement(new TForm(webBrowser, ""));
                                }
                                selVal = getParameter("VALUE", "");
                            }
                            selName = getParameter("NAME", "");
                            if (mult)
                                webBrowser.setVar(selName, selVal);
                        }
                        else if (tag.equals("/SELECT"))
                        {
                            hasSelect = false;
                            mult = false;
                        }
                        else if (tag.equals("OPTION"))
                        {
                            // Each option goes on its own line. A radio option gets charCount as
                            // id; an id still empty after that takes the option's VALUE. The
                            // option is checked when it has CHECKED or equals selVal, and a
                            // checked value is stored as the select's variable.
                            if (curWidth != 0) curLine++;

                            item.line = curLine;
                            item.font = webFont;

                            if (mult) item.type = TItem.CHECKBOX;
                            else
                            {
                                item.id = Integer.toString(charCount); 
                                item.type = TItem.RADIO;
                            }
                            item.text = getParameter("VALUE", "");
                            item.name = selName;
                            if (item.id.equals(""))
                                item.id = item.text;

                            if (hasParameter("CHECKED") || selVal.equals(item.text))
                            {
                                item.opt = 1;
                                webBrowser.setVar(item.name, item.text);
                            }
                            else item.opt = 0;

                            // form is -1 when no form exists yet, and the option then joins no
                            // TForm.
                            item.form = forms.size() - 1;
                            items.addElement(item);

                            if (forms.size() > 0)
                                ((TForm)forms.lastElement()).addElement(items.size() - 1);

                            item = new TItem();
                            // A nonzero curWidth marks the line as used, so the next OPTION starts
                            // a new line.
                            curWidth = 10;
                        }
                        else if (tag.equals("DO"))
                        {
                            // A WML DO opens a new form whose button text comes from LABEL; a GO
                            // inside it adds that button.
                            hasForm = true;
                            optName = getParameter("LABEL", "");
                            forms.addElement(new TForm(webBrowser, ""));
                        }
                        else if (tag.equals("/DO"))
                        {
                            optName = "";
                            hasForm = false;
                        }
                        else if (tag.equals("ANCHOR"))
                        {
                            // An ANCHOR opens its own form; its text collects until GO turns it
                            // into the button label.
                            hasAnchor = true;
                            forms.addElement(new TForm(webBrowser, ""));
                        }
                        else if (tag.equals("/ANCHOR"))
                        {
                            hasAnchor = false;
                        }
                        else if (tag.equals("GO") && (hasForm || hasAnchor))
                        {
                            // DO and ANCHOR both add a form, so the last form always exists here.
                            // The button's label is the DO LABEL or, inside an ANCHOR, the text
                            // gathered so far. The form's action is HREF resolved against the
                            // current URL, and its method is POST or GET.
                            if (curWidth != 0) curLine++;

                            item.line = curLine;
                            item.font = webFont;
                            item.type = TItem.BUTTON;

                            if (hasForm) item.text = optName;
                            else
                            {
                                item.text = sword;
                                sword = "";
                            }
                            item.form = forms.size() - 1;
                            ((TForm)forms.lastElement()).action =
                            	webBrowser.globalUrl(getParameter("HREF", ""), webBrowser.getUrl()); 
                            tmpValue = getParameter("METHOD", "GET").toUpperCase();
                            if (tmpValue.equals("POST"))
                            {
                                ((TForm)forms.lastElement()).method = "POST";
                            }
                            else
                            {
                                ((TForm)forms.lastElement()).method = "GET";
                            }
                            items.addElement(item);
                            ((TForm)forms.lastElement()).addElement(items.size() - 1);

                            item = new TItem();
                            curLine++;
                            curWidth = 0;

                        }
                        else if (tag.equals("POSTFIELD"))
                        {
                            if (hasAnchor || hasForm)
                            {
                                tmpValue = getParameter("VALUE", "");
                                // "$name" is rewritten to "$(name)" while "$(name)" stays as it
                                // is, so the form receives one spelling.
                                if (tmpValue.startsWith("$") && !tmpValue.startsWith("$(") && forms.size() > 0)
                                    tmpValue = "$(" + tmpValue.substring(1) + ')';
                                ((TForm)forms.lastElement()).addPostValue(getParameter("NAME", ""), tmpValue);
                            }
                        }
                        else if (tag.equals("SETVAR"))
                        {
                            // Stores the variable at once, while the page is parsed.
                            webBrowser.setVar(getParameter("NAME", ""), getParameter("VALUE", ""));
                        }
                        else if (tag.equals("HR") || tag.equals("/TITLE"))
                        {
                            // Both tags draw a line in curColor on a line of its own, so a page
                            // title is followed by a rule.
                            curLine++;

                            item.text = "";
                            item.type = TItem.HLINE;
                            item.line = curLine;
                            item.font = webFont;
                            item.opt = curColor;
                            items.addElement(item);

                            item = new TItem();
                            curLine++;
                            curWidth = 0;
                        }
                        else if (tag.equals("SCRIPT"))
                        {
                            skip = 2;
                        }

                        // This chain of tests is separate from the one above, but each tag name
                        // still matches at most one branch across both.
                        if (tag.equals("STYLE"))
                        {
                            skip = 1;
                        }
                        else if (tag.equals("/SCRIPT") || tag.equals("/STYLE"))
                        {
                            skip = 0;
                        }
                        else if (tag.equals("H1"))
                        {
                            // Headings change the text size and take their own line; the closing
                            // tag restores the size of webFont.
                            curSize = Font.SIZE_LARGE;

                            curLine++;
                            curWidth = 0;
                        }
                        else if (tag.equals("/H1"))
                        {
                            curSize = webFont.getSize();
                            curLine++;
                            curWidth = 0;
                        }
                        else if (tag.equals("H2"))
                        {
                            curSize = Font.SIZE_MEDIUM;
                            curLine++;
                            curWidth = 0;
                        }
                        else if (tag.equals("/H2"))
                        {
                            curSize = webFont.getSize();
                            curLine++;
                            curWidth = 0;
                        }
                        else if (tag.equals("FONT"))
                        {
                            // A COLOR that is missing or cannot be parsed resets the color to
                            // textColor.
                            curColor = stringColor(getParameter("COLOR", ""), textColor);
                        }
                        else if (tag.equals("/FONT"))
                        {
                            curColor = textColor;
                        }
                        else if (tag.equals("FORM"))
                        {
                            // ACTION defaults to the current URL and is resolved against it.
                            // METHOD is upper-cased, and any value other than POST becomes GET.
                            hasForm = true;
                            forms.addElement(new TForm(webBrowser,
                            	webBrowser.globalUrl(getParameter("ACTION", webBrowser.getUrl()), webBrowser.getUrl())));

                            tmpValue = getParameter("METHOD", "GET").toUpperCase();
                            if (tmpValue.equals("POST"))
                            {
                                ((TForm)forms.lastElement()).method = "POST";
                            }
                            else
                            {
                                ((TForm)forms.lastElement()).method = "GET";
                            }
                        }
                        else if (tag.equals("/FORM"))
                        {
                            hasForm = false; 
                        }
                        else if (tag.equals("BODY"))
                        {
                            // Each BODY attribute that is missing or cannot be parsed falls back
                            // to the user's color from clearAll.
                            bodyColor = stringColor(getParameter("BGCOLOR", ""), bodyCl);
                            textColor = stringColor(getParameter("TEXT", ""), textCl);
                            curColor = textColor;
                            linkColor = stringColor(getParameter("LINK", ""), linkCl);
                        }
                        else if (tag.equals("TEXTAREA"))
                        {
                            // The textarea is added to items at once but remains the current item,
                            // and isItemText sends the text that follows into it until /TEXTAREA.
                            // ROWS and COLS default to 1, COLS is capped at maxSizew, and the
                            // starting value is stored through setVar.
                            item.line = curLine;
                            item.font = webFont;
                            item.type = TItem.TEXTAREA;
                            item.sizeh = Integer.valueOf(getParameter("ROWS", "1")). intValue();
                            item.sizew = Integer.valueOf(getParameter("COLS", "1")).intValue() ;
                            item.sizew = Math.min(item.sizew, webBrowser.maxSizew);
                            item.text = getParameter("VALUE", "");
                            item.name = getParameter("NAME", "");
                            webBrowser.setVar(item.name, item.text);
                            item.opt = 1;
                            item.form = forms.size() - 1;
                            items.addElement(item);
                            isItemText = true;
                        }
                        else if (tag.equals("/TEXTAREA"))
                        {
                            // Adds the last entry of items to the last form, then starts a new
                            // item on the next line.
                            if (forms.size() > 0)
                            {
                                ((TForm)forms.lastElement()).addElement(items.size() - 1);
                            }

                            item.opt = 1;
                            item = new TItem();
                            curLine++;
                            curWidth = 0;
                            isItemText = false;
                        }
                        else if (tag.equals("INPUT"))
                        {
                            // Text and password boxes are made even outside a form, where form is
                            // -1; the other input types below need at least one form.
                            if (curWidth != 0)
                            {
                                curLine++;
                            }

                            tmpValue = getParameter("TYPE", "TEXT").toUpperCase();

                            if (tmpValue.equals("TEXT") || tmpValue.equals("PASSWORD"))
                            {
                                item.font = webFont;
                                // SIZE defaults to maxSizew and is capped at it. The type is
                                // chosen by its first letter, so PASSWORD gives a password box.
                                item.sizew = Integer.valueOf(getParameter("SIZE", Integer.toString(webBrowser.maxSizew))).intValue();
                                item.sizew = Math.min(item.sizew, webBrowser.maxSizew);

                                if (tmpValue.startsWith("P"))
                                {
                                    item.type = TItem.PASSWORD;
                                }
                                else
                                {
                                    item.type = TItem.TEXTBOX;
                                }

                                item.text = getParameter("VALUE", "");
                                item.name = getParameter("NAME", "");
                                webBrowser.setVar(item.name, item.text);

                                item.opt = 1;
                                item.form = forms.size() - 1;

                                // The box is added to the form under items.size() before it is
                                // added to items, which is the index it then takes.
                                if (forms.size() > 0)
                                {
                                    ((TForm)forms.lastElement()).addElement(items.size());
                                }
                                item.line = curLine;
                                items.addElement(item) ;

                                item = new TItem();

                                curLine++;
                                curWidth = 0;
                                
                            }
                            else if (forms.size() > 0)
                            {
                                // A checkbox joins the last form even after /FORM, and curWidth
                                // takes its width so that its label can follow on the same line.
                                if (tmpValue.equals("CHECKBOX"))
                                {
                                    item.line = curLine;
                                    item.font = webFont;
                                    item.type = TItem.CHECKBOX;
                                    item.text = getParameter("VALUE", "");
                                    item.name = getParameter("NAME", "");

                                    if (hasParameter("CHECKED"))
                                    {
                                        item.opt = 1;
                                    }
                                    else item.opt = 0;
                                    item.form = forms.size() - 1;
                                    items.addElement(item);

                                    ((TForm)forms.lastElement()).addElement(items.size() - 1);

                                    curWidth = item.getWidth();
                                    item = new TItem();

                                }
                                else if (tmpValue.equals("RADIO"))
                                {
                                    item.line = curLine;
                                    item.font = webFont;
                                    item.type = TItem.RADIO;
                                    item.text = getParameter("VALUE", "");
                                    item.name = getParameter("NAME", "");
                                    // ID defaults to VALUE. The radio joins the last form only
                                    // while hasForm is set.
                                    item.id = getParameter("ID", item.text);
                                    

                                    if (hasParameter("CHECKED"))
                                    {
                                        item.opt = 1;
                                    }
                                    else item.opt = 0;
                                    item.form = forms.size() - 1;
                                    items.addElement(item);

                                    if (hasForm)
                                    {
                                        ((TForm)forms.lastElement()).addElement(items.size() - 1);
                                    }
                                    curWidth = item.getWidth();
                                    item = new TItem();

                                }
                                else if (tmpValue.equals("IMAGE") &&
                                        getParameter("NAME", "").toUpperCase().equals("SUBMIT"))
                                {
                                    item.line = curLine;
                                    item.font = webFont;
                                    item.type = TItem.BUTTON;
                                    item.text = getParameter("ALT", "Submit");
                                    item.name = getParameter("NAME", "");
                                    item.form = forms.size() - 1;
                                    items.addElement(item);

                                    if (hasForm)
                                        ((TForm)forms.lastElement()).addElement(items.size() - 1);

                                    item = new TItem();
                                    curLine++;
                                    curWidth = 0;
                                }
                                else if (tmpValue.equals("SUBMIT"))
                                {
                                    item.line = curLine;
                                    item.font = webFont;
                                    item.type = TItem.BUTTON;

                                    item.text = getParameter("VALUE", "Submit");

                                    item.name = getParameter("NAME", "");
                                    item.form = forms.size() - 1;
                                    items.addElement(item);

                                    ((TForm)forms.lastElement()).addElement(items.size() - 1);

                                    item = new TItem();
                                    curLine++;
                                    curWidth = 0;
                                }
                                else if (tmpValue.equals("HIDDEN") && hasForm)
                                {
                                    ((TForm)forms.lastElement()).addHidden(
                                    		getParameter("NAME", ""), getParameter("VALUE", ""), true);
                                }
                            }
                        }

                        // Outside SCRIPT and STYLE the current item is restyled for the text after
                        // this tag, so a style change made by this tag applies to the next item.
                        // Both branches end the handling of this '>'.
                        if (skip != 0)
                        {
                        }
                        else
                        {
                            item.font = Font.getFont(Font.FACE_PROPORTIONAL, curStyle, curSize);
                            item.opt = curColor;
                            item.align = curAlign;
                            item.line = curLine;
                            item.text = sword;
                            sword = "";

                            if (hasLink)
                            {
                                item.link = links.size() - 1;
                                if (curColor == textColor)
                                {
                                    item.opt = linkColor;
                                }
                            }
                            else
                            {
                                item.link = -1;
                                return;
                            }
                        }

                        return;
                    }

                // Falls through: '>' outside a tag is handled like '&'
                case 38: // Ampers - &

                    // Inside SCRIPT or STYLE '&' is dropped. In text, or anywhere on a WML page,
                    // it starts an entity. In an HTML tag it falls into the quote case and is
                    // treated like a quote character: outside quotes it opens a run that only the
                    // next '&' closes.
                    if (skip != 0) return;
                    extChar = !inTag || pageType == PT_WML;
                    entity = "";
                    if (extChar) return;

                case 34: // "
                case 39: // '
                    // The first quote in a tag opens a quoted value and records which character
                    // opened it, and only that same character closes it, so an apostrophe inside
                    // double quotes is kept. Outside tags, quotes are plain text.
                    if (inTag && skip == 0)
                    {
                        if (noBrack)
                        {
                            noBrack = false;
                            brackCh = ch;
                            return;
                        }

                        if (brackCh == ch)
                        {
                            noBrack = true;
                            brackCh = 32;
                            return;
                        }
                    }
            }

            // During an entity, a space or another '&' ends it and emits a literal '&' while the
            // collected name is dropped; ';' ends it and emits extendChar(entity); any other
            // character extends the name. Example: "&lt;" gives '<', and "& " gives '&' without
            // the space.
            if (extChar && skip == 0)
            {
                if (ch == 32 || ch == 38)
                {
                    extChar = false;
                    ch = 38;
                }
                else if (ch == 59)
                {
                    extChar = false;
                    ch = extendChar(entity);
                }
                else
                {
                    entity += (char) ch;
                }
            }

            if (!extChar)
            {
                if (inTag)
                {
                    if (noBrack)
                    {
                        // Outside quotes a space closes the current slot. After a value it moves
                        // one slot on to the next name; after a name it moves two, leaving that
                        // name's value slot empty. An '=' moves to the value slot. The index stops
                        // at TAG_SIZE - 1.
                        if (ch == 32 && !lastSpace)
                        {
                            if (wasEqual)
                            {
                                tagParamIndex = Math.min(tagParamIndex + 1, TAG_SIZE - 1);
                            }
                            else
                            {
                                tagParamIndex = Math.min(tagParamIndex + 2, TAG_SIZE - 1);
                            }

                            tagParam[tagParamIndex] = "";
                            wasEqual = false;
                        }
                        else if (ch == 61 && !wasEqual)
                        {
                            tagParamIndex = Math.min(tagParamIndex + 1, TAG_SIZE - 1);
                            tagParam[tagParamIndex] = "";
                            wasEqual = true;
                        }
                        else if (brackCh != 32)
                        {
                            tagParam[tagParamIndex] += (char) ch;
                        }
                    }
                    else
                    {
                        // Inside quotes every character, spaces and '=' included, is kept.
                        tagParam[tagParamIndex] += (char) ch;
                    }

                    // brackCh is 32 only for the character right after a closing quote. That
                    // character is added only if it is a space or '=', and the marker is then
                    // reset.
                    if (brackCh == 32) brackCh = 'x';

                }
                else if (skip == 0)
                {
                    // Wraps when the width of the line so far, plus the pending word, plus one
                    // 'W', would reach the screen width. The pending text is closed as an item on
                    // the old line and curLine moves on.
                    if (curWidth + item.font.stringWidth(sword) + item.font.charWidth('W') >= w)
                    {
                        item.text = sword;
                        sword = "";
                        curLine++;
                        curWidth = 0;

                        if (!isItemText)
                        {
                            items.addElement(item);

                            item = new TItem();

                            // With useWords and a space recorded on the line just closed, the part
                            // after that space moves down. The item at cutItem is copied, the copy
                            // takes the text after cutPos and the new line, the original keeps the
                            // text before it, and every later item moves to the new line, adding
                            // its width to curWidth. Example: "hello wor" cut at cutPos 5 keeps
                            // "hello" and moves "wor".
                            if (webBrowser.useWords && cutPos >= 0 &&
                            		cutItem < items.size())
                            {
                                TItem item2 = (TItem) items.elementAt(cutItem);
                                if (item2.line == curLine - 1)
                                {
                                    item = item2.getCopy();

                                    if (cutPos < item2.text.length() - 1)
                                    	item.text = item2.text.substring(cutPos + 1);

                                    item.line = curLine;

                                    item2.text = item2.text.substring(0, cutPos);

                                    items.insertElementAt(item, cutItem + 1);

                                    for (int i = cutItem + 1; i < items.size(); i++)
                                    {
                                        ((TItem) items.elementAt(i)).line = curLine;
                                        curWidth += ((TItem) items.elementAt(i)).getWidth();
                                    }
                                    cutPos = -1;
                                    item = new TItem();
                                }
                            }
                        }

                        // The next item starts with the current style, color, alignment and link.
                        item.font = Font.getFont(Font.FACE_PROPORTIONAL, curStyle, curSize);
                        item.opt = curColor;
                        item.line = curLine;
                        item.align = curAlign;

                        if (hasLink)
                        {
                            item.link = links.size() - 1;
                            if (curColor == textColor)
                            {
                                item.opt = linkColor;
                            }
                        }
                        else
                        {
                            item.link = -1;
                        }
                    }

                    // A space right after another space is dropped. Each space that is kept
                    // records the position for word wrapping.
                    if (lastSpace && ch == 32)
                    {
                    }
                    else
                    {
                        sword += (char) ch;
                        if (ch == 32)
                        {
                            cutItem = items.size();
                            cutPos = sword.length() - 1;
                        }
                    }
                }

                lastSpace = (ch == 32);
            }
        }
    }

    // Load file from disk
    public void loadFromFile(String url)
    {
		String filename =  url;
		if (filename.startsWith("file://"))
			filename = filename.substring(7);

        if (TFile.exists(filename) >= 0)
        {
            byte[] buffer ;

            try
            {
				// The page is cleared only once the file exists, so "File not found" leaves the
				// previous page in place.
				clearAll();
				f = new TFile();
            	fileDesc = f.open(filename);

                buffer = new byte[1024];

                int n = 0;
                webBrowser.charset.set(webBrowser.getCp());
                while (true)
                {
					n = f.read(fileDesc, buffer, 0, buffer.length);

					for (int i = 0; i < n; i++)
					{
						// Java bytes are signed, so 256 is added to negative values to give 0 to
						// 255 for the table lookups in parseChar.
						int ch = buffer[i];
						if (buffer[i] < 0)
							ch = 256 + buffer[i];
					
						parseChar(ch);
						// The canvas is repainted every 256 bytes, and the status text, which
						// shows kilobytes, changes when bCount is 0, once per kilobyte.
						if (bCount % 256 == 0)
						{
							if (bCount == 0)
								webBrowser.showStatus("Loading... " + kbCount + "Kb");
							webCanvas.repaint();
						}						

						if (mustStop)
							break;
					}

					if (n <= 0 || mustStop)
						break;
                }
				// The last word has no tag after it to flush it, so it is added here unless it
				// belongs to a textarea.
				if (!sword.trim().equals(""))
				{
					item.text = sword;
					if (!isItemText)
						items.addElement(item);
				}
				
			}
            catch (Exception e)
            {
                webBrowser.showMessage("Error", e.toString());
            }
			finally
			{
				// This runs even after an exception, so fileDesc is closed on every path once the
				// file was found.
				try
				{
					f.close(fileDesc);
				} catch (Exception e)
				{
					CalraRel.out.println(e.toString());
				}
			}
			
        }
        else
        {
            webBrowser.showMessage("Error", "File not found");
        }
    }

    public String getUserAgent()
    {
        // useMSIE wins over any User-Agent property.
        if (webBrowser.useMSIE)
        	return UA_MSIE;
        else
            return webBrowser.getProperty("User-Agent", UA_OPERA);
    }    

    public void loadFromNet(String url, String postval)
	{
	    request = "";
	    numRedirects = 0;
	    location = url;
	    int pos = url.indexOf('?');
	    // A POST with no explicit data and a non-empty query string sends the query as the body
	    // and requests the URL without it. Example: a POST to "/s?q=1" with postval "" requests
	    // "/s" with the body "q=1".
	    if (method.equals("POST") && postval.equals("") && pos != -1 && pos < url.length() - 1)
	    {
	        request = url.substring(pos + 1);
	        location = url.substring(0, pos);
	    }

	    char[] chars = null;
	    byte[] bytes = null;

	    if (method.equals("POST"))
	    {
	        if (postval.equals(""))
	            chars = request.toCharArray();
	        else
	            chars = postval.toCharArray();

	        bytes = new byte[chars.length];
	        for(pos = 0; pos < chars.length; pos++)
	        {
	            // The cast keeps only the low 8 bits of each char, so only chars up to 255 are
	            // sent unchanged.
	            bytes[pos] = (byte)chars[pos];
	        }
	    }

	    // Read user-agent from settings
	    userAgent = getUserAgent(); 
			
	    CalraRel.out.println("User agent:" + userAgent);

	    acceptLanguage = webBrowser.getProperty("Accept-Language", "ru");

	    CalraRel.out.println("Location: " + location);

	    // Post data may contain passwords, so only its length is logged
	    if (chars != null)
	    	CalraRel.out.println("Post: " + chars.length + " chars");
		

	    try
	    {
	    	webBrowser.setUrl(location);	    		
			
	        // Each pass opens one connection; the loop repeats while the response has a Location
	        // header, up to MAX_REDIRECTS.
	        do
	        {
				CalraRel.out.println("Current URL: " + location);
			
				// On a redirect the old connection is closed, and the new location is resolved
				// against the current URL, so a relative Location works.
				if (numRedirects > 0)
				{
					conHttp.close();
					location = webBrowser.globalUrl(location, webBrowser.getUrl());
					webBrowser.setUrl(location);
				}
				
	            conHttp = (HttpConnection) FakeConnector.open(location);
                // Counts the URL's characters as sent traffic; headers are not counted.
                outTraffic += location.length();

	            // Only the first request is a POST with a body; redirected requests use the
	            // connection's default method.
	            if (method.equals("POST") && numRedirects == 0)
	            {
	                conHttp.setRequestMethod(HttpConnection.POST);
	            }
	            conHttp.setRequestProperty("User-Agent", userAgent);

	            conHttp.setRequestProperty("Accept-language", acceptLanguage);

	            // isUTF8 or the browser's sendUTF8 setting asks for UTF-8; otherwise windows-1251
	            // is requested.
	            if (isUTF8 || webBrowser.sendUTF8)
	            {
	                conHttp.setRequestProperty("Accept-Charset", "UTF-8");
	            }
	            else
	            {
	                conHttp.setRequestProperty("Accept-Charset", "windows-1251");
	            }

	            // Send cookie; its value is not logged
	            String cook = webBrowser.cookies.getCookie(location);
	            if (cook != null)
	            	conHttp.setRequestProperty("Cookie", cook);
	            CalraRel.out.println("Send cookie:" + (cook != null ? "[hidden]" : null));
	            
	            if (method.equals("POST") && numRedirects == 0)
	            {
	                conHttp.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	                conHttp.setRequestProperty("Content-Length", Integer.toString(bytes.length));

	                outs = conHttp.openOutputStream();
	                outs.write(bytes);
	                outs.flush();
                    outTraffic += bytes.length;
	            }

	            if (conHttp == null)
	            	throw new IOException("Unable to open connection");

	            numRedirects++;

				if (mustStop)
					break;
				
	            CalraRel.out.println("Redirect to: " + conHttp.getHeaderField("Location"));
	            CalraRel.out.println("Length: " + conHttp.getHeaderField("Content-Length"));
	            CalraRel.out.println("Response: " + conHttp.getResponseCode());
	            CalraRel.out.println("Language: " + conHttp.getHeaderField("Content-language"));
	            CalraRel.out.println("Charset: " + conHttp.getHeaderField("Accept-Charset"));
	            CalraRel.out.println("Cookie: " + (conHttp.getHeaderField("Set-Cookie") != null ? "[hidden]" : null));
	            CalraRel.out.println("Content-Range: " + conHttp.getHeaderField("Content-Range"));

                webBrowser.setUrl(location);

	            // Set cookie
	            cook = conHttp.getHeaderField("Set-Cookie");
                // The Set-Cookie header of every hop, redirects included, is stored for the URL of
                // that hop.
                webBrowser.cookies.setCookie(location, cook);

	            rc = conHttp.getResponseCode();
	            CalraRel.out.println("rc - HTTP " + rc + ": " + conHttp.getResponseMessage());

	            CalraRel.out.println("Receive cookie:" + (cook != null ? "[hidden]" : null));
	            
	        }while ((location = conHttp.getHeaderField("Location")) != null && numRedirects <= MAX_REDIRECTS);        


			// After a stop nothing is parsed, and the finally block still disconnects.
			if (!mustStop)
			{
				rc = conHttp.getResponseCode();

				// Only a 200 response is parsed. Any other code becomes an IOException that is
				// shown as an error.
				if (rc != HttpConnection.HTTP_OK)
				{
					throw new IOException("HTTP " + rc + ": " + conHttp.getResponseMessage());
				}

				// A code page chosen in the browser takes priority over the header.
				tmpValue = webBrowser.getCp();
				if (tmpValue != null)
					webBrowser.charset.set(tmpValue);
				else
					webBrowser.charset.set(conHttp.getHeaderField("Accept-Charset"));

				inps = conHttp.openInputStream();
				type = conHttp.getType();

				// A body that is neither HTML nor WML is passed to webBrowser.save, and the
				// browser URL goes back one step in history; the page already shown is not
				// cleared.
				if (type.toUpperCase().indexOf("HTML") == -1 && 
				   type.toUpperCase().indexOf("WML") == -1)
				{
					webBrowser.save();
					webBrowser.setUrl(webBrowser.history.back());
					return;
				}

				clearAll();

				int ch;
				// With useCache every byte is parsed and also copied into the history's cache file
				// in 1024-byte blocks, and the last partial block is written after the loop, so
				// that browse can later replay the page with loadFromFile.
				if (webBrowser.useCache)
				{
					cacheName = webBrowser.history.getCacheName();

					// Save page to cache file
					f = new TFile();
					if (TFile.exists(cacheName) >= 0) 
						TFile.delete(cacheName);
					
					fileDesc = f.open(cacheName);
					
					int bufPos = 0;
					byte[] buf = new byte[1024];
					while ((ch = inps.read()) != -1)
					{
						parseChar(ch);
						buf[bufPos] = (byte)ch;
						bufPos++;
                        inTraffic++;
						if (bufPos == 1024)
						{
							f.write(fileDesc, buf, 0, bufPos);
							bufPos = 0;
							
							// bufPos and bCount both count from 0 and wrap at 1024, so at each
							// block write bCount is 0 and the kilobyte status is shown.
							if (bCount == 0)
							{
								webBrowser.showStatus("Receiving... " + kbCount + "Kb");
								webCanvas.repaint();
							}
						}

						if (mustStop)
							break;
					}
					
					if (bufPos > 0)
						f.write(fileDesc, buf, 0, bufPos);

				}
				else
				{
					while ((ch = inps.read()) != -1)
					{ 
						parseChar(ch);
                        inTraffic++;
						if (bCount == 0)
						{
							webBrowser.showStatus("Receiving... " + kbCount + "Kb");
							webCanvas.repaint();
						}
					
						if (mustStop)
							break;
					}
				}
				// Flushes the last word, which no tag followed.
				if (!sword.trim().equals(""))
				{
					item.text = sword;
					if (!isItemText)
						items.addElement(item);
				}
				
			}
	    }
	    catch (Exception e)
	    {
	        webBrowser.showMessage("Error", e.toString());
	    }
		finally
		{
			// Closes everything and sets method back to GET, whether the load succeeded or failed.
			disconnect();
		}
	    
	}

    public static String extractBmk(String url)
    {
        // Returns the text after the first '#', or "" when there is none: "a.wml#top" gives "top".
        int bmkPos = url.indexOf("#");
        if (bmkPos != -1)
            return url.substring(bmkPos + 1, url.length());
        else
        {
            return "";
        }
    }    

    public void browse(String url, String postval, boolean update)
    {
		// Each pass loads one page and may then follow its timer; the loop repeats only while a
		// timer has set a new URL and loading was not stopped.
		do
		{
			webBrowser.runtime.gc();
		
			int bmkPos = url.indexOf("#");
			String bmk = "";
		
			if (bmkPos != -1)
			{
				bmk = extractBmk(url);
				url = url.substring(0, bmkPos);
			}
		
			// Loads when update is set, when the URL without its '#' part differs from the current
			// history entry, or when there is no '#'. Only a bookmark jump within the current page
			// skips loading.
			if (update || !url.equals(webBrowser.history.getHistory()) || bmkPos == -1)
			{
				webBrowser.showStatus("Connecting");
				kbCount = 0;
				webCanvas.repaint();
				
				webBrowser.setUrl(url);
				if (url.startsWith("http://")) 
				{
					webBrowser.history.addHistory(url, webBrowser.useCache);
					// The cache is read only when update is false; an update always fetches from
					// the network.
					if (!update && webBrowser.useCache)
					{
						if (webBrowser.history.cached())
						{
							CalraRel.out.println("Cache found: " + webBrowser.history.getCacheName());
							loadFromFile(webBrowser.history.getCacheName());
						}
						else
						{
							loadFromNet(url, postval);	
						}
					}
					else
					{
						loadFromNet(url, postval);
					}
				}
				else  
				{
					webBrowser.history.addHistory(url, false);
					loadFromFile(url);
				}
			}
			webBrowser.showStatus(null);
		
			// The bookmark is applied after loading, so the named item exists by then.
			if (!bmk.equals(""))
				webBrowser.goName(bmk);
		
			webCanvas.repaint();
		
			// Set default value if ontimer invalid
			if (ontimer.equals("")) timer = -1;
		
			long oldTime;
			// Polls the clock until timer milliseconds pass or stop() is called.
			if (!mustStop && timer != -1)
			{
		        // Do ontimer-navigate
				oldTime = System.currentTimeMillis();
				while (!mustStop && System.currentTimeMillis() - oldTime < timer)
				{
				}                
		         
				// A '#' target jumps within the page, and setting timer to -1 ends the loop.
				if (ontimer.startsWith("#"))
				{
					timer = -1;
					webBrowser.goName(extractBmk(ontimer));
				}
				else
				{
					CalraRel.out.println("Ontimer:" + ontimer);
					CalraRel.out.println("URL:" + url);
					// Other targets are resolved against the current URL. A target equal to the
					// current URL ends the loop instead of reloading it again and again; a new
					// target is fetched with no post data.
					ontimer = webBrowser.globalUrl(ontimer, webBrowser.getUrl());
					if (!ontimer.equals(url)) 
					{
						url = ontimer;
						postval = "";
					}
					else
					{
						timer = -1;
					}
				}
			}
		} while (!mustStop && timer != -1);
		
		// browse always returns with mustStop set, so init has to run before the next load.
		mustStop = true;
    }    

    // Download: fetch the URL into the file through TFile. Safe writes each block as it comes,
    // Fast gathers the bytes and writes them once. Resume asks only for the rest of a partly saved file.
    public void download( String url, String filename, boolean fast, boolean resume) throws IOException 
    {
    	int start = 0;
    	boolean whole = false;
    	f = new TFile();
    	try
    	{
    		// With resume, the length of an existing file becomes the start offset; without
    		// resume, the file is deleted first.
    		if (TFile.exists(filename) >= 0)
    		{
    			if (resume)
    			{
    				fileDesc = f.open(filename);
    				start = f.length(fileDesc);
    				f.close(fileDesc);
    			}
    			else
    				TFile.delete(filename);
    		}

    		webBrowser.showStatus(Language.CONNECTING);
    		conHttp = (HttpConnection) FakeConnector.open(url);
    		outTraffic += url.length();
    		conHttp.setRequestProperty("User-Agent", getUserAgent());
    		String cook = webBrowser.cookies.getCookie(url);
    		if (cook != null)
    			conHttp.setRequestProperty("Cookie", cook);
    		// Asks for the rest of the file: with start 2048 the header is "bytes=2048-".
    		if (start > 0)
    			conHttp.setRequestProperty("Range", "bytes=" + start + "-");

    		rc = conHttp.getResponseCode();
    		// Any status other than 200 or 206 throws to the caller.
    		if (rc != HttpConnection.HTTP_OK && rc != HttpConnection.HTTP_PARTIAL)
    			throw new IOException("HTTP " + rc + ": " + conHttp.getResponseMessage());
    		// A Range was sent but a 200 came back, so writing starts again at offset 0 and the
    		// final message says the server cannot resume.
    		if (start > 0 && rc != HttpConnection.HTTP_PARTIAL)
    		{
    			// The server sends the whole file again
    			whole = true;
    			start = 0;
    		}

    		fileDesc = f.open(filename);
    		f.seek(fileDesc, start);
    		inps = conHttp.openInputStream();
    		// getLength is -1 when the length is unknown, so the total is shown only when it is
    		// positive.
    		long total = conHttp.getLength();
    		ByteArrayOutputStream mem = new ByteArrayOutputStream();
    		byte[] buf = new byte[1024];
    		int n, done = 0;
    		// The loop checks mustStop before every block. In fast mode the bytes gathered so far
    		// are still written after a stop.
    		while (!mustStop && (n = inps.read(buf)) != -1)
    		{
    			inTraffic += n;
    			done += n;
    			if (fast)
    				mem.write(buf, 0, n);
    			else
    				f.write(fileDesc, buf, 0, n);
    			webBrowser.showStatus(Language.RECEIVING + "... " + (done / 1024) + "Kb"
    					+ (total > 0 ? " / " + (total / 1024) + "Kb" : ""));
    		}
    		if (fast)
    		{
    			webBrowser.showStatus(Language.SAVING);
    			byte[] data = mem.toByteArray();
    			f.write(fileDesc, data, 0, data.length);
    		}
    		// The completion message appears only when the download was not stopped.
    		if (!mustStop)
    			webBrowser.showMessage(Language.MESSAGE,
    					(whole ? Language.NON_RESUMABLE_SERVER + ". " : "") + Language.DOWNLOAD_COMPLETE);
    	}
    	finally
    	{
    		// Exceptions pass on to the caller, but the connection and file are closed first, and
    		// mustStop is left set, so init must run before the next load.
    		disconnect();
    		mustStop = true;
    	}
    }
    
    char decode(int b)
    {
        // Bytes 32 to 126 map to themselves, 168 and 184 map to fixed chars, and 192 to 255 map to
        // consecutive chars starting at 1040, so 192 gives 1040 and 255 gives 1103. All other
        // values pass through unchanged.
        if (b > 31 && b < 127) return (char) b;
        else if (b == 168) return 1025;
        else if (b == 184) return 1105;
        else if (b > 191 && b < 256) return (char) (b - 192 + 1040);
        else return (char) b;
    }
    
	/**
	 * Makes the same classLoaded call as the static initializer.
	 */
	public static void staticClinitSuperClone() {CalraRel.classLoaded("HtmlLoader");}

	public static void staticSuperCleaningRoutine()
	{
	}		
}

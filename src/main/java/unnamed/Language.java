/*
 * Holds the user-interface labels as string constants, one per command, menu entry, setting or
 * status message, so that other classes refer to a name instead of repeating the text. Each value
 * is a fixed English literal, and no lookup or switching between languages happens here.
 */
package unnamed;

import calrarel.CalraRel;

public class Language {
	/**
	 * Basic commands for the main menu and the dialogs.
	 */
	public static final String OK = "OK";
	public static final String OPEN = "Open";
	public static final String STOP = "Stop";
	public static final String SAVE = "Save";
	public static final String BOOKMARKS = "Bookmarks";
	public static final String MEMO = "Memo";
	public static final String HISTORY = "History";
	public static final String SETTINGS = "Settings";
	public static final String ABOUT = "About";
	public static final String EXIT = "Exit";
	
	/**
	 * The constant is named NEW_BOOKMARK, but its text is just "Bookmark".
	 */
	public static final String NEW_BOOKMARK = "Bookmark";
	public static final String NEW_FOLDER = "New folder";
    public static final String EDIT = "Edit";
    public static final String DELETE = "Delete";
    public static final String BACK = "Back";
    
    /**
     * Labels for moving and copying entries and for naming folders and bookmarks.
     */
    public static final String MOVE = "Move";
    public static final String COPY = "Copy";
    public static final String PASTE = "Paste";
    public static final String NAME ="Name";
    public static final String RENAME_FOLDER = "Rename folder";
    public static final String EDIT_BOOKMARK = "Edit bookmark";
    
    /**
     * Labels for saving, dates, files and resuming.
     */
    public static final String SAVE_HERE = "Save here";
    public static final String SAVE_TO = "Save to";
    public static final String DATE = "Date";
    public static final String FILE = "File";
    public static final String RESUME = "Resume";
    
    /**
     * Labels for text, navigation, info and drive selection.
     */
    public static final String TEXT = "Text";
    public static final String NAVIGATION = "Navigation";
    public static final String INFO = "Info";
    public static final String INFORMATION = "Information";
    public static final String DRIVE = "Drive";
    public static final String SELECT_DRIVE = "Select drive";
    public static final String FORWARD = "Forward";
	
    /**
     * Labels for confirmation questions, waiting, renaming and file errors.
     */
    public static final String REFRESH = "Refresh";  
    public static final String YES = "Yes";
    public static final String NO = "No";
    public static final String WAIT = "Wait";
    public static final String RENAME = "Rename";
    public static final String MESSAGE = "Message";
    public static final String FILE_NOT_FOUND = "File not found";
    
    /**
     * Error and memory-status messages.
     */
    public static final String OPEN_FILE_FAILED = "Open file failed";
    public static final String FILE_NOT_SELECTED = "File not selected";
    public static final String DISK_FREE_SPACE = "Disk free space";
    public static final String MEMORY_USE = "Memory use";
    public static final String OPTIMISE_MEMORY = "Optimise memory";
    public static final String TOTAL = "Total";
    public static final String FREE = "Free";
    public static final String NOT_ENOUGH_MEMORY = "Not enough memory";
    
    /**
     * Labels for the settings: traffic, sending as UTF-8, images, colours, cache, identity,
     * cookies and charset.
     */
    public static final String RESET_TRAFFIC = "Reset traffic";
    public static final String SEND_AS_UTF8 = "Send as UTF-8";
    public static final String IMAGES = "Images";
    public static final String COLORS = "Colors";
    public static final String CACHE = "Cache";
    public static final String IDENTIFY_AS_MSIE = "Identify as MSIE";
    public static final String COOKIES = "Cookies";
    public static final String CHARSET = "Charset";
    public static final String TRAFFIC = "Traffic";
	
    /**
     * IN_TRAFFIC and OUT_TRAFFIC are the short words "In" and "Out", shown next to the traffic
     * figures.
     */
    public static final String IN_TRAFFIC = "In";
    public static final String OUT_TRAFFIC = "Out";
    public static final String WORDS = "Words";
    public static final String GET = "Get";
    public static final String CANCEL = "Cancel";
    public static final String BROWSE = "Browse";
    public static final String GOTO = "Goto";
    public static final String INPUT = "Input";
    public static final String DOWNLOAD = "Download";
    public static final String COMPLETE = "Complete";    
    
    /**
     * Download progress and resume messages.
     */
    public static final String DOWNLOAD_COMPLETE = "Download complete";
    public static final String NON_RESUMABLE_SERVER = "Non-resumable server";
    public static final String STORE_DOWNLOADS = "Store downloads";
    public static final String SPEED = "Speed";
    public static final String TIME_LEFT = "Time left";
    
    /**
     * Labels for memos and for clearing history, cache and cookies.
     */
    public static final String NEW_MEMO = "New memo";
    public static final String CLEAR = "Clear";
    public static final String CLEAR_ALL = "Clear all";
    public static final String CLEAR_CACHE = "Clear cache";
    public static final String CLEAR_COOKIES = "Clear cookies";
    
    public static final String DOWNLOAD_OPTIONS = "Download options";
    
    /**
     * Status words for page loading and saving.
     */
    public static final String LOADING = "Loading";
    public static final String SAVE_AS = "Save as";

    /**
     * Stages of a connection, plus the size, speed-mode and error labels.
     */
    public static final String CONNECTING = "Connecting";
    public static final String RECEIVING = "Receiving";
    public static final String SAVING = "Saving";
    public static final String SIZE = "Size";
    public static final String SAFE = "Safe";
    public static final String FAST = "Fast";
    public static final String ERROR = "Error"; 

    static {
        // Registers the class with CalraRel as soon as it is loaded; staticClinitSuperClone
        // repeats the same call.
        CalraRel.classLoaded("Language");
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("Language");
    }

    /**
     * Does nothing, because the class holds only constants.
     */
    public static void staticSuperCleaningRoutine() {
    }
}

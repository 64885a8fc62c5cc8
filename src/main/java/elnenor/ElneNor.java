/*
 * Runs the user interface of a two-panel file manager for local and remote file systems. It turns
 * menu picks and form commands into calls on a SessionController, and it shows the results the
 * controller sends back. startApp shows a splash screen, then builds the MainCanvas menu and a
 * TabPanel holding two FileListPanels, and then creates the controller. Screens are built lazily
 * by getter methods, and commandAction routes their commands by comparing the displayable and the
 * command by identity. confirm and getInputText block the calling thread in awaitResponse until
 * commandAction records the answer and wakes it through wakeWaiter.
 */
package elnenor;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import calrarel.FakeDisplay;
import calrarel.FakeMIDlet;
import calrarel.CalraRel;

import unnamed.TabPanel;
import unnamed.MainCanvas;
import unnamed.FileListPanel;
import unnamed.ProgressUpdater;
import unnamed.SessionController;
import unnamed.AppConfig;
import unnamed.ConnectionSettings;
import unnamed.ClientSettings;
import unnamed.FileEntry;
import unnamed.SplashCanvas;

/**
 * Acts as the CommandListener for every form, alert and text box it builds; menu picks arrive
 * separately through menuCommandAction.
 */
public class ElneNor extends FakeMIDlet implements CommandListener {

    //------------------------------Fields-------------------------------------
	private static String[] mainMenuLabels;
	private static String[] editMenuLabels;
	private static String[] settingsMenuLabels;
    private SessionController controller=null;
    private MainCanvas mainMenu = null;
    private ProgressUpdater progressPanel = null;
	private boolean started = false;
    /**
     * Index 0 and 1 follow the tab order set in startApp and match the panel indexes passed to the
     * controller; panelManager.selected picks one of them.
     */
    private FileListPanel[] panels = new FileListPanel[2];
    private TabPanel panelManager = null;
    // Data
    private ConnectionSettings connSettings=null;
    /**
     * Written by commandAction and read by confirm once the waiting thread resumes.
     */
    private boolean confirmResult=false;
    /**
     * Written by commandAction and read by getInputText after the wait, deciding between null and
     * the entered text.
     */
    private boolean inputCancelled=false;
    /**
     * aboutShown makes closing the info form call resetInfo; exitOnClose and unsupportedDevice
     * decide what OK on the error alert does.
     */
    private boolean aboutShown=false,
                    exitOnClose=false,unsupportedDevice=false;
    /**
     * The thread parked in awaitResponse, whose object doubles as the monitor that wakeWaiter
     * locks; null while nobody waits.
     */
    private Thread waitingThread=null;
    /**
     * One-element array reused by deleteCurrent, so that a single entry can go through
     * controller.deleteSelected.
     */
    private FileEntry[] selectedFiles = new FileEntry[1];
    //--------------------GUI components---------------------
	public int mainMenuId = 0;
	public int editMenuId=1;
	public int settingsMenuId=2;

	public Command okCommand;
	public Alert errorAlert;
	public Command backCommand;
	public Alert confirmAlert;

	public Form connectForm;
	public TextField addressField;
	public TextField userField;
	public TextField passwordField;
	public ChoiceGroup anonymousChoice;
	public TextField portField;

	public Command cancelCommand;
	public TextBox inputBox;
	public Form infoForm;
	
	public StringItem infoText;
	public Form settingsForm;
	public TextField cacheSizeField;
	public ChoiceGroup passiveChoice;
	public TextField anonPwdField;

	static {
		// Registers the class with CalraRel before filling the label tables; getMainMenu passes
		// indexes 5 and 7 of the main table to pushMenu along with the edit and settings tables.
		CalraRel.classLoaded("elnenor.ElneNor");
		mainMenuLabels = new String[] {"Connect Local..","Connect Remote..",
								"Disconnect..","Upload..",
								"Properties..","Actions","Back..",
								"MobyFtp","Exit..",};
		editMenuLabels = new String[] {"Copy Selected","Paste",
                    "Rename..","Create dir..","Delete Selected..",
                    "Delete Current..","Refresh..",};
		settingsMenuLabels = new String[] {"Settings..","Register..       ","About.."};
	}
    //------------------------------------------------------------------------
    public void commandAction(Command command, Displayable displayable) {
		// Let CalraRel handle the command first
		if (CalraRel.previewCommandAction(this, command, displayable)) {
			// A true result means the command was consumed, so none of the screen handling below
			// runs.
			return;
		}
		
		// Back and Cancel both count as a refusal; each branch stores the answer before waking the
		// thread blocked in confirm.
		if(displayable == this.confirmAlert) {
			if (command == this.backCommand)
			{
				confirmResult=false;
                wakeWaiter();
			} else if (command == this.cancelCommand) {
				confirmResult=false;
                wakeWaiter();
			} else if (command == this.okCommand) {
				confirmResult=true;
                wakeWaiter();
			}
		} else if(displayable == this.connectForm) {
			if (command == this.backCommand)
			{
				FakeDisplay.getDisplay(this).setCurrent(getMainMenu());
			} else if (command == this.okCommand) {
                FakeDisplay.getDisplay(this).setCurrent(getMainMenu());
                // The menu is shown first; then saveConnection reads the fields and asks the
                // controller to connect on the selected panel.
                saveConnection();
			}
		} else if(displayable == this.errorAlert) {
			if (command == this.okCommand) {
                // Check if we should exit or continue
                if(exitOnClose) {
                    FakeDisplay.getDisplay(this).setCurrent(null);
                    // On an unsupported device startApp created no controller, so the MIDlet is
                    // disposed directly instead of calling controller.shutdown.
                    if(unsupportedDevice) this.dispose(); else
                    this.controller.shutdown();
                } else FakeDisplay.getDisplay(this).setCurrent(getMainMenu());
			}
		} else if(displayable == this.infoForm) {
			if (command == this.okCommand) {
                FakeDisplay.getDisplay(this).setCurrent(getMainMenu());
                // Only the About text needs the controller told that it was closed; property and
                // other info screens just return to the menu.
                if(aboutShown) this.resetInfo();
			}
        }else if(displayable == this.inputBox) {
			// Back and Cancel both mark the input as cancelled, so getInputText returns null.
			if (command == this.backCommand)
			{
				inputCancelled=true;
                wakeWaiter();
			} else if (command == this.cancelCommand) {
				inputCancelled=true;
                wakeWaiter();
			} else if (command == this.okCommand) {
				inputCancelled=false;
                wakeWaiter();
			}
		} else if(displayable == this.settingsForm) {
			if (command == this.backCommand)
			{
				FakeDisplay.getDisplay(this).setCurrent(getMainMenu());
			} else if (command == this.okCommand) {
				FakeDisplay.getDisplay(this).setCurrent(getMainMenu());
                // The display switches before saveSettings runs, and saveSettings also drops the
                // settings form so that it is rebuilt on its next use.
                this.saveSettings();
			}
		}
	}

	/**
	 * Returns an initiliazed instance of okCommand component.
	 * @return the initialized component instance
	 */
	private Command getOkCommand() {
		// One shared instance is added to every screen, which lets commandAction test it with ==
		// whatever the displayable is.
		if (okCommand == null) {
			okCommand = new Command("OK", Command.OK, 1);
		}
		return okCommand;
	}

	/**
	 * Returns an initiliazed instance of errorAlert component.
	 * @return the initialized component instance
	 */
	private Alert getErrorAlert() {
		if (errorAlert == null) {
			errorAlert = new Alert("Error", "", null, AlertType.ALARM);
			errorAlert.addCommand(getOkCommand());
			errorAlert.setCommandListener(this);
			// FOREVER keeps the alert up until OK is pressed, so the choice between exiting and
			// returning to the menu is made in commandAction.
			errorAlert.setTimeout(Alert.FOREVER);
		}
		return errorAlert;
	}

	/**
	 * Returns an initiliazed instance of backCommand component.
	 * @return the initialized component instance
	 */
	private Command getBackCommand() {
		if (backCommand == null) {
			backCommand = new Command("Back", Command.BACK, 1);
		}
		return backCommand;
	}

	/**
	 * Returns an initiliazed instance of confirmAlert component.
	 * @return the initialized component instance
	 */
	private Alert getConfirmAlert() {
		if (confirmAlert == null) {
			confirmAlert = new Alert("Confirm", "", null, AlertType.CONFIRMATION);
			confirmAlert.addCommand(getOkCommand());
			confirmAlert.addCommand(getCancelCommand());
			confirmAlert.addCommand(getBackCommand());
			confirmAlert.setCommandListener(this);
			// The confirm caller stays blocked until one of the three commands arrives, so the
			// alert must not time out on its own.
			confirmAlert.setTimeout(Alert.FOREVER);
		}
		return confirmAlert;
	}

	/**
	 * Returns an initiliazed instance of connectForm component.
	 * @return the initialized component instance
	 */
	private Form getConnectForm() {
		if (connectForm == null) {
			// The anonymous checkbox sits right after the address, ahead of the user and password
			// fields it relates to.
			connectForm = new Form("Connect", new Item[] { getAddressField(),getAnonymousChoice(),getUserField(), getPasswordField(), getPortField()});
			connectForm.addCommand(getOkCommand());
			connectForm.addCommand(getBackCommand());
			connectForm.setCommandListener(this);
		}
		return connectForm;
	}

	/**
	 * Returns an initiliazed instance of addressField component.
	 * @return the initialized component instance
	 */
	private TextField getAddressField() {
		if (addressField == null) {
			addressField = new TextField("Address:", "", 120, TextField.NON_PREDICTIVE);
		}
		return addressField;
	}

	/**
	 * Returns an initiliazed instance of userField component.
	 * @return the initialized component instance
	 */
	private TextField getUserField() {
		if (userField == null) {
			userField = new TextField("User:", "", 120, TextField.ANY);
		}
		return userField;
	}

	/**
	 * Returns an initiliazed instance of passwordField component.
	 * @return the initialized component instance
	 */
	private TextField getPasswordField() {
		if (passwordField == null) {
			passwordField = new TextField("Password:", "", 120, TextField.PASSWORD | TextField.NON_PREDICTIVE);
		}
		return passwordField;
	}

	/**
	 * Returns an initiliazed instance of anonymousChoice component.
	 * @return the initialized component instance
	 */
	private ChoiceGroup getAnonymousChoice() {
		if (anonymousChoice == null) {
			// A one-item MULTIPLE group serves as a checkbox; item 0 is read as the
			// anonymous-login flag.
			anonymousChoice = new ChoiceGroup("", Choice.MULTIPLE, new String[]{"Anonymous login"}, new Image[]{null});
			anonymousChoice.setSelectedFlags(new boolean[]{false});
		}
		return anonymousChoice;
	}

	/**
	 * Returns an initiliazed instance of portField component.
	 * @return the initialized component instance
	 */
	private TextField getPortField() {
		if (portField == null) {
			// Five numeric characters hold any port up to 65535; the field starts at 21.
			portField = new TextField("Port:\n", "21", 5, TextField.NUMERIC);
		}
		return portField;
	}

	/**
	 * Returns an initiliazed instance of cancelCommand component.
	 * @return the initialized component instance
	 */
	private Command getCancelCommand() {
		if (cancelCommand == null) {
			cancelCommand = new Command("Cancel", Command.CANCEL, 1);
		}
		return cancelCommand;
	}

	/**
	 * Returns an initiliazed instance of inputBox component.
	 * @return the initialized component instance
	 */
	private TextBox getInputBox() {
		if (inputBox == null) {
			// Created with ANY constraints; getInputText rebuilds it when the wanted kind differs.
			inputBox = new TextBox("", "", 120, TextField.ANY);
			inputBox.addCommand(getOkCommand());
			inputBox.addCommand(getCancelCommand());
			inputBox.addCommand(getBackCommand());
			inputBox.setCommandListener(this);
		}
		return inputBox;
	}

	/**
	 * Returns an initiliazed instance of infoForm component.
	 * @return the initialized component instance
	 */
	private Form getInfoForm() {
		if (infoForm == null) {
			// Shared by showInfo, showProperties, showAbout and showNagScreen; each call
			// overwrites its title and text.
			infoForm = new Form("", new Item[] { getInfoText()});
			infoForm.addCommand(getOkCommand());
			infoForm.setCommandListener(this);
		}
		return infoForm;
	}

	/**
	 * Returns an initiliazed instance of infoText component.
	 * @return the initialized component instance
	 */
	private StringItem getInfoText() {
		if (infoText == null) {
			infoText = new StringItem("", "");
		}
		return infoText;
	}

	/**
	 * Returns an initiliazed instance of settingsForm component.
	 * @return the initialized component instance
	 */
	private Form getSettingsForm() {
		if (settingsForm == null) {
			settingsForm = new Form("Settings", new Item[] { getPassiveChoice(),getAnonPwdField(),getCacheSizeField()});
			settingsForm.addCommand(getOkCommand());
			settingsForm.addCommand(getBackCommand());
			settingsForm.setCommandListener(this);
		}
		return settingsForm;
	}

	/**
	 * Returns an initiliazed instance of cacheSizeField component.
	 * @return the initialized component instance
	 */
	private TextField getCacheSizeField() {
		if (cacheSizeField == null) {
			// At most two characters are allowed, so the parsed value stays within byte range for
			// the cast in saveSettings, for example "99" or "-9".
			cacheSizeField = new TextField("Cache Size", "", 2, TextField.NUMERIC);
		}
		return cacheSizeField;
	}

	/**
	 * Returns an initiliazed instance of passiveChoice component.
	 * @return the initialized component instance
	 */
	private ChoiceGroup getPassiveChoice() {
		if (passiveChoice == null) {
			passiveChoice = new ChoiceGroup("", Choice.MULTIPLE, new String[]{"Passive Mode"}, new Image[]{null});
			passiveChoice.setSelectedFlags(new boolean[]{false});
		}
		return passiveChoice;
	}

	/**
	 * Returns an initiliazed instance of anonPwdField component.
	 * @return the initialized component instance
	 */
	private TextField getAnonPwdField() {
		if (anonPwdField == null) {
			anonPwdField = new TextField("Anonymous Pwd", "", 120, TextField.NON_PREDICTIVE);
		}
		return anonPwdField;
	}

    //------------------------------------------------------------------------
	/**
	 * Returns an initiliazed instance of mainMenu menu
	 */
    private MainCanvas getMainMenu() {
		if (mainMenu == null) {
			mainMenu = new MainCanvas(mainMenuLabels, this);
            // The returned ids replace the defaults of editMenuId and settingsMenuId; 5 and 7 are
            // the main-menu indexes that the main switch in menuCommandAction leaves unhandled.
            this.editMenuId=mainMenu.pushMenu(5, editMenuLabels, this);
            this.settingsMenuId=mainMenu.pushMenu(7, settingsMenuLabels, this);
		}
		return mainMenu;
	}

    //------------------------------------------------------------------------
    public ElneNor() {
    }

    public void startApp() {
    // startApp can run again after the MIDlet is resumed, so this flag limits the setup to the
    // first call.
    if(!started) {
        started=true;
        // Splash screen
        Canvas spl=new SplashCanvas("\u00a9 Northwind Labs");
        FakeDisplay.getDisplay(this).setCurrent(spl);

        // Forces the splash to paint before the thread sleeps and builds the panels.
        spl.serviceRepaints();
        try {
            Thread.sleep(20L);
        } catch (InterruptedException ex) {}
        // Create GUI elements
        this.panelManager=new TabPanel(getMainMenu());
        this.panels[0]=new FileListPanel(panelManager,this);
        this.panels[1]=new FileListPanel(panelManager,this);
        // Links the menu canvas to the tab manager that holds both file panels.
        this.getMainMenu().fileList=this.panelManager;
        panelManager.addTab(panels[0]);
        panelManager.addTab(panels[1]);
        try {
            // Keeps the splash visible for a little over a second before the menu replaces it.
            Thread.sleep(1200L);
        } catch (InterruptedException ex) {}
        FakeDisplay.getDisplay(this).setCurrent(getMainMenu());
        // The controller is created only when file connections are available; otherwise an exiting
        // error is shown, and unsupportedDevice steers its OK button to dispose.
        if(AppConfig.supportsFileConnection()) {
            controller=new SessionController(this);
        } else {
            this.unsupportedDevice=true;
            this.showError("This device does not support the FileConnection API JSR-75. This is needed for MobyFtp to work.\n"+"Exiting..",true);
        }
        }
	}

    /**
     * index is the position of the picked label within the menu identified by menu; every action
     * works on the panel at panelManager.selected. Main-menu indexes 5 and 7 have no case here, so
     * picking them does nothing in this method.
     */
    public void menuCommandAction(final int index,final int menu) {
        // We respond to the command
        if(menu==mainMenuId) {
        switch(index) {
            case 0:
                // Connect local
                controller.connectLocal(panelManager.selected,"");
                break;
            case 1:
                // Connect remote
                this.loadConnectSettings();
                FakeDisplay.getDisplay(this).setCurrent(getConnectForm());
                break;
            case 2:
                // Disconnect
                controller.disconnect(panelManager.selected);
                break;
            case 3:
                // Upload
                controller.uploadEntries(panelManager.selected, panels[panelManager.selected].getEntries());
                break;
            case 4:
                // Properties
                // Selected entry
               if(panels[panelManager.selected].getSelectedEntry()!=null)
                   this.showProperties(controller.fileProperties(panels[panelManager.selected].getSelectedEntry(),panelManager.selected));
                break;
            case 6:
                // CD Parent dir
                controller.cdParent(panelManager.selected);
                break;
           case 8:
               // Exit
                   FakeDisplay.getDisplay(this).setCurrent(null);
                   controller.shutdown();
               break;
        }
        //------------------------------------------------------------
        }else if(menu==editMenuId) {
        switch(index) {
            case 0:
                // Copy selected
                controller.copySelected(panels[panelManager.selected].getEntries(),panelManager.selected);
                break;
            case 1:
                // Paste
                controller.paste(panelManager.selected);
                break;
            case 2:
                // Rename
                // Selected entry
                FileEntry sel;
                if((sel=panels[panelManager.selected].getSelectedEntry())!=null)
                controller.rename(sel,panelManager.selected);
                break;
            case 3:
                // Create dir
                controller.createDir(panelManager.selected);
                break;
            case 4:
                // Delete selected
                controller.deleteSelected(panels[panelManager.selected].getEntries(),panelManager.selected);
                break;
            case 5:
                // Delete current
                this.deleteCurrent();
                break;
            case 6:
                // Refresh
                controller.refresh(panelManager.selected);
                break;
        }
        //------------------------------------------------------------
        }else if(menu==settingsMenuId) {
        switch(index) {
            case 0:
                // Settings
                // First load correct values
                this.loadSettingsForm();
                // Configure
                FakeDisplay.getDisplay(this).setCurrent(this.getSettingsForm());
                break;
            case 1:
                // Register
                controller.requestRegister();
                break;
            case 2:
                // About
                controller.requestAbout();
                break;
        }
        }
    }
    /**
     * Hands the controller the same shared ProgressUpdater that getProgressView returns.
     */
    public void progressBarCancel() {
        // Notify controller
        controller.cancelProgress(getProgressPanel());
    }

    private ProgressUpdater getProgressPanel() {
    if(progressPanel==null) {
        // Reads mainMenu directly, so getMainMenu must have run first, as it does in startApp.
        progressPanel=new ProgressUpdater(mainMenu.progress);
    }
    return progressPanel;
    }

    private void saveConnection() {
        connSettings=null;
        // A new object is built on each save instead of changing the one loaded from
        // controller.settings.connection.
        connSettings=new ConnectionSettings();
        connSettings.host=this.getAddressField().getString();
        connSettings.username=this.getUserField().getString();
        connSettings.password=this.getPasswordField().getString();
        try {
            // If the text is empty or not a number, the assignment is skipped and port keeps the
            // value the new object started with.
            connSettings.port=Integer.parseInt(this.getPortField().getString());
        } catch(NumberFormatException ex) {}
        connSettings.anonymousLogin=(this.getAnonymousChoice().isSelected(0));
        // Request to connect
        controller.connectRemote(connSettings,panelManager.selected);
    }
    private void saveSettings() {
        // Changes the controller's own settings object in place, then passes it to applySettings.
        ClientSettings settings=controller.settings;
        settings.passiveMode=(this.getPassiveChoice().isSelected(0));
        settings.anonymousPassword=this.getAnonPwdField().getString();
        try {
            // The cast keeps only the low eight bits; the two-character field keeps values inside
            // byte range, so "42" gives 42.
            settings.cacheSize=(byte)Integer.parseInt(this.getCacheSizeField().getString());
        }catch(NumberFormatException ex) {}
        this.controller.applySettings(settings);
        // Dropping the form and its fields makes the getters build new ones on the next visit to
        // the settings screen.
        this.cacheSizeField=null;
        this.passiveChoice=null;
        this.anonPwdField=null;
        this.settingsForm=null;
    }
    private void loadConnectSettings() {
        if(connSettings==null) {
            // From here on, connSettings refers to the controller's connection object until
            // saveConnection replaces it.
            connSettings=controller.settings.connection;
            // Load
            this.getAddressField().setString(connSettings.host);
            this.getUserField().setString(connSettings.username);
            this.getPasswordField().setString(connSettings.password);
            this.getPortField().setString(String.valueOf(connSettings.port));
            this.getAnonymousChoice().setSelectedIndex(0,connSettings.anonymousLogin);
        }

    }
    private void loadSettingsForm() {
        ClientSettings settings=controller.settings;
        this.getPassiveChoice().setSelectedIndex(0, settings.passiveMode);
        this.getAnonPwdField().setString(settings.anonymousPassword);
        this.getCacheSizeField().setString(String.valueOf(settings.cacheSize));
    }
    public void pauseApp() {
    }

    public void dispose() {
        // Used when no controller exists, so the MIDlet ends without calling controller.shutdown.
        this.notifyDestroyed();
    }

    public void destroyApp(boolean unconditional) {
        // Shut the controller down
        this.controller.shutdown();
    }
	public void refreshFileSystem(final int idx,final FileEntry[] entries, final String dir) {
        // Set new file entries
        panels[idx].setEntries(entries, dir);
	}

   public void changeDir(final String dir,final FileListPanel which) {
        // Open the directory in the panel that asked for it
       if(which==panels[0]) {
       this.controller.openDir(0, dir, false);
       }else {
        this.controller.openDir(1, dir, false);
       }
   }

   public void cdParentDir(FileListPanel which) {
       if(which==panels[0]) {
            // As in changeDir, the panel is mapped to index 0 or 1 by identity with panels[0].
            this.controller.cdParent(0);
       } else {
           this.controller.cdParent(1);
       }
   }

	public final void deleteCurrent() {
		FileEntry sel=panels[panelManager.selected].getSelectedEntry();
		// Nothing happens when the current panel reports no selected entry.
		if(sel==null) return;
        // Mark it
        selectedFiles[0]=null;
        // Reuses the one-element array and sets the entry's selected flag before passing it, so
        // deleteSelected receives just this entry, already marked.
        selectedFiles[0]=sel;
        sel.selected=true;
        controller.deleteSelected(selectedFiles, panelManager.selected);
	}


    public void showError(final String msg, boolean exit) {
        // commandAction reads this flag later, when OK is pressed; true leads to shutdown or
        // dispose instead of a return to the menu.
        this.exitOnClose=exit;
        getErrorAlert().setString(msg);
        // The main menu is given as the screen to follow the alert.
        FakeDisplay.getDisplay(this).setCurrent(getErrorAlert(), getMainMenu());
    }
    
    public void showError(final String msg) {
        this.showError(msg,false);
    }

    public void showInfo(final String title,final String text) {
        // The form and its text item are reused, so each call replaces the previous title and
        // text.
        getInfoForm().setTitle(title);
        getInfoText().setText(text);
        FakeDisplay.getDisplay(this).setCurrent(getInfoForm());
    }
    public ProgressUpdater getProgressView(boolean canc) {
        ProgressUpdater prog=getProgressPanel();
        // The cancel flag is set on every call because a single ProgressUpdater is shared by all
        // operations.
        prog.setCancelable(canc);
        return prog;
    }
    public void refreshFavorites(final int idx) {
    }

	public void showProperties(FileEntry entry) {		
		// Builds one line per attribute; for a 2048-byte file named a.txt the text starts with
		// "Name: a.txt", then "Type: File", then "Size: 2048".
		showInfo("Properties",new StringBuffer().append("Name: ").append(entry.name)
										.append("\nType: ").append((entry.isDirectory()?
                                                "Directory":"File"))
										.append("\nSize: ").append(entry.sizeBytes)
										.append("\nDate: ").append(entry.date)
										.append("\nOwner: ").append(entry.owner)
										.append("\nGroup: ").append(entry.group)
										.append("\nPermission: ").append(entry.permissions).toString());
    }
	public void showAbout(final String info) {
        // Set before the form is shown, so that its OK button calls resetInfo.
        aboutShown=true;
        this.showInfo("About", info);
    }
    private void resetInfo() {
        this.aboutShown=false;
        controller.resetInfo();
    }
    /**
     * Blocks the calling thread for delay milliseconds while the info form has no OK command and
     * so cannot be closed; then OK is restored and the menu shown.
     */
    public void showNagScreen(final String info,long delay) {
        // Show info
        try {
            ((Displayable)getInfoForm()).removeCommand(getOkCommand());
            this.showInfo("Unregistered", info);
            java.lang.Thread.sleep(delay);
            ((Displayable)getInfoForm()).addCommand(getOkCommand());
            FakeDisplay.getDisplay(this).setCurrent(getMainMenu());
        } catch(InterruptedException ex) {}
	}

    public boolean confirm(final String text) {
        // Blocks the caller until commandAction stores confirmResult and wakes it; the calling
        // thread must differ from the one delivering commands, or nothing could wake it.
        getConfirmAlert().setString(text);
        FakeDisplay.getDisplay(this).setCurrent(getConfirmAlert());
        // Wait for result
        awaitResponse();
        // The menu returns before the result is handed back, whichever command was pressed.
        FakeDisplay.getDisplay(this).setCurrent(getMainMenu());
        return confirmResult;
    }

    public String getInputText(final String title,final String message,boolean numeric)
    {
        getInputBox().setString("");        
        int consts=(numeric?TextField.NUMERIC:TextField.ANY);
        // When the wanted kind differs, the box is rebuilt with fresh commands and listener and
        // then given the new constraints; for example, numeric true with an ANY box rebuilds it as
        // NUMERIC.
        if(getInputBox().getConstraints()!=consts) {
            inputBox=null;
            getInputBox().setConstraints(consts);
        }
        getInputBox().setTitle(title);
        getInputBox().setString(message);
        FakeDisplay.getDisplay(this).setCurrent(getInputBox());
        // Wait for result
        awaitResponse();
        FakeDisplay.getDisplay(this).setCurrent(getMainMenu());
        // A cancelled box yields null; OK yields the current text, which may be empty.
        if(inputCancelled) return null;
        else return getInputBox().getString();
    }
    //-------------------------------------------------------------------------
    // Blocks the calling thread until a command handler wakes it
    private void awaitResponse() {
        try {
            // The thread object is stored before waiting so that wakeWaiter can lock and notify
            // the same monitor.
            waitingThread=Thread.currentThread();
            synchronized(waitingThread) {
               waitingThread.wait();
            }
            // Cleared after waking, so that the next wait stores its own thread.
            waitingThread=null;
        }catch(InterruptedException ex) {
        }
    }
    private void wakeWaiter() {
        // Notifies on the stored thread object, the monitor that the blocked caller waits on.
        synchronized(waitingThread) {
            waitingThread.notify();
        }
    }

    /**
     * Repeats the static initializer: it registers the class with CalraRel again and rebuilds the
     * three label tables.
     */
    public static void staticClinitSuperClone() {
		CalraRel.classLoaded("elnenor.ElneNor");
		mainMenuLabels = new String[] {"Connect Local..","Connect Remote..",
								"Disconnect..","Upload..",
								"Properties..","Actions","Back..",
								"MobyFtp","Exit..",};
		editMenuLabels = new String[] {"Copy Selected","Paste",
                    "Rename..","Create dir..","Delete Selected..",
                    "Delete Current..","Refresh..",};
		settingsMenuLabels = new String[] {"Settings..","Register..       ","About.."};
    }

    public static void staticSuperCleaningRoutine() {
    }
}

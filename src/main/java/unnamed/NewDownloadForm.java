/*
 * Collects a URL and a save folder for a new download. Pressing start stores both in statics,
 * suggests a file name cut from the URL and opens an InputForm tagged 1. onNameChosen then calls
 * parent.startDownload when that form reports status 1. The folder command opens FolderPickerList,
 * which writes its choice back through onFolderChosen.
 */
package unnamed;

import com.zalvafen.InputForm;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import calrarel.FakeDisplay;
import calrarel.CalraRel;

public final class NewDownloadForm extends Form implements CommandListener {
	
	private MainForm parent;
	private FakeDisplay display;

	public static String lastUrl;
	public static String saveDir;
	
	private Command cancelCommand = new Command("Отмена", Command.CANCEL, 0);
	private Command startCommand = new Command("Запуск", Command.OK, 0);
	private Command chooseFolderCommand = new Command("Выбрать папку", Command.ITEM, 1);
	
	/**
	 * Both fields take their starting text from the statics, so each new form shows the last URL
	 * and folder. The static block sets them to "" and "/b/".
	 */
	private TextField urlField = new TextField("Адрес:", lastUrl, 255, TextField.URL);
	private TextField saveDirField = new TextField("Сохранить в:", saveDir, 255, 0);
	
	static {
		CalraRel.classLoaded("bd");
		lastUrl = "";
		saveDir = "/b/";
	}
	
	public NewDownloadForm(FakeDisplay display, MainForm parent) {
		super("Новая закачка");
		
		this.display = display;
		this.parent = parent;
		
		addCommand(cancelCommand);
		addCommand(startCommand);
		addCommand(chooseFolderCommand);
		
		setCommandListener(this);
		
		append(urlField);
		append(saveDirField);
		
		display.setCurrent(this);
	}

	public void commandAction(Command command, Displayable d) {
		
		if (CalraRel.previewCommandAction(this, command, d))
			return;
		
		if (command == cancelCommand) {
			display.setCurrent(parent);
			
		} else if (command == startCommand) {
			lastUrl = urlField.getString();
			saveDir = saveDirField.getString();
			
			// подставляем имя файла прямо тут, но пользователю даём шанс исправиться
			
			String fileName = lastUrl;
			
			// убираем начало url
			int index = fileName.lastIndexOf('/');
			
			if (index != -1)
				fileName = fileName.substring(index + 1, fileName.length());
				
			// обрезаем всё, что идёт после трёх символов расширения
			index = fileName.lastIndexOf('.');
			
			if (index != -1)
				fileName = fileName.substring(0, Math.min(fileName.length(), index + 4));			
						
			// Tag 1 is the value that onNameChosen checks for.
			new InputForm(1, display, this, "Имя файла:", fileName, 2, true);
			
		} else if (command == chooseFolderCommand) {
			new FolderPickerList(display, this);
		}
	}
	
	public void onNameChosen(int tag, int status, String fileName) {
		
		switch (tag) {
		default:		
			break;
			
		case 1:
			// Only status 1 starts a download. Any other status does nothing here.
			if (status == 1)
				parent.startDownload(lastUrl, saveDir, fileName);
		}
	}
	
	public void onFolderChosen(String folder) {
		// Only the field changes here. saveDir is updated when start is pressed.
		saveDirField.setString(folder);
		display.setCurrent(this);
	}
	
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("bd");
		lastUrl = "";
		saveDir = "/b/";
	}
	
	public static void staticSuperCleaningRoutine() {
		lastUrl = null;
		saveDir = null;
	}
}

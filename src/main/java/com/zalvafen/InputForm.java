/*
 * Shows a prompt screen with either an editable text field or fixed text, plus OK and/or Cancel
 * commands chosen by the flags. The constructor remembers the screen that was showing and takes
 * over the display. When a command fires and the CalraRel preview does not claim it, the form
 * restores that screen and reports the request id, a result code and the entered text to the
 * listener. The static maxLength caps the field length and is 255 after class initialisation.
 */
package com.zalvafen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import calrarel.FakeDisplay;
import calrarel.CalraRel;

import unnamed.NewDownloadForm;

public final class InputForm extends Form
 implements CommandListener
{
  /**
   * Read only when an editable field is built, so changing it affects later forms but not existing
   * ones.
   */
  public static int maxLength;
  private Command okCommand;
  private Command cancelCommand;
  private FakeDisplay display;
  private Displayable previousScreen;
  private TextField inputField;
  private int requestId;
  private NewDownloadForm listener;

public InputForm(int requestId, FakeDisplay display, NewDownloadForm listener, String title, String text, int flags, boolean editable)
  {
    super(title);
    this.okCommand = new Command("Ok", Command.OK, 0);
    this.cancelCommand = new Command("Отмена", Command.CANCEL, 1);
this.requestId = requestId;
    this.display = display;
    this.listener = listener;
    if (editable)
    {
      // bits 0x10..0x80 of flags select the TextField constraints
      int constraints = 0;
      // For example, flags 0x32 gives NUMERIC with both commands, and flags 0x31 gives PHONENUMBER
      // with Cancel only.
      if ((flags & 0x10) != 0)
        constraints = TextField.PHONENUMBER;
      if ((flags & 0x20) != 0)
        constraints |= TextField.NUMERIC;
      if ((flags & 0x40) != 0)
        constraints |= TextField.PASSWORD;
      if ((flags & 0x80) != 0)
        constraints |= TextField.URL;
      this.inputField = new TextField(null, text, maxLength, constraints);
      append(this.inputField);
    }
    else
    {
      this.inputField = null;
      append(text);
    }
    // low nibble of flags selects which commands are shown
    switch (flags & 0xF)
    {
    case 0:
      addCommand(this.okCommand);
      break;
    case 1:
      addCommand(this.cancelCommand);
      break;
    case 2:
      addCommand(this.cancelCommand);
      addCommand(this.okCommand);
    }
    setCommandListener(this);
    // Captured before setCurrent(this); read afterwards, it would be this form.
    this.previousScreen = display.getCurrent();
    display.setCurrent(this);
  }

public static void staticSuperCleaningRoutine()
  {
    maxLength = 0;
  }

   public static void staticClinitSuperClone()
  {
    CalraRel.classLoaded("com.zalvafen.c");
    maxLength = 255;
  }

  public final void commandAction(Command command, Displayable displayable)
  {
    if (!CalraRel.previewCommandAction(this, command, displayable))
    {
      // The previous screen is restored before the callback, so any screen the listener sets
      // afterwards replaces it.
      this.display.setCurrent(this.previousScreen);
      String str;
      if (this.inputField != null)
        str = this.inputField.getString();
      else
        str = "";
      // Code 1 means OK and 2 means Cancel; any other command only restores the previous screen.
      if (command == this.okCommand)
        this.listener.onNameChosen(this.requestId, 1, str);
      else if (command == this.cancelCommand)
        this.listener.onNameChosen(this.requestId, 2, str);
    }
  }

  static
  {
    CalraRel.classLoaded("com.zalvafen.c");
    maxLength = 255;
  }
}

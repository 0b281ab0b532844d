import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class NameInputBox extends TextBox implements CommandListener {
  private GameCanvas canvas;


  /**
   * The maxLength and constraints arguments are ignored; the box always allows 10 characters of
   * any text.
   */
  NameInputBox(GameCanvas _canvas, String _title, String text, int maxLength, int constraints) {
    // The text box holds at most 10 characters, whatever maxLength is passed.
    super(_title, text, 10, TextField.ANY);

    this.canvas = _canvas;

    // Add commands and commandlistener.
    addCommand(new Command(canvas.getText(3), Command.OK, 0));

    addCommand(new Command(canvas.getText(5), Command.CANCEL, 1));
    setCommandListener(this);
  }


  public final void commandAction(Command c, Displayable d) {
    // User wants to save or insert text box contents.
    if (c.getCommandType() == Command.OK) {
      boolean isInvalidCharsEntered = false;
      int i;
      String str = "";

      // Get text box contents; only letters and digits are kept.
      String nwstr = getString().toUpperCase();
      for (i = 0; i < nwstr.length(); i++) {
        // After upper-casing, '@'..'[' exclusive keeps A-Z and '/'..':' exclusive keeps 0-9.
        // Upper-casing first lets lower-case letters survive, so "ab-1" becomes "AB1".
        if (((nwstr.charAt(i) > '@') && (nwstr.charAt(i) < '[')) || ((nwstr.charAt(i) > '/') && (nwstr.charAt(i) < ':'))) {
          str = str + nwstr.charAt(i);
        }
        else {
          isInvalidCharsEntered = true;
        }
      }

      // Only save if there is some text left.
      if (!str.equals("")) {
        canvas.dogName = str;
        canvas.setMenuItem(canvas.selection, canvas.dogName);
      }
      else {
        // Empty textbox, return to game (without committing input).
        canvas.showMessage(canvas.getText(237));
        // Clearing the flag stops a second message about invalid characters from following the
        // empty-input message.
        isInvalidCharsEntered = false;
      }

      if (isInvalidCharsEntered) {
        canvas.showMessage(canvas.getText(238));
      }

      // Return to game after processing text box contents.
      Display.getDisplay(canvas.midlet).setCurrent(canvas);
    }
    else if (c.getCommandType() == Command.CANCEL) {
      // Return to game without any processing of the text box contents.
      Display.getDisplay(canvas.midlet).setCurrent(canvas);
    }
  }

}

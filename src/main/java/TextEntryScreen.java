import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * A modal dialog with a text field in it, so user can enter some text.
 */
public final class TextEntryScreen extends Form implements CommandListener {

	/** Midlet that created the TextEntryScreen */
	public MainMidlet midlet;
	
	/** The setting that triggered the launch of this screen */
	public Setting currentSetting;
	
	/** Command that handles cancel of input */
	private Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
	
	/** Command that handles committing input into settings */
	private Command doneCommand = new Command("Done", Command.OK, 1);

	/** Text field used for entering the value */
	public TextField textField = null;

	/** Create a TextEntryScreen associated with a single Midlet. */
	public TextEntryScreen(String title, MainMidlet mid) {
		super(title);
		midlet = mid;
		setCommandListener(this);
		this.addCommand(cancelCommand);
		this.addCommand(doneCommand);
	}
	
	/**
	 * Triggers a change in the contents of this modal screen so that the
	 * specified Setting can be used to update some piece of content inside of
	 * this screen.
	 */
	public final void show(Setting setting, int length, int inputType) {
		// The field is created on the first show and reused, so the form only ever holds one
		// TextField.
		if (textField == null) {
			// the text field is created once and reused
			textField = new TextField("", "", 25, TextField.ANY);
			super.append(textField);
		}

		try {
			// Set first so Done writes to this setting even if a later call throws.
			currentSetting = setting;
			// Size and constraints are applied before the new value, so the old text cannot block
			// them. Per MIDP, text longer than the new size is cut, and text the new constraints
			// reject is cleared.
			textField.setMaxSize(length);
			textField.setConstraints(inputType);
			// A value that is too long or breaks the constraints throws and is only printed. A
			// null value empties the field.
			textField.setString(setting.value);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An command action has been performed by the user within this modal
	 * dialog's context. This might be:
	 * 
     * <ul>
     *    <li> Commit changes made in this dialog. 
     *    <li> Cancel changes made in this dialog.
	 * </ul>
	 */
	public final void commandAction(Command c, Displayable d) {
		// Cancel leaves the setting's value unchanged.
		if (c == cancelCommand) {
			Display.getDisplay(midlet).setCurrent(midlet.gameScreen);
			return;
		}

		if (c == doneCommand) {
			saveText();
			return;
		}
	}
	
	/** Save the Text when user presses Done button. */
	private void saveText() {
		// The setting takes the field text as it is, which may be an empty string.
		currentSetting.value = textField.getString();
		Display.getDisplay(midlet).setCurrent(midlet.gameScreen);
	}
}

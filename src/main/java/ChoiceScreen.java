import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Modal dialog box with a list of choices for the user.  
 */
public final class ChoiceScreen extends List implements CommandListener {
    public MainMidlet midlet;
    public Setting currentSetting;
	private Command 
      	cancelCommand = new Command("Cancel", Command.CANCEL, 1),
      	doneCommand = new Command("Done", Command.OK, 1);

    public ChoiceScreen(String title, MainMidlet mid) {
    	//call the MIDP API's List constructor
        super(title, List.IMPLICIT);
        midlet = mid;
		//set ourselves as the CommandListener for this list
		setCommandListener(this);
		this.addCommand(cancelCommand);
		this.addCommand(doneCommand);
    }
    
	/** Populate this dialog box with a list of choices for the Setting specified. */
    public final void populate(Setting setting) {
    	currentSetting = setting;
        // A setting whose choices are null leaves the entries already in the list unchanged.
        if (currentSetting.choices != null) {
        	this.deleteAll();
            for (int i = 0; i < currentSetting.choices.size(); ++i) {
            	Choice current = (Choice)currentSetting.choices.elementAt(i);
                // Items are appended in Vector order, so a list position is also the index into
                // choices that ends up in selectedIndex.
                this.append(current.label, null);
            }
        }
    }

	/** An action has been performed in this modal dialog (e.g. OK pressed etc.) */
	public final void commandAction(Command c, Displayable d) {
		// Cancel returns to the game screen and leaves selectedIndex unchanged.
		if (c == cancelCommand) {
			Display.getDisplay(midlet).setCurrent(midlet.gameScreen);
			return;
		}
		if ((c == doneCommand) || (c == List.SELECT_COMMAND)){
			// getSelectedIndex returns -1 when the list has no items.
			currentSetting.selectedIndex = this.getSelectedIndex();
			commitSelection();
		}
	}
	
	/** Commit the selection and return to the main screen. */
    private void commitSelection() {
        currentSetting.selectedIndex = this.getSelectedIndex();

		Display.getDisplay(midlet).setCurrent(midlet.gameScreen);
    }
}

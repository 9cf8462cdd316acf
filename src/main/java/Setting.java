import java.util.Vector;

/**
 * A single setting belonging to a {@link SettingGroup}.
 */
public final class Setting {
  	/** The item's parent group. */
  	public SettingGroup parent;
  	
  	/** The kind of this item for purposes of UI. */
  	public int kind;
  	
  	/** The title of the setting. */
  	public String title;
  	
  	/** The caption used to represent the setting. */
  	public String caption;
  	
  	/** The String value of the setting. */
  	public String value;
  	
  	/** The max number of characters that can be used for the value. */
  	public int maxLength;
  	
  	/** The index into the current list of choices that is selected. */
  	public int selectedIndex;
  	
  	/** The collection of the current list choices. */
  	public Vector choices;
  	
	/** Whether this setting is hidden. */
  	public boolean hidden = false;
  	
  	/** Create a new setting in the specified group of settings. */ 
  	public Setting(SettingGroup parent, int kind) {
  		// Only parent and kind are set here. choices stays null, which ChoiceScreen.populate
  		// treats as no list, and selectedIndex starts at 0.
  		this.parent = parent;
  		this.kind = kind;
  	}
}

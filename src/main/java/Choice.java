/**
 * Name-value pairs used for choice items in a {@link Setting}.
 */
public final class Choice {
  
  /** The name of the name value pair. */
	public String name;
  
  /** The value of the name value pair. */
	public String label;
  
  /** Create a choice object with its name and label attributes. */
  public Choice(String name, String label) {
    // The label is the text ChoiceScreen shows for this choice; the name is kept alongside it.
    this.name = name;
    this.label = label;
  }
}

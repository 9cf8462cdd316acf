import java.util.Vector;

/**
 * A settingGroup for settings
 */
public final class SettingGroup {

	/** This group's name */
	public String name;
	
	/** This group's Vector of Setting objects */
  public Vector items = new Vector();
  
  /** this group's order index */
  public int index = 0;

  /** Add in the Setting at the end of this group */
  public final void addItem(Setting item) {
    // Items keep insertion order, which is the order getItem indexes.
    items.addElement(item);
  }
  
  /** Get the number of items in this group */
  public final int getItemCount() {
    return items.size();
  }
  
  /** 
   * Return the Item found at the specified position in the items Vector.
   * @param index the index to be searched in the items Vector.
   * @return Return the Item found at the specified position in the items Vector.
   */
  public final Setting getItem(int index) {
    // Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to
    // getItemCount() - 1.
    return (Setting)items.elementAt(index);
  }
}

/* Stand-in for the phone's address book (JSR 75 PIM): an item's fields. */
package javax.microedition.pim;

public interface PIMItem {
	int STRING = 4;

	int[] getFields();

	int countValues(int field);

	int getAttributes(int field, int index);

	String getString(int field, int index);
}

/* Stand-in for the phone's address book (JSR 75 PIM): a contact. */
package javax.microedition.pim;

public interface Contact extends PIMItem {
	int FORMATTED_NAME = 105;
	int ATTR_NONE = 0;
	int ATTR_MOBILE = 16;
}

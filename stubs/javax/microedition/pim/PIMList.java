/* Stand-in for the phone's address book (JSR 75 PIM): a list of items. */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {
	Enumeration items();

	int getFieldDataType(int field);
}

/*
 * Stand-in for the phone's address book (JSR 75 PIM, which no registry
 * serves), with only what ContactLoader calls. The contacts come from the
 * text file named by the system property pim.contacts, one contact a line,
 * "Name;mobile number". No file: no contacts.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

/** The phone's personal information, here its contact list only. */
public class PIM {
	public static final int CONTACT_LIST = 1;
	public static final int READ_WRITE = 3;

	private static final PIM instance = new PIM();

	public static PIM getInstance() {
		return instance;
	}

	/** Opens the contact list: the contacts of the file as it is now. */
	public PIMList openPIMList(int listType, int mode) {
		final Vector contacts = new Vector();
		String file = System.getProperty("pim.contacts");
		if (file != null) {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					int separator = line.indexOf(';');
					if (separator > 0)
						contacts.addElement(new StoredContact(line.substring(0, separator).trim(), line.substring(separator + 1).trim()));
				}
				in.close();
			} catch (IOException e) {
				// no file: no contacts
			}
		}
		return new ContactList() {
			public Enumeration items() {
				return contacts.elements();
			}

			// This stub reports STRING for any field.
			public int getFieldDataType(int field) {
				return PIMItem.STRING;
			}
		};
	}

	/**
	 * A contact of the file: its name in the field FORMATTED_NAME, its mobile
	 * number in the field TEL. As a phone may, it reports the number first.
	 */
	private static final class StoredContact implements Contact {
		private static final int TEL = 115;

		private final String name;
		private final String number;

		StoredContact(String name, String number) {
			this.name = name;
			this.number = number;
		}

		public int[] getFields() {
			return new int[] {TEL, FORMATTED_NAME};
		}

		public int countValues(int field) {
			return 1;
		}

		public int getAttributes(int field, int index) {
			return field == FORMATTED_NAME ? ATTR_NONE : ATTR_MOBILE;
		}

		public String getString(int field, int index) {
			return field == FORMATTED_NAME ? name : number;
		}
	}
}

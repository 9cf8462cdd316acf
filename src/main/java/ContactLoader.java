import java.util.Enumeration;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMItem;

/**
 * Represents the thread that is used to read the contacts from the
 * PIM API.
 */
public final class ContactLoader extends Thread {
	
	/** The midlet that this loader came from */
	public MainMidlet midlet;
	
	/** Create a ContactLoader with the reference to the MainMidlet */
	public ContactLoader(MainMidlet midlet) {
		this.midlet = midlet;
	}
	
	/** Thread execution code reads the Contacts from the Contact List. */
	public final void run() {
	  try {
			// Any exception thrown here or while reading contacts is printed and ends the loop;
			// contacts already added are kept.
			ContactList contacts = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
		
			String name = null;
			
			String number = null;
			
			Enumeration en = contacts.items();
			while (en.hasMoreElements()) {
				// Reset for each contact so one with no formatted name or no mobile number adds an
				// empty string, and both vectors still grow together.
				name = "";
				number = "";

				Contact contact = (Contact) en.nextElement();
				int[] fields = contact.getFields();
				
				for (int i = 0; i < fields.length; i++) {
					int field = fields[i];
					int type = contacts.getFieldDataType(field);	
					if (type == PIMItem.STRING) {
						for (int j = 0; j < contact.countValues(field); j++) {
							int attr = contact.getAttributes(field, j);
							switch (attr) {
								case Contact.ATTR_NONE:
									if (field == Contact.FORMATTED_NAME) {
										if(contact.getString(field, j)!=null) {
											name = contact.getString(field, j);
										}else {
											// With a null value the name becomes the field
											// position i as text, for example "3".
											name = "" + i;
										}
									} 
									break;
								case Contact.ATTR_MOBILE:
									// The attribute must equal ATTR_MOBILE exactly; a value with
									// further attributes goes to default. A later mobile value
									// replaces an earlier one.
									number = contact.getString(field, j);
									break;
								default:
									break;									
							}
						}
						
					}		
				}	

				// Names and numbers are appended together, so the same index refers to the same
				// contact in both vectors.
				GameScreen.contactNames.addElement(name);
				GameScreen.contactNumbers.addElement(number);
				GameScreen.contactCount++;
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 

	// This runs after the catch, so maxContacts is raised even when reading stopped early.
	if(GameScreen.contactCount > midlet.gameScreen.maxContacts) midlet.gameScreen.maxContacts = GameScreen.contactCount;
	}
}

/*
 * Checks how the phone's contacts are loaded and searched, and how an SMS goes to a chosen
 * contact. It works through the midlet and canvas that MidletTest starts. The class setup writes a
 * three-line contacts file in "name;number" form and points the pim.contacts property at it. Each
 * test then drives the start menu and forms by key presses and commands.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.Test;

/** The phone's contacts: loaded, searched with Enter and Search, and sent an SMS. */
public class ContactsTest extends MidletTest {
	@BeforeClass
	public static void startMidlet() throws Exception {
		File contacts = File.createTempFile("contacts", ".txt");
		contacts.deleteOnExit();
		FileOutputStream out = new FileOutputStream(contacts);
		out.write("Anna Berg;+4611\njohan nilsson;+4622\nBo Ek;+4633\n".getBytes("UTF-8"));
		out.close();
		// The property must be set before start(), so the ContactLoader that init() launches reads
		// this file.
		System.setProperty("pim.contacts", contacts.getPath());
		start();
		// Waiting for all three contacts stops the searches from running against a partly filled
		// list.
		waitUntil(() -> GameScreen.contactCount == 3);
	}

	/** Opens Search and fires a command on its query form with the given query. */
	private static void search(String query, Command command) {
		// Menu entry 5 resets the taps, holds and stage and opens screen 90, whose only row is the
		// query.
		menu(5);
		press(Canvas.FIRE);
		enter(query, command);
	}

	/** The stand-in reports each contact's number before its name. */
	@Test
	public void contactLoaderFillsTheListsFromTheAddressBook() throws Exception {
		assertEquals(3, GameScreen.contactNames.size());
		assertEquals("Anna Berg", GameScreen.contactNames.elementAt(0));
		assertEquals("+4622", GameScreen.contactNumbers.elementAt(1));
		assertEquals(3, game.maxContacts);
	}

	@Test
	public void enterAndSearchListTheContactsHoldingTheQuery() throws Exception {
		// startSearch lowercases both sides, so "AN" matches "Anna Berg" and "johan nilsson" but
		// not "Bo Ek".
		search("AN", midlet.commandEnter);
		assertArrayEquals(new String[] {"Anna Berg", "johan nilsson"}, game.friends);
		assertEquals(5, game.subMode);

		search("ek", midlet.commandSearch);
		// Search leaves busy set until the contacts are read again, whereas Enter lists them at
		// once.
		assertTrue(game.busy);
		waitUntil(() -> !game.busy);
		assertArrayEquals(new String[] {"Bo Ek"}, game.friends);

		search("zz", midlet.commandEnter);
		assertEquals(0, game.friends.length);
	}

	@Test
	public void smsIsSentToTheChosenContactUnlessAFieldIsEmpty() throws Exception {
		search("bo", midlet.commandEnter);
		// With "Bo Ek" selected, fire() looks up the number at the same index in contactNumbers.
		press(Canvas.FIRE);
		assertEquals("+4633", midlet.tfNumber.getString());
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// The message is still empty here, so nothing is expected to be printed.
			midlet.commandAction(midlet.commandSendSms, current());
			midlet.tfMessage.setString("See you");
			midlet.commandAction(midlet.commandSendSms, current());
			// The test expects the SMS form opened from menu entry 6 to keep the last number used.
			menu(6);
			assertEquals("+4633", midlet.tfNumber.getString());
			midlet.tfNumber.setString("");
			midlet.tfMessage.setString("Nobody");
			midlet.commandAction(midlet.commandSendSms, current());
		} finally {
			System.setOut(console);
		}
		// Of the three sends, only the one with both fields filled in prints.
		assertEquals("SMS to +4633: See you", printed.toString().trim());
	}
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The start: splash, start screen 81, its input rows, and the exit. */
public class StartScreenTest extends MidletTest {
	/**
	 * Each test gets a fresh start, since one of them ends the MIDlet.
	 */
	@Before
	public void startMidlet() throws Exception {
		start();
	}

	@Test
	public void startShowsStartScreenWithTextsFromFile() {
		assertEquals(81, game.screen);
		assertEquals(45, GameScreen.headerHeight);
		assertEquals("Start", game.texts[0]);
		assertEquals("Confirm", midlet.commandConfirm.getLabel());
		assertEquals("Submit", midlet.commandSubmit.getLabel());
		assertEquals("Enter", midlet.commandEnter.getLabel());
		assertEquals("Search", midlet.commandSearch.getLabel());
	}

	@Test
	public void textEntryStoresTextMasksNameAndIgnoresEmpty() throws Exception {
		fire(0);
		waitFor(Form.class);
		enter("hello", midlet.commandSubmit);
		assertEquals("hello", game.mainText);
		waitFor(GameScreen.class);

		fire(1);
		// The name row opens its input with PASSWORD set, and maskedName shows one asterisk per
		// character: "secret" gives six.
		assertTrue((game.inputField.getConstraints() & TextField.PASSWORD) != 0);
		enter("secret", midlet.commandSubmit);
		waitFor(GameScreen.class);
		assertEquals("secret", game.name);
		assertEquals("******", game.maskedName);

		// UP goes back to row 0, whose form opens filled with the stored text.
		press(Canvas.UP);
		press(Canvas.FIRE);
		waitFor(Form.class);
		assertEquals("hello", game.inputField.getString());
		// Whitespace-only input keeps the stored text and leaves the form shown.
		enter("  ", midlet.commandSubmit);
		assertEquals("hello", game.mainText);
		assertTrue(current() instanceof Form);
	}

	@Test
	public void rightSoftKeyOnStartScreenEndsMidlet() {
		assertNotNull(MIDletBridge.getMIDletContext(midlet));
		game.keyPressed(GameScreen.rightSoftKey.intValue());
		// Once the MIDlet ends, the bridge no longer holds its context.
		assertNull(MIDletBridge.getMIDletContext(midlet));
	}
}

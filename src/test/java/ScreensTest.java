import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

/** The screens of the start screen's menu: profile, values, timers, note, steps, tap count. */
public class ScreensTest extends MidletTest {
	/**
	 * One start serves all tests; each test begins with menu(), which goes to screen 81 first.
	 */
	@BeforeClass
	public static void startMidlet() throws Exception {
		start();
	}

	@Test
	public void profileValuesAndNoteStoreInputAndGoBack() throws Exception {
		menu(0);
		assertEquals(10, game.screen);
		fire(1);
		enter("bob", midlet.commandSubmit);
		assertEquals("bob", game.name);
		game.keyPressed(GameScreen.rightSoftKey.intValue());
		assertEquals(81, game.screen);

		menu(1);
		assertEquals(11, game.screen);
		fire(2);
		enter("7", midlet.commandSubmit);
		fire(2);
		// Input of only a space leaves the stored value unchanged.
		enter(" ", midlet.commandSubmit);
		assertEquals("7", game.values[2]);

		menu(3);
		assertEquals(14, game.screen);
		// Opening the note switches mode to 1, which shifts the rows menu() fires by one.
		assertEquals(1, GameScreen.mode);
		fire(0);
		enter("memo", midlet.commandSubmit);
		assertEquals("memo", game.subText);
	}

	@Test
	public void timersCountDownOnceConfirmed() throws Exception {
		menu(2);
		assertEquals(13, game.screen);
		// The timers screen opens with row 8 selected.
		assertEquals(8, game.selectedIndex);
		press(Canvas.FIRE);
		midlet.commandAction(midlet.commandConfirm, current());
		assertEquals(16, game.timerA);
		fire(9);
		midlet.commandAction(midlet.commandConfirm, current());
		assertEquals(30, game.timerB);
		// timerA is cut to 2 so it reaches 0 within the 10 s wait; timerB has to drop below 29, so
		// at least two ticks must pass.
		game.timerA = 2;
		waitUntil(() -> game.timerA == 0 && game.timerB < 29);
	}

	@Test
	public void stepsGoFromValuesToAnswersAndBackToStart() throws Exception {
		menu(4);
		assertEquals(90, game.screen);
		fire(1);
		enter("x", midlet.commandSubmit);
		assertEquals("x", game.values[1]);
		press(Canvas.RIGHT);
		assertEquals(5, game.subMode);
		fire(0);
		enter("42", midlet.commandSubmit);
		assertEquals("42", game.answer);
		press(Canvas.RIGHT);
		assertEquals(6, game.subMode);
		press(Canvas.RIGHT);
		assertEquals(81, game.screen);
		assertEquals(0, GameScreen.mode);
	}

	@Test
	public void threeTapsListFriendsAndFourResetToStart() throws Exception {
		menu(5);
		for (int i = 0; i < 3; i++)
			game.keyPressed(Canvas.KEY_NUM1);
		assertEquals(3, game.taps);
		press(Canvas.FIRE);
		waitFor(Form.class);
		enter("abc", midlet.commandSubmit);
		assertEquals(5, game.subMode);
		assertTrue(game.friends.length > 0);

		menu(5);
		game.keyPressed(Canvas.KEY_NUM2);
		game.keyPressed(Canvas.KEY_NUM3);
		// keyRepeated calls count as holds; with holds counted, submitting resets subMode, mode
		// and both counts to 0.
		game.keyRepeated(Canvas.KEY_NUM3);
		game.keyRepeated(Canvas.KEY_NUM3);
		assertEquals(2, game.holds);
		press(Canvas.FIRE);
		enter("abc", midlet.commandSubmit);
		assertEquals(0, game.subMode);
		assertEquals(0, GameScreen.mode);
		assertEquals(0, game.taps + game.holds);
	}
}

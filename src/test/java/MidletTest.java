import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MainMidlet headless in MicroEmulator and drives it as a
 * user would: keys on the canvas, commands on the forms it opens.
 */
public abstract class MidletTest {
	protected static MainMidlet midlet;
	protected static GameScreen game;

	/** Starts the MIDlet; the splash is painted as the phone would, then its loader opens the first screen. */
	protected static void start() throws Exception {
		// The MIDP-2.0 profile property is set before the emulator starts the MIDlet.
		System.setProperty("microedition.profiles", "MIDP-2.0");
		SplashCanvas.initialized = false; // as in the new VM of a start on the phone
		// The earlier instance is kept so the wait below tells the new MIDlet from the one of a
		// previous start in this JVM; without it the wait could pass at once on the old one.
		MainMidlet previous = midlet;
		Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "MainMidlet"});
		waitUntil(() -> MIDletBridge.getCurrentMIDlet() != previous);
		midlet = (MainMidlet) MIDletBridge.getCurrentMIDlet();
		game = midlet.gameScreen;
		// An off-screen 176x220 image stands in for the phone's screen; the splash is painted only
		// while it is shown.
		Graphics screen = Image.createImage(176, 220).getGraphics();
		waitUntil(() -> {
			if (current() == midlet.animationScreen)
				midlet.animationScreen.paint(screen);
			return current() == game;
		});
		midlet.animationScreen.loader.join(10000); // the first screen is fully opened
	}

	protected static Displayable current() {
		return midlet.display.getCurrent();
	}

	/** Presses the key of a game action: Canvas.UP, DOWN, RIGHT or FIRE. */
	protected static void press(int action) {
		game.keyPressed(game.getKeyCode(action));
	}

	/** Moves the selection down to a row, and presses FIRE on it. */
	protected static void fire(int row) {
		// Pressing DOWN stops after 12 steps, so an unreachable row fails the assert instead of
		// looping forever.
		for (int i = 0; i < 12 && game.selectedIndex != row; i++)
			press(Canvas.DOWN);
		assertEquals(row, game.selectedIndex);
		press(Canvas.FIRE);
	}

	/** Opens a menu row of the start screen: 0 Profile, 1 Values, 2 Timers, 3 Note, 4 Steps, 5 Search, 6 SMS, 7 Page. */
	protected static void menu(int item) {
		game.showScreen(81);
		// Menu rows start at 2 in mode 0 and at 1 otherwise: menu(7) fires row 9 in mode 0, row 8
		// in mode 1.
		fire(item + (GameScreen.mode == 0 ? 2 : 1));
	}

	/** Types a text in the input form shown and fires a command on it. */
	protected static void enter(String text, Command command) {
		game.inputField.setString(text);
		midlet.commandAction(command, current());
	}

	/** Waits until the display shows a screen of the given class. */
	protected static void waitFor(Class shown) throws InterruptedException {
		waitUntil(() -> shown.isInstance(current()));
	}

	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// The condition is polled up to 200 times, 50 ms apart (about 10 s), then checked once
		// more so a timeout fails the test.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}
}

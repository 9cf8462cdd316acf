import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The page viewer: a bundled page laid out and browsed, a form sent over http, the last page resumed. */
public class PageTest extends MidletTest {
	@BeforeClass
	public static void startMidlet() throws Exception {
		start();
	}

	/** The token of the page shown with the given text. */
	private static Token token(String text) {
		for (int i = 0; i < game.lines.size(); i++) {
			LineBox line = (LineBox) game.lines.elementAt(i);
			for (int j = 0; j < line.size(); j++)
				if (text.equals(((Token) line.get(j)).text))
					return (Token) line.get(j);
		}
		return null;
	}

	@Test
	public void bundledPageIsLaidOutAndItsLinkFollowedAndBack() throws Exception {
		menu(7);
		assertEquals(60, game.screen);
		assertEquals("Welcome", game.pageTitle);
		assertTrue(token("bold").font.isBold());
		assertTrue(token("italic").font.isItalic());
		assertNotNull(token("&"));
		// The bold word is laid out on a line below the title word.
		assertTrue(token("bold").top > token("Welcome").top);
		for (int i = 0; i < game.lines.size(); i++) {
			LineBox line = (LineBox) game.lines.elementAt(i);
			Token last = (Token) line.get(line.size() - 1);
			// Every line ends within marginRight, unless it holds a single token, which may be
			// wider than the line.
			assertTrue(last.left + last.width <= GameScreen.marginRight || line.size() == 1);
		}
		assertEquals("page2.html", ((Token) game.focusable.elementAt(0)).url);

		press(Canvas.FIRE);
		assertEquals("resource:///page2.html", game.pageUrl);
		assertEquals("Page 2", game.pageTitle);
		// The right soft key goes back one page, and from the first page back to start screen 81.
		game.keyPressed(GameScreen.rightSoftKey.intValue());
		assertEquals("resource://index.html", game.pageUrl);
		game.keyPressed(GameScreen.rightSoftKey.intValue());
		assertEquals(81, game.screen);
	}

	@Test
	public void formFieldsAreFilledThroughTheirDialogsAndPosted() throws Exception {
		// Port 0 has the system pick a free port, which is read back when the page is opened.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final String[] posted = new String[1];
		// Every path gets the same form page, and the last request is recorded as "METHOD URI
		// body".
		server.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			for (int b; (b = in.read()) != -1;)
				body.write(b);
			posted[0] = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body;
			byte[] page = ("<title>Form</title><form action=\"/send\" method=\"post\">"
					+ "<input name=\"who\" value=\"x\"><input type=\"password\" name=\"pin\">"
					+ "<select name=\"size\"><option value=\"s\">Small<option value=\"l\">Large</select>"
					+ "<input type=\"hidden\" name=\"id\" value=\"7\"><input type=\"submit\"></form>").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, page.length);
			OutputStream out = exchange.getResponseBody();
			out.write(page);
			out.close();
		});
		server.start();
		try {
			game.openPage("http://127.0.0.1:" + server.getAddress().getPort() + "/form", "Form", 0, 0, false, 0, null, 60);
			assertEquals("Form", game.pageTitle);

			press(Canvas.FIRE);
			waitFor(TextEntryScreen.class);
			TextEntryScreen text = (TextEntryScreen) current();
			text.textField.setString("Ann Lee");
			// doneCommand is private, so reflection fires it as the user's command would.
			Field done = TextEntryScreen.class.getDeclaredField("doneCommand");
			done.setAccessible(true);
			text.commandAction((Command) done.get(text), text);
			waitFor(GameScreen.class);

			// Focus runs who, pin, size, submit: two DOWN presses go from who to the select, and
			// the hidden field takes no focus.
			press(Canvas.DOWN);
			press(Canvas.DOWN);
			press(Canvas.FIRE);
			waitFor(ChoiceScreen.class);
			ChoiceScreen choice = (ChoiceScreen) current();
			choice.setSelectedIndex(1, true);
			choice.commandAction(List.SELECT_COMMAND, choice);
			waitFor(GameScreen.class);

			press(Canvas.DOWN);
			press(Canvas.FIRE);
			// Fields go in document order, the space is form-encoded as "+", the empty pin is
			// still sent as "pin=", and the hidden id is included.
			assertEquals("POST /send who=Ann+Lee&pin=&size=l&id=7", posted[0]);
			// Posting the form adds one entry to the history.
			assertEquals(1, game.history.size());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void lastPageIsResumedAtTheNextStart() throws Exception {
		menu(7);
		press(Canvas.FIRE);
		// The page shown when the MIDlet is destroyed is reopened at the next start.
		midlet.destroyApp(true);
		start();
		assertEquals(60, game.screen);
		assertEquals("resource:///page2.html", game.pageUrl);

		// Leaving the viewer before the end makes the next start open screen 81 again.
		game.keyPressed(GameScreen.rightSoftKey.intValue());
		midlet.destroyApp(true);
		start();
		assertEquals(81, game.screen);
		assertSame(game, current());
	}
}

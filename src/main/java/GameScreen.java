import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * The main canvas of the application: the start screen and its menu, the
 * input screens, the contact search and the page viewer.
 */
public final class GameScreen extends Canvas {
	/** Screen layout values, set by the loading screen on its first paint. */
	public static int screenWidth, screenHeight, displayWidth, displayHeight, headerHeight, titleHeight,
			contentHeight, pageWidth, marginLeft, marginRight, cursorX, scrollY, focusIndex;

	/** Font styles: the default one and the one of the page text being laid out. */
	public static int defaultStyle = Font.STYLE_PLAIN, currentStyle;

	/** Whether the screen is a small one. */
	public static boolean smallScreen;

	/** The font the screens are drawn with. */
	public static Font font = Font.getDefaultFont();

	/** The phone's platform name. */
	public static String platform;

	/** Key codes of the left and right soft keys. */
	public static Integer leftSoftKey = new Integer(-6), rightSoftKey = new Integer(-7);

	/** The mode of the screens, and the width of the canvas set by showScreen. */
	public static int mode, width;

	/** The contacts read by the ContactLoader, and their count. */
	public static Vector contactNames = new Vector(), contactNumbers = new Vector();
	public static int contactCount;

	/** The record store that keeps the last page shown. */
	private static final String LAST_PAGE = "lastPage";

	/** Kinds of form fields, by Setting.kind. */
	private static final String[] KINDS = {"text", "password", "hidden", "submit", "select"};

	/** Tags that end a line of a page. */
	private static final String LINE_TAGS = " br p div h1 h2 h3 h4 h5 h6 li tr ";

	public MainMidlet midlet;

	/** The texts of the screens, a line of myText.txt each. */
	public String[] texts;

	/** Ticks each second: timers, search. */
	public Timer timer;

	/** The text field of the input form. */
	public TextField inputField;

	public int screen, selectedIndex, subMode, stage, taps, holds, step, offset, itemHeight, timerA, timerB, maxContacts;
	public String mainText = "", name = "", maskedName = "", subText = "", answer = "", query = "";
	public String[] values = {"", "", "", ""};
	public String[] friends = {};
	public boolean busy, resumeLastPage;

	/** The last page of the previous run, read by init(). */
	public String savedUrl, savedTitle, savedData;
	public int savedX, savedY, savedMode;

	/** The contact loader run again for a search. */
	private ContactLoader loader;

	/** The page shown: its address, title, request data, horizontal offset and request mode. */
	String pageUrl, pageTitle = "", pageData;
	private int pageX, pageMode;

	/** The page's LineBoxes, its links and fields, the pages left, the methods of its forms. */
	Vector lines = new Vector(), focusable = new Vector(), history = new Vector();
	private Vector methods = new Vector();

	/** The height of the page's lines but the last, and of the last. */
	private int pageHeight, lineHeight;

	private TextEntryScreen textEntry;
	private ChoiceScreen choiceScreen;

	/** Creates the canvas for the midlet. */
	public GameScreen(MainMidlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		// Rows are the font height plus 4, so text drawn at y + 2 has 2 pixels above and below it.
		itemHeight = font.getHeight() + 4;
		offset = 4;
	}

	/** Starts the timer and the contact loader, and reads the last page shown. */
	public void init() throws Exception {
		timer = new Timer();
		// The first tick comes one second after init, then one every second.
		timer.schedule(new TimerTask() {
			public void run() {
				tick();
			}
		}, 1000, 1000);
		new ContactLoader(midlet).start();
		// Creating the store when it is missing makes a first run see zero records and resume
		// nothing.
		RecordStore store = RecordStore.openRecordStore(LAST_PAGE, true);
		if (store.getNumRecords() > 0) {
			// release() deletes the store before adding, so it holds at most one record, and that
			// record has ID 1.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			// The fields are read in the order release() writes them: address, title, x, y, mode,
			// data.
			savedUrl = in.readUTF();
			savedTitle = in.readUTF();
			savedX = in.readInt();
			savedY = in.readInt();
			savedMode = in.readInt();
			savedData = in.readUTF();
			resumeLastPage = true;
		}
		store.closeRecordStore();
	}

	/** Sleeps for the given milliseconds. */
	public static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	/** Reads a text resource, a line an entry. */
	public String[] loadTexts(String resource) {
		Vector entries = new Vector();
		try {
			// The whole resource is decoded as UTF-8 and split on '\n'. A trailing newline adds no
			// empty entry, so "a\nb\n" gives {"a", "b"}.
			String all = new String(read(getClass().getResourceAsStream(resource)), "UTF-8");
			for (int start = 0, end; start < all.length(); start = end + 1) {
				end = all.indexOf('\n', start);
				if (end == -1)
					end = all.length();
				entries.addElement(all.substring(start, end));
			}
		} catch (Exception e) {
			System.out.println("Texts loading problem");
		}
		// If reading fails, the array holds only the lines gathered before the failure, which is
		// none when the resource itself could not be read.
		String[] result = new String[entries.size()];
		entries.copyInto(result);
		return result;
	}

	/** Keeps the page shown for the next start (or forgets it), and recycles the page. */
	public void release() {
		try {
			// The old record is always dropped, so leaving from any screen but the page viewer
			// means the next start resumes nothing.
			RecordStore.deleteRecordStore(LAST_PAGE);
		} catch (Exception e) {
		}
		if (screen == 60 && pageUrl != null)
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				out.writeUTF(pageUrl);
				out.writeUTF(pageTitle);
				out.writeInt(pageX);
				out.writeInt(scrollY);
				out.writeInt(pageMode);
				// writeUTF cannot take null, so no data is stored as "". A text over 65535 encoded
				// bytes throws, and the page is then not saved.
				out.writeUTF(pageData == null ? "" : pageData);
				RecordStore store = RecordStore.openRecordStore(LAST_PAGE, true);
				store.addRecord(bytes.toByteArray(), 0, bytes.size());
				store.closeRecordStore();
			} catch (Exception e) {
				System.out.println("Last page not saved");
			}
		// The page is recycled only after its fields have been written.
		clearPage();
	}

	/** Shows the canvas with the given screen. */
	public void showScreen(int s) {
		screen = s;
		// Screen 13 starts on row 8 because its rows 0 to 7 are null.
		selectedIndex = s == 13 ? 8 : 0;
		// startSearch sizes its list from this width.
		width = getWidth();
		midlet.display.setCurrent(this);
		repaint();
	}

	/** The screen a page is shown on. */
	public int getState() {
		return screen;
	}

	/**
	 * Opens a page: reads it, lays it out and shows it on the screen state.
	 * @param keep whether the page being left is kept for going back
	 * @param requestMode 1 posts data, 0 gets with data as the query
	 */
	public void openPage(String url, String title, int x, int y, boolean keep, int requestMode, String data, int state) {
		// Resolving happens before pageUrl is replaced, since a relative address is taken against
		// the page being left.
		url = resolve(url);
		String body;
		try {
			body = new String(fetch(url, requestMode, data), "UTF-8");
		} catch (Exception e) {
			System.out.println("Page not opened: " + url + " " + e);
			midlet.playAlert(4);
			return;
		}
		if (keep && pageUrl != null)
			history.addElement(new Object[] {pageUrl, pageTitle, new int[] {pageX, scrollY, pageMode}, pageData});
		// The old tokens are recycled before layout() obtains new ones.
		clearPage();
		pageUrl = url;
		pageTitle = title;
		pageX = x;
		pageMode = requestMode;
		pageData = data;
		layout(body);
		scrollY = y;
		focusIndex = 0;
		showScreen(state);
	}

	/** Lists the contacts whose name holds the query, in any case. */
	public void startSearch() {
		Vector found = new Vector();
		for (int i = 0; i < contactNames.size(); i++) {
			String contact = (String) contactNames.elementAt(i);
			// This is a case-insensitive substring match, so an empty query lists every contact.
			if (contact.toLowerCase().indexOf(query.toLowerCase()) != -1)
				found.addElement(contact);
		}
		friends = new String[found.size()];
		found.copyInto(friends);
		// This is how many rows fit in 70% of the width. For example, width 240, offset 4 and row
		// height 20 give (168 - 4) / 20 = 8. Matches beyond it are not listed.
		step = (width * 70 / 100 - offset) / itemHeight;
		subMode = 5;
		showScreen(90);
		if (friends.length == 0)
			midlet.playAlert(4);
	}

	/** Sends the query as a text message to the number in subText. */
	public void sendSms() {
		try {
			MessageConnection connection = (MessageConnection) Connector.open("sms://" + subText);
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(query);
			connection.send(message);
			connection.close();
			midlet.playAlert(1);
		} catch (Exception e) {
			midlet.playAlert(4);
		}
	}

	/** Each second: counts the timers down and runs a pending search. */
	private void tick() {
		// A timer counts down only while it is positive, alerts once on reaching 0, and stays off
		// at 0.
		if (timerA > 0 && --timerA == 0)
			midlet.playAlert(3);
		if (timerB > 0 && --timerB == 0)
			midlet.playAlert(3);
		// A pending search takes at least two ticks. The first empties the lists and starts a
		// fresh loader, and a later one, after that thread has ended, runs the search and clears
		// busy.
		if (busy && mode == 10)
			if (loader == null) {
				contactNames.removeAllElements();
				contactNumbers.removeAllElements();
				contactCount = 0;
				loader = new ContactLoader(midlet);
				loader.start();
			} else if (!loader.isAlive()) {
				loader = null;
				startSearch();
				busy = false;
			}
		// Repainting every second keeps the countdowns and the busy line current.
		repaint();
	}

	/** Drawing the screen: title bar, content, soft key labels. */
	protected void paint(Graphics g) {
		g.setColor(0xFFF7E3);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setFont(font);
		g.setColor(0x204080);
		g.fillRect(0, 0, screenWidth, headerHeight);
		g.setColor(0xFFFFFF);
		g.drawString(title(), screenWidth / 2, (headerHeight - font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
		g.setColor(0);
		// Content is clipped below the title bar so scrolled rows and pages never draw over it.
		g.setClip(0, headerHeight, screenWidth, displayHeight - headerHeight);
		if (screen == 60)
			paintPage(g);
		else
			paintRows(g);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setFont(font);
		g.setColor(0);
		g.drawString(texts[11], 2, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString(texts[screen == 81 ? 13 : 12], screenWidth - 2, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/** The title of the screen shown. */
	private String title() {
		switch (screen) {
		case 60:
			return pageTitle;
		case 62:
			return texts[25];
		case 90:
			return texts[mode == 3 ? 7 : 8];
		default:
			return texts[screen == 10 ? 3 : screen == 11 ? 4 : screen == 13 ? 5 : screen == 14 ? 6 : 0];
		}
	}

	/** The labels of the rows of the screen shown, by selectedIndex; null where there is no row. */
	private String[] rows() {
		String[] valueRows = {texts[14], texts[15], texts[16], texts[17]};
		switch (screen) {
		case 81:
			// In mode 0 rows 0 and 1 are inputs. Otherwise the loop overwrites row 1, leaving one
			// input row. Either way the last eight rows are texts[3] to texts[10], which fire()
			// numbers from 0.
			String[] menu = new String[mode == 0 ? 10 : 9];
			menu[0] = texts[1];
			menu[1] = texts[2];
			for (int i = menu.length - 8; i < menu.length; i++)
				menu[i] = texts[i - menu.length + 11];
			return menu;
		case 10:
			return new String[] {texts[1], texts[2], texts[6]};
		case 11:
			return valueRows;
		case 13:
			// The null rows are skipped by painting and moving, so indexes 8 and 9 stay matched to
			// timerA and timerB in value().
			return new String[] {null, null, null, null, null, null, null, null, texts[18], texts[19]};
		case 14:
			return new String[] {texts[6]};
		case 90:
			if (mode == 3)
				return subMode == 0 ? valueRows : new String[] {texts[20]};
			if (subMode != 5)
				return new String[] {texts[21]};
			String[] shown = new String[Math.min(step, friends.length)];
			System.arraycopy(friends, 0, shown, 0, shown.length);
			return shown;
		}
		return new String[0];
	}

	/** The value shown on an input row of the screen shown, null on other rows. */
	private String value(int row) {
		switch (screen) {
		case 81:
			return row == 0 ? (mode == 0 ? mainText : subText) : row == 1 && mode == 0 ? maskedName : null;
		case 10:
			return row == 0 ? mainText : row == 1 ? name : subText;
		case 11:
			return values[row];
		case 13:
			return String.valueOf(row == 8 ? timerA : timerB);
		case 14:
			return subText;
		case 90:
			return mode == 3 ? (subMode == 0 ? values[row] : answer) : subMode == 0 ? query : null;
		}
		return null;
	}

	/** Draws the rows, the selected one in view and highlighted. */
	private void paintRows(Graphics g) {
		String[] rows = rows();
		int y = headerHeight + offset;
		// Drawing starts late enough to keep the selected row in view. For example, 276 free
		// pixels and 20-pixel rows fit 13 rows, so selecting row 15 starts at row 3.
		for (int i = Math.max(0, selectedIndex - (displayHeight - y) / itemHeight + 1); i < rows.length; i++) {
			if (rows[i] == null)
				continue;
			if (i == selectedIndex) {
				g.setColor(0xC0D0F0);
				g.fillRect(0, y, screenWidth, itemHeight);
				g.setColor(0);
			}
			String value = value(i);
			g.drawString(value == null ? rows[i] : rows[i] + ": " + value, marginLeft, y + 2, Graphics.TOP | Graphics.LEFT);
			y += itemHeight;
		}
		if (counting()) {
			g.drawString(texts[22] + ": " + taps + "  " + texts[23] + ": " + holds, marginLeft, y + 2, Graphics.TOP | Graphics.LEFT);
			y += itemHeight;
		}
		if (busy && screen == 90)
			g.drawString(texts[24], marginLeft, y + 2, Graphics.TOP | Graphics.LEFT);
	}

	/** Whether digit keys count taps and holds: screen 90 before a search. */
	private boolean counting() {
		return screen == 90 && mode != 3 && stage == 0 && subMode == 0;
	}

	/** A key is pressed. */
	protected void keyPressed(int key) {
		if (screen == 62) {
			// The pressed key becomes the left soft key. If it was the right one, the old left key
			// takes its place, so the two keys stay distinct.
			if (key == rightSoftKey.intValue())
				rightSoftKey = leftSoftKey;
			leftSoftKey = new Integer(key);
			showScreen(81);
			return;
		}
		int action = getGameAction(key);
		// Digit counting is checked first, so on the counting screen digits do nothing else. The
		// right soft key is checked before the left one and FIRE.
		if (counting() && key >= KEY_NUM0 && key <= KEY_NUM9)
			taps++;
		else if (key == rightSoftKey.intValue())
			back();
		else if (key == leftSoftKey.intValue() || action == FIRE)
			fire();
		else if (action == UP || action == DOWN)
			move(action == DOWN ? 1 : -1);
		else if (action == RIGHT && screen == 90 && mode == 3)
			if (subMode == 6) {
				mode = 0;
				showScreen(81);
			} else {
				subMode = subMode == 0 ? 5 : 6;
				selectedIndex = 0;
			}
		repaint();
	}

	/** A key is held down. */
	protected void keyRepeated(int key) {
		if (counting() && key >= KEY_NUM0 && key <= KEY_NUM9)
			holds++;
		repaint();
	}

	/** Moves the selection (or the focus on a page) by one. */
	private void move(int direction) {
		if (screen == 60) {
			// Focus moves only to a link or field whose top is inside the view. Otherwise the page
			// scrolls one row, held between 0 and the page height less the view, which is 0 for a
			// short page.
			int next = focusIndex + direction, view = displayHeight - headerHeight;
			if (next >= 0 && next < focusable.size()) {
				int top = ((Token) focusable.elementAt(next)).top;
				if (top >= scrollY && top < scrollY + view) {
					focusIndex = next;
					return;
				}
			}
			scrollY = Math.max(0, Math.min(scrollY + direction * itemHeight, pageHeight + lineHeight - view));
			return;
		}
		String[] rows = rows();
		// The selection wraps at both ends and skips null rows. This needs at least one non-null
		// row.
		if (rows.length > 0)
			do
				selectedIndex = (selectedIndex + direction + rows.length) % rows.length;
			while (rows[selectedIndex] == null);
	}

	/** Goes back: to the page before, to the start screen, or out of the application. */
	private void back() {
		if (screen == 81) {
			midlet.destroyApp(true);
			midlet.notifyDestroyed();
		} else if (screen == 60 && !history.isEmpty()) {
			Object[] page = (Object[]) history.lastElement();
			history.removeElementAt(history.size() - 1);
			int[] place = (int[]) page[2];
			// The page is fetched again, and keep is false so it is not pushed back onto the
			// history.
			openPage((String) page[0], (String) page[1], place[0], place[1], false, place[2], (String) page[3], getState());
		} else
			showScreen(81);
	}

	/** Acts on the selected row, or the focused link or field of a page. */
	private void fire() {
		if (screen == 60) {
			firePage();
			return;
		}
		// Menu entries are numbered after the one or two input rows that rows() puts first.
		int menu = selectedIndex - (mode == 0 ? 2 : 1);
		if (screen == 81 && menu >= 0) {
			switch (menu) {
			case 0:
				showScreen(10);
				break;
			case 1:
				showScreen(11);
				break;
			case 2:
				mode = 1;
				showScreen(13);
				break;
			case 3:
				mode = 1;
				showScreen(14);
				break;
			case 4:
				mode = 3;
				subMode = 0;
				showScreen(90);
				break;
			case 5:
				mode = 0;
				stage = 0;
				subMode = 0;
				taps = 0;
				holds = 0;
				showScreen(90);
				break;
			case 6:
				showSmsForm(subText);
				break;
			default:
				// The page screen is shown before the fetch, so it is already current while the
				// index loads.
				showScreen(60);
				openPage("resource://index.html", texts[10], 0, 0, false, 0, null, 60);
			}
			return;
		}
		String[] rows = rows();
		if (selectedIndex >= rows.length)
			return;
		if (screen == 90 && mode != 3 && subMode == 5) {
			// The number is looked up by name, so with duplicate names the first contact's number
			// is used.
			int contact = contactNames.indexOf(friends[selectedIndex]);
			showSmsForm(contact == -1 ? "" : (String) contactNumbers.elementAt(contact));
			return;
		}
		// The name row is edited from the real name, not from maskedName, in a password field.
		boolean secret = (screen == 81 && mode == 0 || screen == 10) && selectedIndex == 1;
		inputField = new TextField(rows[selectedIndex], secret ? name : value(selectedIndex), 64, secret ? TextField.PASSWORD : TextField.ANY);
		Form form = new Form(rows[selectedIndex]);
		form.append(inputField);
		// Only the query form of a search gets the Search and Enter commands.
		if (screen == 90 && mode != 3) {
			form.addCommand(midlet.commandSearch);
			form.addCommand(midlet.commandEnter);
		}
		showForm(form, midlet.commandSubmit);
	}

	/** Opens the SMS form with the given number. */
	private void showSmsForm(String number) {
		Form form = new Form(texts[9]);
		midlet.tfNumber = new TextField(texts[26], number, 64, TextField.ANY);
		midlet.tfMessage = new TextField(texts[27], "", 160, TextField.ANY);
		form.append(midlet.tfNumber);
		form.append(midlet.tfMessage);
		showForm(form, midlet.commandSendSms);
	}

	/** Shows a form with its command and Confirm, the midlet listening. */
	private void showForm(Form form, Command command) {
		form.addCommand(command);
		form.addCommand(midlet.commandConfirm);
		form.setCommandListener(midlet);
		midlet.display.setCurrent(form);
	}

	/** Follows the focused link, or edits or submits the focused field. */
	private void firePage() {
		if (focusIndex >= focusable.size())
			return;
		Token token = (Token) focusable.elementAt(focusIndex);
		Setting setting = token.setting;
		if (setting == null)
			openPage(token.url, pageTitle, 0, 0, true, 0, null, getState());
		else if (setting.kind == 3)
			submit(setting.parent);
		else if (setting.kind == 4) {
			if (choiceScreen == null)
				choiceScreen = new ChoiceScreen(setting.title, midlet);
			choiceScreen.setTitle(setting.title);
			choiceScreen.populate(setting);
			midlet.display.setCurrent(choiceScreen);
		} else {
			if (textEntry == null)
				textEntry = new TextEntryScreen(setting.title, midlet);
			textEntry.setTitle(setting.title);
			textEntry.show(setting, setting.maxLength, setting.kind == 1 ? TextField.PASSWORD : TextField.ANY);
			midlet.display.setCurrent(textEntry);
		}
	}

	/** Sends the named fields of a form, URL-encoded, to its action with its method. */
	private void submit(SettingGroup group) {
		StringBuffer data = new StringBuffer();
		for (int i = 0; i < group.getItemCount(); i++) {
			Setting setting = group.getItem(i);
			// Fields without a name attribute are not sent.
			if (setting.title == null)
				continue;
			// For a select, the value sent is the chosen Choice's name, which is the option's
			// value or else its label.
			String value = setting.kind == 4 ? ((Choice) setting.choices.elementAt(setting.selectedIndex)).name : setting.value;
			// Pairs are joined with '&', for example "q=a+b&n=1".
			data.append(data.length() == 0 ? "" : "&").append(encode(setting.title)).append('=').append(encode(value));
		}
		// The method was recorded when the form tag was read. A missing or non-post method means a
		// GET with the data as the query.
		String method = (String) methods.elementAt(group.index);
		openPage(group.name, pageTitle, 0, 0, true, "post".equalsIgnoreCase(method) ? 1 : 0, data.toString(), getState());
	}

	/** URL-encodes a text (UTF-8, a space as '+'). */
	private static String encode(String text) {
		StringBuffer out = new StringBuffer();
		byte[] bytes;
		try {
			bytes = text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = text.getBytes();
		}
		for (int i = 0; i < bytes.length; i++) {
			int c = bytes[i] & 0xFF;
			if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || "-_.*".indexOf(c) != -1)
				out.append((char) c);
			else if (c == ' ')
				out.append('+');
			else
				out.append('%').append(Integer.toHexString(c | 0x100).substring(1).toUpperCase());
		}
		return out.toString();
	}

	/** Resolves an address against the page shown. */
	private String resolve(String url) {
		// Addresses holding "://" are absolute, and before any page is shown nothing can be
		// resolved.
		if (pageUrl == null || url.indexOf("://") != -1)
			return url;
		return (url.startsWith("/") ? HtmlElement.getOrigin(pageUrl) : HtmlElement.getDirectory(pageUrl) + "/") + url;
	}

	/** Reads an address: a resource of the jar, or over http (mode 1 posts data, mode 0 gets). */
	private byte[] fetch(String url, int requestMode, String data) throws IOException {
		if (url.startsWith("resource://")) {
			String path = url.substring(11);
			if (path.indexOf('?') != -1)
				path = path.substring(0, path.indexOf('?'));
			return read(getClass().getResourceAsStream(path.startsWith("/") ? path : "/" + path));
		}
		// The data becomes a query string only for a GET with non-empty data.
		boolean query = requestMode == 0 && data != null && data.length() > 0;
		HttpConnection connection = (HttpConnection) Connector.open(query ? url + "?" + data : url);
		try {
			if (requestMode == 1) {
				connection.setRequestMethod(HttpConnection.POST);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.openOutputStream();
				// A POST needs non-null data. submit() always passes a string.
				out.write(data.getBytes("UTF-8"));
				out.close();
			}
			return read(connection.openInputStream());
		} finally {
			// The connection is closed even when sending or reading throws.
			connection.close();
		}
	}

	/** Reads a stream to its end and closes it. */
	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[512];
		for (int n; (n = in.read(buffer)) != -1;)
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}

	/** Lays the page's body out in LineBoxes of Tokens, wrapping between the margins. */
	private void layout(String body) {
		HtmlElement element = new HtmlElement();
		String link = null, option = null;
		boolean inTitle = false;
		SettingGroup group = null;
		Setting select = null;
		// Every page starts in the default style whatever the last page left open.
		currentStyle = defaultStyle;
		pageHeight = 0;
		lineHeight = 0;
		// After clearPage the line list is empty, so this always opens the first LineBox.
		newLine();
		for (int i = 0; i < body.length();) {
			i = element.parse(body, i);
			String tag = element.type == HtmlElement.TAG ? element.tag.toLowerCase() : "";
			if (element.type == HtmlElement.TEXT) {
				String label = element.text.trim();
				// Text inside a select becomes a Choice. An empty text is dropped, and a pending
				// option value is used once.
				if (inTitle)
					pageTitle = label;
				else if (select == null)
					words(element.text, link);
				else if (label.length() > 0) {
					select.choices.addElement(new Choice(option == null ? label : option, label));
					option = null;
				}
			} else if (tag.equals("b") || tag.equals("strong"))
				style(Font.STYLE_BOLD, element.closing);
			else if (tag.equals("i") || tag.equals("em"))
				style(Font.STYLE_ITALIC, element.closing);
			else if (tag.equals("u"))
				style(Font.STYLE_UNDERLINED, element.closing);
			else if (LINE_TAGS.indexOf(" " + tag + " ") != -1)
				newLine();
			else if (tag.equals("a"))
				link = element.closing ? null : element.getAttribute("href", true);
			else if (tag.equals("title"))
				inTitle = !element.closing;
			else if (tag.equals("img"))
				image(element.getAttribute("src", true), link);
			else if (tag.equals("form") && !element.closing) {
				group = new SettingGroup();
				String action = element.getAttribute("action", true);
				// A form without an action is sent to the page's own address.
				group.name = action == null ? pageUrl : action;
				group.index = methods.size();
				methods.addElement(element.getAttribute("method", true));
			} else if (tag.equals("input")) {
				String type = element.getAttribute("type", true);
				field(group, type == null ? "text" : type, element);
			} else if (tag.equals("select"))
				if (element.closing)
					select = null;
				else {
					select = field(group, "select", element);
					select.choices = new Vector();
				}
			else if (tag.equals("option"))
				option = element.getAttribute("value", true);
		}
	}

	/** Turns a font style on, or off at a closing tag. */
	private static void style(int style, boolean closing) {
		// Styles are bits. A closing tag clears its bit even when the same tag is still open
		// further out.
		currentStyle = closing ? currentStyle & ~style : currentStyle | style;
	}

	/** Lays out the words of a text. */
	private void words(String text, String link) {
		Font wordFont = Font.getFont(font.getFace(), currentStyle, font.getSize());
		// The loop runs one past the end so the last word is closed. Any character up to ' '
		// separates words.
		for (int i = 0, start = -1; i <= text.length(); i++) {
			boolean space = i == text.length() || text.charAt(i) <= ' ';
			if (!space && start == -1)
				start = i;
			else if (space && start != -1) {
				String word = text.substring(start, i);
				// The word's width includes a trailing space, which gives the gap to the next
				// token.
				Token token = place(wordFont.stringWidth(word + " "), wordFont.getHeight(), wordFont);
				token.text = word;
				token.url = link;
				if (link != null)
					focus(token);
				start = -1;
			}
		}
	}

	/** Lays out an image. */
	private void image(String src, String link) {
		try {
			byte[] bytes = fetch(resolve(src), 0, null);
			Image image = Image.createImage(bytes, 0, bytes.length);
			// The 2 extra pixels leave a 1-pixel border, since the image is drawn at x + 1, y + 1.
			Token token = place(image.getWidth() + 2, image.getHeight() + 2, font);
			token.image = image;
			token.url = link;
			if (link != null)
				focus(token);
		} catch (Exception e) {
			System.out.println("Image not loaded: " + src);
		}
	}

	/** Makes the Setting of a form field, laid out as a token unless hidden. */
	private Setting field(SettingGroup group, String kind, HtmlElement element) {
		Setting setting = new Setting(group, 0);
		// A type not in KINDS keeps whatever kind the constructor set.
		for (int k = 0; k < KINDS.length; k++)
			if (KINDS[k].equalsIgnoreCase(kind))
				setting.kind = k;
		setting.title = element.getAttribute("name", true);
		setting.value = element.getAttribute("value", true);
		if (setting.value == null)
			setting.value = "";
		String maxLength = element.getAttribute("maxlength", true);
		setting.maxLength = maxLength == null ? 64 : Integer.parseInt(maxLength);
		setting.hidden = setting.kind == 2;
		group.addItem(setting);
		if (!setting.hidden) {
			// A field box is eight "M"s wide plus 6 pixels. paintPage draws the box 3 pixels
			// narrower.
			Token token = place(font.stringWidth("MMMMMMMM") + 6, font.getHeight() + 2, font);
			token.setting = setting;
			focus(token);
		}
		return setting;
	}

	/** Makes a token a focus stop, unless it is the next word of the same link. */
	private void focus(Token token) {
		// The words of one link share the same href String, so the reference comparison makes a
		// single focus stop per link.
		if (focusable.isEmpty() || token.url == null || ((Token) focusable.lastElement()).url != token.url)
			focusable.addElement(token);
	}

	/** Places a token on the line being laid out, on a new line when it does not fit. */
	private Token place(int tokenWidth, int tokenHeight, Font tokenFont) {
		// A token wraps only if the line already holds something, so an over-wide token sits alone
		// on its own line.
		if (cursorX + tokenWidth > marginRight && cursorX > marginLeft)
			newLine();
		LineBox line = (LineBox) lines.lastElement();
		// A token's top is the page height above the current line.
		Token token = Token.obtain(cursorX, 0, pageHeight, tokenWidth, tokenFont, line);
		line.addChild(token);
		cursorX += tokenWidth;
		lineHeight = Math.max(lineHeight, tokenHeight);
		return token;
	}

	/** Ends the line being laid out, unless it is empty. */
	private void newLine() {
		// An empty line is not ended, so repeated line tags add no blank lines.
		if (!lines.isEmpty() && cursorX == marginLeft)
			return;
		// pageHeight counts only ended lines. A new line is at least one font height tall.
		pageHeight += lineHeight;
		lineHeight = font.getHeight();
		LineBox line = LineBox.obtain(0);
		line.index = lines.size();
		lines.addElement(line);
		cursorX = marginLeft;
	}

	/** Recycles the LineBoxes and Tokens of the page. */
	private void clearPage() {
		for (int i = 0; i < lines.size(); i++) {
			LineBox line = (LineBox) lines.elementAt(i);
			for (int j = 0; j < line.size(); j++)
				Token.recycle((Token) line.get(j));
			LineBox.recycle(line);
		}
		lines.removeAllElements();
		focusable.removeAllElements();
		// Form methods are indexed per page, so they are cleared with the page's tokens.
		methods.removeAllElements();
	}

	/** Draws the page, scrolled, its focused link or field highlighted. */
	private void paintPage(Graphics g) {
		Token focused = focusIndex < focusable.size() ? (Token) focusable.elementAt(focusIndex) : null;
		for (int i = 0; i < lines.size(); i++) {
			LineBox line = (LineBox) lines.elementAt(i);
			for (int j = 0; j < line.size(); j++) {
				Token token = (Token) line.get(j);
				int x = token.left - pageX, y = headerHeight + token.top - scrollY;
				int height = token.image != null ? token.image.getHeight() : token.font.getHeight();
				// Every token of the focused link is highlighted, not only the focused one.
				if (focused != null && (token == focused || token.url != null && token.url == focused.url)) {
					g.setColor(0xC0D0F0);
					g.fillRect(x, y, token.width, height);
				}
				g.setColor(token.url != null ? 0x0000C0 : 0);
				g.setFont(token.font);
				if (token.image != null)
					g.drawImage(token.image, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
				else if (token.setting == null)
					g.drawString(token.text, x, y, Graphics.TOP | Graphics.LEFT);
				else {
					g.drawRect(x, y, token.width - 3, height);
					g.clipRect(x, y, token.width - 3, height);
					g.drawString(shown(token.setting), x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
					// The clip set for the field's text is reset to the content area for the next
					// tokens.
					g.setClip(0, headerHeight, screenWidth, displayHeight - headerHeight);
				}
			}
		}
	}

	/** The text a field shows: its value, stars for a password, the chosen label of a select. */
	private static String shown(Setting setting) {
		if (setting.kind == 4)
			return ((Choice) setting.choices.elementAt(setting.selectedIndex)).label;
		if (setting.kind != 1)
			return setting.value;
		StringBuffer stars = new StringBuffer();
		for (int i = 0; i < setting.value.length(); i++)
			stars.append('*');
		return stars.toString();
	}
}

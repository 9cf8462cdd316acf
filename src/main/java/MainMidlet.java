/*
 * Starts a mobile game and routes its text-entry commands back into the game screen. The
 * constructor builds the splash and game screens, loads the text table and sprite image, picks
 * soft-key codes from the detected platform, and creates commands whose labels come from that text
 * table. startApp shows the splash canvas and starts its loader thread once. commandAction copies
 * form input into GameScreen fields, chosen by the game screen's screen, mode, subMode and
 * selectedIndex, and then shows the game screen again. The static GameScreen fields written here
 * (platform, soft keys, mode) are shared with the rest of the game.
 */
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMidlet extends MIDlet implements CommandListener {
	/**
	 * Static, so it gates playAlert for every instance; when false, playAlert plays nothing.
	 */
	public static boolean soundEnabled = true;
	public Display display;
	public GameScreen gameScreen;
	public SplashCanvas animationScreen;
	public Image logo;
	public Image allImages;
	public Image spareImage;
	public TextField tfNumber;
	public TextField tfMessage;
	public Command commandConfirm;
	public Command commandSubmit;
	public Command commandSearch;
	public Command commandEnter;
	public Command commandSendSms;
	/**
	 * Cleared by the first startApp so a later startApp (after a pause) neither starts a second
	 * loader thread nor replaces the current screen.
	 */
	public boolean notStarted = true;
	/**
	 * Each row holds a platform substring, then the left and right soft-key codes. Rows are tried
	 * in order and the first substring found in the platform string wins.
	 */
	private static final Object[][] platformTable = {
            {"Nokia", new Integer(-6), new Integer(-7)},
            {"ricsson", new Integer(-6), new Integer(-7)},
            {"iemens", new Integer(-1), new Integer(-4)},
            {"otorola", new Integer(-21), new Integer(-22)},
            {"harp", new Integer(-21), new Integer(-22)},
            {"j2me", new Integer(-6), new Integer(-7)},
    };
	/**
	 * The order matters: texts must be loaded before the commands are built, because their labels
	 * are read from texts[246] to texts[249].
	 */
	public MainMidlet() {
		animationScreen = new SplashCanvas(this);
		gameScreen = new GameScreen(this);
		// A failing init is only logged, so construction goes on with a partly initialised game
		// screen.
		try {
			gameScreen.init();
		}
		catch (Exception e) {
			System.out.println("Scoremanager cannot initialize");
		}
		GameScreen.pause(1000);
		gameScreen.texts = gameScreen.loadTexts("/myText.txt");
		GameScreen.platform = null;
		// Either system property being present is enough to mark the platform as "motorola". Only
		// if both are null is a class probe tried.
		String motorolaProperty;
        if ((motorolaProperty = System.getProperty("com.mot.carrier.URL")) == null)
            motorolaProperty = System.getProperty("com.motorola.IMEI");
        if (motorolaProperty != null)
        	GameScreen.platform = "motorola";
        else
            try
            {
                // Any Throwable from the probe is swallowed, so a missing class just leaves
                // platform null for the next fallback.
                Class.forName("com.motorola.graphics.j3d.Graphics3D");
                GameScreen.platform = "motorola";
            }
            catch(Throwable e)
            {}

        // The standard MIDP platform property is used only when neither vendor check matched.
        if (GameScreen.platform == null)
        	GameScreen.platform = System.getProperty("microedition.platform");
        // Example: a detected "motorola" contains "otorola", so row 3 matches and sets left to -21
        // and right to -22. If no row matches, the soft-key fields keep whatever values they
        // already had.
        for(int i = 0; i < platformTable.length; i++)
        {
            String vendor = (String)platformTable[i][0];
            if(GameScreen.platform.indexOf(vendor) == -1)
                continue;
            // Row 1 swaps its two codes when the platform string contains "P900" or "P908";
            // otherwise it behaves like every other row.
            if(i == 1)
                if(GameScreen.platform.indexOf("P900") == -1 && GameScreen.platform.indexOf("P908") == -1)
                {
                	GameScreen.leftSoftKey = (Integer)platformTable[i][1];
                	GameScreen.rightSoftKey = (Integer)platformTable[i][2];
                } else
                {
                	GameScreen.leftSoftKey = (Integer)platformTable[i][2];
                	GameScreen.rightSoftKey = (Integer)platformTable[i][1];
                }
            else
            {
            	GameScreen.leftSoftKey = (Integer)platformTable[i][1];
            	GameScreen.rightSoftKey = (Integer)platformTable[i][2];
            }
            break;
        }

		// On failure allImages stays null and only a message is printed.
		try {
			allImages = Image.createImage("/allImages.png");
		}
		catch (Exception e) {
			System.out.println("All Images loading problem");
		}
		commandConfirm = new Command(gameScreen.texts[246], Command.BACK, 1);
		new Command("Invite", Command.HELP, 1);
		commandSubmit = new Command(gameScreen.texts[247], Command.OK, 1);
		commandEnter = new Command(gameScreen.texts[248], Command.OK, 1);
		commandSearch = new Command(gameScreen.texts[249], Command.OK, 1);
		new Command("Menu", Command.OK, 1);
		new Command("Number", Command.OK, 1);
		commandSendSms = new Command("Send SMS", Command.OK, 1);
		display = Display.getDisplay(this);
	}

	// startApp is called by the J2ME runtime
	public void startApp() throws MIDletStateChangeException {
		// Because the thread is started before setCurrent, loading may already be running when the
		// splash first paints.
		if (notStarted) {
			notStarted = false;
			animationScreen.loader = new Thread(animationScreen);
			animationScreen.loader.start();
			display.setCurrent(animationScreen);
		}
	}

	/**
	 * Values 0 to 4 select INFO, CONFIRMATION, WARNING, ALARM and ERROR. Any other value plays
	 * nothing.
	 */
	public final void playAlert(int i) {
		if (soundEnabled)
			switch (i) {
			case 0:
				AlertType.INFO.playSound(display);
				break;

			case 1:
				AlertType.CONFIRMATION.playSound(display);
				break;

			case 2:
				AlertType.WARNING.playSound(display);
				break;

			case 3:
				AlertType.ALARM.playSound(display);
				break;

			case 4:
				AlertType.ERROR.playSound(display);
				break;
			}
	}

	// pauseApp is called by the J2ME runtime
	public void pauseApp() {}

	// destroyApp is called by the J2ME runtime
	public void destroyApp(boolean unconditional) {
		// The catch means a null or already cancelled timer cannot stop release() and gc() from
		// running.
		try {
			gameScreen.timer.cancel();
		}
		catch (Exception e) {}
		gameScreen.release();
		System.gc();
	}

	// command action for Command is called by the J2ME runtime
	public void commandAction(Command c, Displayable s) {
			// Each branch below applies only when the trimmed input is non-empty. Empty input
			// leaves the current form showing, and a few branches return early instead.
			if (c == commandSubmit) {
				if (gameScreen.screen == 81) {
					// On screen 81, mode 0 stores the input as mainText (index 0) or as name
					// (index 1). Any other mode stores it as subText, but only for index 0.
					if (gameScreen.inputField.getString().trim().equals(""))
						return;
					if (GameScreen.mode == 0) {
						if (gameScreen.selectedIndex==0) {
							gameScreen.mainText = gameScreen.inputField.getString();
							if (!gameScreen.mainText.trim().equals(""))
								display.setCurrent(gameScreen);
						} else
						if (gameScreen.selectedIndex == 1) {
							gameScreen.name = gameScreen.inputField.getString();
							if (!gameScreen.name.trim().equals("")) {
								gameScreen.maskedName = "";
								// Adds one star per character but stops after i reaches 25, so the
								// mask is at most 26 stars. A 5-character name gives "*****"; a
								// 30-character name gives 26 stars.
								for (int i = 0; i < gameScreen.name.length(); i++) {
									gameScreen.maskedName += "*";
									if (i >= 25)
										break;
								}

								display.setCurrent(gameScreen);
							}
						}
					} else
					if (gameScreen.selectedIndex == 0) {
						if (!gameScreen.inputField.getString().trim().equals("")) {
							gameScreen.subText = gameScreen.inputField.getString();
							display.setCurrent(gameScreen);
						}
					}
					} else
					if (gameScreen.screen == 10) {
					// On screen 10, indices 0, 1 and 2 store the input as mainText, name and
					// subText. Since the index takes only one value, at most one of these runs.
					if (gameScreen.selectedIndex == 0 && !gameScreen.inputField.getString().trim().equals("")) {
						gameScreen.mainText = gameScreen.inputField.getString();
						display.setCurrent(gameScreen);
					}
					if (gameScreen.selectedIndex == 1) {
						if (!gameScreen.inputField.getString().trim().equals("")) {
							gameScreen.name = gameScreen.inputField.getString();
							display.setCurrent(gameScreen);
						}
					} else
					if (gameScreen.selectedIndex == 2 && !gameScreen.inputField.getString().trim().equals("")) {
						gameScreen.subText = gameScreen.inputField.getString();
						display.setCurrent(gameScreen);
					}
					} else
					if (gameScreen.screen == 13) {
					if (gameScreen.selectedIndex == 0) {
						if (!gameScreen.inputField.getString().trim().equals("")) {
							gameScreen.inputField.getString();
							display.setCurrent(gameScreen);
						}
					} else
					if (gameScreen.selectedIndex == 1) {
						if (!gameScreen.inputField.getString().trim().equals("")) {
							gameScreen.inputField.getString();
							display.setCurrent(gameScreen);
						}
					} else
					if (gameScreen.selectedIndex == 2) {
						if (!gameScreen.inputField.getString().trim().equals("")) {
							gameScreen.inputField.getString();
							display.setCurrent(gameScreen);
						}
					} else
					if (gameScreen.selectedIndex == 3 && !gameScreen.inputField.getString().trim().equals("")) {
						gameScreen.inputField.getString();
						display.setCurrent(gameScreen);
					}
					}
					// These checks are separate ifs, not part of the else chain above. On screen
					// 11 the input goes into values at the selected index.
					if (gameScreen.screen == 11 && !gameScreen.inputField.getString().trim().equals("")) {
						gameScreen.values[gameScreen.selectedIndex] = gameScreen.inputField.getString();
						display.setCurrent(gameScreen);
					}
					if (gameScreen.screen == 14 && GameScreen.mode == 1 && !gameScreen.inputField.getString().trim().equals("")) {
						gameScreen.subText = gameScreen.inputField.getString();
						display.setCurrent(gameScreen);
					}
					// Inside screen 90, mode 3 is handled by subMode. Only when no mode-3 case
					// applies does the stage 0, subMode 0 branch run, and that branch is keyed on
					// taps + holds.
					if (gameScreen.screen == 90)
					if (GameScreen.mode == 3 && gameScreen.subMode == 0) {
					if (gameScreen.inputField.getString().trim().equals(""))
						return;
					gameScreen.values[gameScreen.selectedIndex] = gameScreen.inputField.getString();
					display.setCurrent(gameScreen);
					} else
					if (GameScreen.mode == 3 && gameScreen.subMode == 2) {
					if (gameScreen.inputField.getString().trim().equals(""))
						return;
					if (gameScreen.selectedIndex == 0) {
						gameScreen.inputField.getString();
					} else
					if (gameScreen.selectedIndex == 1) {
						gameScreen.inputField.getString();
					}
					display.setCurrent(gameScreen);
					} else
					if (GameScreen.mode == 3 && gameScreen.subMode == 3) {
					if (gameScreen.inputField.getString().trim().equals(""))
						return;
					if (gameScreen.selectedIndex == 0) {
						gameScreen.inputField.getString();
					} else
					if (gameScreen.selectedIndex == 1) {
						gameScreen.inputField.getString();
					}
					display.setCurrent(gameScreen);
					} else
					if (GameScreen.mode == 3 && (gameScreen.subMode == 5 || gameScreen.subMode == 6)) {
					if (gameScreen.inputField.getString().trim().equals(""))
						return;
					gameScreen.answer = gameScreen.inputField.getString();
					display.setCurrent(gameScreen);
					} else
					if (gameScreen.stage == 0 && gameScreen.subMode == 0)
					if (!gameScreen.inputField.getString().trim().equals("") && gameScreen.taps + gameScreen.holds == 3) {
						gameScreen.values[0] = gameScreen.inputField.getString();
						display.setCurrent(gameScreen);
						gameScreen.taps = 0;
						gameScreen.holds = 0;
						// Integer arithmetic gives how many rows fit in 70% of the width after the
						// offset. Example: width 240 gives 168; minus an offset of 8 gives 160;
						// divided by an itemHeight of 20 gives 8.
						gameScreen.step = (GameScreen.width * 70 / 100 - gameScreen.offset) / gameScreen.itemHeight;
						gameScreen.friends = new String[] {"Friendlist1", "Friendlist2"};
						gameScreen.subMode = 5;
					} else
					if (!gameScreen.inputField.getString().trim().equals("") && gameScreen.taps + gameScreen.holds == 4) {
						gameScreen.taps = 0;
						gameScreen.holds = 0;
						gameScreen.subMode = 0;
						gameScreen.busy = false;
						GameScreen.mode = 0;
						display.setCurrent(gameScreen);
					} else
					if (!gameScreen.inputField.getString().trim().equals("") && gameScreen.taps + gameScreen.holds == 6) {
						gameScreen.taps = 0;
						gameScreen.holds = 0;
						gameScreen.subMode = 0;
						gameScreen.busy = false;
						GameScreen.mode = 0;
						display.setCurrent(gameScreen);
					}
			} else
			if (c == commandConfirm) {
				// Only on screen 13 in mode 1: index 8 sets timerA to 16 and index 9 sets timerB
				// to 30, each only when that timer is at 0, so a running countdown is never
				// restarted. The game screen is shown for every Confirm.
				if (gameScreen.screen == 13 && GameScreen.mode == 1)
					if (gameScreen.selectedIndex == 8) {
						if (gameScreen.timerA == 0)
							gameScreen.timerA = 16;
					} else
					if (gameScreen.selectedIndex == 9 && gameScreen.timerB == 0)
						gameScreen.timerB = 30;
				display.setCurrent(gameScreen);
			} else
			if (c == commandSearch) {
				// Search does not check for empty input, so query may be blank when mode 10
				// begins.
				gameScreen.busy = true;
				gameScreen.stage = 3;
				gameScreen.subMode = 0;
				gameScreen.taps = 0;
				GameScreen.mode = 10;
				gameScreen.query = gameScreen.inputField.getString();
				display.setCurrent(gameScreen);
			} else
			if (c == commandEnter) {
				// The reset to mode 2 happens before the empty check, so with blank input the
				// state still changes but startSearch is skipped and the form stays on screen.
				gameScreen.busy = false;
				gameScreen.stage = 0;
				gameScreen.subMode = 0;
				gameScreen.taps = 0;
				GameScreen.mode = 2;
				if (gameScreen.inputField.getString().trim().equals(""))
					return;
				gameScreen.query = gameScreen.inputField.getString();
				gameScreen.startSearch();
				display.setCurrent(gameScreen);
			} else
			if (c == commandSendSms && !tfNumber.getString().trim().equals("") && !tfMessage.getString().trim().equals("")) {
				// Runs only when both fields are non-empty. The message goes into query and the
				// number into subText before sendSms reads them.
				gameScreen.query = tfMessage.getString();
				gameScreen.subText = tfNumber.getString();
				gameScreen.sendSms();
				display.setCurrent(gameScreen);
			}
	}
}

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loading screen. run waits until the first paint has set the shared layout values.
 */
public final class SplashCanvas extends Canvas implements Runnable {
	public MainMidlet midlet;

	// Progress counter, increased by advanceProgress().
	public int progress;

	// Loader thread.
	public Thread loader;

	// Whether the screen layout values have been initialized
	// by this loading screen.
	public static boolean initialized = false;

	/** Creates a new loading screen. */
	public SplashCanvas(MainMidlet midlet) {
		this.midlet = midlet;
		progress = 0;

		// Load the logo from the resources
		try {
			// A missing logo is only printed, and midlet.logo is left as it was.
			midlet.logo = Image.createImage("/logo.i");
		} catch (Exception e) {
			System.out.println("logo image not found\n" + e);
		}

		// Switch to full screen on MIDP 2 profiles
		if (System.getProperty("microedition.profiles").indexOf("2", 0) >= 0)
			this.setFullScreenMode(true);

	}

	/** Drawing the screen */
	public final void paint(Graphics g) {
		// The canvas size is only known once painting starts,
		// hence the layout initialization here.
		if (!initialized) {
			// The GameScreen layout values are static and are set once, on the first paint.
			GameScreen.screenWidth = getWidth();
			GameScreen.screenHeight = getHeight();

			GameScreen.displayWidth = getWidth(); GameScreen.displayHeight = getHeight() - 20 ;
			// The header is 20% of the height, fixed at 45 once that reaches 40. So 180 gives 36,
			// and 240 gives 48, which becomes 45.
			GameScreen.headerHeight = GameScreen.screenHeight*20 / 100; if (GameScreen.headerHeight>=40) { GameScreen.headerHeight=45; }
			GameScreen.titleHeight = GameScreen.headerHeight;
			// Example: a height of 320 gives a content height of 192.
			GameScreen.contentHeight = GameScreen.screenHeight*60 / 100;
			GameScreen.pageWidth = GameScreen.displayWidth;
			// marginRight is an x position 5 pixels inside the right edge, not a width.
			GameScreen.marginLeft = 5; GameScreen.marginRight = GameScreen.pageWidth -5; 

			GameScreen.cursorX = GameScreen.marginLeft;

			GameScreen.currentStyle = GameScreen.defaultStyle; GameScreen.scrollY=0;

			if (GameScreen.screenHeight==299) { if (GameScreen.platform!="motorola") { GameScreen.platform="motorola"; } }

			// The screen is small if the height is under 180, the width is under 160, or the font
			// is taller than 20 with a header that is not the fixed 45.
			GameScreen.smallScreen=false; if (GameScreen.screenHeight<180) { GameScreen.smallScreen=true; } if (GameScreen.screenWidth<160) { GameScreen.smallScreen=true; } if ((GameScreen.font.getHeight()>20)&&(GameScreen.headerHeight!=45))  { GameScreen.smallScreen=true; }		

			// Set last so run only continues once every value above is written.
			initialized = true;
		}

		// Drawing the background of the screen
		int backgroundColor = 0xFFF7E3;
		// 0xFFF7E3 splits into red 255, green 247 and blue 227.
		g.setColor(0xFF & (backgroundColor >> 16),
				0xFF & (backgroundColor >> 8), 0xFF & (backgroundColor));
		g.fillRect(0, 0, GameScreen.screenWidth,GameScreen.screenHeight);

		// Drawing the logo
		g.drawImage(midlet.logo, GameScreen.screenWidth / 2, GameScreen.screenHeight * 50/100, Graphics.HCENTER | Graphics.VCENTER);

		g.setColor(0, 0, 0);
		g.setFont(GameScreen.font);
		// Integer division happens first. A height of 320 gives 320 / 3 * 2 = 212.
		g.drawString("LOADING...", this.getWidth() / 2, this.getHeight() / 3 * 2, Graphics.BASELINE | Graphics.HCENTER);

	}

	/** Opens the first screen of the application. */
	public final void run() {
		while (!initialized) GameScreen.pause(50); // the first paint sets the layout values
// Reopens the saved page with its saved position, mode and data.
if (midlet.gameScreen.resumeLastPage) {
    GameScreen.focusIndex=0;
    midlet.gameScreen.showScreen(60);
    midlet.gameScreen.openPage(midlet.gameScreen.savedUrl, midlet.gameScreen.savedTitle, midlet.gameScreen.savedX, midlet.gameScreen.savedY, false, midlet.gameScreen.savedMode, midlet.gameScreen.savedData, midlet.gameScreen.getState());

} else {	

	 // Platform names containing "ricsson" open screen 62; every other platform opens 81.
	 if (GameScreen.platform.indexOf("ricsson")!=-1) {
			midlet.gameScreen.showScreen(62); 
	 } else {
			midlet.gameScreen.showScreen(81);
	 }
}

		System.gc();
	}

	/** Increases the progress and repaints. */
	public final void advanceProgress() {
		// Steps of 4 from 0 stop at exactly 100 after 25 calls. Later calls only repaint.
		if (progress < 100)
			progress += 4;
		repaint();
	}
}

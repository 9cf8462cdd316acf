import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
			MainScreen.screenWidth = getWidth();
			MainScreen.screenHeight = getHeight();

			MainScreen.displayWidth = getWidth(); MainScreen.displayHeight = getHeight() - 20 ;
			MainScreen.headerHeight = MainScreen.screenHeight*20 / 100; if (MainScreen.headerHeight>=40) { MainScreen.headerHeight=45; }
			MainScreen.titleHeight = MainScreen.headerHeight;
			MainScreen.contentHeight = MainScreen.screenHeight*60 / 100;
			MainScreen.pageWidth = MainScreen.displayWidth;
			MainScreen.marginLeft = 5; MainScreen.marginRight = MainScreen.pageWidth -5; 

			MainScreen.cursorX = MainScreen.marginLeft;

			MainScreen.currentStyle = MainScreen.defaultStyle; MainScreen.scrollY=0;

			if (MainScreen.screenHeight==299) { if (MainScreen.platform!="motorola") { MainScreen.platform="motorola"; } }

			MainScreen.smallScreen=false; if (MainScreen.screenHeight<180) { MainScreen.smallScreen=true; } if (MainScreen.screenWidth<160) { MainScreen.smallScreen=true; } if ((MainScreen.font.getHeight()>20)&&(MainScreen.headerHeight!=45))  { MainScreen.smallScreen=true; }		

			initialized = true;
		}

		// Drawing the background of the screen
		int backgroundColor = 0xFFF7E3;
		g.setColor(0xFF & (backgroundColor >> 16),
				0xFF & (backgroundColor >> 8), 0xFF & (backgroundColor));
		g.fillRect(0, 0, MainScreen.screenWidth,MainScreen.screenHeight);

		// Drawing the logo
		g.drawImage(midlet.logo, MainScreen.screenWidth / 2, MainScreen.screenHeight * 50/100, Graphics.HCENTER | Graphics.VCENTER);

		g.setColor(0, 0, 0);
		g.setFont(MainScreen.font);
		g.drawString("LOADING...", this.getWidth() / 2, this.getHeight() / 3 * 2, Graphics.BASELINE | Graphics.HCENTER);

	}

	/** Opens the first screen of the application. */
	public final void run() {
if (midlet.mainScreen.resumeLastPage==true) {
    MainScreen.focusIndex=0;
    midlet.mainScreen.showScreen(60);
    midlet.mainScreen.openPage(midlet.mainScreen.savedUrl, midlet.mainScreen.savedTitle, midlet.mainScreen.savedX, midlet.mainScreen.savedY, false, midlet.mainScreen.savedMode, midlet.mainScreen.savedData, midlet.mainScreen.getState());

} else {	

	 if (MainScreen.platform.indexOf("ricsson")!=-1) {
			midlet.mainScreen.showScreen(62); 
	 } else {
			midlet.mainScreen.showScreen(81);
	 }
}

		System.gc();
	}

	/** Increases the progress and repaints. */
	public final void advanceProgress() {
		if (progress < 100)
			progress += 4;
		repaint();
	}
}

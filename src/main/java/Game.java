/*
 * Ties the MIDlet lifecycle to one GameScreen: the constructor builds it on this MIDlet's Display,
 * pauseApp pauses it before reporting paused, and exitGame runs destroyApp's cleanup before
 * notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Shows the screen only while running is set and unusedV is clear.
 */
public class Game extends MIDlet {

	Display display;
	GameScreen screen = null;


	public Game() {
		display = Display.getDisplay(this);
		screen = new GameScreen(this, display);
	}
	
	public void startApp() throws MIDletStateChangeException {
		if (screen.running) {
			if (!screen.unusedV) {
				screen.show();
			}
		}
		
	}
	
	public void pauseApp() {
		screen.pauseGame();
		notifyPaused();
		
		
	}

	public void exitGame() {
		destroyApp(true);
		notifyDestroyed();
	}
	
	public void destroyApp(boolean unconditional) {
		display.setCurrent(null);
		screen = null;

	}

}

/*
 * MIDlet entry point that shows one RacingGame screen and starts it; the static instance lets
 * quit() stop the game and end the MIDlet from anywhere.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {
	private static Midlet instance;
	private RacingGame screen = new RacingGame();

	public Midlet() {
		instance = this;
	}

	public void startApp() {
		Display.getDisplay(this).setCurrent(screen);
		screen.startGame();
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		RacingGame.stopRunning();
	}

	public static void quit() {
		RacingGame.stopRunning();
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
}

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the puzzle drawn for a 360x640 screen. The canvas and its game loop are made once, so a
 * resume shows the screen the game was on.
 */
public final class PuzzleMIDlet extends MIDlet {

	private PuzzleCanvas canvas;

	protected final void startApp() {
		if (canvas == null) {
			canvas = new PuzzleCanvas(this);
			canvas.startGameThread();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(final boolean unconditional) {
	}
}

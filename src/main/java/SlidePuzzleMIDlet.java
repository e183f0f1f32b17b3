import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the puzzle drawn for a 128x160 screen. The canvas and its loop are made once, so a
 * resume shows the screen the game was on.
 */
public final class SlidePuzzleMIDlet extends MIDlet
{
	private SlidePuzzleCanvas canvas;

	protected final void startApp()
	{
		if (canvas == null)
		{
			canvas = new SlidePuzzleCanvas(this);
			canvas.startLoop();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected final void pauseApp()
	{
	}

	protected final void destroyApp(boolean unconditional)
	{
	}
}

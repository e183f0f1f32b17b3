/*
 * Runs the shared tests on SlidePuzzleMIDlet through SlidePuzzleCanvas's handlers, and adds a test
 * for a gallery file that does not decode.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs on SlidePuzzleMIDlet, whose canvas is laid out for 128x160. */
public class SlidePuzzleMIDletTest extends AbstractGameTest {

	/**
	 * The 128x160 layout must be set before launch; this canvas keeps its state in a field named
	 * state.
	 */
	@BeforeClass
	public static void start() throws Exception {
		width = 128;
		height = 160;
		areaWidth = 115;
		areaHeight = 144;
		tapX = 64;
		markX = 1;
		rowY = new int[] {52, 68, 84};
		leftTap = new int[] {15, 150};
		rightTap = new int[] {110, 150};
		stateField = "state";
		launch("SlidePuzzleMIDlet");
	}

	void keyPressed(final int keyCode) {
		((SlidePuzzleCanvas) canvas).keyPressed(keyCode);
	}

	void keyReleased(final int keyCode) {
		((SlidePuzzleCanvas) canvas).keyReleased(keyCode);
	}

	void pointerPressed(final int x, final int y) {
		((SlidePuzzleCanvas) canvas).pointerPressed(x, y);
	}

	void pointerReleased(final int x, final int y) {
		((SlidePuzzleCanvas) canvas).pointerReleased(x, y);
	}

	@Test
	public void aFileThatIsNoPictureLeavesTheGalleryShowing() throws Exception {
		tapRow(2);
		final GalleryScreen gallery = choose("broken.jpg");
		// broken.jpg fails to decode. A second later the gallery is expected to be still current
		// with the canvas on SHOWN, and choosing a real picture still works.
		Thread.sleep(1000);
		assertSame(gallery, current());
		assertEquals(SHOWN, state());
		choose("gallery.png");
		awaitPicture();
	}
}

/*
 * Runs the shared tests on PuzzleMIDlet by sending input to PuzzleCanvas's handlers, and adds a
 * test for a camera whose snapshot fails.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The jobs on PuzzleMIDlet, whose canvas is laid out for 360x640. */
public class PuzzleMIDletTest extends AbstractGameTest {

	/**
	 * The layout must be set before launch, which already samples the splash at the screen's
	 * centre; here the state sits in screenState.
	 */
	@BeforeClass
	public static void start() throws Exception {
		width = 360;
		height = 640;
		areaWidth = 324;
		areaHeight = 576;
		tapX = 180;
		markX = 5;
		rowY = new int[] {205, 270, 335};
		leftTap = new int[] {20, 630};
		rightTap = new int[] {280, 630};
		stateField = "screenState";
		launch("PuzzleMIDlet");
	}

	void keyPressed(final int keyCode) {
		((PuzzleCanvas) canvas).keyPressed(keyCode);
	}

	void keyReleased(final int keyCode) {
		((PuzzleCanvas) canvas).keyReleased(keyCode);
	}

	void pointerPressed(final int x, final int y) {
		((PuzzleCanvas) canvas).pointerPressed(x, y);
	}

	void pointerReleased(final int x, final int y) {
		((PuzzleCanvas) canvas).pointerReleased(x, y);
	}

	@Test
	public void cameraWithoutAPictureShowsAnAlertAndStaysOffThePictureScreen() {
		tapRow(1);
		await("the viewfinder shows", () -> current() instanceof CameraScreen);
		// Clearing the property makes the snapshot fail: an alert shows over the viewfinder and
		// the canvas stays on SHOWN. The finally restores the path so later tests can take
		// pictures.
		System.clearProperty("camera.picture");
		try {
			pressFireOnPhone();
			await("an alert shows", () -> current() instanceof Alert);
			assertEquals(SHOWN, state());
		} finally {
			System.setProperty("camera.picture", cameraPicture);
		}
		final Alert alert = (Alert) current();
		// Dismissing the alert returns to the viewfinder it was shown over, so a picture can still
		// be taken.
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, alert);
		takePicture();
	}
}

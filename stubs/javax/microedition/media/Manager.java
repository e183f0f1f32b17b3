/*
 * Stand-in for the phone's camera: replaces MicroEmulator's Manager, whose createPlayer gives no
 * video capture, with one that knows only the camera.
 */
package javax.microedition.media;

public final class Manager {

	private Manager() {
	}

	public static Player createPlayer(final String locator) throws MediaException {
		if ("capture://video".equals(locator)) {
			return new CameraPlayer();
		}
		throw new MediaException("No player for " + locator);
	}
}

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.midlet.MIDlet;

/**
 * The camera's viewfinder. FIRE or a tap takes the picture and hands it to the canvas that made
 * this screen.
 */
final class CameraScreen extends Canvas implements Runnable {

	private final MIDlet midlet;

	private final Canvas owner;

	private Player player;

	private VideoControl videoControl;

	CameraScreen(final MIDlet midlet, final Canvas owner) {
		this.midlet = midlet;
		this.owner = owner;
		setFullScreenMode(true);
	}

	/** Starts the camera's video on this canvas. */
	final void startCamera() {
		try {
			player = Manager.createPlayer("capture://video");
			player.realize();
			videoControl = (VideoControl) player.getControl("VideoControl");
			videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
			videoControl.setVisible(true);
			player.start();
		} catch (final Exception e) {
			showError(e);
		}
	}

	/** The video is drawn over this canvas by the device. */
	protected final void paint(final Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
	}

	/** Acts on the release, as the canvases do: the canvas shown after the picture gets no release. */
	protected final void keyReleased(final int keyCode) {
		if (getGameAction(keyCode) == Canvas.FIRE) {
			new Thread(this).start();
		}
	}

	protected final void pointerReleased(final int x, final int y) {
		new Thread(this).start();
	}

	/** Takes the picture off the event thread, as the snapshot may block. */
	public final void run() {
		try {
			final byte[] data = videoControl.getSnapshot(null);
			final Image picture = Image.createImage(data, 0, data.length);
			player.close();
			GalleryScreen.showPicture(midlet, owner, picture);
		} catch (final Exception e) {
			showError(e);
		}
	}

	private void showError(final Exception e) {
		final Alert alert = new Alert("Camera", e.getMessage() != null ? e.getMessage() : e.toString(),
				null, AlertType.ERROR);
		Display.getDisplay(midlet).setCurrent(alert, this);
	}
}

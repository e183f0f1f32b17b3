/*
 * Stand-in for the phone's camera: a capture player that is its own VideoControl. Its snapshot is
 * the picture file named by the system property camera.picture.
 */
package javax.microedition.media;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.media.control.VideoControl;

import org.microemu.midp.media.BasicPlayer;

final class CameraPlayer extends BasicPlayer implements VideoControl {

	public Object initDisplayMode(final int mode, final Object arg) {
		return null;
	}

	public void setVisible(final boolean visible) {
	}

	public byte[] getSnapshot(final String imageType) throws MediaException {
		final String picture = System.getProperty("camera.picture");
		if (picture == null) {
			throw new MediaException("The camera has no picture (camera.picture is not set)");
		}
		try {
			return Files.readAllBytes(Paths.get(picture));
		} catch (final IOException e) {
			throw new MediaException("The camera can't read " + picture);
		}
	}

	public Control getControl(final String controlType) {
		return "VideoControl".equals(controlType) ? this : null;
	}

	public Control[] getControls() {
		return new Control[] {this};
	}

	public String getContentType() {
		return "video";
	}

	public void close() {
		setState(CLOSED);
	}
}

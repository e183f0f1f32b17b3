import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * Lists the pictures in the phone's photo folder and hands the one chosen to the canvas that made
 * this screen.
 */
final class GalleryScreen extends List implements CommandListener {

	/** The picture last read from the gallery. */
	Image pendingImage;

	private final MIDlet midlet;

	private final Canvas owner;

	GalleryScreen(final MIDlet midlet, final Canvas owner) {
		super("Gallery", List.IMPLICIT);
		this.midlet = midlet;
		this.owner = owner;
		setCommandListener(this);
	}

	/** Empties the list and fills it afresh, with the file access off the event thread. */
	final void loadGallery() {
		deleteAll();
		new Thread() {
			public void run() {
				listPictures();
			}
		}.start();
	}

	public final void commandAction(final Command c, final Displayable d) {
		if (c == List.SELECT_COMMAND && getSelectedIndex() >= 0) {
			final String name = getString(getSelectedIndex());
			new Thread() {
				public void run() {
					readPicture(name);
				}
			}.start();
		}
	}

	/** A folder that can't be read leaves the list empty. */
	private void listPictures() {
		FileConnection folder = null;
		try {
			folder = (FileConnection) Connector.open(System.getProperty("fileconn.dir.photos"),
					Connector.READ);
			final Enumeration names = folder.list();
			while (names.hasMoreElements()) {
				final String name = (String) names.nextElement();
				final String lower = name.toLowerCase();
				if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
					append(name, null);
				}
			}
		} catch (final Exception e) {
			// the list stays empty
		} finally {
			close(folder);
		}
	}

	/** A file that can't be read as a picture leaves the list showing. */
	private void readPicture(final String name) {
		FileConnection file = null;
		try {
			file = (FileConnection) Connector.open(System.getProperty("fileconn.dir.photos") + name,
					Connector.READ);
			final InputStream in = file.openInputStream();
			try {
				pendingImage = Image.createImage(in);
			} finally {
				in.close();
			}
			showPicture(midlet, owner, pendingImage);
		} catch (final Exception e) {
			// another picture can be chosen
		} finally {
			close(file);
		}
	}

	private static void close(final FileConnection connection) {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (final Exception e) {
			// nothing left to release
		}
	}

	/**
	 * Hands a picture from the gallery or the camera to the canvas that asked for it, which scales
	 * it and shows its picture screen, and makes that canvas current.
	 */
	static void showPicture(final MIDlet midlet, final Canvas canvas, final Image picture) {
		if (canvas instanceof PuzzleCanvas) {
			((PuzzleCanvas) canvas).setBackground(picture);
		} else {
			((SlidePuzzleCanvas) canvas).setBackground(picture);
		}
		Display.getDisplay(midlet).setCurrent(canvas);
	}
}

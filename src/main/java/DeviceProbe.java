import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** A blank canvas that is never shown; the game asks it which input events the device sends. */
final class DeviceProbe extends Canvas {

	DeviceProbe(final Canvas owner) {
	}

	protected final void paint(final Graphics g) {
	}
}

import javax.microedition.lcdui.Canvas;

/**
 * Finds the device's soft-key codes from the key names the canvas reports, since the codes differ
 * between makers. -6 and -7 are used where no key has a soft-key name.
 */
final class SoftKeys {

	private SoftKeys() {
	}

	static int getLeftKeyCode(final Canvas canvas) {
		return findKeyCode(canvas, "1", "LEFT", -6);
	}

	static int getRightKeyCode(final Canvas canvas) {
		return findKeyCode(canvas, "2", "RIGHT", -7);
	}

	/** Soft keys have negative codes; the first whose name reads as that soft key is taken. */
	private static int findKeyCode(final Canvas canvas, final String number, final String side,
			final int fallback) {
		for (int code = -1; code >= -127; code--) {
			String name;
			try {
				name = canvas.getKeyName(code);
			} catch (final IllegalArgumentException e) {
				continue;
			}
			if (name == null) {
				continue;
			}
			name = name.toUpperCase();
			if (name.indexOf("SOFT") >= 0 && (name.indexOf(number) >= 0 || name.indexOf(side) >= 0)) {
				return code;
			}
		}
		return fallback;
	}
}

/*
 * Stand-in for the Vserv ad SDK's manager, an ad service this build does not have. It shows no
 * ad: showAtEnd only ends the MIDlet, as the SDK does once its exit ad is closed.
 */
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {

	private final MIDlet midlet;

	public VservManager(final MIDlet midlet, final Hashtable config) {
		this.midlet = midlet;
	}

	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}

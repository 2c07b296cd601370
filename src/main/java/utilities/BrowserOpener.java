package utilities;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens an address in the system browser.
 */
public class BrowserOpener {

	/**
	 * Where the machine cannot browse, the address is printed on stderr instead; nothing is thrown
	 * to the caller.
	 */
	public static void openURL(String url) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
				return;
			}
			System.err.println("No browser available; open " + url);
		} catch (Exception e) {
			System.err.println("Could not open the browser (" + e + "); open " + url);
		}
	}
}

package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Shared by the widgets of a page (BrowserCanvas.dummyLink): holds the check-box gradient tile
 * UiWidget builds once and drops when styles are reset.
 */
public final class Navigator {
	public Image patternImage;

	public Navigator() {
	}
}

package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Shared by all page widgets (BrowserCanvas.widgetHost): holds the check-box gradient tile
 * UiWidget builds once and drops when styles are reset.
 */
public final class WidgetHost {
	public Image patternImage;

	public WidgetHost() {
	}
}

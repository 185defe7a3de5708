package unnamed;

import javax.microedition.lcdui.Font;

/**
 * One CSS rule (ConfigParser) or a widget's shared default style (UiWidget). Every int is -1
 * while unset; UiWidget fills unset values from its defaults.
 */
public final class StyleRule {
	// "color": text colour
	public int color = -1;
	// "visited-color": text colour of an activated link (mode's tens digit)
	public int accentColor = -1;
	// "font-weight": 1 for bold
	public int bold = -1;
	// "background-color"; -1 draws no background
	public int backColor = -1;
	// "selected-background": fill of the focused widget
	public int selectColor = -1;
	// "selected-color": text colour of the focused widget
	public int focusTextColor = -1;
	public Font font;
}

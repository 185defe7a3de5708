package unnamed;

import java.util.Vector;

/**
 * One element of an app-server answer, such as
 * <nd><type>statead</type><data>D</data><e><kind>1</kind><link>URL</link><text>T</text>
 * <img>URL</img></e></nd> or <nd><type>musicurl</type><value>URL</value></nd>.
 * Each <e> child becomes an entry of its own.
 */
public final class XmlElement {
	/** From <type>; "" when there is none. */
	public String type = "";
	public String value;
	public Object data;
	public XmlElement[] entries;

	// an entry's children
	public String kind;
	/** From <link>. */
	public String link;
	public String text;
	/** From <img>. */
	public String imageUrl;

	/**
	 * Reads the element whose start tag the tokenizer is on, through its end tag.
	 */
	public static XmlElement parse(Tokenizer tok) {
		XmlElement el = new XmlElement();
		String name = tok.value;
		String child = null;
		Vector list = null;
		for (tok.next(); tok.type != -1; tok.next()) {
			if (tok.type == 1) {
				if (tok.value.equals("e")) {
					if (list == null) {
						list = new Vector();
					}
					list.addElement(parse(tok));
				} else {
					child = tok.value;
				}
			} else if (tok.type == 3) {
				if (tok.value.equals(name)) {
					break;
				}
				child = null;
			} else if (child != null) {
				el.set(child, tok.value);
			}
		}
		if (list != null) {
			el.entries = new XmlElement[list.size()];
			list.copyInto(el.entries);
		}
		return el;
	}

	private void set(String child, String text) {
		if (child.equals("type")) {
			type = text;
		} else if (child.equals("value")) {
			value = text;
		} else if (child.equals("data")) {
			data = text;
		} else if (child.equals("kind")) {
			kind = text;
		} else if (child.equals("link")) {
			link = text;
		} else if (child.equals("text")) {
			this.text = text;
		} else if (child.equals("img")) {
			imageUrl = text;
		}
	}
}

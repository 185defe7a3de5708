package unnamed;

/**
 * One option of a TextListBox.
 */
final class TextItem extends MenuItem {

	/** The option's value; never read back: the list's users look values up by index in their own arrays. */
	String value;

	TextItem(String value) {
		this.value = value;
	}
}

package unnamed;

/**
 * One option of a TextListBox.
 */
final class TextItem extends MenuItem {

	/** The option's value; the list reads it back by index from its own array. */
	String value;

	TextItem(String value) {
		this.value = value;
	}
}

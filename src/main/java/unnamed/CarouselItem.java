package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One channel of the CarouselView: a frame of the channel icon strip. id is posted when the item
 * is chosen, label is shown as the title.
 */
final class CarouselItem extends MenuItem {

	public String id;

	public String label;

	/** The channel name had a leading '%'. */
	public boolean header;

	public int style;

	CarouselItem(String id, String label, boolean header) {
		this.id = id;
		this.label = label;
		this.header = header;
	}

	/** Shows frame of the strip, which holds count frames side by side. */
	final void setData(int frame, Image strip, int count) {
		DisplayItem part = new DisplayItem();
		part.setImage(frame, strip, count);
		parts = new DisplayItem[] { part };
	}
}

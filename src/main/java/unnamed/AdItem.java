package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One ticker row of CarouselWidget: text, icon or icon with text. link holds the address the row
 * opens; "" opens nothing.
 */
final class AdItem extends MenuItem {

	public Image image;

	public String link;

	public int speed;

	AdItem(Image image, String link) {
		this.image = image;
		this.link = link;
		// A ticker row: a wide one runs as a marquee, and the ticker holds still on it while focused.
		marquee = true;
		if (image != null) {
			DisplayItem part = new DisplayItem();
			part.setImage(0, image, 1);
			addPart(part);
		}
	}
}

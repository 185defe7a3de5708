package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Vertically scrolling text carousel widget.
 */
public final class CarouselWidget
extends Widget
{
	private static Font font = GraphicsUtil.boldFont;

	public static int highlightColor = 0xECF6FF;
	public static int normalColor = 0x8BBFFB;
	public static int itemColor = 0;
	public static int itemFocusColor = 0xFFFFFF;
	public static int borderColor = 0x0C8AC4;
	public static int selectColor = 0x016B9D;

	private ListContainer model;
	private boolean enabledFlag;
	private boolean runningFlag;
	private AdItem timeItem;
	private AdItem dateItem;
	private Image backgroundImage;
	private Image highlightImage;
	private int lastYear;
	private int lastMonth;
	private int lastDay;
	private int marqueeOffset;
	private Clock clock;
	private long pauseStartMillis;
	private int pauseDurationMillis;
	private boolean marqueeReturning;
	private boolean pressPending;


	public CarouselWidget()
	{
		// Milliseconds a row stays still before the next automatic scroll step, timed from
		// pauseStartMillis.
		pauseDurationMillis = 3000;
		model = new ListContainer();
		model.setSpacing(1, 1, 0);
	}

	public final void init()
	{
		clock = Clock.getInstance();
		job = new ReadState();
		request = new ReadState();
	}

	public final void update() {
		if(!enabledFlag) {
			return;
		}
		clock.tick();
		// Rebuilds the date text only on the first call or when the date changes. Month and day
		// are not zero-padded, so 3 and 5 stay single digits.
		if(dateItem == null || lastYear != clock.year || lastMonth != clock.month || lastDay != clock.day) {
			lastYear = clock.year;
			lastMonth = clock.month;
			lastDay = clock.day;

			if(dateItem == null) {
				dateItem = new AdItem(null, "");
				dateItem.setText((new StringBuffer(String.valueOf(clock.year))).append("-").append(clock.month).append("-").append(lastDay).toString());
			} else dateItem.setText((new StringBuffer(String.valueOf(clock.year))).append("-").append(clock.month).append("-").append(lastDay).toString());
		}

		// formatTime returns null unless the minute changed since its last call, so the time
		// text updates at most once a minute.
		String time = clock.formatTime();
		if(time != null && enabledFlag) {
			if(timeItem == null) {
				timeItem = new AdItem(null, "");
				timeItem.setText(time);
				// Runs only when the time item is first created. setItems needs both the date
				// and time items, so the list is built once here. Later changes only update the
				// text in place.
				setItems(null);
			} else timeItem.setText(time);
		}
	}

	public final void onShow() 
	{
	}

	public final boolean setActive(boolean active) {
		// Fails before any items exist and refuses activation while disabled; deactivation is
		// allowed once items exist.
		if(model.items == null || (active && !enabledFlag)) {
			return false;
		}

		runningFlag = active;

		if(runningFlag) {
			MenuItem item;
			for(int i = 0; i < model.items.length; i++) {
				// Selects the first row at or below the viewport top. The last slot copies the
				// first item, so landing on it maps to index 0. Index 0 also focuses that copy,
				// because either may be the one on screen.
				if(model.items[i].y >= model.viewY) {
					model.selectedIndex = (i == model.items.length - 1 ? 0 : i);
					item = model.items[model.selectedIndex];
					item.focused = 1;
					item = model.items[(model.selectedIndex == 0 ? model.items.length - 1 : model.selectedIndex)];
					item.focused = 1;
					break;
				}
			}

			highlightImage = GraphicsUtil.createGradientImage(8, model.height, borderColor, selectColor, true);
		}
		else {
			MenuItem item;
			item = model.items[model.selectedIndex];
			item.focused = 0;
			item = model.items[model.items.length - 1];
			item.focused = 0;

			highlightImage = null;
			// Starts the pause timer, so automatic scrolling resumes pauseDurationMillis after
			// deactivation.
			pauseStartMillis = System.currentTimeMillis();
		}

		return true;
	}

	public final boolean isActive()
	{
		return runningFlag;
	}

	public final void setEnabled(boolean enabled) {
		// Disabling a running widget also stops it and reports state 6, the same code the up key
		// sets.
		if(runningFlag && !enabled) {
			runningFlag = false;
			state = 6;
		}
		enabledFlag = enabled;
	}

	public final boolean isEnabled()
	{
		return enabledFlag;
	}

	public final void setItems(AdItem[] adItems)
	{
		// Does nothing until update has created both the date and time items.
		if(dateItem == null || timeItem == null) {
			return;
		}

		// Slot order is the given items, then date, time, and a copy of the first item. With
		// null this is date, time, date copy; with 2 items it is 5 slots.
		AdItem[] items = new AdItem[3];
		if(adItems != null) {
			items = new AdItem[items.length + adItems.length];
			System.arraycopy(adItems, 0, items, 0, adItems.length);
		}

		items[items.length - 3] = dateItem;
		items[items.length - 2] = timeItem;

		// The last slot holds a copy of the first item so the scroll can wrap around
		int lastIndex = items.length - 1;
		AdItem firstItem = items[0];
		// The copy gets its own DisplayItem parts, so its position and focus stay separate from
		// the first item. The first item's parts must be non-null.
		AdItem lastItem = new AdItem(firstItem.image, firstItem.link);

		lastItem.setPadding(firstItem.padX, firstItem.padY);
		lastItem.speed = firstItem.speed;
		lastItem.offsetX = firstItem.offsetX;
		lastItem.offsetY = firstItem.offsetY;
		lastItem.parts = new DisplayItem[firstItem.parts.length];

		for(int i = 0; i < firstItem.parts.length; i++) {
			lastItem.parts[i] = new DisplayItem();
			lastItem.parts[i].type = firstItem.parts[i].type;
			lastItem.parts[i].frame = firstItem.parts[i].frame;
			lastItem.parts[i].text = firstItem.parts[i].text;
			lastItem.parts[i].content = firstItem.parts[i].content;
		}

		items[lastIndex] = lastItem;

		model.items = items;
		layoutItems();
		updateOffsets();
		// layoutItems reset selectedIndex to 0, so focus is reapplied. When not running, this also
		// starts the pause timer.
		setActive(runningFlag);
	}

	public final void reloadImages()
	{
		backgroundImage = GraphicsUtil.createGradientImage(32, model.height, highlightColor, normalColor, true);

		if(model.items == null) {
			return;
		}

		for(int i = 0; i < model.items.length; i++) {
			model.items[i].setColors(itemColor, itemFocusColor);
		}

		if(runningFlag) {
			highlightImage = GraphicsUtil.createGradientImage(8, model.height, borderColor, selectColor, true);
		}
	}

	public final void setSize(int width, int height)
	{
		if(width == 0 || height == 0) {
			return;
		}

		if(backgroundImage == null) {
			backgroundImage = GraphicsUtil.createGradientImage(32, height, highlightColor, normalColor, true);
		}

		model.setSize(width, height);

		// Lays out again only when the shared bold font object has changed since the last layout.
		if(font != GraphicsUtil.boldFont) {
			font = GraphicsUtil.boldFont;
			layoutItems();
		}
	}

	public final void setPosition(int x, int y)
	{
		model.x = x;
		model.y = y;
		model.viewX = model.x + model.padX;
		model.viewY = model.y + model.padY;
		updateOffsets();
	}

	private void layoutItems()
	{
		// contentHeight = rows * viewHeight + (rows - 1) * gap; 5 rows of 20 with gap 2 give 108.
		model.contentHeight = 0;

		model.selectedIndex = 0;
		for(int i = 0; i < model.items.length; i++) {
			model.items[i].layout(-1, model.viewHeight, font);
			// Centers the text vertically inside its row.
			model.items[i].setPadding(0, (model.viewHeight - model.items[i].textHeight) / 2);
			model.items[i].setSize(model.items[i].width, model.viewHeight);
			model.contentHeight += model.viewHeight + model.gap;
		}

		model.contentHeight -= model.gap;
	}

	private void updateOffsets()
	{
		// Zero means no layout has run yet.
		if(model.contentHeight == 0) {
			return;
		}

		// model.scrollOffset is the vertical scroll; marqueeOffset is this widget's own
		// horizontal marquee offset.
		int y = model.viewY + model.scrollOffset;

		for(int i = 0; i < model.items.length; i++) {
			if(model.items[i].width < model.viewWidth) {
				// Narrow rows are centered across the widget as (width - itemWidth) >> 1, since
				// the shift binds looser than the minus. Wide marquee rows follow the
				// marquee offset.
				model.items[i].setPosition(model.x + (model.width - model.items[i].width >> 1), y + (model.viewHeight - model.items[i].height) / 2);
			}
			else if(model.items[i].marquee) {
				model.items[i].setPosition(model.viewX + marqueeOffset, y + (model.viewHeight - model.items[i].height) / 2);
			}
			else {
				model.items[i].setPosition(model.viewX, y + (model.viewHeight - model.items[i].height) / 2);
			}

			y += model.viewHeight + model.gap;
		}
	}

	public final void paint(Graphics g)
	{
		if(!enabledFlag) {
			return;
		}

		// The background covers the whole widget; the text is later clipped to one row inside the
		// padding.
		g.setClip(model.x, model.y, model.width, model.height);
		GraphicsUtil.tileImage(g, model.x, model.y, model.width, model.height, backgroundImage);

		if(runningFlag) {
			GraphicsUtil.tileImage(g, model.x, model.y, model.width, model.height, highlightImage);
		}

		g.setFont(font);
		int value = 0;
		if(model.items != null) {
			g.setClip(model.viewX, model.viewY, model.viewWidth, model.viewHeight);

			if(model.pendingScroll == 0)
			{
				int index = 0;
				for(int i = 0; i < model.items.length; i++) {
					if(model.items[i].y >= model.viewY) {
						index = i;
						break;
					}
				}

				// A row wider than the view moves left one pixel per frame until its right edge
				// meets the view's right edge, then moves back to 0. With viewWidth 100 and width
				// 160 it runs 0 to -60 and back. Reaching 0 starts the pause.
				if(model.items[index].width > model.viewWidth) {
					if(!marqueeReturning && marqueeOffset > model.viewWidth - model.items[index].width) {
						marqueeOffset--;
						updateOffsets();
					}
					else if(!marqueeReturning) {
						marqueeReturning = true;
					}
					
					if(marqueeReturning && marqueeOffset < 0) {
						marqueeOffset++;
						if(marqueeOffset >= 0) {
							marqueeOffset = 0;
							value = 1;
						}
						updateOffsets();
					}
				}
				else if(marqueeOffset == 0) {
					marqueeOffset = -1;
					value = 1;
				}
			}
			else
			{
				// While a vertical step animates, the marquee is reset and the smoothed share of
				// the remaining speed moves into the vertical offset.
				marqueeOffset = 0;
				marqueeReturning = false;
				value = 0;

				int smooth = GraphicsUtil.smoothValue(model.pendingScroll, 5);
				model.pendingScroll -= smooth;
				model.scrollOffset += smooth;
				updateOffsets();
			}

			for(int i = 0; i < model.items.length; i++) {
				model.items[i].paint(g, model.viewX, model.viewY, model.viewWidth, model.viewHeight);
			}
		}

		if(value != 0) {
			pauseStartMillis = System.currentTimeMillis();
		}

		// After the pause, any unfinished step is committed so the row lands exactly. Then the
		// next one-row upward step starts, unless running on a marquee row. Resetting to 0
		// disables the timer until paint starts it again.
		if(pauseStartMillis > 0L && System.currentTimeMillis() - pauseStartMillis > pauseDurationMillis) {
			model.scrollOffset += model.pendingScroll;

			boolean align = false;
			if(model.items[model.selectedIndex].marquee || (model.selectedIndex == 0 && model.items[model.items.length - 1].marquee)) {
				align = true;
			}

			if(align && runningFlag) {
				model.pendingScroll = 0;
			}
			else {
				model.pendingScroll = -model.viewHeight;
			}

			pauseStartMillis = 0L;
		}

		// Reaching the last row, which copies the first, jumps back to 0 with no visible change.
		// With contentHeight 108 and viewHeight 20, that happens at -88.
		if(-model.scrollOffset >= model.contentHeight - model.viewHeight) {
			model.scrollOffset = 0;
		}
	}

	public final boolean keyPressed(int keyCode)
	{
		if(!runningFlag || model.items == null) {
			return false;
		}

		MenuItem item;

		switch(keyCode) {
		case -2:
		case Canvas.KEY_NUM8:
			item = model.items[model.selectedIndex];
			item.focused = 0;
			// selectedIndex stays within 0..length-2. Past the last real row it wraps to 0 and
			// focuses the copy now on screen.
			if(model.selectedIndex < model.items.length - 2) {
				item = model.items[(model.selectedIndex == 0 ? model.items.length - 1 : model.selectedIndex)];
				item.focused = 0;
				model.selectedIndex += 1;
			}
			else {
				item = model.items[model.items.length - 1];
				item.focused = 1;
				model.selectedIndex = 0;
			}

			// Commits any unfinished step before starting a new one-row step, and stops the pause
			// timer while it animates.
			model.scrollOffset += model.pendingScroll;
			model.pendingScroll = -model.viewHeight;
			if(-model.scrollOffset >= model.contentHeight - model.items[0].height) {
				model.scrollOffset = 0;
			}
			pauseStartMillis = 0L;

			item = model.items[model.selectedIndex];
			item.focused = 1;
			return true;
		case -1:
		case Canvas.KEY_NUM2:
			// The up key only reports state 6; it does not move the selection.
			state = 6;
			return true;
		}

		return false;
	}

	public final boolean keyRepeated(int keyCode) 
	{
		return false;
	}

	public final boolean keyReleased(int keyCode) {
		// -5 opens the selected item on release, not on press.
		if(runningFlag && model.items != null && keyCode == -5 ) {
			openItem();
			return true;
		}
		return false;
	}

	public final boolean pointerPressed(int x, int y) {
		if(model.items != null && enabledFlag) {
			if(GraphicsUtil.containsPoint(x, y, model.viewX, model.viewY, model.viewWidth, model.viewHeight)) {
				// When inactive, a tap on the row reports state 9. When active, the press is
				// remembered and the item opens only if the release also lands on the row.
				if(!runningFlag) {
					state = 9;
					return true;
				}
				else {
					pressPending = true;
					return true;
				}
			}
			else {
				return false;
			}
		}
		return false;
	}

	public final boolean pointerReleased(int x, int y) {
		if(!pressPending) {
			return false;
		}

		pressPending = false;

		if(GraphicsUtil.containsPoint(x, y, model.viewX, model.viewY, model.viewWidth, model.viewHeight)) {
			openItem();
			return true;
		}
		else {
			return false;
		}
	}

	private void openItem() {
		String text = ((AdItem) model.items[model.selectedIndex]).link;
		// Null or blank text leaves the request untouched.
		if(text == null || text.trim().equals("")) {
			return;
		}

		request.target = 8;
		request.command = 7;
		request.payload = text;
		request.status = 100;
	}

	public final boolean pointerDragged(int x, int y) 
	{
		return false;
	}

	public final boolean handleRequest(ReadState event) 
	{
		return false;
	}

	public final boolean takeSoftKeysChange() 
	{
		return false;
	}

	public final Object getSoftKeys() 
	{
		return null;
	}

	public final int takeLayoutChange() 
	{
		return 0;
	}
}

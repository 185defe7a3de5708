/*
 * Shows a modal message panel centred in a given area. A status-100 message for target 3 with
 * command 2 opens the panel from its payload, then layout sizes it and gradient images are built
 * from its height. Commands 1 and 3 close it through reset, and command 3 also forwards a message
 * through this screen's own request. Each open or close queues results for takeSoftKeysChange and
 * takeLayoutChange. paint first plays a growing-box animation, then draws the header, title, body,
 * borders, the list of text panels and an optional scroll indicator, which key and pointer input
 * keep in step with the list's scroll offset.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageScreen extends Widget {
	private static Font labelFont = GraphicsUtil.boldFont;

	/**
	 * These colours are public statics. The gradient colours are read when a panel opens and the
	 * rest on each paint, so changes apply from the next open or paint.
	 */
	public static int barColor = 0xD6E7F6;
	public static int upperTopColor = 0xD6E7F6;
	public static int upperBottomColor = 0xD6E7F6;
	public static int lowerTopColor = 0xD6E7F6;
	public static int lowerBottomColor = 0xD6E7F6;
	public static int borderLightColor = 0xFFFFFF;
	public static int borderDarkColor = 0x5886CE;
	public static int defaultStyle = 0;
	public static int textColor = 0xFFFFFF;
	public static int headerTopColor = 0x4574;
	public static int headerBottomColor = 0x4574;

	public static int separatorLightColor = 0xFFFFFF;
	public static int separatorDarkColor = 0x657DA3;
	public static int highlightColor = 0xB8B8B8;
	public static int shadowColor = 0x5076A5;
	private ListContainer list;
	private SelectionBar scrollIndicator;

	private boolean visible;
	private boolean active;
	private boolean pendingRefresh;
	private MessageLabel[] buttons;
	private int pendingResult;
	private String title;
	private int panelWidth;
	private int panelY;
	private int panelHeight;
	private Image headerImage;
	private Image upperImage;
	private Image lowerImage;
	private int originX;
	private int originY;
	private int width;
	private int height;
	private boolean animationDone;
	private int frameCounter;

	/**
	 * Each screen owns its own ReadState; handleRequest command 3 writes a forwarded message into it.
	 */
	public final void init() {
		super.request = new ReadState();
	}

	public final boolean takeSoftKeysChange() {
		if (!pendingRefresh) {
			return false;
		} else {
			pendingRefresh = false;
			return true;
		}
	}

	public final Object getSoftKeys() {
		return buttons;
	}

	/**
	 * Returns -1 after a panel opens and 1 after it closes, each only once; 0 means nothing is
	 * pending.
	 */
	public final int takeLayoutChange() {
		if (pendingResult == 0) {
			return 0;
		} else {
			int result = pendingResult;
			pendingResult = 0;
			return result;
		}
	}

	/**
	 * Only messages with status 100 and target 3 are taken. Command 0 clears the message but
	 * reports it unhandled. Every other command is reported handled, except 2 while a panel shows.
	 */
	public final boolean handleRequest(ReadState msg) {
		if (msg.status != 100 || msg.target != 3) {
			return false;
		} else {
			if (msg.command == 0) {
				msg.reset();
				return false;
			} else {
				if (msg.command == 1) {
					state = 2;
					reset();
				} else if (msg.command == 2) {
					// An open request while a panel is shown returns false and leaves msg
					// uncleared.
					if (list != null) {
						return false;
					}

					// A command-2 message with no payload opens nothing, but it is still cleared
					// and reported handled.
					if (msg.payload != null) {
						// Payload layout is {MessageLabel[] buttons, String title, ErrorTextPanel[]
						// panels}; a null panel array gets one default text panel.
						Object[] payload = (Object[]) msg.payload;
						buttons = (MessageLabel[]) payload[0];
						title = (String) payload[1];
						ErrorTextPanel[] panels = (ErrorTextPanel[]) payload[2];
						animationDone = false;
						if (list == null) {
							list = new ListContainer();
						}

						if (panels == null) {
							panels = new ErrorTextPanel[1];
							panels[0] = new ErrorTextPanel();
							panels[0].showText("Mobile bulk of the rain comes, no worries!", defaultStyle);
						}

						list.items = panels;
						// Layout must run before the gradients because their height comes from
						// list.height.
						layout();
						headerImage = GraphicsUtil.createGradientImage(8, labelFont.getHeight(), headerTopColor, headerBottomColor, true);
						upperImage = GraphicsUtil.createGradientImage(8, list.height / 2, upperTopColor, upperBottomColor, true);
						lowerImage = GraphicsUtil.createGradientImage(8, list.height / 2, lowerTopColor, lowerBottomColor, true);
						pendingRefresh = true;
						pendingResult = -1;
						state = 1;
					}
				} else if (msg.command == 3) {
					// A command 3 message with no payload is cleared and reported handled.
					if (msg.payload == null) {
						msg.reset();
						return true;
					}

					// Payload layout is {Integer target, Integer command, Object payload}. It is
					// copied into this screen's own request at status 100, and then the panel
					// closes.
					Object[] payload = (Object[]) msg.payload;
					super.request.target = ((Integer) payload[0]);
					super.request.command = ((Integer) payload[1]);
					super.request.payload = payload[2];
					super.request.status = 100;
					state = 2;
					reset();
				}

				msg.reset();
			}

			return true;
		}
	}

	public final void update() {
	}

	public final void onShow() {
	}

	public final boolean setActive(boolean flag) {
		// Activation needs an open panel and visibility, and the list's mode follows the flag as 1
		// or 0.
		if (list == null || !visible) {
			return false;
		}
		active = flag;
		list.setMode(active ? 1 : 0);
		return true;
	}

	public final boolean isActive() {
		return active;
	}

	public final void setEnabled(boolean flag) {
		visible = flag;
	}

	public final boolean isEnabled() {
		// isEnabled always reports false. Visibility is kept in visible through setEnabled.
		return false;
	}

	/**
	 * Drops the panel and its images and queues the close result 1 for takeLayoutChange.
	 */
	private void reset() {
		buttons = null;
		scrollIndicator = null;
		list = null;
		animationDone = false;
		headerImage = null;
		upperImage = null;
		lowerImage = null;
		pendingRefresh = true;
		pendingResult = 1;
	}

	public final void setSize(int w, int h) {
		width = w;
		height = h;
	}

	public final void setPosition(int x, int y) {
		originX = x;
		originY = y;
		layout();
	}

	private void layout() {
		if (list == null) {
			return;
		}

		list.setSpacing(2, 2, 1);
		// The panel takes 4/5 of the width, and the visible text height is held between three font
		// lines and 2/3 of the area height. With height 300 and a 20 px font, content of 250 shows
		// 200, content of 40 is raised to 60, and content of 150 shows as is.
		panelWidth = (4 * width) / 5;
		list.setSize(panelWidth - 4, -1);
		list.measure(labelFont);
		if (list.contentHeight > (2 * height) / 3) {
			list.viewHeight = (2 * height) / 3;
		} else if (list.contentHeight < labelFont.getHeight() * 3) {
			list.viewHeight = labelFont.getHeight() * 3;
		} else {
			list.viewHeight = list.contentHeight;
		}

		list.height = list.viewHeight + (list.padY << 1);
		// The panel adds a header one font line high, plus padY above and below it, to the list's
		// height, and is centred vertically in the area.
		panelHeight = list.height + labelFont.getHeight() + (list.padY << 1);
		panelY = originY + (height - panelHeight) / 2;
		// The list is centred horizontally and starts just below the header band.
		list.setPosition(originX + (width - panelWidth) / 2, panelY + labelFont.getHeight() + (list.padY << 1));
		// A scroll bar is only needed when the text is taller than the visible area
		if (list.contentHeight > list.viewHeight) {
			scrollIndicator = new SelectionBar();
			// The 4 px indicator sits 2 px inside the list's right edge and is 2 px shorter than
			// the list. Its thumb is sized from visible height against content height.
			scrollIndicator.initLayout(4, list.height - 2, list.viewHeight);
			scrollIndicator.computeThumbLength(list.contentHeight);
			scrollIndicator.setPosition(list.x + list.width - 2, list.y);
			scrollIndicator.setScrollOffset(list.scrollOffset);
		} else {
			scrollIndicator = null;
		}
	}

	public final void paint(Graphics g) {
		if (!visible || list == null || list.items == null) {
			return;
		}

		g.setFont(labelFont);
		g.setClip(originX, originY, width, height);
		g.setColor(0xFFFFFF);
		// The white background is filled on every paint, including animation frames.
		g.fillRect(list.x, panelY, panelWidth, panelHeight);
		g.setColor(barColor);
		// Opening animation: a growing box over a few frames
		if (!animationDone) {
			// Frame n draws n thirds of the list box plus the division remainder. A 100 x 60 list
			// gives widths 1, 34, 67 and 100 and heights 0, 20, 40 and 60 for frames 0 to 3.
			int w = list.width / 3 * frameCounter + (list.width % 3);
			int h = list.height / 3 * frameCounter + (list.height % 3);
			int x = list.x + (list.width - w) / 2;
			int y = list.y + (list.height - h) / 2;
			g.fillRect(x, y, w, h);
			// The frame that reaches full size also ends the animation, so the same call goes on
			// to draw the whole panel. frameCounter is left at 1, so a later panel's animation
			// begins at the one-third box.
			if (frameCounter >= 3) {
				frameCounter = 0;
				animationDone = true;
			}

			frameCounter++;
		}

		if (!animationDone) {
			return;
		}

		// The header gradient is tiled inside the horizontal padding. A light and a dark separator
		// line then fill the last two rows of the header band, just above list.y.
		GraphicsUtil.tileImage(g, list.x + list.padX, panelY + list.padY, panelWidth - (list.padX << 1), labelFont.getHeight(), headerImage);
		g.setColor(separatorLightColor);
		g.fillRect(list.x, panelY + labelFont.getHeight() + (list.padY << 1) - 2, panelWidth, 1);
		g.setColor(separatorDarkColor);
		g.fillRect(list.x, panelY + labelFont.getHeight() + (list.padY << 1) - 1, panelWidth, 1);
		g.setColor(textColor);
		if (title != null) {
			g.drawString(title, list.x + list.padX, panelY + list.padY, 0);
		}

		GraphicsUtil.tileImage(g, list.x, list.y, list.width, list.height / 2, upperImage);
		GraphicsUtil.tileImage(g, list.x, list.y + list.height / 2, list.width, list.height / 2, lowerImage);
		g.setColor(borderLightColor);
		// A light border is drawn 1 px inside the dark outer border.
		g.drawRect(list.x + 1, panelY + 1, panelWidth - 3, panelHeight - 3);
		g.setColor(borderDarkColor);
		g.drawRect(list.x, panelY, panelWidth - 1, panelHeight - 1);
		list.paint(g);
		if (scrollIndicator != null) {
			scrollIndicator.paint(g);
		}

	}

	/**
	 * '2' and '8' become -1 and -2 for the list. Other key codes pass through unchanged. The
	 * method always returns false.
	 */
	public final boolean keyPressed(int key) {
		if (!active || list == null || list.items == null) {
			return false;
		}
		switch (key) {
			case Canvas.KEY_NUM2:
				key = -1;
				break;

			case Canvas.KEY_NUM8:
				key = -2;
				break;
		}

		list.keyPressed(key);
		if (scrollIndicator != null) {
			// The indicator gets the sum of the list's current and pending scroll.
			scrollIndicator.setScrollOffset(list.scrollOffset + list.pendingScroll);
		}
		return false;
	}

	public final boolean keyRepeated(int key) {
		// Held keys scroll the list the same way single presses do.
		return keyPressed(key);
	}

	public final boolean keyReleased(int key) {
		return false;
	}

	public final boolean pointerPressed(int x, int y) {
		if (!visible || list == null || list.items == null) {
			return false;
		}
		// A tap while inactive sets state 9 and is not consumed.
		if (!active) {
			state = 9;
			return false;
		}
		if (scrollIndicator != null && scrollIndicator.handlePointerPressed(x, y)) {
			// An action taken by the indicator is passed to the list as a key code, the same path
			// keyPressed uses.
			list.keyPressed(scrollIndicator.consumeAction());
			scrollIndicator.setScrollOffset(list.scrollOffset + list.pendingScroll);
			return true;
		} else {
			return list.pointerPressed(x, y);
		}
	}

	public final boolean pointerReleased(int x, int y) {
		if (!active || list == null) {
			return false;
		}
		if (scrollIndicator != null && scrollIndicator.handlePointerReleased(x, y)) {
			// A release that the indicator takes is still reported as unhandled.
			return false;
		} else {
			return list.pointerReleased(x, y);
		}
	}

	public final boolean pointerDragged(int x, int y) {
		if (!active || list == null) {
			return false;
		}
		// With no indicator neither branch runs, so drags are ignored when the text fits. The list
		// gets the drag first, and only when it declines does a thumb drag on the indicator move
		// the list.
		if (scrollIndicator != null && list.pointerDragged(x, y)) {
			scrollIndicator.setScrollOffset(list.scrollOffset + list.pendingScroll);
		} else if (scrollIndicator != null && scrollIndicator.handlePointerDragged(x, y)) {
			int delta = scrollIndicator.getDragDelta();
			list.scrollOffset += delta;
			// Offset stays within [viewHeight - contentHeight, 0]. With contentHeight 300 and
			// viewHeight 200 that is [-100, 0].
			if (list.scrollOffset > 0) {
				list.scrollOffset = 0;
			} else if (list.scrollOffset + list.contentHeight < list.viewHeight) {
				list.scrollOffset = list.viewHeight - list.contentHeight;
			}

			list.setPosition(list.x, list.y);
		}

		return false;
	}

	public final void reloadImages() {
	}
}

package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class OptionsScreen extends Widget {
	public static Font font = GraphicsUtil.boldFont;
	public static int textColor = 8270;

	public static int whiteColor = 0xffffff;
	public static int grayColor = 0x999999;
	public static int darkColor = 0x2ca0dc;
	public static int lightColor = 0xd6e7f6;
	public static int borderColor = 0x5c84b7;

	private boolean enabled;
	private boolean active;
	private CommandFactory list;
	private int originX;
	private int originY;
	private int width;
	private int height;
	
	private boolean dirty;
	private int result;

	public final void init() {
		super.request = new ReadState();
	}

	public final boolean takeSoftKeysChange() {
		// One-shot flag: it reports a pending change once, then clears.
		if (!this.dirty) {
			return false;
		}

		this.dirty = false;
		return true;
	}

	public final Object getSoftKeys() {
		MessageLabel[] buttons = new MessageLabel[2];
		buttons[0] = new MessageLabel(2, 1);
		buttons[0].setText("Choose");
		buttons[1] = new MessageLabel(2, 3);
		buttons[1].setText("Cancel");
		return buttons;
	}
	
	public final int takeLayoutChange() {
		// The pending result is handed out once: -1 after opening, 1 after closing, 0 otherwise.
		if (this.result == 0)
			return 0;
		
		int r = this.result;
		this.result = 0;
		return r;
	}

	/**
	 * Only requests with status 100 and target 2 are handled, and each one is reset and consumed.
	 * Command 2 opens the list, 1 chooses, 3 closes and 0 only clears.
	 */
	public final boolean handleRequest(ReadState e) {
		if (e.status == 100 && e.target == 2) {
			if (e.command == 0) {
				e.reset();
				return true;
			} else if (e.command == 1) {
				if (this.list != null && !this.list.hasSelection()) {
					// Replays a release of key -5 so the list reports result -5. Only then are the
					// chosen kind and code copied into this widget's own request, marked status
					// 100.
					boolean chosen = this.keyReleased(-5);
					this.list.getResult();
					if (chosen) {
						super.request.target = this.list.getSelectedKind();
						super.request.command = this.list.getSelectedCode();
						super.request.status = 100;
						this.close();
					}
				}
			} else if (e.command == 2) {
				super.state = 1;
				MenuItem[] items = Application.instance.screens.getMenuItems();
				if (items != null) {
					// No list is made when the main screen has no menu items.
					this.list = new CommandFactory(font, textColor, whiteColor, grayColor, lightColor, borderColor, darkColor);
					this.list.setItems(items);
					this.layout();
					this.dirty = true;
					this.result = -1;
				}
			} else if (e.command == 3) {
				this.close();
			}
			e.reset();
			return true;
		}
		return false;
	}

	private final void close() {
		super.state = 2;
		if (this.list != null) {
			this.list.release();
			this.list = null;
		}
		this.dirty = true;
		this.result = 1;
	}

	public final void update() {
		// When the two flags disagree, both are cleared.
		if (this.active ^ this.enabled) {
			this.active = this.enabled = false;
		}
	}
	
	public final void onShow() {
	}

	/**
	 * setActive writes the active field and setEnabled writes enabled. paint checks enabled, while
	 * key and pointer input check active.
	 */
	public final boolean setActive(boolean active) {
		this.active = active;
		if (this.list != null) {
			this.list.setMode(active ? 1 : 0);
		}
		return true;
	}
	
	public final boolean isActive() {
		return this.active;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public final boolean isEnabled() {
		return this.enabled;
	}

	public final void setSize(int w, int h) {
		this.width = w;
		this.height = h;
	}
	
	/**
	 * Layout runs here, so setSize must be called first for a new size to take effect.
	 */
	public final void setOrigin(int x, int y) {
		this.originX = x;
		this.originY = y;
		this.layout();
	}
	
	private final void layout() {
		if (this.list == null) {
			return;
		}
		this.list.setBounds(this.originX, this.originY, this.width, this.height);
		// Columns take a third of the width, so a width of 240 gives 80.
		this.list.setColumnWidth(this.width / 3);
		this.list.setMaxHeight(this.height);
		// The list is anchored at the bottom edge, originY + height.
		this.list.setPosition(this.originX, this.originY + this.height, 2);
	}
	
	public final void paint(Graphics g) {
		if (!this.enabled || this.list == null) {
			return;
		}
		g.setFont(font);
		this.list.paint(g);
	}

	public final boolean keyPressed(int k) {
		if (this.list == null || !this.active) {
			return false;
		}
		else if (this.list.handleKeyPress(k)) {
			// List result -3 fires the Cancel soft key, and a release giving -5 fires Choose.
			if (this.list.getResult() == -3) {
				Application.instance.screens.commandBar.fireButton(false);
			}
			return true;
		}
		return false;
	}

	public final boolean keyRepeated(int k) {
		return false;
	}

	/**
	 * This is not gated by active, and handleRequest relies on that for the choose action.
	 */
	public final boolean keyReleased(int k) {
		if (this.list == null)
			return false;
		else if (this.list.handleKeyRelease(k) && this.list.getResult() == -5) {
			Application.instance.screens.commandBar.fireButton(true);
			return true;
		}
		return false;
	}

	public final boolean pointerPressed(int x, int y) {
		if (this.list == null || !GraphicsUtil.containsPoint(x, y, this.originX, this.originY, this.width, this.height)) {
			return false;
		}
		
		// A press inside the bounds while inactive sets state 9 but is not consumed.
		if (!this.active) {
			super.state = 9;
			return false;
		}

		if (this.list.handlePointerPress(x, y)) {
			return true;
		}

		if (this.list.getResult() == -3) {
			Application.instance.screens.commandBar.fireButton(false);
		}
		
		return false;
	}

	public final boolean pointerReleased(int x, int y) {
		if (this.list == null || !this.active)
			return false;

		if (this.list.handlePointerRelease(x, y) && this.list.getResult() == -5) {
			Application.instance.screens.commandBar.fireButton(true);
			return true;
		}
		return false;
	}

	public final boolean pointerDragged(int x, int y) {
		if (this.list == null || !this.active || !GraphicsUtil.containsPoint(x, y, this.originX, this.originY, this.width, this.height)) {
			return false;
		}
		return this.list.handlePointerDrag(x, y);
	}
	
	public final void reloadImages() {
	}
}

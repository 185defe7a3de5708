package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The frame loop and screen manager behind Application.screens. It owns the widgets and lays
 * them out on the canvas, passes the posted requests between them, grants the network job slots,
 * moves the focus, keeps the soft keys and routes key and pointer input.
 *
 * Each frame: input (GameCanvas.beginFrame), onLoad (job slots, every onShow), onUpdate (every
 * update, requests, state codes, start-up and key check), onPostUpdate (takeLayoutChange, soft keys),
 * then paint.
 */
public final class ScreenManager extends RenderLoop {

	public MenuScreen menuScreen;
	public TitleBar titleBar;
	public CarouselView carouselView;
	public BrowserCanvas browserCanvas;
	public CarouselWidget carouselWidget;
	public CommandBar commandBar;
	public OptionsScreen optionsScreen;
	public MessageScreen messageScreen;
	public BookmarkScreen bookmarkScreen;
	public MediaPlayerScreen mediaPlayerScreen;
	public KeepAlive keepAlive;

	/** The open screens, base page (the browser) first. */
	public Widget[] pages = new Widget[0];
	/** Network jobs granted or running. */
	public int activeRequests;
	/** The keypad check while it is open (Application.showKeyCheck); it takes all input. */
	public KeyCheckPanel keyCheck;

	// Every widget, in the order requests are offered to them (by target id)
	private Widget[] widgets;
	private Widget focus;
	// The focused one of channel bar, browser, player bar and ticker, given the focus back when
	// the pages above the browser close
	private Widget baseFocus;
	// The widget whose soft keys the command bar shows
	private Widget keyOwner;
	// The key whose press the widgets got: only its release is handed on
	private int pressedKey;
	private final ReadState softKeys = new ReadState();
	private int screenWidth;
	private int screenHeight;
	private boolean restyle;
	private boolean ended;

	protected final void onStart() {
		menuScreen = new MenuScreen();
		titleBar = new TitleBar();
		carouselView = new CarouselView();
		browserCanvas = new BrowserCanvas();
		carouselWidget = new CarouselWidget();
		commandBar = new CommandBar();
		optionsScreen = new OptionsScreen();
		messageScreen = new MessageScreen();
		bookmarkScreen = new BookmarkScreen();
		mediaPlayerScreen = new MediaPlayerScreen();
		keepAlive = new KeepAlive();
		widgets = new Widget[] {menuScreen, optionsScreen, messageScreen, bookmarkScreen, commandBar,
				carouselView, browserCanvas, mediaPlayerScreen, titleBar, carouselWidget, keepAlive};
		for (int i = 0; i < widgets.length; i++) {
			widgets[i].init();
		}
		pages = new Widget[] {browserCanvas};
		// The start frame, full screen, while ServerSyncTask(100) loads the stores
		Application.instance.appState = 0;
		menuScreen.setEnabled(true);
		relayout();
		menuScreen.startupPending = true;
	}

	/** Grants the job slots, then lets every widget act on its slot. */
	protected final void onLoad() {
		boolean exiting = Application.instance.appState == 5;
		Widget next = null;
		int running = 0;
		for (int i = 0; i < widgets.length; i++) {
			ReadState job = widgets[i].job;
			if (job == null) {
				continue;
			}
			if (exiting && job.status >= 100 && job.status <= 300) {
				job.status = 500;
			} else if (job.status == 200 || job.status == 300) {
				running++;
			} else if (job.status == 100 && (next == null || job.priority > next.job.priority)) {
				next = widgets[i];
			}
		}
		// One job at a time, the highest priority first; a running job of lower priority is
		// paused (400) and asks again.
		if (next != null) {
			if (running == 0) {
				next.job.status = 200;
				running = 1;
			} else {
				for (int i = 0; i < widgets.length; i++) {
					ReadState job = widgets[i].job;
					if (job != null && (job.status == 200 || job.status == 300) && job.priority < next.job.priority) {
						job.status = 400;
						running--;
					}
				}
			}
		}
		activeRequests = running;
		for (int i = 0; i < widgets.length; i++) {
			widgets[i].onShow();
		}
	}

	protected final void onUpdate() {
		if (getScreenSize(true) != screenWidth || getScreenSize(false) != screenHeight) {
			relayout();
		}
		for (int i = 0; i < widgets.length; i++) {
			widgets[i].update();
		}
		// Every posted request goes to the widgets in turn until one takes it.
		for (int i = 0; i < widgets.length; i++) {
			ReadState request = widgets[i].request;
			if (request == null || request.status != 100) {
				continue;
			}
			for (int j = 0; j < widgets.length; j++) {
				if (widgets[j].handleRequest(request)) {
					break;
				}
			}
		}
		for (int i = 0; i < widgets.length; i++) {
			Widget w = widgets[i];
			int code = w.state;
			w.state = 0;
			switch (code) {
				case 1:
					open(w);
					break;
				case 2:
					close(w);
					break;
				case 6:
					if (w == focus) {
						moveFocus(-1);
					}
					break;
				case 7:
					if (w == focus) {
						moveFocus(1);
					}
					break;
				case 8:
					relayout();
					break;
				case 9:
					setFocus(w);
					break;
			}
		}
		if (Application.instance.appState == 0 && Application.instance.startupStage == 1) {
			showBrowser();
		}
		if (keyCheck != null) {
			keyCheck.update();
			if (keyCheck.isFinished()) {
				int[] codes = keyCheck.keyCodes();
				if (codes != null) {
					Application.instance.setKeyCodes(codes);
					MenuScreen.pendingWorkers[4] = true;
				}
				keyCheck.reset();
				keyCheck = null;
				relayout();
			}
		}
	}

	protected final void onPostUpdate() {
		boolean changed = false;
		for (int i = 0; i < widgets.length; i++) {
			if (widgets[i].takeLayoutChange() != 0) {
				changed = true;
			}
		}
		if (changed) {
			relayout();
		}
		if (restyle && Application.instance.appState == 4) {
			restyle = false;
			for (int i = 0; i < widgets.length; i++) {
				widgets[i].reloadImages();
			}
		}
		// A widget that could not take the focus yet (the browser before its first page) is
		// asked again each frame.
		if (focus != null && !focus.isActive()) {
			focus.setActive(true);
		}
		if (keyOwner != null && keyOwner.takeSoftKeysChange()) {
			showSoftKeys(keyOwner);
		}
	}

	protected final void onPaint(Graphics g) {
		// Each widget starts from the whole screen: some only narrow the clip they are given.
		if (Application.instance.appState != 4) {
			full(g);
			menuScreen.paint(g);
		} else {
			full(g);
			titleBar.paintTitle(g);
			full(g);
			carouselView.paint(g);
			full(g);
			browserCanvas.paint(g);
			full(g);
			mediaPlayerScreen.paint(g);
			full(g);
			carouselWidget.paint(g);
			for (int i = 1; i < pages.length; i++) {
				Widget page = pages[i];
				full(g);
				if (page == optionsScreen) {
					optionsScreen.paint(g);
				} else if (page == messageScreen) {
					messageScreen.paint(g);
				} else if (page == bookmarkScreen) {
					bookmarkScreen.paint(g);
				}
			}
			full(g);
			commandBar.paint(g);
		}
		if (keyCheck != null) {
			full(g);
			keyCheck.paint(g);
		}
	}

	private void full(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/** The screens keep their state over a pause. */
	protected final void onPause() {
	}

	// Keys: the key check takes raw codes; otherwise soft keys go to the command bar, the others
	// to the focused widget, and every key also to MenuScreen (#, * and 0).
	protected final void onKeyPressed(int raw) {
		pressedKey = keyCheck == null && Application.instance.appState == 4 ? raw : 0;
		if (keyCheck != null) {
			keyCheck.onKey(raw);
			return;
		}
		if (Application.instance.appState != 4) {
			return;
		}
		int key = Application.instance.translateKey(raw);
		if (key == -6 || key == -7) {
			commandBar.keyPressed(key);
		} else if (focus != null) {
			focus.keyPressed(key);
		}
		menuScreen.keyPressed(key);
	}

	protected final void onKeyReleased(int raw) {
		if (keyCheck != null || Application.instance.appState != 4 || raw != pressedKey) {
			return;
		}
		pressedKey = 0;
		int key = Application.instance.translateKey(raw);
		if (key == -6 || key == -7) {
			commandBar.keyReleased(key);
		} else if (focus != null) {
			focus.keyReleased(key);
		}
		menuScreen.keyReleased(key);
	}

	protected final void onKeyHeld(int raw) {
		if (keyCheck != null || Application.instance.appState != 4) {
			return;
		}
		int key = Application.instance.translateKey(raw);
		if (key == -6 || key == -7) {
			commandBar.keyRepeated(key);
		} else if (focus != null) {
			focus.keyRepeated(key);
		}
		menuScreen.keyRepeated(key);
	}

	// Pointer: offered from the top widget down until one takes it.
	protected final void onPointerPressed(int x, int y) {
		if (keyCheck != null) {
			keyCheck.onPointer(x, y);
			return;
		}
		if (Application.instance.appState != 4) {
			return;
		}
		Widget[] order = hitOrder();
		for (int i = 0; i < order.length; i++) {
			if (order[i].pointerPressed(x, y)) {
				return;
			}
		}
	}

	protected final void onPointerReleased(int x, int y) {
		if (keyCheck != null || Application.instance.appState != 4) {
			return;
		}
		Widget[] order = hitOrder();
		for (int i = 0; i < order.length; i++) {
			if (order[i].pointerReleased(x, y)) {
				return;
			}
		}
	}

	protected final void onPointerDragged(int x, int y) {
		if (keyCheck != null || Application.instance.appState != 4) {
			return;
		}
		Widget[] order = hitOrder();
		for (int i = 0; i < order.length; i++) {
			if (order[i].pointerDragged(x, y)) {
				return;
			}
		}
	}

	/** Command bar, the pages from the top, then the shown bars of the browser screen and the player bar. */
	private Widget[] hitOrder() {
		Widget[] base = {carouselWidget, mediaPlayerScreen, browserCanvas, carouselView};
		// the command bar and the pages above the browser
		int count = pages.length;
		for (int i = 0; i < base.length; i++) {
			if (base[i].isEnabled()) {
				count++;
			}
		}
		Widget[] order = new Widget[count];
		int n = 0;
		order[n++] = commandBar;
		for (int i = pages.length - 1; i > 0; i--) {
			order[n++] = pages[i];
		}
		for (int i = 0; i < base.length; i++) {
			if (base[i].isEnabled()) {
				order[n++] = base[i];
			}
		}
		return order;
	}

	/**
	 * Lays the widgets out on the canvas. Start and exit frame: MenuScreen full screen. Browser
	 * screen, top down: title bar, channel bar, browser (its loading gauge on its last font line,
	 * the music player's bar above its bottom edge), command bar with the ticker between its
	 * soft keys; fullscreen keeps only the browser and the command bar. Options, dialogs and the bookmark panel use everything
	 * above the command bar.
	 */
	public final void relayout() {
		int w = getScreenSize(true);
		int h = getScreenSize(false);
		screenWidth = w;
		screenHeight = h;
		menuScreen.setSize(w, h);
		menuScreen.setPosition(0, 0);
		if (Application.instance.appState != 4) {
			return;
		}
		boolean full = Application.instance.fullscreen;

		titleBar.setEnabled(!full);
		titleBar.setTitleWidth(w);
		titleBar.resetLayout(w, h);
		int top = titleBar.getTitleHeight();

		carouselView.setEnabled(!full);
		carouselView.setWidth(w);
		carouselView.setPosition(0, top);
		top += carouselView.getHeight();

		commandBar.setWidth(w);
		int bottom = h - commandBar.getExtent(false);
		commandBar.setPosition(0, bottom);
		int above = bottom;

		// The ticker fills the command bar between its two soft keys.
		int button = commandBar.getButtonWidth();
		carouselWidget.setEnabled(true);
		carouselWidget.setSize(w - 2 * button, commandBar.getExtent(false));
		carouselWidget.setPosition(commandBar.getOrigin(true) + button, commandBar.getOrigin(false));

		browserCanvas.setPosition(0, top);
		browserCanvas.setSize(w, bottom - top);
		browserCanvas.setIndicatorPosition(0, bottom - BrowserCanvas.font.getHeight());
		browserCanvas.relayout();

		mediaPlayerScreen.setSliderWidth(w);
		mediaPlayerScreen.setPosition(0, bottom - 1);

		optionsScreen.setSize(w, above);
		optionsScreen.setOrigin(0, 0);
		messageScreen.setSize(w, above);
		messageScreen.setPosition(0, 0);
		bookmarkScreen.setSize(w, above);
		bookmarkScreen.setPosition(0, 0);
	}

	/** Asks for the widgets' images and colours to be made again (a theme change). */
	public final void reloadImages() {
		restyle = true;
	}

	/** Starts the exit: the logout frame full screen while MenuScreen saves. */
	public final void exit() {
		menuScreen.startLogout();
		// An earlier save set it: the exit waits for its own save.
		Application.instance.stateSaved = false;
		Application.instance.appState = 5;
		menuScreen.setEnabled(true);
		relayout();
	}

	/** The last exit step: saves if not yet saved and ends the MIDlet, once. */
	public final void finishExit() {
		if (ended) {
			return;
		}
		ended = true;
		Application.instance.destroyApp(true);
		Application.instance.notifyDestroyed();
	}

	/**
	 * The Options list: the focused screen's own commands (the browser's while the browser, the
	 * channel bar or the ticker has the focus), then the main menu.
	 */
	public final MenuItem[] getMenuItems() {
		MenuItem[] own = null;
		if (focus == bookmarkScreen) {
			own = bookmarkScreen.getMenuCommands();
		} else if (focus == mediaPlayerScreen) {
			own = mediaPlayerScreen.getCommands();
		} else if (focus == browserCanvas || focus == carouselView || focus == carouselWidget) {
			own = browserCanvas.buildMainMenu();
		}
		MenuItem[] main = MenuScreen.buildMainMenu();
		if (own == null) {
			return main;
		}
		MenuItem[] items = new MenuItem[own.length + main.length];
		System.arraycopy(own, 0, items, 0, own.length);
		System.arraycopy(main, 0, items, own.length, main.length);
		return items;
	}

	/** Leaves the start frame for the browser screen. */
	private void showBrowser() {
		Application.instance.appState = 4;
		menuScreen.setEnabled(false);
		menuScreen.setActive(true);
		browserCanvas.setEnabled(true);
		commandBar.setEnabled(true);
		commandBar.setActive(true);
		relayout();
		// A dialog opened during the start frame keeps the focus.
		baseFocus = browserCanvas;
		setFocus(pages.length > 1 ? pages[pages.length - 1] : browserCanvas);
	}

	/** Puts a screen on top of the pages (the player bar stays beside them) and gives it the focus. */
	private void open(Widget w) {
		if (indexOf(w) < 0 && w != mediaPlayerScreen) {
			Widget[] more = new Widget[pages.length + 1];
			System.arraycopy(pages, 0, more, 0, pages.length);
			more[pages.length] = w;
			pages = more;
		}
		w.setEnabled(true);
		setFocus(w);
	}

	/** Takes a screen off the pages; the focus goes to the new top page. */
	private void close(Widget w) {
		remove(w);
		w.setActive(false);
		w.setEnabled(false);
		if (baseFocus == w) {
			baseFocus = browserCanvas;
		}
		if (focus == w) {
			focus = null;
			setFocus(pages.length > 1 ? pages[pages.length - 1] : baseFocus);
		}
		// A focused widget without soft keys of its own shows the browser's, as before the dialog.
		if (keyOwner == w) {
			showSoftKeys(browserCanvas);
		}
	}

	private void setFocus(Widget w) {
		if (w == null || w == focus) {
			return;
		}
		Widget old = focus;
		focus = w;
		if (old != null) {
			old.setActive(false);
			// The options list hides itself when it loses the focus, so it is closed.
			if (old == optionsScreen) {
				remove(old);
				old.setEnabled(false);
			}
		}
		if (w == carouselView || w == browserCanvas || w == mediaPlayerScreen || w == carouselWidget) {
			baseFocus = w;
		}
		w.setActive(true);
		showSoftKeys(w);
	}

	/** Focus up (-1) or down (1) among channel bar, browser, player bar and ticker. */
	private void moveFocus(int step) {
		Widget[] bars = {carouselView, browserCanvas, mediaPlayerScreen, carouselWidget};
		int i = 0;
		while (i < bars.length && bars[i] != focus) {
			i++;
		}
		if (i == bars.length) {
			return;
		}
		for (i += step; i >= 0 && i < bars.length; i += step) {
			if (bars[i].isEnabled() && bars[i].setActive(true)) {
				setFocus(bars[i]);
				return;
			}
		}
	}

	/** Shows a widget's soft keys (MessageLabel[2]); a widget without its own keeps the old. */
	private void showSoftKeys(Widget owner) {
		Object keys = owner.getSoftKeys();
		if (keys == null) {
			return;
		}
		keyOwner = owner;
		softKeys.target = 5;
		softKeys.command = 1;
		softKeys.payload = keys;
		softKeys.status = 100;
		commandBar.handleRequest(softKeys);
	}

	private int indexOf(Widget w) {
		for (int i = 0; i < pages.length; i++) {
			if (pages[i] == w) {
				return i;
			}
		}
		return -1;
	}

	private void remove(Widget w) {
		int i = indexOf(w);
		if (i <= 0) {
			return;
		}
		Widget[] fewer = new Widget[pages.length - 1];
		System.arraycopy(pages, 0, fewer, 0, i);
		System.arraycopy(pages, i + 1, fewer, i, pages.length - i - 1);
		pages = fewer;
	}
}

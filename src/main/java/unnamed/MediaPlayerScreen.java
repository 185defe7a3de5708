/*
 * Hosts an audio player bar that is driven by messages for target 9. handleRequest creates a
 * PlayerController and an EqualizerView slider on demand, and stopPlayer drops them. Each of these
 * queues a soft-key refresh and a layout result for takeSoftKeysChange and takeLayoutChange.
 * update refreshes progress and applies a state handed in through setPendingState, and onShow
 * steps downloading by job.status. Keys 2, 5 and 8, or taps on the slider, change volume or toggle
 * pause. Player and slider are set and cleared together, so a non-null slider means a player
 * exists.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;

public final class MediaPlayerScreen extends Widget {
	public static Font labelFont = GraphicsUtil.boldFont;
	private boolean enabled;
	private boolean active;
	private boolean pendingRedraw;
	private int pendingCommand;
	private PlayerController player;
	private long lastProgressUpdate;
	private int pendingPlayerState = 0;
	private int pendingPercent;

	private int positionX;
	private int positionY;
	private int sliderWidth;
	private EqualizerView slider;

	public final void init() {
		super.request = new ReadState();
		job = new ReadState();
		// All supported content types, for any protocol, are joined with no separator into one
		// string for ContentTypeChecker. Platform 6 counts as supported without the check, and a
		// null list leaves mediaSupported unchanged.
		String[] types = Manager.getSupportedContentTypes(null);
		if (types != null) {
			StringBuffer sb = new StringBuffer();
			for (int index = 0; index < types.length; index++) {
				if (types[index] != null) {
					sb.append(types[index]);
				}

			}

			Application.instance.mediaSupported = (Application.instance.platform == 6) ? true : ContentTypeChecker.supportsMedia(sb.toString());
		}

	}

	public final boolean takeSoftKeysChange() {
		if (!pendingRedraw) {
			return false;
		}
		pendingRedraw = false;
		return true;

	}

	public final Object getSoftKeys() {
		// A new pair is built on each call, with Menu on one soft key and Close on the other.
		MessageLabel[] labels = new MessageLabel[2];
		labels[0] = new MessageLabel(2, 2);
		labels[0].setText("Menu");
		labels[1] = new MessageLabel(9, 2);
		labels[1].setText("Close");
		return labels;
	}

	/**
	 * Returns a queued result once and then 0: -1 after the player starts and 1 after it stops.
	 */
	public final int takeLayoutChange() {
		if (pendingCommand == 0) {
			return 0;
		}
		int cmd = pendingCommand;
		pendingCommand = 0;
		return cmd;
	}

	public final MenuItem[] getCommands() {
		MenuItem[] items = new MenuItem[4];
		// The last argument is true when there is no player. For the volume items it is also true
		// at the 100 or 0 limit.
		items[0] = CommandFactory.createItem("Play/Pause", 9, 3, false, player == null);
		items[1] = CommandFactory.createItem("Stop", 9, 4, false, player == null);
		items[2] = CommandFactory.createItem("Volume increased", 9, 5, false, player == null || Application.instance.volume >= 100);
		items[3] = CommandFactory.createItem("Volume reduction", 9, 6, false, player == null || Application.instance.volume <= 0);
		return items;
	}

	/**
	 * Only status 100, target 9 is taken. Command 1 carries a String payload. Commands 1 and 3 create
	 * the player on demand.
	 */
	public final boolean handleRequest(ReadState msg) {
		if (msg.target != 9 || msg.status != 100) {
			return false;
		}

		if (msg.command == 0) {
			msg.reset();
			return true;
		} else if (msg.command == 1) {
			if (player == null) {
				startPlayer();
			}
			player.load((String) msg.payload);
		} else if (msg.command == 2) {
			// Commands 2 and 4 both stop the player. An unknown command is still cleared and
			// reported handled.
			stopPlayer();
		} else if (msg.command == 3) {
			if (player == null) {
				startPlayer();
			}
			player.togglePause();
		} else if (msg.command == 4) {
			stopPlayer();
		} else if (msg.command == 5) {
			player.volumeUp();
			if (slider != null) {
				// volume / 20 maps 0..100 to levels 0..5, so a volume of 65 gives level 3.
				slider.setLevel(Application.instance.volume / 20);
			}
		} else if (msg.command == 6) {
			player.volumeDown();
			if (slider != null) {
				slider.setLevel(Application.instance.volume / 20);
			}
		}

		msg.reset();
		return true;

	}

	/**
	 * Queues -1 for takeLayoutChange and a redraw, and restarts the progress timer.
	 */
	private void startPlayer() {
		pendingRedraw = true;
		pendingCommand = -1;
		player = new PlayerController(this);
		slider = new EqualizerView();
		updateSlider();
		lastProgressUpdate = System.currentTimeMillis();
		state = 1;
	}

	private void updateSlider() {
		// The slider is reconfigured only when its width differs from sliderWidth, which is used
		// as the width.
		if (slider != null && slider.width != sliderWidth) {
			slider.setWidth(sliderWidth);
			// The slider sits 1 px below positionY. A position change with an unchanged width does
			// not move it.
			slider.setPosition(positionX, positionY + 1, 1);
			slider.setLevel(Application.instance.volume / 20);
		}
	}

	/**
	 * Queues 1 for takeLayoutChange and drops both player and slider.
	 */
	public final void stopPlayer() {
		// The slider is cleared and state 2 is set even when no player existed.
		pendingRedraw = true;
		pendingCommand = 1;
		if (player != null) {
			player.reset();
			player = null;
		}
		slider = null;
		state = 2;
	}

	public final void update() {
		// Refresh the progress display at most every 100 ms
		if (slider != null && System.currentTimeMillis() - lastProgressUpdate > 100L) {
			// player is non-null here because slider and player are set and cleared together.
			slider.setProgress(player.getProgress());
			lastProgressUpdate = System.currentTimeMillis();
		}
		// A player state of 0 means nothing is pending, so a queued state 0 is dropped.
		if (pendingPlayerState != 0) {
			if (slider != null) {
				slider.setState(pendingPlayerState, pendingPercent);
			}
			pendingPlayerState = 0;
			pendingPercent = 0;
		}

	}

	public final void setPendingState(int x, int y) {
		// The values wait until the next update, and a later call before then overwrites them.
		pendingPlayerState = x;
		pendingPercent = y;
	}

	public final boolean isActive() {
		return active;
	}

	public final boolean setActive(boolean flag) {
		// Activation is refused, returning false, while the screen is disabled.
		if (!enabled) {
			return false;
		}
		active = flag;
		return true;
	}

	/**
	 * job.status 200 starts loading (startLoading sets 300), 500 resets and 400 pauses
	 * loading. The slot is given back (0) once the whole track is downloaded.
	 */
	public final void onShow() {
		if (job.status == 200) {
			player.startLoading();
		}
		if (job.status == 500) {
			player.reset();
		}
		if (job.status == 400) {
			player.pauseLoading();
		}
		if (job.status == 300 && player.downloadComplete) {
			job.status = 0;
		}
	}

	public final void setEnabled(boolean flag) {
		enabled = flag;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setSliderWidth(int color) {
		// The width takes effect at the next setPosition, which reruns updateSlider.
		sliderWidth = color;
	}

	public final void setPosition(int x, int y) {
		positionX = x;
		positionY = y;
		updateSlider();
	}

	public final void paint(Graphics g) {
		if (!enabled) {
			return;
		}
		if (slider != null) {
			slider.paint(g);
		}
	}

	public final boolean keyPressed(int keyCode) {
		// Keys are ignored unless the screen is active and a player is running.
		if (!active || slider == null) {
			return false;
		}

		boolean handled = false;
		switch (keyCode) {
			case Canvas.KEY_NUM2:
				player.volumeUp();
				slider.setLevel(Application.instance.volume / 20);
				handled = true;
				break;

			case Canvas.KEY_NUM5:
				player.togglePause();
				handled = true;
				break;

			case Canvas.KEY_NUM8:
				player.volumeDown();
				slider.setLevel(Application.instance.volume / 20);
				handled = true;
				break;
		}

		// A handled key still returns false, unlike a handled tap in pointerPressed.
		requestRedraw(handled);
		return false;

	}

	public final boolean keyRepeated(int keyCode) {
		return false;
	}

	public final boolean keyReleased(int keyCode) {
		return false;
	}

	public final boolean pointerPressed(int x, int y) {
		if (!active || slider == null) {
			return false;
		}

		boolean handled = false;
		// The control block is 52 x 42 at offset (24, 4) from the slider. It holds an up button 16
		// x 16 at (24, 4), a down button 16 x 16 at (24, 30) and play/pause 34 x 34 at (42, 10).
		// With the slider at (0, 0), a tap at (30, 35) lowers the volume, and a tap at (41, 25)
		// hits none of them and is ignored.
		if (!GraphicsUtil.containsPoint(x, y, slider.x + 24, slider.y + 4, 52, 42)) {
			return false;
		}

		if (GraphicsUtil.containsPoint(x, y, slider.x + 24, slider.y + 4, 16, 16)) {
			player.volumeUp();
			slider.setLevel(Application.instance.volume / 20);
			handled = true;
		} else if (GraphicsUtil.containsPoint(x, y, slider.x + 24, slider.y + 30, 16, 16)) {
			player.volumeDown();
			slider.setLevel(Application.instance.volume / 20);
			handled = true;
		} else if (GraphicsUtil.containsPoint(x, y, slider.x + 42, slider.y + 10, 34, 34)) {
			player.togglePause();
			handled = true;
		}

		requestRedraw(handled);
		// A handled tap is taken, so the browser under the bar does not also take it (and the focus).
		return handled;

	}

	private static void requestRedraw(boolean handled) {
		// Only the first handled input sets both flags; later inputs find userInteracted already
		// true and change nothing.
		if (handled && !Application.instance.userInteracted) {
			Application.instance.userInteracted = true;
			Application.instance.refreshRequested = true;
		}
	}

	public final boolean pointerDragged(int x, int y) {
		return false;
	}

	public final boolean pointerReleased(int x, int y) {
		return false;
	}

	public final void reloadImages() {
	}
}

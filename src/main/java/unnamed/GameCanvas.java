package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The program's one Canvas (not javax.microedition.lcdui.game.GameCanvas). The UI thread only
 * queues key and pointer input; the loop thread takes it in beginFrame and hands it to
 * RenderLoop.instance. paint draws through the loop, and is skipped while the loop is between
 * beginFrame and endFrame, so the widgets are never drawn while they change.
 */
public final class GameCanvas extends Canvas {

	private static final int KEY_PRESSED = 1;
	private static final int KEY_RELEASED = 2;
	private static final int KEY_HELD = 3;
	private static final int POINTER_PRESSED = 4;
	private static final int POINTER_RELEASED = 5;
	private static final int POINTER_DRAGGED = 6;

	// Queued events, three ints each: kind, x or key code, y
	private int[] queue = new int[96];
	private int[] taken = new int[96];
	private int queued;

	private boolean running;
	private boolean updating;
	private boolean painting;

	public GameCanvas() {
		prepare();
	}

	/** Puts the canvas back in full-screen mode and forgets the held key. */
	public final void prepare() {
		setFullScreenMode(true);
		RenderLoop.keyHeld = 0;
	}

	/** Drops the input queued since the last frame. */
	public final synchronized void flush() {
		queued = 0;
	}

	/** Painting through the loop starts once the loop has made its screens. */
	public final synchronized void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * Holds the loop while the MIDlet is paused, waits for a paint in progress, then hands the
	 * queued input to the loop in the order it came.
	 */
	public final void beginFrame() {
		while (RenderLoop.paused && !RenderLoop.stopped) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		int[] events;
		int count;
		synchronized (this) {
			while (painting) {
				try {
					wait();
				} catch (InterruptedException e) {
				}
			}
			updating = true;
			events = queue;
			queue = taken;
			taken = events;
			count = queued;
			queued = 0;
		}
		RenderLoop.frameCount++;
		RenderLoop.keyPressed = 0;
		RenderLoop.keyReleased = 0;
		RenderLoop loop = RenderLoop.instance;
		for (int i = 0; i < count; i += 3) {
			int a = events[i + 1];
			int b = events[i + 2];
			switch (events[i]) {
				case KEY_PRESSED:
					RenderLoop.keyPressed = a;
					RenderLoop.keyHeld = a;
					RenderLoop.lastKey = a;
					loop.onKeyPressed(a);
					break;
				case KEY_RELEASED:
					RenderLoop.keyReleased = a;
					if (RenderLoop.keyHeld == a) {
						RenderLoop.keyHeld = 0;
					}
					loop.onKeyReleased(a);
					break;
				case KEY_HELD:
					RenderLoop.keyHeld = a;
					loop.onKeyHeld(a);
					break;
				case POINTER_PRESSED:
					loop.onPointerPressed(a, b);
					break;
				case POINTER_RELEASED:
					loop.onPointerReleased(a, b);
					break;
				case POINTER_DRAGGED:
					loop.onPointerDragged(a, b);
					break;
			}
		}
	}

	/** Ends the frame's changes and paints it. */
	public final void endFrame() {
		synchronized (this) {
			updating = false;
		}
		repaint();
		serviceRepaints();
	}

	protected final void paint(Graphics g) {
		synchronized (this) {
			if (!running || updating) {
				return;
			}
			painting = true;
		}
		try {
			RenderLoop.instance.onPaint(g);
		} finally {
			synchronized (this) {
				painting = false;
				notifyAll();
			}
		}
	}

	private synchronized void post(int kind, int a, int b) {
		if (queued + 3 > queue.length) {
			int[] bigger = new int[queue.length * 2];
			System.arraycopy(queue, 0, bigger, 0, queued);
			queue = bigger;
		}
		queue[queued] = kind;
		queue[queued + 1] = a;
		queue[queued + 2] = b;
		queued += 3;
	}

	protected final void keyPressed(int keyCode) {
		post(KEY_PRESSED, keyCode, 0);
	}

	protected final void keyReleased(int keyCode) {
		post(KEY_RELEASED, keyCode, 0);
	}

	protected final void keyRepeated(int keyCode) {
		post(KEY_HELD, keyCode, 0);
	}

	protected final void pointerPressed(int x, int y) {
		post(POINTER_PRESSED, x, y);
	}

	protected final void pointerReleased(int x, int y) {
		post(POINTER_RELEASED, x, y);
	}

	protected final void pointerDragged(int x, int y) {
		post(POINTER_DRAGGED, x, y);
	}
}

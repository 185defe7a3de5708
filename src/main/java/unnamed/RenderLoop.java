package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * All state is static; each construction replaces the shared instance and the canvas.
 */
public abstract class RenderLoop extends Thread {

	public static volatile boolean paused;
	public static volatile boolean stopped;

	public static int keyPressed;
	public static int keyReleased;
	public static int keyHeld;
	public static int lastKey;

	public static int frameCount;

	public static int score;
	public static int lives;

	public static boolean soundOn;

	protected RenderLoop() {
		super();

		// keep this instance in global scope
		instance = this;

		// initialize the canvas
		canvas = new GameCanvas();
	}

	public static int getScreenSize(boolean width) {
		if (width) {
			return canvas.getWidth();
		} else {
			return canvas.getHeight();
		}
	}

	public static Canvas getCanvas() {
		return canvas;
	}

	/*
	 * Invoke all important function calls
	 */
	public final void pause() {
		canvas.prepare();
		flushInput();
		onPause();
	}

	protected abstract void onStart();
	protected abstract void onUpdate();
	protected abstract void onPostUpdate();

	protected abstract void onPaint(Graphics context);
	protected abstract void onPause();

	protected abstract void onKeyPressed(int state);
	protected abstract void onKeyReleased(int state);
	protected abstract void onKeyHeld(int state);
	protected abstract void onPointerPressed(int x, int y);
	protected abstract void onPointerReleased(int x, int y);
	protected abstract void onPointerDragged(int x, int y);

	protected abstract void onLoad();

	/**
	 * Input is flushed only when the application enables flushing.
	 */
	private static void flushInput() {
		if (!Application.instance.flushEnabled) {
			return;
		}

		canvas.flush();
	}

	/**
	 * Main loop
	 */
	public final void run() {
		onStart();

		// the canvas is allowed to paint graphics
		canvas.setRunning(true);
		// flush input things at the first start
		flushInput();

		// start loop
		while (!stopped) {
			// pre-update first
			canvas.beginFrame();
			if (stopped) break;

			onLoad();
			if (stopped) break;

			// invoke extended procedures
			onUpdate();
			if (stopped) break;

			onPostUpdate();
			if (stopped) break;

			// update all graphics
			canvas.endFrame();

			// place a sleep at short time
			try {
				// Adds a fixed 20 ms pause to each frame on top of the frame's own work.
				Thread.sleep(20);
			} catch (Exception ex) {
			}
		}

	}

	static RenderLoop instance;
	private static GameCanvas canvas;
}

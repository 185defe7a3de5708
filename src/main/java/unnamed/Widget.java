package unnamed;

/**
 * Abstract base for interactive UI widgets.
 */
public abstract class Widget
{
	/** Job slot for network work: the priority asked and the status the screen manager answers. */
	public ReadState job;

	/** Request slot: target widget, command and payload, posted by setting status 100 last. */
	public ReadState request;

	/** State code set on user interaction. */
	public int state;

	/** Initializes resources/layout. */
	public abstract void init();

	/**
	 * Called when the widget is shown; CarouselWidget leaves it empty.
	 */
	public abstract void onShow();

	/** Updates runtime state. */
	public abstract void update();

	/** Enables or disables interactive selection behavior. */
	public abstract boolean setActive(boolean active);

	/** Returns whether widget is active. */
	public abstract boolean isActive();

	/** Enables or disables rendering/input handling. */
	public abstract void setEnabled(boolean enabled);

	/** Returns whether widget is enabled. */
	public abstract boolean isEnabled();

	/** Reloads internal images/resources. */
	public abstract void reloadImages();

	/**
	 * One-shot layout change code (-1 opened, 1 closed, 2/-2 fullscreen on/off), 0 for none.
	 */
	public abstract int takeLayoutChange();

	/** One-shot: true once after the widget's soft keys changed. */
	public abstract boolean takeSoftKeysChange();

	/** The widget's soft keys (MessageLabel[2]), or null to keep the ones shown. */
	public abstract Object getSoftKeys();

	/** Key pressed callback. */
	public abstract boolean keyPressed(int keyCode);

	/** Key released callback. */
	public abstract boolean keyReleased(int keyCode);

	/** Key repeated callback. */
	public abstract boolean keyRepeated(int keyCode);

	/** Pointer pressed callback. */
	public abstract boolean pointerPressed(int x, int y);

	/** Pointer released callback. */
	public abstract boolean pointerReleased(int x, int y);

	/** Pointer dragged callback. */
	public abstract boolean pointerDragged(int x, int y);

	/** Takes a posted request meant for this widget; true when taken. */
	public abstract boolean handleRequest(ReadState event);
}

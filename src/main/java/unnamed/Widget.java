package unnamed;

/**
 * Abstract base for interactive UI widgets.
 */
public abstract class Widget
{
	/** Event slot created by the widget on init. */
	public ReadState job;

	/** Event filled in by user interaction. */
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
	 * CarouselWidget always returns 0 here, whatever its model height.
	 */
	public abstract int takeLayoutChange();

	/** Returns whether widget can receive focus. */
	public abstract boolean takeSoftKeysChange();

	/** Returns selected item/value object. */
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

	/** Handles an incoming event. */
	public abstract boolean handleRequest(ReadState event);
}

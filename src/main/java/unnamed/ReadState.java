package unnamed;

public final class ReadState {
	/**
	 * Clears everything except state.
	 */
	public final void reset() {
		position = 0;
		length = 0;
		flags = 0;
		payload = null;
	}

	public int position = 0;
	public int state;
	public int length;
	public int flags;
	public Object payload;

}

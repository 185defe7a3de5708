/*
 * Holds one request's status, priority, target, command and payload; reset clears every field
 * except priority.
 */
package unnamed;

public final class ReadState {
	/**
	 * Clears everything except priority.
	 */
	public final void reset() {
		status = 0;
		target = 0;
		command = 0;
		payload = null;
	}

	public int status = 0;
	public int priority;
	public int target;
	public int command;
	public Object payload;

}

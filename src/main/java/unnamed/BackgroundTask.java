package unnamed;

/**
 * Base of the worker threads (AppCleanup, ServerSyncTask, PackReader, MusicDownloader).
 * release() (or close()) asks the task to stop: run() polls isCancelled(). isFinished() is true
 * once the task was released or called onFinished() (ServerSyncTask's and MusicDownloader's
 * run() end with release(), AppCleanup's with onFinished()).
 */
public abstract class BackgroundTask extends Thread {
	private volatile boolean cancelled;
	private volatile boolean finished;

	public final boolean isCancelled() {
		return cancelled;
	}

	/** Overridden to also stop what the task holds; overrides call super.release(). */
	public void release() {
		cancelled = true;
	}

	public final void close() {
		release();
	}

	public final void onFinished() {
		finished = true;
	}

	public final boolean isFinished() {
		return cancelled || finished;
	}
}

package unnamed;

public final class KeepAlive extends Widget implements Runnable {
    private HttpFetcher connector;
    private boolean cancelled;
    private long lastActivity;

    public final void init() {
        this.job = new ReadState();
    }

    /**
     * Does nothing unless timeoutContinue is set, even when a request is running.
     */
    public final void cancelTransfer() {
        if (!Application.instance.timeoutContinue) {
            return;
        }
        if (this.connector != null) {
            this.connector.cancel();
        }
    }

    public final boolean handleRequest(ReadState event) {
        return false;
    }

    public final void update() {
        if (!Application.instance.timeoutContinue) {
            return;
        }
        // After 6 seconds without active requests it asks for the job slot (status 100, priority 1000).
        if (Application.instance.screens.activeRequests == 0) {
            long elapsed = System.currentTimeMillis() - this.lastActivity;
            if (elapsed >= 6000) {
                this.job.status = 100;
                this.job.priority = 1000;
                return;
            }
            return;
        }
        this.lastActivity = System.currentTimeMillis();
    }

    public final boolean setActive(boolean active) {
        return false;
    }

    public final boolean isActive() {
        return false;
    }

    public final boolean isEnabled() {
        return false;
    }

    public final void setEnabled(boolean enabled) {
    }

    public final boolean takeSoftKeysChange() {
        return false;
    }

    public final Object getSoftKeys() {
        return null;
    }

    public final int takeLayoutChange() {
        return 0;
    }

    public final boolean keyPressed(int keyCode) {
        return false;
    }

    public final boolean keyRepeated(int keyCode) {
        return false;
    }

    public final boolean keyReleased(int keyCode) {
        return false;
    }

    public final void onShow() {
        // Setting status 300 before starting the thread stops a second onShow from starting
        // another fetch.
        if (this.job.status == 200) {
            this.job.status = 300;
            this.cancelled = false;
            new Thread(this).start();
        } else if (this.job.status == 500 || this.job.status == 400) {
            this.job.status = 0;
            cancelTransfer();
            this.cancelled = true;
        }
    }

    public final boolean pointerPressed(int x, int y) {
        return false;
    }

    public final boolean pointerDragged(int x, int y) {
        return false;
    }

    public final boolean pointerReleased(int x, int y) {
        return false;
    }

    public final void run() {
        // cancelled is checked again between the setup steps, so a cancel that arrives during
        // setup stops the thread before the request is made.
        if (this.cancelled) {
            return;
        }
        // Any earlier connector is cancelled before a new one replaces it.
        if (this.connector != null) {
            this.connector.cancel();
        }
        this.connector = HttpFetcher.createInstance();
        if (this.cancelled) {
            return;
        }
        this.connector.setRequest("http://sms.example", 100, null, false);
        if (this.cancelled) {
            return;
        }
        this.connector.fetch();
        this.connector.closeStreams();
        this.connector = null;
        // Status returns to 0 once the fetch ends, whatever its outcome.
        this.job.status = 0;
        System.gc();
    }

    public final void reloadImages() {
    }
}

/*
 * Fetches a media stream over HTTP on a background thread and feeds its bytes to the player. The
 * constructor starts the thread at once; run opens the request through HttpFetcher, checks the
 * response and publishes the stream by setting state 300. read and skip poll every 50 ms while
 * state is 100 (loading), and return -2 on cancel or state 200 (failed) and -1 at end of stream.
 * Every failed step, whether in run or during read or skip, goes through retryOrFail. That method
 * reopens from the current offset up to two times; offset advances with each byte consumed, so a
 * reopened stream resumes where the reader stopped.
 */
package unnamed;

import java.io.InputStream;

final class MediaStreamLoader implements Runnable {
    /**
     * Volatile because the loader thread writes state and the reader thread polls it.
     */
    private volatile int state;
    private PlayerController listener;
    private long offset;
    private String url;
    private volatile boolean cancelled;
    private HttpFetcher connection;
    private int retryCount;
    private InputStream stream;

    MediaStreamLoader(PlayerController listener, String url, long offset) {
        this.listener = listener;
        this.url = url;
        this.offset = offset;
        startLoad();
    }

    private void startLoad() {
        state = 100;
        new Thread(this).start();
    }

    final void cancel() {
        // The flag makes read and skip return -2 and stops run at its next check; aborting the
        // connection interrupts a fetch that is in progress.
        cancelled = true;
        if (connection != null) {
            connection.cancel();
        }
    }

    final void release() {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) { }
            stream = null;
        }
        if (connection != null) {
            connection.closeStreams();
            connection = null;
        }
    }

    public final void run() {
        connection = HttpFetcher.createInstance();
        if (cancelled) {
            retryOrFail();
            return;
        }
        connection.setRequest(url, 100, null, false);
        if (!Application.instance.musicDownloads) {
            // Without music downloads the range runs open-ended from the offset, passing -1 at
            // offset 0; with them each request is limited to musicBufferBytes.
            connection.setRange(offset > 0 ? offset : -1L, -1L);
        } else {
            connection.setRange(offset, Application.instance.musicBufferBytes);
        }
        if (cancelled) {
            retryOrFail();
            return;
        }
        connection.fetch();
        if (cancelled) {
            retryOrFail();
            return;
        }
        // Any result other than 100, or a response-type header other than "music", counts as a
        // failure.
        if (connection.resultCode != 100
                || !connection.getHeader("response-type").equals("music")) {
            retryOrFail();
            return;
        }
        if (cancelled) {
            retryOrFail();
            return;
        }
        // The content length is taken only from the first response, so a reopen from a later
        // offset does not replace the total.
        if (listener.contentLength <= 0L) {
            listener.contentLength = connection.getContentLength();
        }
        if (cancelled) {
            retryOrFail();
            return;
        }
        Object resp = connection.getContent("stream");
        if (resp == null) {
            retryOrFail();
            return;
        }
        stream = (InputStream) resp;
        // A successful open resets the retry budget, so each later failure gets two fresh
        // attempts.
        retryCount = 0;
        state = 300;
    }

    private void retryOrFail() {
        // Closes the old stream and connection before anything else. After a cancel nothing is
        // restarted.
        release();
        if (cancelled) return;
        if (retryCount < 2) {
            retryCount++;
            // Sets state back to 100 and opens a new thread, so readers wait again until the new
            // stream is ready.
            startLoad();
        } else {
            state = 200;
        }
    }

    /**
     * Returns the number of bytes read, -1 at end of stream or -2 on failure or cancel; an
     * exception reopens the stream and tries again.
     */
    final int read(byte[] buf, int off, int len) {
        for (;;) {
            if (!cancelled && state == 100) {
                try {
                    Thread.sleep(50L);
                } catch (Exception e) { }
                continue;
            }
            if (cancelled || state == 200) {
                return -2; // error
            }
            int n;
            try {
                n = stream.read(buf, off, len);
            } catch (Exception e) {
                retryOrFail();
                continue;
            }
            if (n < 0) return -1; // EOF
            offset += n;
            Application.instance.downloadBytes += n;
            return n;
        }
    }

    /**
     * Same contract as read; skipped bytes also count toward offset and downloadBytes.
     */
    final long skip(long bytes) {
        for (;;) {
            if (!cancelled && state == 100) {
                try {
                    Thread.sleep(50L);
                } catch (Exception e) { }
                continue;
            }
            if (cancelled || state == 200) {
                return -2L; // error
            }
            long s;
            try {
                s = stream.skip(bytes);
            } catch (Exception e) {
                retryOrFail();
                continue;
            }
            if (s < 0L) return -1L; // EOF
            offset += s;
            Application.instance.downloadBytes += s;
            return s;
        }
    }
}

/*
 * Stand-in for a sound card's Clip (see SilentMixerProvider). It takes the decoded audio, plays
 * it out into nothing at its frame rate on a thread of its own, reports its frame and
 * microsecond position and honours start, stop, close, setFramePosition and loop. Events: OPEN,
 * START, CLOSE, and STOP when the data runs out. stop() sends no STOP: MicroEmulator's player
 * takes every STOP as the end of the media and closes itself, where a phone's player stays
 * paused. It has no controls (MicroEmulator's player asks for none).
 */
package standin.sound;

import java.io.IOException;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;

final class SilentClip implements Clip {
	private final Line.Info info;
	private final Vector<LineListener> listeners = new Vector<LineListener>();
	private AudioFormat format;
	private int bytes;
	private int frames;
	private float rate;
	private boolean open;
	private boolean running;
	/** Whole-clip repeats left, or LOOP_CONTINUOUSLY. */
	private int loops;
	/** The frame position when stopped; while running, the position at startNanos. */
	private long position;
	private long startNanos;
	/** The thread playing the clip out; a stale one sees it has been replaced and ends. */
	private Thread player;

	SilentClip(Line.Info info) {
		this.info = info;
	}

	public void open(AudioInputStream stream) throws LineUnavailableException, IOException {
		byte[] buf = new byte[16384];
		int total = 0;
		for (int n; (n = stream.read(buf)) != -1;) {
			total += n;
		}
		open(stream.getFormat(), null, 0, total);
	}

	/** Only the data's length matters: nothing is heard. */
	public void open(AudioFormat format, byte[] data, int offset, int length) throws LineUnavailableException {
		synchronized (this) {
			if (open) {
				throw new IllegalStateException("clip already open");
			}
			this.format = format;
			bytes = length;
			frames = format.getFrameSize() > 0 ? length / format.getFrameSize() : length;
			rate = format.getFrameRate() > 0 ? format.getFrameRate() : format.getSampleRate();
			position = 0;
			loops = 0;
			open = true;
		}
		send(LineEvent.Type.OPEN, 0);
	}

	public void open() throws LineUnavailableException {
		throw new IllegalArgumentException("a clip is opened with its data");
	}

	public void start() {
		Thread t;
		synchronized (this) {
			if (!open || running) {
				return;
			}
			running = true;
			startNanos = System.nanoTime();
			t = player = new Thread(this::playOut, "silent clip");
			t.setDaemon(true);
		}
		send(LineEvent.Type.START, position);
		t.start();
	}

	public void loop(int count) {
		synchronized (this) {
			loops = count;
		}
		start();
	}

	public synchronized void stop() {
		if (running) {
			position = framesAt(System.nanoTime());
			running = false;
			player = null;
			notifyAll();
		}
	}

	public void close() {
		synchronized (this) {
			if (!open) {
				return;
			}
			running = false;
			player = null;
			open = false;
			notifyAll();
		}
		send(LineEvent.Type.CLOSE, position);
	}

	public synchronized void drain() {
		while (running) {
			try {
				wait();
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public void flush() {
		// nothing is buffered
	}

	/** The thread body: waits out the clip's time, then ends it (or starts a loop over). */
	private void playOut() {
		long end;
		synchronized (this) {
			for (;;) {
				if (player != Thread.currentThread()) {
					return;
				}
				long now = System.nanoTime();
				long at = framesAt(now);
				if (at < frames) {
					long ms = (long) ((frames - at) * 1000 / rate) + 1;
					try {
						wait(ms);
					} catch (InterruptedException e) {
						return;
					}
				} else if (loops != 0) {
					if (loops > 0) {
						loops--;
					}
					position = 0;
					startNanos = now;
				} else {
					end = position = frames;
					running = false;
					player = null;
					notifyAll();
					break;
				}
			}
		}
		send(LineEvent.Type.STOP, end);
	}

	private long framesAt(long nanos) {
		long at = position + (long) ((nanos - startNanos) / 1e9 * rate);
		return at < frames ? at : frames;
	}

	private void send(LineEvent.Type type, long at) {
		LineEvent event = new LineEvent(this, type, at);
		Object[] all = listeners.toArray();
		for (int i = 0; i < all.length; i++) {
			((LineListener) all[i]).update(event);
		}
	}

	public synchronized void setFramePosition(int frame) {
		position = frame < 0 ? 0 : frame > frames ? frames : frame;
		startNanos = System.nanoTime();
		notifyAll();
	}

	public void setMicrosecondPosition(long microseconds) {
		setFramePosition((int) (microseconds * rate / 1000000));
	}

	public void setLoopPoints(int start, int end) {
		// loops always cover the whole clip
	}

	public synchronized long getLongFramePosition() {
		return running ? framesAt(System.nanoTime()) : position;
	}

	public int getFramePosition() {
		return (int) getLongFramePosition();
	}

	public long getMicrosecondPosition() {
		return rate > 0 ? (long) (getLongFramePosition() * 1000000 / rate) : 0;
	}

	public synchronized int getFrameLength() {
		return open ? frames : AudioSystem.NOT_SPECIFIED;
	}

	public synchronized long getMicrosecondLength() {
		return open && rate > 0 ? (long) (frames * 1000000L / rate) : AudioSystem.NOT_SPECIFIED;
	}

	public synchronized boolean isRunning() {
		return running;
	}

	public synchronized boolean isActive() {
		return running;
	}

	public synchronized boolean isOpen() {
		return open;
	}

	public AudioFormat getFormat() {
		return format;
	}

	public int getBufferSize() {
		return bytes;
	}

	public int available() {
		return 0;
	}

	public float getLevel() {
		return AudioSystem.NOT_SPECIFIED;
	}

	public Line.Info getLineInfo() {
		return info;
	}

	public Control[] getControls() {
		return new Control[0];
	}

	public boolean isControlSupported(Control.Type control) {
		return false;
	}

	public Control getControl(Control.Type control) {
		throw new IllegalArgumentException("no controls");
	}

	public void addLineListener(LineListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.addElement(listener);
			}
		}
	}

	public void removeLineListener(LineListener listener) {
		listeners.removeElement(listener);
	}
}

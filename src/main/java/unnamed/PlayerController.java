/*
 * Controls playback for a MediaPlayerScreen host. It starts and pauses a MusicDownloader that
 * resumes from a saved byte offset. It reads nextPlayer, nextPending and downloadComplete to
 * decide what happens when a track ends. Every failure goes through onError, which sets state 70
 * and then resets. reset releases the downloader and both players and zeroes the counters but
 * leaves state alone, so callers set the state around it.
 */
package unnamed;

import javax.microedition.media.Control;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Drives one MMAPI Player through numeric states, each change reported to the host through
 * setPendingState. A prepared nextPlayer can be swapped in when the current one ends.
 */
public final class PlayerController implements PlayerListener {

	private MediaPlayerScreen host;

	private Player player;
	private VolumeControl volumeControl;
	private MusicDownloader downloader;
	/**
	 * pauseLoading saves the downloader's offset here so the next startLoading resumes from it;
	 * reset zeroes it.
	 */
	private long downloadOffset;
	private String mediaUrl;
	/**
	 * Saved when pausing; play applies it before restarting the same player, then clears it.
	 */
	private long pendingMediaTime;
	boolean downloadComplete;
	Player nextPlayer;
	boolean nextPending;
	/**
	 * Count of players that reached end of media; getProgress turns it into tenths.
	 */
	private int endOfMediaCount;
	
	public long contentLength;
	int state;

	public PlayerController(MediaPlayerScreen host) {
		this.host = host;
	}

	/**
	 * Each call makes a new MusicDownloader starting at downloadOffset, so after pauseLoading the
	 * fetch continues where it stopped.
	 */
	public final void startLoading() {
		host.job.status = 300;
		downloader = new MusicDownloader(this, mediaUrl, downloadOffset);
		downloader.start();
	}

	/**
	 * Needs a downloader from an earlier startLoading; the downloader is released but kept so its
	 * offset can be saved.
	 */
	public final void pauseLoading() {
		downloader.release();
		downloadOffset = downloader.offset;
		host.job.priority = 3000;
		host.job.status = 100;
	}

	/**
	 * reset comes first, so the player, downloader and counters of a previous url do not carry
	 * over.
	 */
	public final void load(String url) {
		reset();
		mediaUrl = url;
		if (url == null) {
			onError();
		}
		setState(10);
		play();
	}

	/**
	 * From 50, the media time is saved and the player stopped; from 40 no player runs, so only the
	 * state moves to 60. From 60, 70 or 10, play() is called.
	 */
	public final void togglePause() {
		switch (state) {
			case 50 :
			case 40 :
				if (state == 60 || state == 70 || state == 10) {
					break;
				}
				if (state == 50) {
					try {
						pendingMediaTime = player.getMediaTime();
					} catch (Throwable local) {
						onError();
					}
					try {
						player.stop();
					} catch (Throwable local) {
						onError();
					}
				}
				setState(60);
				break;
			case 60 :
			case 70 :
			case 10 :
				play();
		}
	}

	/**
	 * From 60, it resumes the existing player at the saved time or starts a pending nextPlayer,
	 * and moves to 40 when it has neither. From 70 or 10 with a url, it moves to 40 and sets the
	 * host job as pauseLoading does. From 40 or 50 it does nothing.
	 */
	private void play() {
		switch (state) {
			case 40 :
			case 50 :
				return;
			case 60 :
				if (player == null && !nextPending) {
					setState(40);
				} else {
					setState(50);
					if (player != null) {
						try {
							player.setMediaTime(pendingMediaTime);
						} catch (Throwable local) {
							onError();
						}
						pendingMediaTime = 0L;
						try {
							player.start();
						} catch (Throwable local) {
							onError();
						}
					} else if ((nextPending) && (!startNextPlayer())) {
						onError();
					}
				}
				break;
			case 70 :
			case 10 :
				if (mediaUrl == null) {
					onError();
				} else {
					setState(40);
					host.job.priority = 3000;
					host.job.status = 100;
				}
				break;
		}
	}

	public final void reset() {
		host.job.status = 0;
		if (downloader != null) {
			downloader.release();
			downloader = null;
		}
		volumeControl = null;
		if (player != null) {
			player.close();
			player = null;
		}
		if (nextPlayer != null) {
			nextPlayer.close();
			nextPlayer = null;
		}
		nextPending = false;
		downloadComplete = false;
		pendingMediaTime = 0L;
		endOfMediaCount = 0;
		contentLength = 0L;
		downloadOffset = 0L;
	}

	/**
	 * Only END_OF_MEDIA is handled. A pending next player is started at once. When the download is
	 * complete, the controller returns to 10 and resets; otherwise it moves to 40 and drops the
	 * finished player.
	 */
	public final void playerUpdate(Player source, String event, Object value) {
		if (event.equals(PlayerListener.END_OF_MEDIA)) {
			endOfMediaCount++;
			if (nextPending) {
				if (!startNextPlayer()) {
					onError();
				}
			} else if (downloadComplete) {
				// reset() also clears downloadComplete. The state check stops a second end-of-media event
				// from resetting again.
				if (state != 10) {
					setState(10);
					reset();
				}
			} else {
				setState(40);
				if (player != null) {
					player.close();
					player = null;
				}
			}
		}
	}

	/**
	 * Swaps nextPlayer in and starts it. It returns false when realize, prefetch or start fails,
	 * including when nextPlayer is null and realize throws; callers then call onError. A missing
	 * VolumeControl is tolerated. The listener is added before start, so this player's end of
	 * media reaches playerUpdate.
	 */
	final boolean startNextPlayer() {
		if (player != null)
			try {
				player.close();
			} catch (Throwable local) {
			}
		player = nextPlayer;
		nextPlayer = null;
		try {
			player.realize();
		} catch (Throwable local) {
			return false;
		}
		try {
			player.prefetch();
		} catch (Throwable local) {
			return false;
		}
		Control control = null;
		try {
			control = player.getControl("VolumeControl");
		} catch (Throwable local) {
		}
		if (control != null) {
			volumeControl = (VolumeControl) control;
			try {
				volumeControl.setLevel(Application.instance.volume);
			} catch (Throwable local) {
			}
		}
		player.addPlayerListener(this);
		try {
			player.start();
		} catch (Throwable local) {
			return false;
		}
		setState(50);
		nextPending = false;
		return true;
	}

	public final int getProgress() {
		if (contentLength <= 0L) {
			return 0;
		}
		// Tenths of the track played: each ended player held one Music Buffer of the contentLength
		// bytes. Capped at 10.
		int i = (int) (endOfMediaCount * Application.instance.musicBufferBytes * 10 / contentLength);
		return i > 10 ? 10 : i;
	}

	public final void volumeUp() {
		// Moves in steps of 20 and is kept in Application.instance, so players started later use the same level.
		// setLevel failures are ignored.
		Application.instance.volume = Application.instance.volume >= 100 ? 100 : Application.instance.volume + 20;
		if (volumeControl != null)
			try {
				volumeControl.setLevel(Application.instance.volume);
			} catch (Throwable local) {
			}
	}

	public final void volumeDown() {
		Application.instance.volume = Application.instance.volume <= 0 ? 0 : Application.instance.volume - 20;
		if (volumeControl != null)
			try {
				volumeControl.setLevel(Application.instance.volume);
			} catch (Throwable local) {
			}
	}

	final void onError() {
		setState(70);
		reset();
	}

	/**
	 * Progress is forwarded only in state 40, while setState always sends 0 as the second value.
	 */
	final void onProgress(int progress) {
		if (state != 40) {
			return;
		}
		this.host.setPendingState(40, progress);
	}

	private void setState(int value) {
		state = value;
		this.host.setPendingState(state, 0);
	}
}

package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;

/**
 * Resolves a track URL through the server when enabled, then streams the track in chunks. Each
 * time more than musicBufferBytes bytes are buffered they become a new MMAPI player handed to the
 * listener.
 */
public final class MusicDownloader extends BackgroundTask {
	public MusicDownloader(PlayerController listener, String musicUrl, long trackOffset) {
		super();

		this.listener = listener;
		this.url = musicUrl;
		this.offset = trackOffset;
	}

	/*
	 * The download thread.
	 */
	public void run() {
		if (!isCancelled()) {
			// the first character of the url is a marker, "Y" or another one
			boolean hasYPrefix = false;
			// The first character is always stripped below, so url must hold at least one
			// character.
			if (url.startsWith("Y")) {
				hasYPrefix = true;
			}
			url = url.substring(1);

			// cleared while the server request is running, set again when
			// the streaming url should be downloaded afterwards
			boolean streamDirectly = true;

			// The server lookup runs only when a server is configured, and either stream URLs are
			// enabled or the url lacks the "Y" marker.
			if (Application.instance.serverUrl != null && (Application.instance.musicCompression || !hasYPrefix)) {
				streamDirectly = false;

				// try resolving the music url from server at first
				connection = HttpFetcher.createInstance();

				// write request
				StringBuffer buffer = new StringBuffer();
				buffer.append("<c>");
				buffer.append(Application.instance.sessionXml());
				buffer.append("<k>excep</k><nd><type>exception</type><id>music</id><value>");
				buffer.append(ContentTypeChecker.encode(url));
				buffer.append("</value><data1>low</data1></nd>");
				buffer.append("</c>");

				byte[] data = null;
				try {
					// If encoding fails, data stays null and the request is still sent.
					data = buffer.toString().getBytes("UTF-8");
				} catch (Exception ex) {
				}

				connection.setRequest(Application.instance.serverUrl, 200, data, true);
				if (!isCancelled()) {
					connection.fetch();
					if (!isCancelled()) {
						// check result code
						if (connection.resultCode == 100
								&& connection.getHeader("response-type") != null
								&& connection.getHeader("response-type").equals("app")) {
							// get stream if it exists
							Object obj = connection.getContent("stream");

							if (!isCancelled() && obj != null) {
								// read from inputstream
								InputStream inputStream = (InputStream) obj;
								reader = new PackReader(inputStream);
								reader.start();
								obj = null;

								// Polls the reader every 10 ms. Reader state 1 means finished and
								// -1 ends the wait; any other state keeps polling. Every other
								// path falls through to close the connection and switch to direct
								// streaming. When nothing was resolved, the stripped url is used
								// instead.
								while (true) {
									if (!isCancelled()) {
										try {
											Thread.sleep(10);
										} catch (InterruptedException ex) {
										}

										if (reader.state == 1) {
											// reading has completed
											int index;
											if ((index = reader.findSuccessIndex()) >= 0) {
												// get data at the found index
												byte[] payloadBytes = reader.getData(index);
												if (payloadBytes != null) {
													// decode data
													try {
														payloadBytes = ByteCodec.decode(payloadBytes);
													} catch (Exception ex) {
													}

													// parse pack
													String responseText = ContentTypeChecker.toText(payloadBytes);
													// Breaking here skips closing the connection; the
													// cleanup at the end of run closes it.
													if (isCancelled()) {
														break;
													}
													parseMusicUrl(responseText);

													if (isCancelled()) {
														break;
													}
													reader = null;
												}
											}
										} else if (reader.state != -1) {
											// still reading
											continue;
										}
									}

									// close connection
									connection.closeStreams();
									connection = null;

									// garbage collector
									System.gc();

									// go on downloading from the streaming url
									streamDirectly = true;
									break;
								}
							} else {
								// no answer to read: the passed url streams as it is
								streamDirectly = true;
							}
						} else {
							// failure connecting to server,
							// close connection and stream the passed url
							connection.closeStreams();
							connection = null;
							streamDirectly = true;
						}
					}
				}
			}

			// download from the resolved url, or the passed url if none was
			// resolved
			if (streamDirectly) {
				if (!isCancelled()) {
					if (resolvedUrl == null) {
						resolvedUrl = url;
					}
					// A player left pending by the downloader this one resumes (its offset is
					// past that player's bytes) must start before createPlayer replaces it.
					while (listener.nextPending && !isCancelled()) {
						try {
							Thread.sleep(50);
						} catch (Exception ex) {
						}
					}
					source = new MediaStreamLoader(listener, resolvedUrl, offset);
					ChunkFetcher chunker = new ChunkFetcher(source);
					// start processing worker stream source at first
					int tagSize = chunker.start();
					if (!isCancelled()) {
						// A negative tag size means the source failed to start.
						if (tagSize < 0) {
							// report the failure
							listener.onError();

						} else {
							// count the tag bytes start() has already
							// fetched
							offset += tagSize;

							if (!isCancelled()) {
								while (!isCancelled()) {
									// grab next chunk from stream source
									byte[] data = chunker.nextChunk();
									if (isCancelled()) {
										break;
									}

									// A null chunk marks the end of the stream. Whatever is
									// buffered, possibly nothing, becomes the last player.
									if (data == null) {
										// complete downloading
										listener.onProgress(100);

										// processing last block at the mean
										// time
										if (!createPlayer()) {
											// report the failure
											listener.onError();
											break;
										}

										// the whole track is downloaded
										listener.downloadComplete = true;
										break;
									}

									if (buffer == null) {
										buffer = new byte[Application.instance.musicBufferBytes];
									}

									// re-allocate buffer
									if ((bufferedLength + data.length) > Application.instance.musicBufferBytes) {
										byte[] array = new byte[bufferedLength + data.length];
										System.arraycopy(buffer, 0, array, 0, bufferedLength);
										buffer = array;
									}

									// save the downloaded data to buffer
									System.arraycopy(data, 0, buffer, bufferedLength, data.length);
									bufferedLength += data.length;

									// notify the track listener that downloading
									// is on the run
									listener.onProgress(bufferedLength * 100 / Application.instance.musicBufferBytes);

									// when buffer has exceeded maximum size,
									// it's time to create a player
									if (bufferedLength > Application.instance.musicBufferBytes) {
										// create new player
										if (!createPlayer()) {
											// report the failure
											listener.onError();
											break;
										}

										// garbage collector
										System.gc();

										// wait while next player is pending
										while (listener.nextPending && !isCancelled()) {
											try {
												// sleep at short time
												Thread.sleep(50);
											} catch (Exception ex) {
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		// clean up
		release();

		if (source != null) {
			source.release();
			source = null;
		}

		if (connection != null) {
			connection.closeStreams();
			connection = null;
		}

		listener = null;
		url = null;
		resolvedUrl = null;
		buffer = null;

		// garbage collector
		System.gc();
	}

	/**
	 * Stops the connection, the stream source and the pack reader so that a blocked run can
	 * return.
	 */
	public void release() {
		super.release();

		if (connection != null) {
			connection.cancel();
		}
		if (source != null) {
			source.cancel();
		}
		if (reader != null) {
			reader.close();
		}
	}

	/*
	 * Create a new MMAPI player from the buffered data.
	 */
	private boolean createPlayer() {
		// An empty buffer is replaced by a 128-byte block starting with "TAG", so the player
		// always gets data.
		if (bufferedLength <= 0) {
			// dummy data starting with "TAG"
			buffer = new byte[128];
			buffer[0] = 'T';
			buffer[1] = 'A';
			buffer[2] = 'G';

			bufferedLength = 128;
		}

		// make new player immediately
		ByteArrayInputStream stream = new ByteArrayInputStream(buffer, 0, bufferedLength);
		try {
			// On failure, false is returned and the buffer is kept; the caller reports the error.
			listener.nextPlayer = Manager.createPlayer(stream, Application.instance.mimeType);
			stream.close();
		} catch (Throwable throwable) {
			return false;
		}

		// increase the offset
		offset += bufferedLength;

		// remove the buffer to restore memory
		buffer = null;
		bufferedLength = 0;

		// garbage collector
		System.gc();

		// start next player right away in this state
		if (listener.state == 40) {
			return listener.startNextPlayer();

		}
		// otherwise mark the next player as pending
		else if (listener.state == 60
				|| listener.state == 50) {
			listener.nextPending = true;
			return true;
		}

		return false;
	}

	/*
	 * Parse the result string: a "k" key must be "music", the URL is taken
	 * from the "musicurl" element of an "nd" node.
	 */
	private boolean parseMusicUrl(String responseText) {
		// The first "k" tag must hold the text "music", or parsing stops. The first "nd" node
		// decides the result: resolvedUrl is set only if its element is "musicurl".
		Tokenizer tokenizer = new Tokenizer(responseText.toCharArray());
		while (tokenizer.type != -1) {
			tokenizer.next();

			// skip anything but start tags
			if (tokenizer.type != 1) {
				continue;
			}

			if (tokenizer.value.equals("k")) {
				// check key value at first
				tokenizer.next();
				// invalid key
				if (tokenizer.type != 2 || !tokenizer.value.equals("music")) {
					break;
				}
			} else if (tokenizer.value.equals("nd")) {
				// get xml element
				XmlElement xml = XmlElement.parse(tokenizer);

				// valid key
				if (xml.type.equals("musicurl")) {
					resolvedUrl = xml.value;
					return true;

				} else {
					return false;
				}
			}
		}

		return false;
	}


	// declare members

	private PlayerController listener;

	private HttpFetcher connection;
	private PackReader reader;
	private MediaStreamLoader source;
	private byte[] buffer;
	private int bufferedLength;
	private String url;
	private String resolvedUrl;

	// transfer progress
	long offset;
}

package unnamed;

/**
 * Cuts a MediaStreamLoader's bytes into blocks for MusicDownloader, after skipping an ID3v2 tag
 * at the start of the stream.
 */
public final class ChunkFetcher {
	private static final int CHUNK = 1024;

	private MediaStreamLoader source;
	/** Audio bytes read by start() that nextChunk() gives first. */
	private byte[] pending;

	public ChunkFetcher(MediaStreamLoader source) {
		this.source = source;
	}

	/**
	 * Skips an ID3v2 tag if the stream starts with one. Returns the bytes skipped (0 if none),
	 * or a negative value when the stream failed or was empty.
	 */
	public final int start() {
		byte[] head = new byte[10];
		int got = 0;
		while (got < head.length) {
			int n = source.read(head, got, head.length - got);
			if (n < 0) {
				if (n == -2 || got == 0) {
					return n;
				}
				break;
			}
			got += n;
		}
		if (got < 10 || head[0] != 'I' || head[1] != 'D' || head[2] != '3') {
			pending = new byte[got];
			System.arraycopy(head, 0, pending, 0, got);
			return 0;
		}
		// tag size: four 7-bit bytes, plus the header and an optional footer (flag 0x10)
		int size = ((head[6] & 0x7f) << 21) | ((head[7] & 0x7f) << 14) | ((head[8] & 0x7f) << 7) | (head[9] & 0x7f);
		if ((head[5] & 0x10) != 0) {
			size += 10;
		}
		int left = size;
		while (left > 0) {
			long n = source.skip(left);
			if (n == 0) {
				// skip may not move at the end of the stream: read instead
				n = source.read(new byte[left < CHUNK ? left : CHUNK], 0, left < CHUNK ? left : CHUNK);
			}
			if (n < 0) {
				return (int) n;
			}
			left -= n;
		}
		return 10 + size;
	}

	/** The next block of the stream, null at its end or on failure. */
	public final byte[] nextChunk() {
		if (pending != null) {
			byte[] data = pending;
			pending = null;
			return data;
		}
		byte[] buf = new byte[CHUNK];
		int n = source.read(buf, 0, CHUNK);
		if (n < 0) {
			return null;
		}
		byte[] data = new byte[n];
		System.arraycopy(buf, 0, data, 0, n);
		return data;
	}
}

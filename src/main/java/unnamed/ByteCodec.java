package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import com.jcraft.jzlib.JZlib;
import com.jcraft.jzlib.ZStream;

/**
 * Inflates compressed bodies with jzlib: decompress takes a gzip answer (Content-Encoding),
 * decode a pack payload or the stored "bt" record (a zlib stream). Both throw IOException on
 * data they cannot read.
 */
public final class ByteCodec {
	private ByteCodec() {
	}

	/** A gzip member: the header (with its optional fields) is skipped, the rest raw-inflated. */
	public static byte[] decompress(byte[] data) throws IOException {
		if (data == null || data.length < 18 || (data[0] & 0xFF) != 0x1F || (data[1] & 0xFF) != 0x8B || data[2] != 8) {
			throw new IOException("not gzip");
		}
		int flags = data[3] & 0xFF;
		int pos = 10;
		if ((flags & 4) != 0) {
			// FEXTRA: a two-byte little-endian length, then that many bytes
			pos += 2 + ((data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8);
		}
		if ((flags & 8) != 0) {
			// FNAME, zero-terminated
			while (pos < data.length && data[pos++] != 0) {
			}
		}
		if ((flags & 16) != 0) {
			// FCOMMENT, zero-terminated
			while (pos < data.length && data[pos++] != 0) {
			}
		}
		if ((flags & 2) != 0) {
			// FHCRC
			pos += 2;
		}
		if (pos >= data.length) {
			throw new IOException("gzip header");
		}
		return inflate(data, pos, true);
	}

	/** A zlib stream (RFC 1950), as the app server sends pack payloads. */
	public static byte[] decode(byte[] data) throws IOException {
		if (data == null) {
			throw new IOException("no data");
		}
		return inflate(data, 0, false);
	}

	private static byte[] inflate(byte[] data, int offset, boolean raw) throws IOException {
		ZStream z = new ZStream();
		int err = raw ? z.inflateInit(true) : z.inflateInit();
		if (err != JZlib.Z_OK) {
			throw new IOException("inflateInit " + err);
		}
		z.next_in = data;
		z.next_in_index = offset;
		z.avail_in = data.length - offset;
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
		byte[] buffer = new byte[4096];
		try {
			while (true) {
				z.next_out = buffer;
				z.next_out_index = 0;
				z.avail_out = buffer.length;
				err = z.inflate(JZlib.Z_NO_FLUSH);
				out.write(buffer, 0, buffer.length - z.avail_out);
				if (err == JZlib.Z_STREAM_END) {
					break;
				}
				if (err != JZlib.Z_OK) {
					// Z_BUF_ERROR here means the input ended before the stream did
					throw new IOException("inflate " + err);
				}
			}
		} finally {
			z.inflateEnd();
		}
		return out.toByteArray();
	}
}

package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes values as little-endian bytes; arrays and strings are
 * prefixed with their length.
 */
public final class DataStreams {
	// write a boolean value as a byte value, 0 = false; 1 = true
	public static final void writeBoolean(boolean value, OutputStream outputStream) throws IOException {
		if (value) {
			// 01 and 00 are octal literals for 1 and 0.
			outputStream.write(01);
		} else {
			outputStream.write(00);
		}
	}

	/*
	 * Write a string as its length followed by two little-endian bytes per
	 * character.
	 */
	public static final void writeString(String value, OutputStream outputStream) throws IOException {
		// A null string is written as empty, and an empty string reads back as null.
		if (value == null) {
			value = "";
		}

		char[] data = value.toCharArray();
		if (data == null) {
			data = new char[0];
		}

		// write array size
		writeInt(data.length, outputStream);

		// write array
		for (int i = 0; i < data.length; i++) {
			// Each char is written low byte first; 'é' (0x00E9) becomes E9 00.
			outputStream.write(data[i] & 0xFF);
			outputStream.write((data[i] >> 8) & 0xFF);
		}
	}

	/*
	 * write 32bit signed integer or java int with 4 bytes at a time
	 */
	public static final void writeInt(int value, OutputStream outputStream) throws IOException {
		outputStream.write(value & 0xFF);
		outputStream.write((value >> 8) & 0xFF);
		outputStream.write((value >> 16) & 0xFF);
		// No mask is needed because write keeps only the low 8 bits; -2 becomes FE FF FF FF.
		outputStream.write((value >> 24));
	}

	public static final void writeBytes(byte[] data, OutputStream outputStream) throws IOException {
		if (data == null) {
			data = new byte[0];
		}

		// write data length
		writeInt(data.length, outputStream);

		// write data
		for (int i = 0; i < data.length; i++) {
			outputStream.write(data[i]);
		}
	}

	public static final void writeStringArray(String[] array, OutputStream outputStream) throws IOException {
		if (array == null) {
			array = new String[0];
		}

		// write array length
		writeInt(array.length, outputStream);

		// write each item at a time
		for (int i = 0; i < array.length; i++) {
			writeString(array[i], outputStream);
		}
	}

	public static final void writeIntArray(int[] array, OutputStream outputStream) throws IOException {
		if (array == null) {
			array = new int[0];
		}

		// write array length
		writeInt(array.length, outputStream);

		for (int i = 0; i < array.length; i++) {
			writeInt(array[i], outputStream);
		}
	}

	// get a boolean value from a byte value, 0 = false; 1 = true
	public static final boolean readBoolean(InputStream inputStream) throws IOException {
		// Any value other than 1, including end of stream, reads as false.
		int value = inputStream.read();
		if (value == 1) {
			return true;
		}

		return false;
	}

	/*
	 * Read int array from InputStream
	 */
	public static final int[] readIntArray(InputStream inputStream) throws IOException {
		int[] array = null;
		int size = readInt(inputStream);
		// A zero or negative size returns null, so an empty array reads back as null.
		if (size > 0) {
			// grow the array as values arrive
			array = new int[Math.min(size, 16)];

			for (int i = 0; i < size; i++) {
				// A truncated value makes the whole result null.
				long value = readIntOrEnd(inputStream);
				if (value < 0) {
					array = null;
					break;
				}

				if (i == array.length) {
					int[] larger = new int[grownCapacity(i, size)];
					System.arraycopy(array, 0, larger, 0, i);
					array = larger;
				}
				array[i] = (int) value;
			}
		}

		return array;
	}

	/*
	 * Read 32bit little-endian value as an unsigned number, or -1 when the
	 * stream ends before all 4 bytes are read
	 */
	private static long readIntOrEnd(InputStream inputStream) throws IOException {
		int b0 = inputStream.read();
		int b1 = inputStream.read();
		int b2 = inputStream.read();
		int b3 = inputStream.read();
		if ((b0 | b1 | b2 | b3) < 0) {
			return -1L;
		}

		// Masked to unsigned so -1 can signal end. The later int cast restores negative values.
		return (b0 | (b1 << 8) | (b2 << 16) | (b3 << 24)) & 0xFFFFFFFFL;
	}

	private static int grownCapacity(int count, int size) {
		return count > size - count ? size : count * 2;
	}

	/*
	 * Read a string written as its length followed by two little-endian bytes
	 * per character.
	 */
	public static final String readString(InputStream inputStream) throws IOException {
		// get array size
		return readChars(inputStream, readInt(inputStream));
	}

	private static String readChars(InputStream inputStream, int size) throws IOException {
		String text = null;
		StringBuffer data = null;

		if (size > 0) {
			data = new StringBuffer(Math.min(size, 16));

			// read array of bytes
			for (int i = 0; i < size; i++) {
				int low = inputStream.read();
				int high = inputStream.read();

				// A char needs both bytes; a missing byte makes the string null.
				if ((low | high) >= 0) {
					data.append((char) (low | (high << 8)));

				} else {
					data = null;
					break;
				}
			}
		}

		// convert array to text
		if (data != null) {
			text = data.toString();
		}

		return text;
	}

	/**
	 * Bytes missing at end of stream read as 0xFF, so an empty stream yields -1 instead of an
	 * error.
	 */
	public static final int readInt(InputStream inputStream) throws IOException {
		int value = inputStream.read() & 0xFF; // initialize value
		value |= (inputStream.read() & 0xFF) << 8; // initialize the second
		// lower byte
		value |= (inputStream.read() & 0xFF) << 16; // initialize the second
		// higher byte
		value |= (inputStream.read() & 0xFF) << 24; // initialize the higher
		// byte

		return value;
	}

	/*
	 * Get byte array from InputStream
	 */
	public static final byte[] readBytes(InputStream inputStream) throws IOException {
		byte[] data = null;

		int size = readInt(inputStream);
		if (size > 0) {
			// An incomplete byte run returns null, never a partial array.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream(Math.min(size, 1024));

			try {
				boolean complete = true;
				for (int i = 0; i < size; i++) {
					int value = inputStream.read();
					if (value >= 0) {
						bytes.write(value);

					} else {
						complete = false;
						break;
					}
				}

				if (complete) {
					data = bytes.toByteArray();
				}
			} catch (Exception ex) {
				data = null;
			}
		}

		return data;
	}

	/*
	 * Read string array from InputStream
	 */
	public static final String[] readStringArray(InputStream inputStream) throws IOException {
		String[] array = null;
		int size = readInt(inputStream);
		if (size > 0) {

			// initialize array, growing it as items arrive
			array = new String[Math.min(size, 16)];

			// fill content
			for (int i = 0; i < size; i++) {
				// A missing length makes the array null. A truncated string body, or a length that
				// casts to a negative int, leaves a null element instead.
				long length = readIntOrEnd(inputStream);
				if (length < 0) {
					array = null;
					break;
				}

				if (i == array.length) {
					String[] larger = new String[grownCapacity(i, size)];
					System.arraycopy(array, 0, larger, 0, i);
					array = larger;
				}
				array[i] = readChars(inputStream, (int) length);
			}

		}

		return array;
	}

}

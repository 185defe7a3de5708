/*
 * Reads a pack stream on a background task. The stream holds a five-byte header, a one-byte entry
 * count, a table giving each entry's status code, name and byte range, and then each entry's bytes
 * in table order. The state field is 2 while the task runs, 1 on success and -1 on each failure or
 * cancel path. The getters return null or -1 until their arrays exist.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class PackReader extends BackgroundTask
{
	/**
	 * statusCodes, entryNames and entryData are parallel arrays indexed by entry number.
	 */
	private int entryCount, statusCodes[];
	private String entryNames[];
	private byte entryData[][];

	public boolean flagged;

	private InputStream input;

	/**
	 * Volatile so that another thread polling it sees each update.
	 */
	public volatile int state;

	public PackReader(InputStream input)
	{
		this.input = input;
	}

	public final byte[] getData(int index)
	{
		if (entryData == null || index < 0 || index > entryData.length-1) return null;

		return entryData[index];
	}

	public final String getName(int index)
	{
		if (entryNames == null || index < 0 || index > entryNames.length-1) return null;

		return entryNames[index];
	}

	public final int findErrorIndex()
	{
		if (statusCodes == null) return -1;

		for (int i=0; i<statusCodes.length; i++)
			if (statusCodes[i]/100 == 3 || statusCodes[i]/100 == 4) return i;

		return -1;
	}

	public final int findSuccessIndex()
	{
		if (statusCodes == null) return -1;

		for (int i=0; i<statusCodes.length; i++)
			if (statusCodes[i]/100 == 2) return i;

		return -1;
	}

	public final int indexOfName(String name)
	{
		if (entryNames == null || name == null) return -1;

		for (int i=0; i<entryNames.length; i++)
			if (name.equals(entryNames[i])) return i;

		return -1;
	}

	public final void run()
	{
		state = 2;

		if (isCancelled())
		{
			state = -1;

			return;
		}

		// the stream must start with the magic header "datou"
		try
		{
			if (input.read() != 'd' || input.read() != 'a' || input.read() != 't' || input.read() != 'o' || input.read() != 'u')
			{
				state = -1;

				return;
			}
		}
		catch (Exception e)
		{
			state = -1;

			return;
		}

		try
		{
			// read() yields one unsigned byte, or -1 at end of stream, so the check below leaves 1
			// to 255 entries.
			entryCount = input.read();
		}
		catch (Exception e
		) {}

		if (entryCount <= 0)
		{
			state = -1;

			return;
		}

		statusCodes = new int[entryCount];
		entryNames = new String[entryCount];
		entryData = new byte[entryCount][];

		int entrySizes[] = new int[entryCount];

		for (int i=0; i<entryCount; i++)
		{
			if (isCancelled())
			{
				state = -1;

				return;
			}

			int offset, end;

			try
			{
				statusCodes[i] = DataStreams.readInt(input);
				entryNames[i] = DataStreams.readString(input);

				offset = DataStreams.readInt(input);
				end = DataStreams.readInt(input);
			}
			catch (Throwable e
			)
			{
				state = -1;

				return;
			}

			// Widening to long keeps the difference from wrapping, as with offset -2147483648 and
			// end 1.
			if (end <= offset || (long)end - offset > Integer.MAX_VALUE)
			{
				state = -1;

				return;
			}

			entrySizes[i] = end-offset;
		}

		for (int i=0; i<entryCount; i++)
		{
			if (isCancelled())
			{
				state = -1;

				return;
			}

			int total = 0;
			int size = entrySizes[i];
			// The initial size is capped so that a large declared size is not allocated up front.
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(size, 8192));
			byte chunk[] = new byte[Math.min(size, 8192)];

			try
			{
				// Each read asks for at most the remaining bytes, so the next entry's bytes are
				// never consumed.
				for (int n=-1; total<size && !isCancelled() && (n=input.read(chunk, 0, Math.min(chunk.length, size-total)))>=0; total+=n)
				{
					buffer.write(chunk, 0, n);
					Application.instance.downloadBytes += n;
				}
			}
			catch (Exception e)
			{
				state = -1;

				return;
			}

			// A stream that ends (or a cancel) before the declared size is a failure.
			if (total < size)
			{
				state = -1;

				return;
			}

			entryData[i] = buffer.toByteArray();

			// Only exact codes match here, so 302 is not flagged, though findErrorIndex still
			// reports it.
			switch (statusCodes[i])
			{
				case 300:
				case 301:
				case 400:
				case 401:
					flagged = true;

					break;
				case 500:
				case 501:
					Application.instance.spriteData = entryData[i];

					break;
				case 600:
				case 601:
					Application.instance.soundData = entryData[i];

					break;
			}
		}

		state = 1;
	}
}

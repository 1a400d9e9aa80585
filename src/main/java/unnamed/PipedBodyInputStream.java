/*
 * Turns body chunks received by an operation into a readable stream through a byte queue that the
 * stream owns. OperationBase feeds each chunk and, after the end-of-body chunk, calls flush, which
 * closes the queue.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

public final class PipedBodyInputStream extends InputStream
{
	private boolean closed = false;

	public int read() throws IOException
	{
		Preconditions.checkState(this.closed, "closed");
		try
		{
			return this.buffer.readByte();
		}
		catch (InterruptedException e)
		{
			// An interrupted wait on the queue is rethrown as InterruptedIOException, so callers
			// deal with IOException alone.
			throw new InterruptedIOException();
		}
	}

	public int read(byte[] buf, int offset, int length) throws IOException
	{
		Preconditions.checkState(this.closed, "closed");
		try
		{
			return this.buffer.read(buf, offset, length);
		}
		catch (InterruptedException e)
		{
			throw new InterruptedIOException();
		}
	}

	public void close() throws IOException
	{
		// The queue is closed before this stream is marked closed.
		flush();
		this.closed = true;
	}

	public void feed(byte[] bodyChunk) throws IOException
	{
		// Null chunks are ignored.
		if (null != bodyChunk)
			this.buffer.put(bodyChunk);
	}

	public boolean isClosed()
	{
		return this.closed;
	}

	public void flush()
	{
		this.buffer.close();
	}

	private ByteQueue buffer = new ByteQueue();
}

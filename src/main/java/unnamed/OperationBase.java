package unnamed;

import com.soltaren.impronto.obex.RequestHeaderSet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import javax.obex.Authenticator;
import javax.obex.HeaderSet;
import javax.obex.Operation;

public abstract class OperationBase implements Operation
{
	public String getEncoding()
	{
		// No encoding is ever reported.
		return null;
	}

	/**
	 * @return the length of the object being transferred. If the length is not
	 * 	included in the request, -1 is returned.
	 */
	public long getLength()
	{
		// -1 is also returned when the received headers cannot be read.
		try
		{
			Long l = (Long) getReceivedHeaders().getHeader(
				HeaderSet.LENGTH);
			if (l == null)
				return -1;
			return l.longValue();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * @return the type of object being transferred or null if it is not
	 * included.
	 */
	public String getType()
	{
		try
		{
			return (String) getReceivedHeaders()
				.getHeader(HeaderSet.TYPE);
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/**
	 * Blocks until receiveHeaders has stored the first header set.
	 */
	public HeaderSet awaitReceivedHeaders() throws InterruptedException
	{
		synchronized (this.lock)
		{
			while (this.receivedHeaders == null)
				this.lock.wait();
		}

		// After initialization of the field the reference to it will not
		// change. No need to synchronize.
		return this.receivedHeaders;
	}

	public HeaderSet getReceivedHeaders() throws IOException
	{
		Preconditions.checkState(this.closed, "operation closed");
		try
		{
			return awaitReceivedHeaders();
		}
		catch (InterruptedException e)
		{
			throw new InterruptedIOException();
		}
	}

	public void sendHeaders(HeaderSet headers) throws IOException
	{
		Preconditions.checkState(this.closed, "operation closed");
		Preconditions.checkNotNull(headers);
		Preconditions.checkArgument(!(headers instanceof AbstractHeaderSet));

		synchronized (this.outgoingHeaders)
		{
			this.outgoingHeaders.copyHeadersFrom((AbstractHeaderSet) headers);
			this.outgoingHeaders.notifyAll();
		}
	}

	public DataOutputStream openDataOutputStream() throws IOException
	{
		return new DataOutputStream(openOutputStream());
	}

	public OutputStream openOutputStream() throws IOException
	{
		Preconditions.checkState(this.closed, "operation closed");

		// Created on the first call only; later calls return the same stream.
		if (this.bodyOutput == null)
			this.bodyOutput = new BodyOutputStream(this);

		return this.bodyOutput;
	}

	public DataInputStream openDataInputStream() throws IOException
	{
		return new DataInputStream(openInputStream());
	}

	public InputStream openInputStream() throws IOException
	{
		Preconditions.checkState(this.closed, "operation closed");
		return this.bodyInput;
	}

	public synchronized void close() throws IOException
	{
		if (this.bodyOutput != null && !this.bodyOutput.isClosed())
			this.bodyOutput.close();
		if (this.bodyInput != null && !this.bodyInput.isClosed())
			this.bodyInput.close();
		// Threads that wait on outgoingHeaders are woken so they can see the closed operation.
		this.closed = true;
		
		synchronized (this.outgoingHeaders)
		{
			this.outgoingHeaders.notifyAll();
		}
	}

	public boolean isClosed()
	{
		return this.closed;
	}

	private boolean closed = false;

	private AbstractHeaderSet receivedHeaders;

	private Object lock = new Object();

	/**
	 * The headers to be sent to the other side with the next request.
	 * Synchronize on this object before accessing it.
	 */
	public final AbstractHeaderSet outgoingHeaders = new RequestHeaderSet();

	public final PipedBodyInputStream bodyInput = new PipedBodyInputStream();

	public BodyOutputStream bodyOutput;

	public void receiveHeaders(AbstractHeaderSet headers) throws IOException
	{
		// Body and end-of-body are removed first, so they are never kept among the received
		// headers.
		byte[] body = (byte[]) headers.removeHeader(AbstractHeaderSet.BODY);
		byte[] endOfBody =
			(byte[]) headers.removeHeader(AbstractHeaderSet.END_OF_BODY);
		boolean endOfStream = null != endOfBody;

		/*
		 * The first received header set is kept; later ones are merged into
		 * it.
		 */
		synchronized (this.lock)
		{
			if (this.receivedHeaders == null)
			{
				this.receivedHeaders = headers;
				// Wakes every thread blocked in awaitReceivedHeaders.
				this.lock.notifyAll();
			}
			else
			{
				this.receivedHeaders.copyHeadersFrom(headers);
			}
		}
		// A null body is ignored by feed.
		this.bodyInput.feed(body);
		if (endOfStream)
		{
			// The end-of-body chunk goes after the body, then flush ends the stream so readers see
			// end of input.
			this.bodyInput.feed(endOfBody);
			this.bodyInput.flush();
		}
	}

	public boolean handleAuthChallenge(AbstractHeaderSet incomingHeaders)
								throws IOException
	{
		// A null result means no response could be built, and the challenge stays in the headers.
		byte[] authResponse =
			ObexAuthentication.buildAuthResponse(this.authenticator,
												 incomingHeaders);

		if (null != authResponse)
		{
			// Remove the auth challenge and queue our response.
			incomingHeaders.removeHeader(AbstractHeaderSet.AUTH_CHALLENGE);

			synchronized (this.outgoingHeaders)
			{
				this.outgoingHeaders.storeHeader(AbstractHeaderSet.AUTH_RESPONSE,
												 authResponse);

				// Wakes the sending thread so the response goes out with the next request.
				this.outgoingHeaders.notifyAll();
			}

			return true;
		}
		else
		{
			return false;
		}
	}

	public AbstractHeaderSet getOutgoingHeaders()
	{
		return this.outgoingHeaders;
	}

	public Authenticator authenticator;

	public OperationBase(Authenticator authenticator)
	{
		this.authenticator = authenticator;
	}

	public abstract int getResponseCode() throws IOException;
	
	public abstract void abort() throws IOException;
}

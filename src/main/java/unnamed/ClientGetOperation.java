package unnamed;

import com.soltaren.impronto.obex.ImprontoOBEXConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * An Operation that sends its requests (starting with opcode 3, GET) to the
 * other side and reads the responses until the other side stops answering
 * with CONTINUE.
 */
public final class ClientGetOperation extends AbstractOperation
{
	/**
	 * Becomes true only once getResponseCode has closed the body input; isActive reports this
	 * flag.
	 */
	private boolean responseSent;
	/**
	 * Opcode sent with every request: 3 at first, 3 | 0x80 = 131 once the input stream is opened,
	 * 255 after an abort.
	 */
	private int opcode = 3;

	public ClientGetOperation(ImprontoOBEXConnection connection,
						   ConnectionState connectionState,
						   AbstractHeaderSet incomingHeaders)
					throws IOException
	{
		super(connection, connectionState, incomingHeaders);
	}

	/**
	 * Sets the final bit on the request opcode and wakes up the sending thread
	 * before handing out the input stream.
	 */
	public InputStream openInputStream() throws IOException
	{
		// The sending thread reads opcode under the same lock, so the final bit is seen before its
		// next send.
		synchronized (this.outgoingHeaders)
		{
			opcode |= 0x80;
			this.outgoingHeaders.notifyAll();
		}
		
		return super.openInputStream();
	}

	/**
	 * Closes the body input, waits for the exchange with the other side to
	 * finish and then returns the response code.
	 */
	public int getResponseCode() throws IOException
	{
		// The body input is closed before joining, so the exchange can finish before the code is
		// read.
		this.bodyInput.close();
		this.responseSent = true;

		try
		{
			// Blocks until run has ended; an interrupt is reported as InterruptedIOException.
			joinThread();
		}
		catch (InterruptedException e)
		{
			throw new InterruptedIOException();
		}

		return super.getResponseCode();
	}

	public boolean isActive()
	{
		return this.responseSent;
	}

	public void run()
	{
		try
		{
			ObexPacket response;
			do
			{
				synchronized (this.outgoingHeaders)
				{
					// An aborted operation sends opcode 255 on its next round.
					if (super.aborted)
						this.opcode = 255;

					// Wait while the body output stream is still open.
					if (this.bodyOutput != null && !this.bodyOutput.isClosed())
					{
						this.outgoingHeaders.notifyAll();
						this.outgoingHeaders.wait();
					}

					// Sending and reading the reply under the lock stops other threads from
					// changing the headers mid-exchange.
					this.writer.sendPacket(this.opcode, this.outgoingHeaders);
					response = ObexPacket.read(this.inputStream);
					super.handleResponse(new ObexResponse(response));

					// Wake up threads waiting for the response.
					this.outgoingHeaders.notifyAll();
				}
			} while (response.getCode() == 144);
		}
		catch (Exception e)
		{
			// On failure, drop the pending headers and close the operation.
			synchronized (this.outgoingHeaders)
			{
				this.outgoingHeaders.clearHeaders();

				try
				{
					close();
				}
				catch (IOException f)
				{
				}

				this.outgoingHeaders.notifyAll();
			}
		}
	}

}

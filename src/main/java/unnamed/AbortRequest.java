package unnamed;

import static javax.obex.ResponseCodes.OBEX_HTTP_OK;

import java.io.IOException;

import javax.obex.ServerRequestHandler;

/**
 * An incoming OBEX ABORT request from a client.
 */
public final class AbortRequest extends ServerRequest
{
	public AbortRequest()
	{
		// An abort carries no headers, so the header set is null.
		super(null);
	}

	public void handle(ServerRequestHandler handler, ConnectionState state)
					throws IOException
	{
		// The reply has no headers, so its body is empty.
		ObexPacket response = new ObexPacket(OBEX_HTTP_OK, emptyBody);
		response.writeTo(state.getOutputStream());
	}

	/**
	 * The empty response body.
	 */
	private static final byte[] emptyBody = new byte[0];
}

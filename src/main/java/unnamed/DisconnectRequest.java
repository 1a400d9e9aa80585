/*
 * Answers a client's disconnect by letting the handler fill a fresh response header set, adding
 * the handler's connection id when it has one, and writing an OK packet built with the
 * connection's maximum packet size.
 */
package unnamed;

import static javax.obex.ResponseCodes.OBEX_HTTP_OK;

import com.soltaren.impronto.obex.RequestHeaderSet;

import java.io.IOException;

import javax.obex.ServerRequestHandler;

public final class DisconnectRequest extends ServerRequest
{
	public DisconnectRequest(RequestHeaderSet headers)
	{
		super(headers);
	}

	public void handle(ServerRequestHandler handler, ConnectionState state)
				throws IOException
	{
		AbstractHeaderSet hs = new RequestHeaderSet();

		synchronized (state)
		{
			handler.onDisconnect(this.headers, hs);

			long connectionID = handler.getConnectionID();
			// -1 stands for no connection id, so the header is left out.
			if (connectionID != -1)
			{
				hs.storeHeader(AbstractHeaderSet.CONNECTION_ID,
							   new Long(connectionID));
			}

			ObexPacket response =
				new ObexPacket(OBEX_HTTP_OK, hs.serialize(), state.getMaxPacketSize());
			response.writeTo(state.getOutputStream());
		}
	}
}

package unnamed;

import com.soltaren.impronto.obex.RequestHeaderSet;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.obex.ServerRequestHandler;

/**
 * An incoming OBEX request from a client. Each request type is handled by
 * its own subclass.
 */
public abstract class ServerRequest
{
	public final RequestHeaderSet headers;

	public ServerRequest(RequestHeaderSet headers)
	{
		this.headers = headers;
	}

	/**
	 * Returns the request built for the given packet by the first factory
	 * that accepts it, or null if there is none.
	 */
	public static ServerRequest parse(ObexPacket packet)
	{
		// A code of -1 returns null without asking any factory.
		int op = packet.getCode();
		if (op == -1)
		{
			return null;
		}

		// The high bit of the opcode marks the last packet of a request.
		boolean finalPacket = (op & 0x80) != 0;

		byte[] encodedHeaders = packet.getBody();

		// Factories are tried in list order and the first non-null request wins, so the order of
		// registration matters.
		for (Enumeration i = ServerRequest.handlers.elements(); i.hasMoreElements(); )
		{
			ServerRequest r =
				((RequestFactory) i.nextElement()).createFor(op,
															 encodedHeaders,
															 finalPacket);
			if (r != null)
				return r;
		}

		return null;
	}

	/**
	 * Handle this request. The connection state is used for writing responses
	 * to the client.
	 */
	public abstract void handle(ServerRequestHandler handler,
								ConnectionState state)
						 throws IOException;

	/**
	 * Adds the handler's connection id, if it has one, to the given headers
	 * and sends them with the given response code.
	 */
	public void sendWithConnectionId(int responseCode,
									 HeaderPacketWriter writer,
									 ServerRequestHandler handler,
									 AbstractHeaderSet packet)
						  throws IOException
	{
		long id = handler.getConnectionID();
		// -1 means the handler has no connection id, so no CONNECTION_ID header is added.
		if (id != -1)
			packet.storeHeader(AbstractHeaderSet.CONNECTION_ID, new Long(id));
		writer.sendPacket(responseCode, packet);
	}

	/**
	 * Filled once when the class loads; parse reads it in this order.
	 */
	public static final Vector handlers = new Vector();
	static
	{
		handlers.addElement(new PutRequestFactory());
		handlers.addElement(new GetRequestFactory());
		handlers.addElement(new ConnectRequestFactory());
		handlers.addElement(new DisconnectRequestFactory());
		handlers.addElement(new SetPathRequestFactory());
		handlers.addElement(new AbortRequestFactory());
	}
}

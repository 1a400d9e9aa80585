package javax.obex;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Waits for an OBEX client and serves its session through a ServerRequestHandler.
 */
public interface SessionNotifier extends Connection {

    public Connection acceptAndOpen(ServerRequestHandler handler) throws IOException;

    public Connection acceptAndOpen(ServerRequestHandler handler, Authenticator auth) throws IOException;
}

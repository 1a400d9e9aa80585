package com.ibm.oti.connection.btgoep;

import com.ibm.oti.connection.CreateConnection;
import com.soltaren.io.protocol.ProtocolLayer;
import com.soltaren.io.protocol.btgoep.ProtocolHandler;

import java.io.IOException;

import javax.obex.Authenticator;
import javax.obex.ClientSession;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ServerRequestHandler;
import javax.obex.SessionNotifier;

/**
 * Adapter for OBEX: opens a lower connection through the shared protocol handler and forwards
 * every client and server call to it by casting.
 */
public class Connection implements CreateConnection, SessionNotifier, ClientSession, ProtocolLayer {
    /**
     * Static, so one handler serves every instance of this class.
     */
    private static ProtocolHandler handler = new ProtocolHandler();
    private javax.microedition.io.Connection lowerConnection;

    public Connection() {
    }

    public javax.microedition.io.Connection getLowerLayer() {
        return this.lowerConnection;
    }

    /**
     * Must run before any other method; until then lowerConnection is null and every forwarding
     * call throws NullPointerException.
     */
    public void setParameters(String url, int mode, boolean timeouts) throws IOException {
        this.lowerConnection = handler.open(url, mode, timeouts);
    }

    /**
     * Same as setParameters, but also returns the lower connection it just opened.
     */
    public javax.microedition.io.Connection setParameters2(String url, int mode, boolean timeouts) throws IOException {
        setParameters(url, mode, timeouts);
        return this.lowerConnection;
    }

    public void close() throws IOException {
        this.lowerConnection.close();
    }

    /**
     * The parameter shadows the static handler field, so inside both acceptAndOpen methods
     * "handler" is the caller's request handler. The cast fails unless the URL opened a notifier.
     */
    public javax.microedition.io.Connection acceptAndOpen(ServerRequestHandler handler) throws IOException {
        return ((SessionNotifier)this.lowerConnection).acceptAndOpen(handler);
    }

    public javax.microedition.io.Connection acceptAndOpen(ServerRequestHandler handler, Authenticator authenticator) throws IOException {
        return ((SessionNotifier)this.lowerConnection).acceptAndOpen(handler, authenticator);
    }

    public void setAuthenticator(Authenticator authenticator) {
        ((ClientSession)this.lowerConnection).setAuthenticator(authenticator);
    }

    /**
     * The client methods from here on cast to ClientSession and fail with ClassCastException if
     * the lower connection is a notifier.
     */
    public HeaderSet createHeaderSet() {
        return ((ClientSession)this.lowerConnection).createHeaderSet();
    }

    public void setConnectionID(long id) {
        ((ClientSession)this.lowerConnection).setConnectionID(id);
    }

    public long getConnectionID() {
        return ((ClientSession)this.lowerConnection).getConnectionID();
    }

    public HeaderSet connect(HeaderSet headers) throws IOException {
        return ((ClientSession)this.lowerConnection).connect(headers);
    }

    public HeaderSet disconnect(HeaderSet headers) throws IOException {
        return ((ClientSession)this.lowerConnection).disconnect(headers);
    }

    public HeaderSet setPath(HeaderSet headers, boolean backup, boolean create) throws IOException {
        return ((ClientSession)this.lowerConnection).setPath(headers, backup, create);
    }

    public HeaderSet delete(HeaderSet headers) throws IOException {
        return ((ClientSession)this.lowerConnection).delete(headers);
    }

    public Operation get(HeaderSet headers) throws IOException {
        return ((ClientSession)this.lowerConnection).get(headers);
    }

    public Operation put(HeaderSet headers) throws IOException {
        return ((ClientSession)this.lowerConnection).put(headers);
    }
}

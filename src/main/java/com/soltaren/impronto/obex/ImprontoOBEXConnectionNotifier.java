package com.soltaren.impronto.obex;

import com.soltaren.io.protocol.ProtocolLayer;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;
import javax.obex.Authenticator;
import javax.obex.ServerRequestHandler;
import javax.obex.SessionNotifier;

import unnamed.Preconditions;

/**
 * Wraps a stream notifier; every accepted stream gets its own handler thread.
 */
public final class ImprontoOBEXConnectionNotifier implements SessionNotifier, ProtocolLayer {

    public ImprontoOBEXConnectionNotifier(StreamConnectionNotifier streamconnectionnotifier, String s) {
        closed = false;
        notifier = streamconnectionnotifier;
        name = s;
    }

    public Connection getLowerLayer() {
        return notifier;
    }

    public String toString() {
        String s = notifier.toString();
        int i = s.indexOf(':');
        if (i == -1) {
            return super.toString();
        } else {
            return (new StringBuffer()).append(name).append(s.substring(i)).toString();
        }
    }

    public Connection acceptAndOpen(ServerRequestHandler serverrequesthandler) throws IOException {
        // No authenticator is set for connections accepted this way.
        return acceptAndOpen(serverrequesthandler, null);
    }

    public Connection acceptAndOpen(ServerRequestHandler serverrequesthandler, Authenticator authenticator) throws IOException {
        Preconditions.checkNotNull(serverrequesthandler);
        Preconditions.checkState(closed, "notifier is closed");
        // Blocks until a client connects. The handler is started before returning, so requests are
        // served right away.
        StreamConnection streamconnection = notifier.acceptAndOpen();
        ImprontoOBEXConnectionHandler improntoobexconnectionhandler = new ImprontoOBEXConnectionHandler(serverrequesthandler, authenticator, streamconnection);
        improntoobexconnectionhandler.start();
        return improntoobexconnectionhandler;
    }

    /**
     * Idempotent: the underlying notifier is closed at most once.
     */
    public synchronized void close() throws IOException {
        if (!closed) {
            notifier.close();
            closed = true;
        }
    }
    public final StreamConnectionNotifier notifier;
    private final String name;
    private boolean closed;
}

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

    public ImprontoOBEXConnectionNotifier(StreamConnectionNotifier notifier, String name) {
        closed = false;
        this.notifier = notifier;
        this.name = name;
    }

    public Connection getLowerLayer() {
        return notifier;
    }

    public String toString() {
        String url = notifier.toString();
        int colon = url.indexOf(':');
        if (colon == -1) {
            return super.toString();
        } else {
            return (new StringBuffer()).append(name).append(url.substring(colon)).toString();
        }
    }

    public Connection acceptAndOpen(ServerRequestHandler handler) throws IOException {
        // No authenticator is set for connections accepted this way.
        return acceptAndOpen(handler, null);
    }

    public Connection acceptAndOpen(ServerRequestHandler handler, Authenticator authenticator) throws IOException {
        Preconditions.checkNotNull(handler);
        Preconditions.checkState(closed, "notifier is closed");
        // Blocks until a client connects. The handler is started before returning, so requests are
        // served right away.
        StreamConnection connection = notifier.acceptAndOpen();
        ImprontoOBEXConnectionHandler connectionHandler = new ImprontoOBEXConnectionHandler(handler, authenticator, connection);
        connectionHandler.start();
        return connectionHandler;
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

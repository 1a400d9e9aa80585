package com.soltaren.impronto.obex;

import com.soltaren.io.protocol.ProtocolLayer;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.StreamConnection;
import javax.obex.Authenticator;
import javax.obex.ServerRequestHandler;

import unnamed.ConnectionState;
import unnamed.ObexPacket;
import unnamed.ServerRequest;

/**
 * Serves one accepted OBEX connection on its own thread, reading packets and handing each to
 * requestHandler.
 */
public final class ImprontoOBEXConnectionHandler extends Thread implements Connection
    , ProtocolLayer {

    public ImprontoOBEXConnectionHandler(ServerRequestHandler requestHandler, Authenticator authenticator, StreamConnection connection) throws IOException {
        closed = false;
        this.requestHandler = requestHandler;
        transport = new ConnectionState(connection);
        inputStream = transport.getInputStream();
        transport.setAuthenticator(authenticator);
    }

    public javax.microedition.io.Connection getLowerLayer() {
        return transport.getConnection();
    }

    /**
     * The loop ends on close, on an IOException from reading or handling, or when
     * ServerRequest.parse returns null. The exception is dropped and the thread simply exits.
     */
    public void run() {
        do {
            if (closed) {
                break;
            }
            ObexPacket packet;
            ServerRequest request;
            try {
                packet = ObexPacket.read(inputStream);
            } catch (IOException e) {
                break;
            }
            request = ServerRequest.parse(packet);
            if (request == null) {
                break;
            }
            try {
                request.handle(requestHandler, transport);
            } catch (IOException e) {
                break;
            }
        } while (true);
    }

    /**
     * Idempotent: the transport is closed at most once.
     */
    public synchronized void close() throws IOException {
        if (!closed) {
            transport.close();
            closed = true;
        }
    }
    private InputStream inputStream;
    private ServerRequestHandler requestHandler;
    private ConnectionState transport;
    private boolean closed;
}

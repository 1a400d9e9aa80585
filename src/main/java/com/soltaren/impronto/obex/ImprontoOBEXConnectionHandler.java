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

    public ImprontoOBEXConnectionHandler(ServerRequestHandler serverrequesthandler, Authenticator authenticator, StreamConnection streamconnection) throws IOException {
        closed = false;
        requestHandler = serverrequesthandler;
        transport = new ConnectionState(streamconnection);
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
            ObexPacket obexpacket;
            ServerRequest serverrequest;
            try {
                obexpacket = ObexPacket.read(inputStream);
            } catch (IOException e) {
                break;
            }
            serverrequest = ServerRequest.parse(obexpacket);
            if (serverrequest == null) {
                break;
            }
            try {
                serverrequest.handle(requestHandler, transport);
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

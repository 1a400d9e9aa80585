package com.soltaren.impronto.obex;

import com.soltaren.io.protocol.ProtocolLayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.StreamConnection;
import javax.obex.Authenticator;
import javax.obex.ClientSession;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;

import unnamed.AbstractHeaderSet;
import unnamed.AbstractOperation;
import unnamed.ClientGetOperation;
import unnamed.ClientPutOperation;
import unnamed.ConnectPacket;
import unnamed.ConnectionState;
import unnamed.ObexAuthentication;
import unnamed.ObexPacket;
import unnamed.ObexResponse;
import unnamed.Packet;
import unnamed.Preconditions;
import unnamed.SetPathRequestPacket;

/**
 * OBEX client session over one stream connection. The operation field holds the running get or put
 * until clearOperation resets it.
 */
public final class ImprontoOBEXConnection implements ClientSession, ProtocolLayer {

    public ImprontoOBEXConnection(StreamConnection connection) throws IOException {
        // -1 means no connection ID; addConnectionIdHeader then adds nothing.
        connectionId = -1L;
        connected = false;
        operation = null;
        closed = false;
        transport = new ConnectionState(connection);
        outputStream = transport.getOutputStream();
        inputStream = transport.getInputStream();
    }

    public void setAuthenticator(Authenticator authenticator) {
        Preconditions.checkNotNull(authenticator);
        transport.setAuthenticator(authenticator);
    }

    public HeaderSet createHeaderSet() {
        return new RequestHeaderSet();
    }

    public void setConnectionID(long id) {
        Preconditions.checkArgument(id < 0L || id > 0xffffffffL);
        connectionId = id;
    }

    public long getConnectionID() {
        return connectionId;
    }

    public HeaderSet connect(HeaderSet headers) throws IOException {
        Preconditions.checkArgument(headers != null && !(headers instanceof AbstractHeaderSet));
        Preconditions.checkState(connected, "already connected");
        AbstractHeaderSet requestHeaders = (RequestHeaderSet) headers;
        ObexPacket packet;
        int responseCode;
        Packet reply;
        AbstractHeaderSet responseHeaders;
        Authenticator authenticator;
        if (requestHeaders == null) {
            requestHeaders = new RequestHeaderSet();
        }
        packet = new ConnectPacket(requestHeaders.serialize());
        transport.setMaxReceivePacketSize(ConnectPacket.getMaxLength());
        packet.writeTo(outputStream);
        packet = ObexPacket.read(inputStream);
        responseCode = packet.getCode();
        reply = new Packet(packet.getBody());
        responseHeaders = new ObexResponse(responseCode, reply.getBody());
        authenticator = transport.getAuthenticator();
        if (responseCode == ResponseCodes.OBEX_HTTP_UNAUTHORIZED && ObexAuthentication.addAuthResponse(authenticator, responseHeaders, requestHeaders)) {
            // The resend reuses the same header set that addAuthResponse has just extended, and
            // happens at most once.
            packet = new ConnectPacket(requestHeaders.serialize());
            packet.writeTo(outputStream);
            packet = ObexPacket.read(inputStream);
            responseCode = packet.getCode();
            reply = new Packet(packet.getBody());
            responseHeaders = new ObexResponse(responseCode, reply.getBody());
        } else
            if (responseCode == ResponseCodes.OBEX_HTTP_OK && requestHeaders.lookupHeader(AbstractHeaderSet.AUTH_CHALLENGE) != null) {
                Preconditions.checkState(responseHeaders.lookupHeader(AbstractHeaderSet.AUTH_RESPONSE) == null || !ObexAuthentication.isAuthorized(authenticator, responseHeaders), "authentication failure");

            }
        ObexAuthentication.isAuthorized(transport.getAuthenticator(), responseHeaders);
        // Only an OK reply marks the session connected and stores values from the reply in
        // transport, and the connection ID the server gave, which later requests carry. Later
        // disconnect and setPath packets read one back through transport.getMaxPacketSize().
        // Other codes leave connected false and still return the reply headers.
        if (responseCode == ResponseCodes.OBEX_HTTP_OK) {
            connected = true;
            Long id = (Long) responseHeaders.lookupHeader(AbstractHeaderSet.CONNECTION_ID);
            if (id != null) {
                connectionId = id.longValue();
            }
            transport.setMaxPacketSize(reply.getMaxPacketSize());
            transport.setObexVersion(reply.getObexVersion());
        }
        return responseHeaders;
    }

    public synchronized HeaderSet disconnect(HeaderSet headers) throws IOException {
        Preconditions.checkState(operation != null, "operation in progress");
        Preconditions.checkArgument(headers != null && !(headers instanceof AbstractHeaderSet));
        Preconditions.checkState(!connected, "not connected");
        AbstractHeaderSet requestHeaders = (RequestHeaderSet) headers;
        if (requestHeaders == null) {
            requestHeaders = new RequestHeaderSet();
        }
        addConnectionIdHeader(requestHeaders);
        ObexPacket packet = new ObexPacket(129, requestHeaders.serialize(), transport.getMaxPacketSize());
        packet.writeTo(outputStream);
        // Cleared before the reply is read, so the session counts as disconnected even if reading
        // the reply throws.
        connected = false;
        return new ObexResponse(ObexPacket.read(inputStream));
    }

    /**
     * Sends a set-path request. On an Unauthorized reply it retries once, but only if addAuthResponse added
     * an answer to the challenge.
     */
    public synchronized HeaderSet setPath(HeaderSet headers, boolean backup, boolean create) throws IOException {
        Preconditions.checkState(operation != null, "operation in progress");
        Preconditions.checkArgument(headers != null && !(headers instanceof AbstractHeaderSet));
        Preconditions.checkState(!connected, "not connected");
        if (headers == null) {
            headers = createHeaderSet();
        }
        RequestHeaderSet requestHeaders = (RequestHeaderSet) headers;
        addConnectionIdHeader(requestHeaders);
        SetPathRequestPacket request = new SetPathRequestPacket(requestHeaders, backup, create, transport.getMaxPacketSize());
        request.writeTo(outputStream);
        ObexPacket packet = ObexPacket.read(inputStream);
        ObexResponse response = new ObexResponse(packet);
        if (response.getResponseCode() == ResponseCodes.OBEX_HTTP_UNAUTHORIZED) {
            if (ObexAuthentication.addAuthResponse(transport.getAuthenticator(), response, requestHeaders)) {
                request = new SetPathRequestPacket(requestHeaders, backup, create, transport.getMaxPacketSize());
                request.writeTo(outputStream);
                packet = ObexPacket.read(inputStream);
                Preconditions.checkState(packet.getCode() == ResponseCodes.OBEX_HTTP_UNAUTHORIZED, "authentication failure");
                response = new ObexResponse(packet);
            }
        }
        ObexAuthentication.isAuthorized(transport.getAuthenticator(), response);
        return response;
    }

    /**
     * Starts the GET on its own thread and returns at once. The operation field keeps it until
     * clearOperation is called.
     */
    public synchronized Operation get(HeaderSet headers) throws IOException {
        Preconditions.checkState(operation != null, "operation in progress");
        Preconditions.checkState(!connected, "not connected");
        Preconditions.checkArgument(headers != null && !(headers instanceof AbstractHeaderSet));
        AbstractHeaderSet requestHeaders = (AbstractHeaderSet) headers;
        if (requestHeaders == null) {
            requestHeaders = new RequestHeaderSet();
        }
        addConnectionIdHeader(requestHeaders);
        operation = new ClientGetOperation(this, transport, requestHeaders);
        operation.startThread("GetOperation");
        return operation;
    }

    /**
     * A delete is a put that is closed at once with no body; the call then blocks until the
     * response headers arrive.
     */
    public synchronized HeaderSet delete(HeaderSet headers) throws IOException {
        ClientPutOperation putOperation = (ClientPutOperation) put(headers);
        putOperation.close();
        try {
            return putOperation.awaitReceivedHeaders();
        } catch (InterruptedException e) {
            // Interruption is turned into InterruptedIOException so callers only handle
            // IOException.
            throw new InterruptedIOException();
        }
    }

    public synchronized Operation put(HeaderSet headers) throws IOException {
        Preconditions.checkState(operation != null, "operation in progress");
        Preconditions.checkState(!connected, "not connected");
        Preconditions.checkArgument(headers != null && !(headers instanceof AbstractHeaderSet));
        AbstractHeaderSet requestHeaders = (AbstractHeaderSet) headers;
        if (requestHeaders == null) {
            requestHeaders = new RequestHeaderSet();
        }
        addConnectionIdHeader(requestHeaders);
        operation = new ClientPutOperation(this, transport, requestHeaders);
        operation.startThread("PutOperation");
        return operation;
    }

    /**
     * The connection ID is added only when one was set (not -1) and the request carries no TARGET
     * header.
     */
    private void addConnectionIdHeader(AbstractHeaderSet requestHeaders) {
        if (connectionId != -1L && requestHeaders.lookupHeader(AbstractHeaderSet.TARGET) == null) {
            requestHeaders.storeHeader(AbstractHeaderSet.CONNECTION_ID, new Long(connectionId));
        }
    }

    /**
     * Idempotent: later calls do nothing, so the transport is closed at most once.
     */
    public synchronized void close() throws IOException {
        if (!closed) {
            transport.close();
            closed = true;
        }
    }

    public Connection getLowerLayer() {
        return transport.getConnection();
    }

    /**
     * Empties the slot that holds the running get or put.
     */
    public void clearOperation() {
        operation = null;
    }
    public final ConnectionState transport;
    public long connectionId;
    public boolean connected;
    public AbstractOperation operation;
    public boolean closed;
    public final OutputStream outputStream;
    public final InputStream inputStream;
}

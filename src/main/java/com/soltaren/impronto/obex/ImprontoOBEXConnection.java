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

import unnamed.AbstractHeaderSet;
import unnamed.AbstractOperation;
import unnamed.ConnectPacket;
import unnamed.ConnectionState;
import unnamed.ObexAuthentication;
import unnamed.ObexPacket;
import unnamed.ObexResponse;
import unnamed.Packet;
import unnamed.Preconditions;
import unnamed.ResponseOperation;
import unnamed.ServerResponder;
import unnamed.SetPathRequestPacket;

/**
 * OBEX client session over one stream connection. The operation field holds the running get or put
 * until clearOperation resets it.
 */
public final class ImprontoOBEXConnection implements ClientSession, ProtocolLayer {

    public ImprontoOBEXConnection(StreamConnection streamconnection) throws IOException {
        // -1 means no connection ID; addConnectionIdHeader then adds nothing.
        connectionId = -1L;
        connected = false;
        operation = null;
        closed = false;
        transport = new ConnectionState(streamconnection);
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

    public HeaderSet connect(HeaderSet headerset) throws IOException {
        Preconditions.checkArgument(headerset != null && !(headerset instanceof AbstractHeaderSet));
        Preconditions.checkState(connected, "already connected");
        AbstractHeaderSet abstractheaderset = (RequestHeaderSet) headerset;
        ObexPacket obexpacket;
        int i;
        Packet packet;
        AbstractHeaderSet responseHeaders;
        Authenticator authenticator;
        if (abstractheaderset == null) {
            abstractheaderset = new RequestHeaderSet();
        }
        obexpacket = new ConnectPacket(abstractheaderset.serialize());
        transport.setRequestCode(ConnectPacket.getMaxLength());
        obexpacket.writeTo(outputStream);
        obexpacket = ObexPacket.read(inputStream);
        i = obexpacket.getCode();
        packet = new Packet(obexpacket.getBody());
        responseHeaders = new ObexResponse(i, packet.getBody());
        authenticator = transport.getAuthenticator();
        // 193 = Unauthorized, 160 = OK
        if (i == 193 && ObexAuthentication.addAuthResponse(authenticator, responseHeaders, abstractheaderset)) {
            // The resend reuses the same header set that addAuthResponse has just extended, and
            // happens at most once.
            obexpacket = new ConnectPacket(abstractheaderset.serialize());
            obexpacket.writeTo(outputStream);
            obexpacket = ObexPacket.read(inputStream);
            i = obexpacket.getCode();
            packet = new Packet(obexpacket.getBody());
            responseHeaders = new ObexResponse(i, packet.getBody());
        } else
            if (i == 160 && ((RequestHeaderSet) abstractheaderset).lookupHeader(AbstractHeaderSet.AUTH_CHALLENGE) != null) {
                ObexResponse obexresponse = (ObexResponse) responseHeaders;
                Preconditions.checkState(responseHeaders.lookupHeader(AbstractHeaderSet.AUTH_RESPONSE) == null || !ObexAuthentication.isAuthorized(authenticator, responseHeaders), "authentication failure");

            }
        ObexAuthentication.isAuthorized(transport.getAuthenticator(), responseHeaders);
        // Only a 160 reply marks the session connected and stores values from the reply in
        // transport, and the connection ID the server gave, which later requests carry. Later
        // disconnect and setPath packets read one back through transport.getOpcode(). Other codes
        // leave connected false and still return the reply headers.
        if (i == 160) {
            connected = true;
            Long id = (Long) responseHeaders.lookupHeader(AbstractHeaderSet.CONNECTION_ID);
            if (id != null) {
                connectionId = id.longValue();
            }
            int j = packet.getLength();
            transport.setOpcode(j);
            j = packet.getOpcode();
            transport.setTimeout(j);
        }
        return responseHeaders;
    }

    public synchronized HeaderSet disconnect(HeaderSet headerset) throws IOException {
        Preconditions.checkState(operation != null, "operation in progress");
        Preconditions.checkArgument(headerset != null && !(headerset instanceof AbstractHeaderSet));
        Preconditions.checkState(!connected, "not connected");
        AbstractHeaderSet abstractheaderset = (RequestHeaderSet) headerset;
        if (abstractheaderset == null) {
            abstractheaderset = new RequestHeaderSet();
        }
        addConnectionIdHeader(abstractheaderset);
        ObexPacket obexpacket = new ObexPacket(129, abstractheaderset.serialize(), transport.getOpcode());
        obexpacket.writeTo(outputStream);
        // Cleared before the reply is read, so the session counts as disconnected even if reading
        // the reply throws.
        connected = false;
        return new ObexResponse(ObexPacket.read(inputStream));
    }

    /**
     * Sends a set-path request. On a 193 reply it retries once, but only if addAuthResponse added
     * an answer to the challenge.
     */
    public synchronized HeaderSet setPath(HeaderSet headerset, boolean backup, boolean create) throws IOException {
        Preconditions.checkState(operation != null, "operation in progress");
        Preconditions.checkArgument(headerset != null && !(headerset instanceof AbstractHeaderSet));
        Preconditions.checkState(!connected, "not connected");
        if (headerset == null) {
            headerset = createHeaderSet();
        }
        RequestHeaderSet requestheaderset = (RequestHeaderSet) headerset;
        addConnectionIdHeader(requestheaderset);
        SetPathRequestPacket setpathrequestpacket = new SetPathRequestPacket(requestheaderset, backup, create, transport.getOpcode());
        setpathrequestpacket.writeTo(outputStream);
        ObexPacket obexpacket = ObexPacket.read(inputStream);
        ObexResponse obexresponse = new ObexResponse(obexpacket);
        if (obexresponse.getResponseCode() == 193) {
            if (ObexAuthentication.addAuthResponse(transport.getAuthenticator(), obexresponse, requestheaderset)) {
                setpathrequestpacket = new SetPathRequestPacket(requestheaderset, backup, create, transport.getOpcode());
                setpathrequestpacket.writeTo(outputStream);
                obexpacket = ObexPacket.read(inputStream);
                Preconditions.checkState(obexpacket.getCode() == 193, "authentication failure");
                obexresponse = new ObexResponse(obexpacket);
            }
        }
        ObexAuthentication.isAuthorized(transport.getAuthenticator(), obexresponse);
        return obexresponse;
    }

    /**
     * Starts the GET on its own thread and returns at once. The operation field keeps it until
     * clearOperation is called.
     */
    public synchronized Operation get(HeaderSet headerset) throws IOException {
        Preconditions.checkState(operation != null, "operation in progress");
        Preconditions.checkState(!connected, "not connected");
        Preconditions.checkArgument(headerset != null && !(headerset instanceof AbstractHeaderSet));
        AbstractHeaderSet abstractheaderset = (AbstractHeaderSet) headerset;
        if (abstractheaderset == null) {
            abstractheaderset = new RequestHeaderSet();
        }
        addConnectionIdHeader(abstractheaderset);
        operation = new ServerResponder(this, transport, abstractheaderset);
        operation.startThread("GetOperation");
        return operation;
    }

    /**
     * A delete is a put that is closed at once with no body; the call then blocks until the
     * response headers arrive.
     */
    public synchronized HeaderSet delete(HeaderSet headerset) throws IOException {
        ResponseOperation responseoperation = (ResponseOperation) put(headerset);
        responseoperation.close();
        try {
            return responseoperation.awaitReceivedHeaders();
        } catch (InterruptedException e) {
            // Interruption is turned into InterruptedIOException so callers only handle
            // IOException.
            throw new InterruptedIOException();
        }
    }

    public synchronized Operation put(HeaderSet headerset) throws IOException {
        Preconditions.checkState(operation != null, "operation in progress");
        Preconditions.checkState(!connected, "not connected");
        Preconditions.checkArgument(headerset != null && !(headerset instanceof AbstractHeaderSet));
        AbstractHeaderSet abstractheaderset = (AbstractHeaderSet) headerset;
        if (abstractheaderset == null) {
            abstractheaderset = new RequestHeaderSet();
        }
        addConnectionIdHeader(abstractheaderset);
        operation = new ResponseOperation(this, transport, abstractheaderset);
        operation.startThread("PutOperation");
        return operation;
    }

    /**
     * The connection ID is added only when one was set (not -1) and the request carries no TARGET
     * header.
     */
    private void addConnectionIdHeader(AbstractHeaderSet abstractheaderset) {
        if (connectionId != -1L && abstractheaderset.lookupHeader(AbstractHeaderSet.TARGET) == null) {
            abstractheaderset.storeHeader(AbstractHeaderSet.CONNECTION_ID, new Long(connectionId));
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

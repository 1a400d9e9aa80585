/*
 * Handles a server-side CONNECT request: it records the OBEX version and the peer's maximum packet
 * size from the request body, refuses any version but 0x10 and 0x12, and checks authentication. It
 * then lets the handler's onConnect pick the response code and answers with a ConnectPacket
 * carrying the reply headers.
 */
package unnamed;

import static javax.obex.ResponseCodes.OBEX_HTTP_UNAUTHORIZED;
import static javax.obex.ResponseCodes.OBEX_HTTP_VERSION;

import com.soltaren.impronto.obex.RequestHeaderSet;

import java.io.IOException;

import javax.obex.Authenticator;
import javax.obex.ServerRequestHandler;

public final class ConnectOperation extends ServerRequest {

    private final int maxPacketSize;

    private final int obexVersion;

    public ConnectOperation(RequestHeaderSet headers, byte[] body) {
        super(headers);
        // Bytes 2 and 3 form the peer's maximum packet size, high byte first; 0x04 and 0x00 give
        // 1024. Byte 0 is the version.
        this.maxPacketSize = ((body[2] & 0xff) << 8) + (body[3] & 0xff);
        this.obexVersion = body[0];
    }

    public void handle(ServerRequestHandler handler, ConnectionState conn) throws IOException {
        conn.setObexVersion(obexVersion);

        ObexPacket reply;

        switch (obexVersion) {
            case 0x10:
            case 0x12:
                conn.setMaxPacketSize(maxPacketSize);
                conn.setMaxReceivePacketSize(ConnectPacket.MAX_LENGTH);
                break;
            default:
                // An unsupported version is answered with OBEX_HTTP_VERSION and no headers, before
                // any authentication or handler call.
                reply = new ConnectPacket(OBEX_HTTP_VERSION, new byte[0]);
                reply.writeTo(conn.getOutputStream());
                return;
        }

        RequestHeaderSet requestHeaders = super.headers;
        AbstractHeaderSet replyHeaders = new RequestHeaderSet();

        Authenticator auth = conn.getAuthenticator();

        // handle response to authentication challenge
        ObexAuthentication.addAuthResponse(auth, requestHeaders, replyHeaders);

        int responseCode;

        // check authentication
        if (ObexAuthentication.checkAuthorization(auth, requestHeaders, handler)) {
            responseCode = handler.onConnect(requestHeaders, replyHeaders);
            responseCode = ResponseCodes.sanitizeResponseCode(responseCode);
        } else {
            responseCode = OBEX_HTTP_UNAUTHORIZED;
        }

        long connectionId = handler.getConnectionID();
        // A value of -1 from the handler means no connection id is added to the reply.
        if (connectionId != -1) {
            replyHeaders.storeHeader(AbstractHeaderSet.CONNECTION_ID,
                    new Long(connectionId));
        }

        // write response packet
        reply = new ConnectPacket(responseCode, replyHeaders.serialize(), obexVersion);
        reply.writeTo(conn.getOutputStream());
    }

}

/*
 * Handles a server-side SETPATH request: it keeps the flags byte from the request body, answers an
 * authentication challenge, checks authorization, and turns the flags into backup and create
 * arguments for the handler's onSetPath. The reply carries the sanitized response code and, when
 * the handler has one, the connection id.
 */
package unnamed;

import static javax.obex.ResponseCodes.OBEX_HTTP_UNAUTHORIZED;

import com.soltaren.impronto.obex.RequestHeaderSet;

import java.io.IOException;
import java.io.OutputStream;

import javax.obex.Authenticator;
import javax.obex.ServerRequestHandler;

public final class SetPathOperation extends ServerRequest {

    private final byte[] flags;

    public SetPathOperation(RequestHeaderSet headers, byte[] body) {
        super(headers);

        // Only the first flags byte is taken from the body; the second stays zero.
        this.flags = new byte[getFlagsLength()];
        this.flags[0] = body[0];
    }

    public static int getFlagsLength() {
        return 2;
    }

    public void handle(ServerRequestHandler handler, ConnectionState state) throws IOException {
        RequestHeaderSet requestHeaders = super.headers;
        AbstractHeaderSet replyHeaders = new RequestHeaderSet();

        Authenticator auth = state.getAuthenticator();

        // handle response to authentication challenge
        ObexAuthentication.addAuthResponse(auth, requestHeaders, replyHeaders);

        OutputStream out = state.getOutputStream();

        int responseCode;

        // check authentication
        if (ObexAuthentication.checkAuthorization(auth, requestHeaders, handler)) {
            // Bit 0 set means back up a level and bit 1 clear means create, so a flags byte of
            // 0x03 gives backup true and create false.
            boolean backup = (flags[0] & 0x01) != 0;
            boolean create = (flags[0] & 0x02) == 0x00;
            responseCode = handler.onSetPath(
                    requestHeaders, replyHeaders, backup, create);
            responseCode = ResponseCodes.sanitizeResponseCode(responseCode);
        } else {
            responseCode = OBEX_HTTP_UNAUTHORIZED;
        }

        long connectionId = handler.getConnectionID();
        if (connectionId != -1) {
            replyHeaders.storeHeader(AbstractHeaderSet.CONNECTION_ID,
                    new Long(connectionId));
        }

        // Passing the maximum packet size makes ObexPacket compare the reply's length against it.
        new ObexPacket(responseCode, replyHeaders.serialize(), state.getMaxPacketSize()).writeTo(out);
    }

}

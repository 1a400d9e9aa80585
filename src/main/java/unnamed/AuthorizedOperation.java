/*
 * Authorizes an OBEX operation from received headers, while its response-code and abort calls
 * always throw IOException.
 */
package unnamed;

import java.io.IOException;

import javax.obex.Authenticator;

public class AuthorizedOperation extends OperationBase {
    public AuthorizedOperation(Authenticator authenticator) {
        super(authenticator);
    }

     public int getResponseCode() throws IOException {
        throw new IOException();
    }
    
    public void abort() throws IOException {
        throw new IOException();
    }
    
    /**
     * Runs the inherited challenge handling first, then stops with "authorization failure" unless
     * verifyResponse returns null, and only then takes the headers in.
     */
    public void authorize(AbstractHeaderSet headers) throws IOException {
        handleAuthChallenge(headers);
        Preconditions.checkState(null != ObexAuthentication.verifyResponse(authenticator, headers), "authorization failure");
        receiveHeaders(headers);
    }
}

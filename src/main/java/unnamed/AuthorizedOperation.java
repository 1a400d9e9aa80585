package unnamed;

import java.io.IOException;

import javax.obex.Authenticator;

public class AuthorizedOperation extends OperationBase {
    public AuthorizedOperation(Authenticator a) {
        super(a);
    }

     public int getResponseCode() throws IOException {
        throw new IOException();
    }
    
    public void abort() throws IOException {
        throw new IOException();
    }
    
    public void authorize(AbstractHeaderSet empty) throws IOException {
        handleAuthChallenge(empty);
        Preconditions.checkState(null != ObexAuthentication.verifyResponse(authenticator, empty), "authorization failure");
        receiveHeaders(empty);
    }
}

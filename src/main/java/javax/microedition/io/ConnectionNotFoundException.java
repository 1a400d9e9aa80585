package javax.microedition.io;

import java.io.IOException;

/**
 * Thrown when the target of a connection, such as its protocol, cannot be found.
 */
public class ConnectionNotFoundException extends IOException {

    public ConnectionNotFoundException() {
        super();
    }

    public ConnectionNotFoundException(String s) {
        super(s);
    }
}

package javax.microedition.io;

import java.io.IOException;

/**
 * Waits for a client and returns the stream connection to it.
 */
public interface StreamConnectionNotifier extends Connection {

    public StreamConnection acceptAndOpen() throws IOException;
}

package javax.microedition.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A connection that input streams can be opened on.
 */
public interface InputConnection extends Connection {

    public InputStream openInputStream() throws IOException;

    public DataInputStream openDataInputStream() throws IOException;
}

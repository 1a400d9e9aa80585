/*
 * Holds per-connection OBEX state that operations and requests read when they start. This covers
 * the underlying stream connection, input and output streams opened on first use, the negotiated
 * packet sizes, the OBEX version and the authenticator.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;
import javax.obex.Authenticator;

public final class ConnectionState {

    public final StreamConnection connection;

    /**
     * Opened lazily by the getters and set back to null by close.
     */
    public InputStream inputStream;
    public OutputStream outputStream;

    /**
     * Passed to HeaderPacketWriter as the packet size limit by both client operations and server
     * requests.
     */
    public int maxPacketSize;
    public int maxReceivePacketSize;
    public Authenticator authenticator;
    public int obexVersion;

    public ConnectionState(StreamConnection connection) {
        this.connection = connection;
    }

    public void setMaxPacketSize(int maxPacketSize) {
        this.maxPacketSize = maxPacketSize;
    }

    public int getMaxPacketSize() {
        return maxPacketSize;
    }

    public void setMaxReceivePacketSize(int maxReceivePacketSize) {
        this.maxReceivePacketSize = maxReceivePacketSize;
    }

    public void setAuthenticator(Authenticator authenticator) {
        this.authenticator = authenticator;
    }

    public Authenticator getAuthenticator() {
        return authenticator;
    }

    public void setObexVersion(int obexVersion) {
        this.obexVersion = obexVersion;
    }

    public StreamConnection getConnection() {
        return connection;
    }

    public InputStream getInputStream() throws IOException {
        if (inputStream == null) {
            // The cast holds for any StreamConnection, which extends InputConnection. Later calls
            // return the same stream.
            inputStream = ((InputConnection) connection).openInputStream();
        }
        return inputStream;
    }

    public OutputStream getOutputStream() throws IOException {
        if (outputStream == null) {
            outputStream = ((OutputConnection) connection).openOutputStream();
        }
        return outputStream;
    }

    /**
     * Closes the output stream, then the input stream, then the connection; if one close throws,
     * the later ones are not reached. Nulling the fields makes a later getter open new streams.
     */
    public synchronized void close() throws IOException {
        if (outputStream != null) {
            outputStream.close();
            outputStream = null;
        }
        if (inputStream != null) {
            inputStream.close();
            inputStream = null;
        }
        ((Connection) connection).close();
    }

}

package com.ibm.oti.connection.btspp;

import com.ibm.oti.connection.CreateConnection;
import com.soltaren.io.protocol.ProtocolLayer;
import com.soltaren.io.protocol.btspp.ProtocolHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * Forwards stream notifier and stream connection calls to the connection opened by setParameters.
 */
public class Connection implements CreateConnection, ProtocolLayer, StreamConnectionNotifier, StreamConnection {
    private javax.microedition.io.Connection lowerConnection;
    private static ProtocolHandler handler = new ProtocolHandler();

    public Connection() {
    }

    public javax.microedition.io.Connection getLowerLayer() {
        return this.lowerConnection;
    }

    /**
     * Call this first; lowerConnection stays null until then and every other method throws
     * NullPointerException.
     */
    public void setParameters(String url, int mode, boolean timeouts) throws IOException {
        this.lowerConnection = handler.open(url, mode, timeouts);
    }

    public javax.microedition.io.Connection setParameters2(String url, int mode, boolean timeouts) throws IOException {
        setParameters(url, mode, timeouts);
        return this.lowerConnection;
    }

    /**
     * Valid only when the URL opened a notifier; otherwise the cast throws ClassCastException.
     */
    public StreamConnection acceptAndOpen() throws IOException {
        return ((StreamConnectionNotifier)this.lowerConnection).acceptAndOpen();
    }

    public void close() throws IOException {
        this.lowerConnection.close();
    }

    /**
     * The stream methods need a connected stream, not a notifier, or the cast fails.
     */
    public InputStream openInputStream() throws IOException {
        return ((StreamConnection)this.lowerConnection).openInputStream();
    }

    public DataInputStream openDataInputStream() throws IOException {
        return ((StreamConnection)this.lowerConnection).openDataInputStream();
    }

    public OutputStream openOutputStream() throws IOException {
        return ((StreamConnection)this.lowerConnection).openOutputStream();
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        return ((StreamConnection)this.lowerConnection).openDataOutputStream();
    }
}

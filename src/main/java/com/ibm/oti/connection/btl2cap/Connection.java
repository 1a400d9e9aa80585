package com.ibm.oti.connection.btl2cap;

import com.ibm.oti.connection.CreateConnection;
import com.soltaren.io.protocol.ProtocolLayer;
import com.soltaren.io.protocol.btl2cap.ProtocolHandler;

import java.io.IOException;

import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;

/**
 * Forwards L2CAP notifier and connection calls to the connection opened by setParameters.
 */
public class Connection implements CreateConnection, ProtocolLayer, L2CAPConnectionNotifier, L2CAPConnection {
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
    public L2CAPConnection acceptAndOpen() throws IOException {
        return ((L2CAPConnectionNotifier)this.lowerConnection).acceptAndOpen();
    }

    public void close() throws IOException {
        this.lowerConnection.close();
    }

    /**
     * The methods from here on need a connected channel, not a notifier, or the cast fails.
     */
    public int getTransmitMTU() throws IOException {
        return ((L2CAPConnection)this.lowerConnection).getTransmitMTU();
    }

    public int getReceiveMTU() throws IOException {
        return ((L2CAPConnection)this.lowerConnection).getReceiveMTU();
    }

    public void send(byte[] data) throws IOException {
        ((L2CAPConnection)this.lowerConnection).send(data);
    }

    public int receive(byte[] inBuf) throws IOException {
        return ((L2CAPConnection)this.lowerConnection).receive(inBuf);
    }

    public boolean ready() throws IOException {
        return ((L2CAPConnection)this.lowerConnection).ready();
    }
}

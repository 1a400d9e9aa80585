/*
 * An L2CAP channel moves data as whole packets through send and receive rather than streams; the
 * MTU values bound packet sizes, and btl2cap URLs can set them with receivemtu and transmitmtu.
 */
package javax.bluetooth;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * A connection-oriented L2CAP channel that carries whole packets.
 */
public interface L2CAPConnection extends Connection {

    public static final int DEFAULT_MTU = 672;
    public static final int MINIMUM_MTU = 48;

    public int getTransmitMTU() throws IOException;

    public int getReceiveMTU() throws IOException;

    public void send(byte[] data) throws IOException;

    public int receive(byte[] inBuf) throws IOException;

    public boolean ready() throws IOException;
}

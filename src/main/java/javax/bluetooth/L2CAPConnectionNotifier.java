package javax.bluetooth;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Waits for a client and returns the L2CAP connection to it.
 */
public interface L2CAPConnectionNotifier extends Connection {

    public L2CAPConnection acceptAndOpen() throws IOException;
}

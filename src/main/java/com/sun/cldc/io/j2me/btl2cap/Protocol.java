package com.sun.cldc.io.j2me.btl2cap;

import com.soltaren.io.protocol.btl2cap.ProtocolHandler;
import com.sun.cldc.io.ConnectionBaseInterface;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * L2CAP connection protocol handler.
 */
public class Protocol implements ConnectionBaseInterface {
    
    public ProtocolHandler handler;
    
    public Protocol() {
        // Each Protocol instance gets its own handler here, so handlers are never shared between
        // separate connection opens that use separate Protocol objects.
        this.handler = new ProtocolHandler();
    }
    
    /**
     * Opens a connection by delegating to the L2CAP protocol handler.
     *
     * @param name the connection name without the protocol
     * @param access the access mode
     * @param timeouts whether the caller wants timeout exceptions
     *
     * @return the opened connection
     *
     * @exception IOException If a connection cannot be made.
     */
    public Connection openPrim(String name, int access, boolean timeouts)
    throws IOException {
        // Mode and timeout flags pass through unchanged; this class adds no checks of its own.
        return this.handler.open(name, access, timeouts);
    }
}

package com.sun.cldc.io.j2me.btspp;

import com.soltaren.io.protocol.btspp.ProtocolHandler;
import com.sun.cldc.io.ConnectionBaseInterface;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * SPP connection protocol handler.
 */
public class Protocol implements ConnectionBaseInterface {
    
    public ProtocolHandler handler;
    
    public Protocol() {
        // A fresh handler is created per Protocol instance, so no state is shared between
        // instances through this class.
        this.handler = new ProtocolHandler();
    }
    
    /**
     * Opens a connection by delegating to the SPP protocol handler.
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
        // Arguments pass to the handler unchanged, and any IOException propagates directly to the
        // caller.
        return this.handler.open(name, access, timeouts);
    }
}

/*
 * Connector entry point for btgoep names: each instance builds one ProtocolHandler, and openPrim
 * passes every open request to it.
 */
package com.sun.cldc.io.j2me.btgoep;

import com.soltaren.io.protocol.btgoep.ProtocolHandler;
import com.sun.cldc.io.ConnectionBaseInterface;

import java.io.IOException;

import javax.microedition.io.Connection;

public class Protocol implements ConnectionBaseInterface {
    
    public ProtocolHandler handler;
    
    public Protocol() {
        this.handler = new ProtocolHandler();
    }
    
    public Connection openPrim(String name, int mode, boolean timeouts)
    throws IOException {
        // Name, mode and timeout flag go through unchanged, and any IOException from the handler
        // reaches the caller.
        return this.handler.open(name, mode, timeouts);
    }
}

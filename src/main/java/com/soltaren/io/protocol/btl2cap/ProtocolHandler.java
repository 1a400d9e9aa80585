package com.soltaren.io.protocol.btl2cap;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.Connection;

/**
 * Opens btl2cap URLs: //localhost:UUID;params makes an L2CAP server, //ADDR:PSM;params a client.
 * Both forms also accept the receiveMTU and transmitMTU parameters.
 */
public class ProtocolHandler extends com.soltaren.io.protocol.btspp.ProtocolHandler {

    private static final String[] SERVER_PARAMETERS = { "name", "authenticate", "authorize", "encrypt", "master", "receivemtu", "transmitmtu" };
    private static final String[] CLIENT_PARAMETERS = { "authenticate", "encrypt", "master", "receivemtu", "transmitmtu" };

    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        return open("btl2cap:", name, mode, timeouts, SERVER_PARAMETERS, CLIENT_PARAMETERS);
    }

    /**
     * A client URL names a PSM of four hex digits after the address.
     */
    protected void parsePort(String name, Hashtable parameters) {
        parsePsm(name, parameters);
    }
}

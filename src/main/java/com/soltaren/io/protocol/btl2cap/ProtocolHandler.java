package com.soltaren.io.protocol.btl2cap;

import java.util.Hashtable;

/**
 * Opens btl2cap URLs: //localhost:UUID;params makes an L2CAP server, //ADDR:PSM;params a client.
 * Both forms also accept the receiveMTU and transmitMTU parameters.
 */
public class ProtocolHandler extends com.soltaren.io.protocol.btspp.ProtocolHandler {

    public ProtocolHandler() {
        super("btl2cap:",
                new String[] { "name", "authenticate", "authorize", "encrypt", "master", "receivemtu", "transmitmtu" },
                new String[] { "authenticate", "encrypt", "master", "receivemtu", "transmitmtu" });
    }

    /**
     * A client URL names a PSM of four hex digits after the address.
     */
    protected void parsePort(String name, Hashtable parameters) {
        parsePsm(name, parameters);
    }
}

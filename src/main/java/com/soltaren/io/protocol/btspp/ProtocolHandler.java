package com.soltaren.io.protocol.btspp;

import com.soltaren.impronto.simulator.prmi.client.LocalDeviceStub;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.Connection;

/**
 * Opens btspp URLs: //localhost:UUID;params makes an RFCOMM server, //ADDR:CHANNEL;params a
 * client. The URL is checked in full before the stack is asked.
 */
public class ProtocolHandler extends com.soltaren.io.protocol.ProtocolHandler {

    private static final String[] SERVER_PARAMETERS = { "name", "authenticate", "authorize", "encrypt", "master" };
    private static final String[] CLIENT_PARAMETERS = { "authenticate", "encrypt", "master" };

    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        return open("btspp:", name, mode, timeouts, SERVER_PARAMETERS, CLIENT_PARAMETERS);
    }

    /**
     * Parses name, the URL after its scheme, and opens a notifier or a connection for scheme plus
     * name with the parameters that form accepts.
     */
    protected Connection open(String scheme, String name, int mode, boolean timeouts,
            String[] serverParameters, String[] clientParameters) throws IOException {
        checkOpenArgs(name, mode, timeouts);
        resetOffset();
        Hashtable parameters = new Hashtable();
        if (!consumePrefix("//", name))
            throw new IllegalArgumentException("\"//\" expected");
        boolean server = consumePrefix("localhost", name);
        if (!server)
            parseAddress(name, parameters);
        expectColon(name);
        if (server)
            parseUuid(name, parameters);
        else
            parsePort(name, parameters);
        parseParameters(name, parameters, server ? serverParameters : clientParameters);
        LocalDeviceStub device = LocalDeviceStub.getInstance();
        if (server)
            return device.createNotifier(scheme + name, mode, timeouts);
        return device.createConnection(scheme + name, mode, timeouts);
    }

    /**
     * A client URL names an RFCOMM channel after the address.
     */
    protected void parsePort(String name, Hashtable parameters) {
        parseChannel(name, parameters);
    }
}

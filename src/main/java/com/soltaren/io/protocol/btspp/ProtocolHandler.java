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

    private final String scheme;
    private final String[] serverParameters;
    private final String[] clientParameters;

    public ProtocolHandler() {
        this("btspp:", new String[] { "name", "authenticate", "authorize", "encrypt", "master" },
                new String[] { "authenticate", "encrypt", "master" });
    }

    protected ProtocolHandler(String scheme, String[] serverParameters, String[] clientParameters) {
        this.scheme = scheme;
        this.serverParameters = serverParameters;
        this.clientParameters = clientParameters;
    }

    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        checkOpenArgs(name, mode, timeouts);
        Hashtable parameters = parse(name);
        LocalDeviceStub device = LocalDeviceStub.getInstance();
        if (parameters.containsKey("uuid"))
            return device.createNotifier(scheme + name, mode, timeouts);
        return device.createConnection(scheme + name, mode, timeouts);
    }

    /**
     * Parses name, the URL after its scheme. A server URL gives "uuid" and the server parameters,
     * a client URL "address", the channel or PSM and the client parameters.
     */
    public Hashtable parse(String name) {
        Hashtable parameters = new Hashtable();
        resetOffset();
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
        return parameters;
    }

    /**
     * A client URL names an RFCOMM channel after the address.
     */
    protected void parsePort(String name, Hashtable parameters) {
        parseChannel(name, parameters);
    }
}

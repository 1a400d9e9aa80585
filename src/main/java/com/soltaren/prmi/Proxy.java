package com.soltaren.prmi;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Client end of a PRMI connection. The URL names a TCP endpoint as socket://host:port. Subclasses
 * write a request to output, flush it, then read the reply from input; the streams are those of a
 * TransportHelper, so a request leaves in one write when it is flushed.
 */
public class Proxy {

    protected final DataInputStream input;
    protected final DataOutputStream output;

    public Proxy(String url) throws IOException {
        if (!url.startsWith("socket://"))
            throw new IOException("unsupported url: " + url);
        String hostPort = url.substring("socket://".length());
        int colon = hostPort.lastIndexOf(':');
        if (colon == -1)
            throw new IOException("missing port: " + url);
        Socket socket;
        try {
            socket = new Socket(hostPort.substring(0, colon),
                    Integer.parseInt(hostPort.substring(colon + 1)));
        } catch (NumberFormatException e) {
            throw new IOException("bad port: " + url);
        }
        TransportHelper streams = new TransportHelper(socket);
        input = streams.input;
        output = streams.output;
    }
}

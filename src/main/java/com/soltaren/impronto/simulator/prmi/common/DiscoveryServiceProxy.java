/*
 * Client stub for DiscoveryServiceRemote. It writes a method id and its arguments to the streams
 * that Proxy inherits, then blocks to read the reply that DiscoveryServiceAdapter sends back.
 */
package com.soltaren.impronto.simulator.prmi.common;

import com.soltaren.prmi.Proxy;

import java.io.IOException;

public class DiscoveryServiceProxy extends Proxy implements DiscoveryServiceRemote {

    public DiscoveryServiceProxy(String url) throws IOException { super(url); }

    public String launch(String _commandLine) throws IOException {
        {

            // method id of launch
            output.writeShort(0);

            output.writeUTF(_commandLine);
            output.flush();

            // Waits for the adapter's single UTF reply.
            return input.readUTF();
        }
    }
}

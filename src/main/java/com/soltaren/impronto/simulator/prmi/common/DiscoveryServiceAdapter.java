/*
 * Server side of the discovery service remote call. The Adapter base class supplies a method id
 * and the request streams to call, which sends each id to a handler. The handler reads the
 * arguments in the order the proxy wrote them, calls the real service and writes back the reply.
 * For launch, that means one UTF string in and one UTF string out.
 */
package com.soltaren.impronto.simulator.prmi.common;

import com.soltaren.prmi.Adapter;
import com.soltaren.prmi.TransportHelper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DiscoveryServiceAdapter extends Adapter {

    private DiscoveryServiceRemote service;

    public DiscoveryServiceAdapter(DiscoveryServiceRemote service, TransportHelper helper) throws IOException {
        super(helper);
        this.service = service;
    }

    public void call(int methodId, DataInputStream input, DataOutputStream output) throws IOException {
        {
            // These ids must match the ones DiscoveryServiceProxy writes; an unknown id is
            // reported as an IOException rather than being ignored.
            switch (methodId) {
            case 0: // launch
                handleLaunch(input, output);
                break;
            default:
                throw new IOException("invalid method-id: " + methodId);
            }
        }

    }

    private void handleLaunch(DataInputStream input, DataOutputStream output) throws IOException {
        {

            String _commandLine = input.readUTF();
            // The service's result must be non-null, since writeUTF cannot encode null.
            String result = service.launch(_commandLine);

            output.writeUTF(result);
            // Flushing pushes the reply out to the waiting proxy, which is blocked in readUTF.
            output.flush();

        }
    }
}

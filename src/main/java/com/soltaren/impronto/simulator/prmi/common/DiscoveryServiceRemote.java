/*
 * The call surface shared by the proxy and the service that the adapter invokes.
 */
package com.soltaren.impronto.simulator.prmi.common;

import java.io.IOException;

public interface DiscoveryServiceRemote {

    public String launch(String _commandLine) throws IOException;
}

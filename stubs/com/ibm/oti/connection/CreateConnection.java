// Stand-in for the J9 virtual machine's own interface, which can't be had here (see README).
package com.ibm.oti.connection;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Stand-in for the J9 virtual machine's own interface, which that VM's Connector calls on the
 * com.ibm.oti.connection.<scheme>.Connection class of a URL's scheme before handing the object to
 * the application as its connection.
 */
public interface CreateConnection extends Connection {

    public void setParameters(String name, int mode, boolean timeouts) throws IOException;

    public Connection setParameters2(String name, int mode, boolean timeouts) throws IOException;
}

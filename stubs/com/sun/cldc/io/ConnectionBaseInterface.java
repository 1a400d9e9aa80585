// Stand-in for the CLDC virtual machine's own interface, which can't be had here (see README).
package com.sun.cldc.io;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Stand-in for the CLDC virtual machine's own interface, which that VM's Connector calls on the
 * com.sun.cldc.io.j2me.<scheme>.Protocol class of a URL's scheme.
 */
public interface ConnectionBaseInterface {

    public Connection openPrim(String name, int mode, boolean timeouts) throws IOException;
}

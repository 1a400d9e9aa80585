// Stand-in for the Bluetooth simulator server, which can't be had here (see README).
package com.soltaren.impronto.simulator.server;

import com.soltaren.impronto.simulator.prmi.common.ObjectReference;

import java.util.Hashtable;
import java.util.LinkedList;

/**
 * Stands in for the Bluetooth simulator server: a service a device has opened, with its RFCOMM
 * channel or L2CAP PSM, its record, and the connections waiting to be accepted.
 */
final class Notifier {

    final Device device;
    final boolean l2cap;
    final int port;
    /** The parameters of the server URL. */
    final Hashtable parameters;
    final Record record;
    final ObjectReference reference = Simulator.register(this);
    final LinkedList<Link> waiting = new LinkedList<Link>();
    boolean closed;

    Notifier(Device device, boolean l2cap, Hashtable parameters) {
        this.device = device;
        this.l2cap = l2cap;
        this.parameters = parameters;
        this.port = device.allocatePort(l2cap);
        this.record = new Record(this);
        device.notifiers.add(this);
    }

    /**
     * Closes the notifier; connections it has not handed out yet close too.
     */
    void close() {
        closed = true;
        device.notifiers.remove(this);
        for (Link link : waiting) {
            link.closed = true;
        }
        waiting.clear();
    }
}

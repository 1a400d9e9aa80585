// Stand-in for the Bluetooth simulator server, which can't be had here (see README).
package com.soltaren.impronto.simulator.server;

import com.soltaren.impronto.simulator.prmi.common.ObjectReference;

import java.util.Hashtable;
import java.util.LinkedList;
import javax.bluetooth.L2CAPConnection;

/**
 * Stands in for the Bluetooth simulator server: one end of an RFCOMM or L2CAP connection. Bytes or
 * packets the peer sends wait in incoming until this end takes them.
 */
final class Link {

    final Device device;
    /** The parameters of the URL this end was opened with. */
    final Hashtable parameters;
    final ObjectReference reference = Simulator.register(this);
    Link peer;
    final LinkedList<byte[]> incoming = new LinkedList<byte[]>();
    boolean closed;
    boolean authorized;

    Link(Device device, Hashtable parameters) {
        this.device = device;
        this.parameters = parameters;
        device.links.add(this);
    }

    /**
     * Opens a connection from client's device to the notifier; the notifier's end waits there to
     * be accepted. Answers the client's end.
     */
    static Link connect(Device client, Hashtable parameters, Notifier notifier) {
        Link near = new Link(client, parameters);
        Link far = new Link(notifier.device, notifier.parameters);
        near.peer = far;
        far.peer = near;
        notifier.waiting.add(far);
        return near;
    }

    /**
     * Either end is closed.
     */
    boolean broken() {
        return closed || peer.closed;
    }

    int available() {
        int count = 0;
        for (byte[] chunk : incoming) {
            count += chunk.length;
        }
        return count;
    }

    /**
     * Takes up to max waiting bytes, across the chunks that were sent.
     */
    byte[] take(int max) {
        byte[] bytes = new byte[Math.min(max, available())];
        int count = 0;
        while (count < bytes.length) {
            byte[] chunk = incoming.removeFirst();
            int n = Math.min(chunk.length, bytes.length - count);
            System.arraycopy(chunk, 0, bytes, count, n);
            if (n < chunk.length) {
                byte[] rest = new byte[chunk.length - n];
                System.arraycopy(chunk, n, rest, 0, rest.length);
                incoming.addFirst(rest);
            }
            count += n;
        }
        return bytes;
    }

    int receiveMTU() {
        return mtu("receivemtu");
    }

    /**
     * The URL's transmit MTU, never above what the peer receives.
     */
    int transmitMTU() {
        return Math.min(mtu("transmitmtu"), peer.receiveMTU());
    }

    private int mtu(String key) {
        Integer mtu = (Integer) parameters.get(key);
        return mtu == null ? L2CAPConnection.DEFAULT_MTU : mtu.intValue();
    }
}

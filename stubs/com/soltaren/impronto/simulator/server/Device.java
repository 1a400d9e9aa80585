// Stand-in for the Bluetooth simulator server, which can't be had here (see README).
package com.soltaren.impronto.simulator.server;

import com.soltaren.impronto.simulator.prmi.common.ObjectReference;
import com.soltaren.impronto.util.BluetoothConstants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stands in for the Bluetooth simulator server: one simulated device, with its notifiers, its
 * connections and what it knows of the other devices (by address).
 */
final class Device {

    final String name;
    final String address;
    /** Reference of the device, and of its discovery agent. */
    final ObjectReference reference = Simulator.register(this);
    final ObjectReference agent = Simulator.register(this);

    int discoverable = 0;
    /** Found by inquiry. */
    final Set<String> cached = new LinkedHashSet<String>();
    /** Paired with this device; the link to each is authenticated. */
    final Set<String> paired = new LinkedHashSet<String>();
    final Set<String> encrypted = new HashSet<String>();
    /** Authorized by this device for a connection. */
    final Set<String> trusted = new HashSet<String>();

    final List<Notifier> notifiers = new ArrayList<Notifier>();
    final List<Link> links = new ArrayList<Link>();
    private int channels = 0;
    private int psms = 0;

    Device(String name, String address) {
        this.name = name;
        this.address = address;
    }

    /**
     * Major and minor class of a laptop, with the service classes of the open services.
     */
    int deviceClass() {
        int deviceClass = BluetoothConstants.MAJOR_DEVICE_COMPUTER | BluetoothConstants.COMPUTER_MINOR_DEVICE_LAPTOP;
        for (Notifier notifier : notifiers) {
            deviceClass |= notifier.record.serviceClasses;
        }
        return deviceClass;
    }

    /**
     * The next free RFCOMM channel (1 to 30), or the next dynamic L2CAP PSM (odd, from 0x1001).
     */
    int allocatePort(boolean l2cap) {
        return l2cap ? 0x1001 + 2 * psms++ : 1 + channels++ % 30;
    }

    /**
     * Pairs the two devices, which authenticates the link between them.
     */
    void authenticate(Device peer) {
        paired.add(peer.address);
        peer.paired.add(address);
    }

    void encrypt(Device peer, boolean on) {
        if (on) {
            encrypted.add(peer.address);
            peer.encrypted.add(address);
        } else {
            encrypted.remove(peer.address);
            peer.encrypted.remove(address);
        }
    }

    /**
     * The client went away: the device leaves the piconet, and its notifiers and connections close.
     */
    void remove() {
        Simulator.devices.remove(this);
        for (Notifier notifier : new ArrayList<Notifier>(notifiers)) {
            notifier.close();
        }
        for (Link link : links) {
            link.closed = true;
        }
    }
}

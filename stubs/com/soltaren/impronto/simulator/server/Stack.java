// Stand-in for the Bluetooth simulator server, which can't be had here (see README).
package com.soltaren.impronto.simulator.server;

import com.soltaren.impronto.simulator.prmi.common.BluetoothDataElement;
import com.soltaren.impronto.simulator.prmi.common.BluetoothDeviceClass;
import com.soltaren.impronto.simulator.prmi.common.BluetoothUUID;
import com.soltaren.impronto.simulator.prmi.common.DiscoveredDevice;
import com.soltaren.impronto.simulator.prmi.common.InputBuffer;
import com.soltaren.impronto.simulator.prmi.common.ObjectReference;
import com.soltaren.impronto.simulator.prmi.common.StackRemote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.bluetooth.DataElement;
import javax.bluetooth.DiscoveryAgent;

/**
 * Stands in for the Bluetooth simulator server: the stack of one device. Each call answers from
 * the piconet's objects as STACK.md lays out; the device and agent references a call carries all
 * name this stack's device.
 */
final class Stack implements StackRemote {

    private static final Map<String, String> PROPERTIES = new HashMap<String, String>();
    static {
        PROPERTIES.put("bluetooth.api.version", "1.1");
        PROPERTIES.put("bluetooth.master.switch", "false");
        PROPERTIES.put("bluetooth.sd.attr.retrievable.max", "255");
        PROPERTIES.put("bluetooth.connected.devices.max", "7");
        PROPERTIES.put("bluetooth.l2cap.receiveMTU.max", "65535");
        PROPERTIES.put("bluetooth.sd.trans.max", "7");
        PROPERTIES.put("bluetooth.connected.inquiry.scan", "true");
        PROPERTIES.put("bluetooth.connected.page.scan", "true");
        PROPERTIES.put("bluetooth.connected.inquiry", "true");
        PROPERTIES.put("bluetooth.connected.page", "true");
    }

    private final Device device;

    Stack(Device device) {
        this.device = device;
    }

    public ObjectReference getLocalDevice() {
        return device.reference;
    }

    public String getProperty(ObjectReference _this, String key) {
        String value = PROPERTIES.get(key);
        return value == null ? "" : value;
    }

    public int getDiscoverable(ObjectReference ignored) {
        return device.discoverable;
    }

    public String getFriendlyName(ObjectReference ignored) {
        return device.name;
    }

    public String getBluetoothAddress(ObjectReference ignored) {
        return device.address;
    }

    public boolean setDiscoverable(ObjectReference ignored, int mode) {
        device.discoverable = mode;
        return true;
    }

    public boolean isPowerOn(ObjectReference ignored) {
        return Simulator.devices.contains(device);
    }

    public BluetoothDeviceClass getDeviceClass(ObjectReference ignored) {
        return new BluetoothDeviceClass(device.deviceClass());
    }

    public int updateRecord(ObjectReference ignored, ObjectReference serviceRecord) {
        Record record = localRecord(serviceRecord);
        if (record == null || record.notifier.closed || record.notifier.device != device)
            return ObjectReference.ILLEGAL_ARGUMENT_EXCEPTION;
        record.publish();
        return 0;
    }

    public ObjectReference getDiscoveryAgent(ObjectReference ignored) {
        return device.agent;
    }

    /**
     * Searches answer at once, so there is nothing left to cancel here.
     */
    public boolean cancelServiceSearch(ObjectReference agent, int xid) {
        return false;
    }

    public String selectService(ObjectReference agent, BluetoothUUID uuid, int security, boolean master) {
        for (Device other : Simulator.devices) {
            if (other == device || other.discoverable == DiscoveryAgent.NOT_DISCOVERABLE)
                continue;
            for (Notifier notifier : other.notifiers) {
                if (notifier.record.published != null && notifier.record.holds(uuid))
                    return notifier.record.connectionURL(security, master);
            }
        }
        return "";
    }

    /**
     * The other devices answering accessCode: a device answers its own discoverable mode, and a
     * LIAC device also answers GIAC. They become this device's cache.
     */
    public DiscoveredDevice[] discoverDevices(ObjectReference agent, int accessCode) {
        List<DiscoveredDevice> found = new ArrayList<DiscoveredDevice>();
        for (Device other : Simulator.devices) {
            if (other != device && other.discoverable != DiscoveryAgent.NOT_DISCOVERABLE
                    && (other.discoverable == accessCode
                            || (other.discoverable == DiscoveryAgent.LIAC && accessCode == DiscoveryAgent.GIAC))) {
                found.add(new DiscoveredDevice(other.address, new BluetoothDeviceClass(other.deviceClass())));
                device.cached.add(other.address);
            }
        }
        return found.toArray(new DiscoveredDevice[found.size()]);
    }

    public String[] retrieveDevices(ObjectReference agent, int option) {
        if (option == DiscoveryAgent.CACHED)
            return device.cached.toArray(new String[0]);
        return device.paired.toArray(new String[0]);
    }

    public ObjectReference[] searchServices(ObjectReference agent, int[] attrSet, BluetoothUUID[] uuidSet,
            String address) {
        List<ObjectReference> found = new ArrayList<ObjectReference>();
        Device other = Simulator.find(address);
        if (other != null) {
            for (Notifier notifier : other.notifiers) {
                if (notifier.record.published != null && holdsAll(notifier.record, uuidSet))
                    found.add(new Record(notifier.record, attrSet).reference);
            }
        }
        return found.toArray(new ObjectReference[found.size()]);
    }

    private static boolean holdsAll(Record record, BluetoothUUID[] uuids) {
        for (int i = 0; i < uuids.length; i++) {
            if (!record.holds(uuids[i]))
                return false;
        }
        return true;
    }

    /**
     * The reference stands for the address, whether a device has it or not.
     */
    public ObjectReference getRemoteDevice(String address) {
        return Simulator.register(address.toUpperCase());
    }

    public boolean isTrustedDevice(ObjectReference remote) {
        return device.trusted.contains(Simulator.lookup(remote, String.class));
    }

    public String getFriendlyName(ObjectReference remote, boolean alwaysCheck) {
        Device other = Simulator.find(Simulator.lookup(remote, String.class));
        return other == null ? "" : other.name;
    }

    public int authenticate(ObjectReference remote) {
        Device other = Simulator.find(Simulator.lookup(remote, String.class));
        if (other == null)
            return ObjectReference.IO_EXCEPTION;
        device.authenticate(other);
        return 1;
    }

    public boolean isAuthenticated(ObjectReference remote) {
        return device.paired.contains(Simulator.lookup(remote, String.class));
    }

    public boolean isEncrypted(ObjectReference remote) {
        return device.encrypted.contains(Simulator.lookup(remote, String.class));
    }

    /**
     * Only service class bits, and only on a notifier's own record.
     */
    public boolean setDeviceServiceClasses(ObjectReference serviceRecord, int classes) {
        Record record = localRecord(serviceRecord);
        if (record == null || (classes & ~0xFFE000) != 0)
            return false;
        record.serviceClasses = classes;
        return true;
    }

    public String getConnectionURL(ObjectReference serviceRecord, int security, boolean master) {
        Record record = Simulator.lookup(serviceRecord, Record.class);
        return record == null ? "" : record.connectionURL(security, master);
    }

    /**
     * 1 when any of the ids exists in the host's published record, 0 when none, -1 when the host
     * is gone.
     */
    public int populateRecord(ObjectReference serviceRecord, int[] attrIDs) {
        Record view = Simulator.lookup(serviceRecord, Record.class);
        if (view == null || view.host == null || view.notifier.closed)
            return ObjectReference.IO_EXCEPTION;
        int result = 0;
        for (int i = 0; i < attrIDs.length; i++) {
            if (view.populate(attrIDs[i]))
                result = 1;
        }
        return result;
    }

    public int[] getAttributeIDs(ObjectReference serviceRecord) {
        Record record = Simulator.lookup(serviceRecord, Record.class);
        if (record == null)
            return new int[0];
        int[] ids = new int[record.attributes.size()];
        int i = 0;
        for (Integer id : record.attributes.keySet()) {
            ids[i++] = id.intValue();
        }
        return ids;
    }

    public String getHostDevice(ObjectReference serviceRecord) {
        Record record = Simulator.lookup(serviceRecord, Record.class);
        return record == null ? "" : record.notifier.device.address;
    }

    public BluetoothDataElement getAttributeValue(ObjectReference serviceRecord, int attrID) {
        Record record = Simulator.lookup(serviceRecord, Record.class);
        DataElement value = record == null ? null : record.attributes.get(attrID);
        return value == null ? null : BluetoothDataElement.copy(value);
    }

    /**
     * Local records only; a null element removes the attribute. Searches see the change once the
     * record is published again.
     */
    public int setAttributeValue(ObjectReference serviceRecord, int attrID, BluetoothDataElement element) {
        Record record = localRecord(serviceRecord);
        if (record == null)
            return ObjectReference.RUNTIME_EXCEPTION;
        if (attrID <= 0 || attrID > 0xFFFF)
            return ObjectReference.ILLEGAL_ARGUMENT_EXCEPTION;
        if (element == null)
            return record.attributes.remove(attrID) == null ? 0 : 1;
        record.attributes.put(attrID, element);
        return 1;
    }

    public int isConnectionReady(ObjectReference connection) {
        Link link = Simulator.lookup(connection, Link.class);
        if (link == null || link.closed)
            return ObjectReference.IO_EXCEPTION;
        if (!link.incoming.isEmpty())
            return 1;
        return link.peer.closed ? ObjectReference.IO_EXCEPTION : 0;
    }

    /**
     * The next packet, cut to max.
     */
    public InputBuffer receive(ObjectReference connection, int max) {
        Link link = Simulator.lookup(connection, Link.class);
        if (link == null || link.closed)
            return new InputBuffer(ObjectReference.IO_EXCEPTION);
        if (link.incoming.isEmpty())
            return new InputBuffer(link.peer.closed ? ObjectReference.IO_EXCEPTION : ObjectReference.NO_DATA_TO_READ);
        byte[] packet = link.incoming.removeFirst();
        return new InputBuffer(Math.min(max, packet.length), packet);
    }

    /**
     * Queues one packet, cut to the transmit MTU, for the peer.
     */
    public int send(ObjectReference connection, byte[] dg) {
        Link link = Simulator.lookup(connection, Link.class);
        if (link == null || link.broken())
            return ObjectReference.IO_EXCEPTION;
        byte[] packet = new byte[Math.min(dg.length, link.transmitMTU())];
        System.arraycopy(dg, 0, packet, 0, packet.length);
        link.peer.incoming.add(packet);
        return packet.length;
    }

    public int getReceiveMTU(ObjectReference connection) {
        Link link = Simulator.lookup(connection, Link.class);
        return link == null ? ObjectReference.IO_EXCEPTION : link.receiveMTU();
    }

    public int getTransmitMTU(ObjectReference connection) {
        Link link = Simulator.lookup(connection, Link.class);
        return link == null ? ObjectReference.IO_EXCEPTION : link.transmitMTU();
    }

    public int available(ObjectReference connection) {
        Link link = Simulator.lookup(connection, Link.class);
        return link == null || link.closed ? ObjectReference.IO_EXCEPTION : link.available();
    }

    /**
     * Up to numBytes waiting bytes; end of stream (0) once the peer has closed and all is read.
     */
    public InputBuffer read(ObjectReference connection, int numBytes) {
        Link link = Simulator.lookup(connection, Link.class);
        if (link == null || link.closed)
            return new InputBuffer(ObjectReference.IO_EXCEPTION);
        if (link.incoming.isEmpty()) {
            if (link.peer.closed)
                return new InputBuffer(0, new byte[0]);
            return new InputBuffer(ObjectReference.NO_DATA_TO_READ);
        }
        byte[] bytes = link.take(numBytes);
        return new InputBuffer(bytes.length, bytes);
    }

    public int write(ObjectReference connection, byte[] b, int offset, int length) {
        Link link = Simulator.lookup(connection, Link.class);
        if (link == null || link.broken())
            return ObjectReference.IO_EXCEPTION;
        byte[] chunk = new byte[length];
        System.arraycopy(b, offset, chunk, 0, length);
        link.peer.incoming.add(chunk);
        return length;
    }

    /**
     * The next waiting connection, or null while there is none. The first call publishes the
     * notifier's record.
     */
    public ObjectReference acceptAndOpen(ObjectReference reference) {
        Notifier notifier = Simulator.lookup(reference, Notifier.class);
        if (notifier == null || notifier.closed)
            return ObjectReference.IOException;
        if (notifier.record.published == null)
            notifier.record.publish();
        return notifier.waiting.isEmpty() ? null : notifier.waiting.removeFirst().reference;
    }

    public ObjectReference getRecord(ObjectReference ignored, ObjectReference reference) {
        Notifier notifier = Simulator.lookup(reference, Notifier.class);
        if (notifier == null || notifier.device != device)
            return ObjectReference.IllegalArgumentException;
        return notifier.record.reference;
    }

    /**
     * A server URL (//localhost:UUID) makes a notifier with its record; a client URL
     * (//ADDR:CHANNEL or //ADDR:PSM) connects to that device's notifier.
     */
    public ObjectReference open(String url, int mode, boolean timeouts) {
        com.soltaren.io.protocol.btspp.ProtocolHandler handler;
        if (url.startsWith("btspp:"))
            handler = new com.soltaren.io.protocol.btspp.ProtocolHandler();
        else if (url.startsWith("btl2cap:"))
            handler = new com.soltaren.io.protocol.btl2cap.ProtocolHandler();
        else
            return ObjectReference.IllegalArgumentException;
        boolean l2cap = handler instanceof com.soltaren.io.protocol.btl2cap.ProtocolHandler;
        Hashtable parameters;
        try {
            parameters = handler.parse(url.substring(url.indexOf(':') + 1));
        } catch (IllegalArgumentException e) {
            return ObjectReference.IllegalArgumentException;
        }
        if (parameters.containsKey("uuid"))
            return new Notifier(device, l2cap, parameters).reference;
        Device other = Simulator.find((String) parameters.get("address"));
        Object port = parameters.get(l2cap ? "psm" : "channel");
        if (other != null && other != device) {
            for (Notifier notifier : other.notifiers) {
                if (notifier.l2cap == l2cap && port.equals(Integer.valueOf(notifier.port)))
                    return Link.connect(device, parameters, notifier).reference;
            }
        }
        return ObjectReference.IOException;
    }

    public int close(ObjectReference reference) {
        Notifier notifier = Simulator.lookup(reference, Notifier.class);
        Link link = Simulator.lookup(reference, Link.class);
        if (notifier != null)
            notifier.close();
        else if (link != null)
            link.closed = true;
        else
            return ObjectReference.IO_EXCEPTION;
        return 0;
    }

    public String getAddressForConnection(ObjectReference connection) {
        Link link = Simulator.lookup(connection, Link.class);
        return link == null ? "" : link.peer.device.address;
    }

    public int authorize(ObjectReference connection, String address) {
        Link link = Simulator.lookup(connection, Link.class);
        int status = peerStatus(link, address);
        if (status < 0)
            return status;
        device.authenticate(link.peer.device);
        link.authorized = true;
        device.trusted.add(link.peer.device.address);
        return 1;
    }

    public int isAuthorized(ObjectReference connection, String address) {
        Link link = Simulator.lookup(connection, Link.class);
        int status = peerStatus(link, address);
        if (status < 0)
            return status;
        return link.authorized ? 1 : 0;
    }

    public int encrypt(ObjectReference connection, String address, boolean enable) {
        Link link = Simulator.lookup(connection, Link.class);
        int status = peerStatus(link, address);
        if (status < 0)
            return status;
        device.authenticate(link.peer.device);
        device.encrypt(link.peer.device, enable);
        return 1;
    }

    /**
     * -4 when address is not the connection's peer, -1 when the connection is closed, else 0.
     */
    private static int peerStatus(Link link, String address) {
        if (link == null || !link.peer.device.address.equalsIgnoreCase(address))
            return ObjectReference.ILLEGAL_ARGUMENT_EXCEPTION;
        return link.broken() ? ObjectReference.IO_EXCEPTION : 0;
    }

    /**
     * A notifier's own record, not a remote view.
     */
    private static Record localRecord(ObjectReference reference) {
        Record record = Simulator.lookup(reference, Record.class);
        return record == null || record.host != null ? null : record;
    }
}

// Stand-in for the Bluetooth simulator server, which can't be had here (see README).
package com.soltaren.impronto.simulator.server;

import com.soltaren.impronto.simulator.prmi.common.ObjectReference;
import com.soltaren.impronto.util.BluetoothConstants;
import com.soltaren.impronto.util.UUIDs;

import java.util.Enumeration;
import java.util.TreeMap;

import javax.bluetooth.DataElement;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

/**
 * Stands in for the Bluetooth simulator server: the service record of a notifier, or a remote
 * view of a published record as a service search hands it to another device.
 */
final class Record {

    private static int handles = 0x10000;

    final Notifier notifier;
    /** For a remote view, the record it views; null for a notifier's own record. */
    final Record host;
    final TreeMap<Integer, DataElement> attributes = new TreeMap<Integer, DataElement>();
    /** What searches see of a notifier's record; null until it is first published. */
    TreeMap<Integer, DataElement> published;
    int serviceClasses;
    final ObjectReference reference = Simulator.register(this);

    /**
     * The record of a new notifier: handle, the URL's UUID as service class, the protocol
     * descriptor list with its channel or PSM, and the URL's name.
     */
    Record(Notifier notifier) {
        this.notifier = notifier;
        this.host = null;
        attributes.put(BluetoothConstants.SERVICE_RECORD_HANDLE, new DataElement(DataElement.U_INT_4, handles++));
        attributes.put(BluetoothConstants.SERVICE_CLASS_ID_LIST,
                sequence(new DataElement(DataElement.UUID, notifier.parameters.get("uuid"))));
        DataElement l2cap = sequence(new DataElement(DataElement.UUID, UUIDs.L2CAP_UUID));
        DataElement protocols = sequence(l2cap);
        if (notifier.l2cap) {
            l2cap.addElement(new DataElement(DataElement.U_INT_2, notifier.port));
        } else {
            DataElement rfcomm = sequence(new DataElement(DataElement.UUID, UUIDs.RFCOMM_UUID));
            rfcomm.addElement(new DataElement(DataElement.U_INT_1, notifier.port));
            protocols.addElement(rfcomm);
        }
        attributes.put(BluetoothConstants.PROTOCOL_DESCRIPTOR_LIST, protocols);
        Object name = notifier.parameters.get("name");
        if (name != null) {
            attributes.put(BluetoothConstants.PRIMARY_LANGUAGE_BASE + BluetoothConstants.SERVICE_NAME,
                    new DataElement(DataElement.STRING, name));
        }
    }

    /**
     * A view of host's published record holding attributes 0x0000 to 0x0004 and the given ids.
     */
    Record(Record host, int[] ids) {
        this.notifier = host.notifier;
        this.host = host;
        for (int id = 0; id <= BluetoothConstants.PROTOCOL_DESCRIPTOR_LIST; id++) {
            populate(id);
        }
        for (int i = 0; i < ids.length; i++) {
            populate(ids[i]);
        }
    }

    private static DataElement sequence(DataElement first) {
        DataElement sequence = new DataElement(DataElement.DATSEQ);
        sequence.addElement(first);
        return sequence;
    }

    /**
     * Copies attribute id of the host's published record into this view; false when it has none.
     */
    boolean populate(int id) {
        DataElement value = host.published.get(id);
        if (value != null)
            attributes.put(id, value);
        return value != null;
    }

    void publish() {
        published = new TreeMap<Integer, DataElement>(attributes);
    }

    /**
     * The published record holds uuid in one of its attributes.
     */
    boolean holds(UUID uuid) {
        for (DataElement value : published.values()) {
            if (holds(value, uuid))
                return true;
        }
        return false;
    }

    private static boolean holds(DataElement element, UUID uuid) {
        switch (element.getDataType()) {
        case DataElement.UUID:
            return uuid.equals(element.getValue());
        case DataElement.DATSEQ:
        case DataElement.DATALT:
            for (Enumeration e = (Enumeration) element.getValue(); e.hasMoreElements();) {
                if (holds((DataElement) e.nextElement(), uuid))
                    return true;
            }
        }
        return false;
    }

    /**
     * btspp, btgoep (RFCOMM with OBEX) or btl2cap URL of the service, read off this record's
     * protocol descriptor list; "" when the list names neither RFCOMM nor L2CAP with a port.
     */
    String connectionURL(int security, boolean master) {
        DataElement protocols = attributes.get(BluetoothConstants.PROTOCOL_DESCRIPTOR_LIST);
        if (protocols == null)
            return "";
        String scheme = null;
        String port = null;
        boolean obex = false;
        for (Enumeration e = (Enumeration) protocols.getValue(); e.hasMoreElements();) {
            Enumeration descriptor = (Enumeration) ((DataElement) e.nextElement()).getValue();
            Object protocol = ((DataElement) descriptor.nextElement()).getValue();
            DataElement parameter = descriptor.hasMoreElements() ? (DataElement) descriptor.nextElement() : null;
            if (UUIDs.RFCOMM_UUID.equals(protocol) && parameter != null) {
                scheme = "btspp";
                port = Long.toString(parameter.getLong());
            } else if (UUIDs.L2CAP_UUID.equals(protocol) && parameter != null && scheme == null) {
                scheme = "btl2cap";
                port = String.format("%04X", parameter.getLong());
            } else if (UUIDs.OBEX_UUID.equals(protocol)) {
                obex = true;
            }
        }
        if (scheme == null)
            return "";
        if (obex && scheme.equals("btspp"))
            scheme = "btgoep";
        return scheme + "://" + notifier.device.address + ":" + port
                + ";authenticate=" + (security != ServiceRecord.NOAUTHENTICATE_NOENCRYPT)
                + ";encrypt=" + (security == ServiceRecord.AUTHENTICATE_ENCRYPT)
                + ";master=" + master;
    }
}

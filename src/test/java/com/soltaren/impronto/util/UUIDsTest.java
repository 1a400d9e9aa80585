/*
 * Exercises the UUID helpers against the running simulated local device. Generated UUIDs must
 * differ and begin with the local Bluetooth address, and name-based UUIDs are the name's hashCode
 * masked to 16 or 32 bits, with the plain name form matching the 32-bit one. Adding a protocol to
 * a notifier's record must change both its protocol descriptor list and the scheme of its
 * connection URL.
 */
package com.soltaren.impronto.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soltaren.impronto.Piconet;

import java.util.Enumeration;

import javax.bluetooth.DataElement;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnectionNotifier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 15: the UUID and service record helpers.
 */
class UUIDsTest {

    @BeforeAll
    static void start() {
        Piconet.start();
    }

    @Test
    void generatesUuids() throws Exception {
        UUID first = UUIDs.generateUUID();
        UUID second = UUIDs.generateUUID();
        assertTrue(first.toString().startsWith(LocalDevice.getLocalDevice().getBluetoothAddress()), first.toString());
        assertNotEquals(first, second);
        // The mask keeps only the low 16 bits of the hash; in the 32-bit case the long mask turns
        // a negative hash into its unsigned 32-bit value rather than a negative long.
        assertEquals(new UUID("echo".hashCode() & 0xFFFFL), UUIDs.generateUUID16("echo"));
        assertEquals(new UUID("echo".hashCode() & 0xFFFFFFFFL), UUIDs.generateUUID32("echo"));
        assertEquals(UUIDs.generateUUID32("echo"), UUIDs.generateUUID("echo"));
    }

    @Test
    void addsAProtocolToTheRecordInTheStack() throws Exception {
        StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:" + UUIDs.generateUUID());
        ServiceRecord record = LocalDevice.getLocalDevice().getRecord(notifier);
        UUIDs.addToProtocolDescriptorList(record, UUIDs.OBEX_UUID);

        Enumeration protocols = (Enumeration) record.getAttributeValue(BluetoothConstants.PROTOCOL_DESCRIPTOR_LIST).getValue();
        // The first two entries are the L2CAP and RFCOMM protocols that a btspp record already
        // holds, so the added OBEX entry is read as the third.
        protocols.nextElement();
        protocols.nextElement();
        DataElement obex = (DataElement) ((Enumeration) ((DataElement) protocols.nextElement()).getValue()).nextElement();
        assertEquals(UUIDs.OBEX_UUID, obex.getValue());
        assertTrue(record.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false).startsWith("btgoep://"));
        notifier.close();
    }
}

/*
 * Tests service records held by the stack. A local record is built from a server URL, and changes
 * to it stay in the local copy until updateRecord publishes them; searchLocal confirms this by
 * searching from a peer. A remote record arrives from a search with only the requested attributes,
 * fetches more through populateRecord, and builds connection URLs from its protocol list. The last
 * two tests pass every data element type through the stack, and decode encoded elements from a
 * stream that yields one byte per read.
 */
package javax.bluetooth;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soltaren.impronto.Piconet;
import com.soltaren.impronto.simulator.prmi.client.ServiceRecordStub;
import com.soltaren.impronto.simulator.prmi.common.BluetoothUUID;
import com.soltaren.impronto.simulator.prmi.common.ObjectReference;
import com.soltaren.impronto.util.UUIDs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnectionNotifier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import unnamed.DataElementCodec;

/**
 * Jobs 4, 6 and 16: local service records, remote service records, and data elements through the
 * stack.
 */
class ServiceRecordTest {

    /**
     * The simulated local device, shared by all tests and used by searchLocal for its address.
     */
    static LocalDevice local;

    @BeforeAll
    static void start() throws Exception {
        Piconet.start();
        local = LocalDevice.getLocalDevice();
    }

    /**
     * What a search from peer finds of the local device's services holding uuid.
     */
    static ServiceRecord[] searchLocal(Piconet.Device peer, UUID uuid) throws Exception {
        // Runs the search on the peer's own stack against the local address, asking for attribute
        // 0x2000, then wraps each returned reference in a ServiceRecordStub bound to the peer's
        // stack so attribute reads go through it; an empty result means nothing is published.
        ObjectReference agent = peer.stack.getDiscoveryAgent(peer.handle);
        ObjectReference[] refs = peer.stack.searchServices(agent, new int[] { 0x2000 },
                new BluetoothUUID[] { new BluetoothUUID(uuid) }, local.getBluetoothAddress());
        ServiceRecord[] records = new ServiceRecord[refs.length];
        for (int i = 0; i < refs.length; i++) {
            records[i] = new ServiceRecordStub(peer.stack, refs[i]);
        }
        return records;
    }

    @Test
    void serverUrlMakesARecordThatCanBeChangedAndPublished() throws Exception {
        // The long-form UUID in the URL must reappear as the first entry of the service class ID
        // list, attribute 0x0001.
        UUID uuid = new UUID("AB000000000000000000000000000001", false);
        StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:" + uuid + ";name=Record test");
        ServiceRecord record = local.getRecord(notifier);

        DataElement classes = (DataElement) ((Enumeration) record.getAttributeValue(0x0001).getValue()).nextElement();
        assertEquals(uuid, classes.getValue());
        // The protocol descriptor list, attribute 0x0004, holds L2CAP first, then RFCOMM followed
        // by its channel number, which is kept for the URL check below.
        Enumeration protocols = (Enumeration) record.getAttributeValue(0x0004).getValue();
        assertEquals(UUIDs.L2CAP_UUID, ((DataElement) ((Enumeration) ((DataElement) protocols.nextElement()).getValue()).nextElement()).getValue());
        Enumeration rfcomm = (Enumeration) ((DataElement) protocols.nextElement()).getValue();
        assertEquals(UUIDs.RFCOMM_UUID, ((DataElement) rfcomm.nextElement()).getValue());
        long channel = ((DataElement) rfcomm.nextElement()).getLong();
        assertEquals("Record test", record.getAttributeValue(0x0100).getValue());
        // The URL of a local btspp record ends with the RFCOMM channel read above, followed by the
        // parameters for no authentication, no encryption and master=false.
        assertTrue(record.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false).endsWith(":" + channel + ";authenticate=false;encrypt=false;master=false"));

        // Setting a service class bit on the record also sets that bit in the local device class.
        record.setDeviceServiceClasses(0x100000);
        assertEquals(0x100000, local.getDeviceClass().getServiceClasses() & 0x100000);

        Piconet.Device peer = new Piconet.Device("searcher");
        assertTrue(record.setAttributeValue(0x2000, new DataElement(DataElement.STRING, "first")));
        // setAttributeValue changes only the local copy, so the peer's search finds no record
        // before the first updateRecord.
        assertEquals(0, searchLocal(peer, uuid).length, "not published yet");
        local.updateRecord(record);
        assertEquals("first", searchLocal(peer, uuid)[0].getAttributeValue(0x2000).getValue());
        assertTrue(record.setAttributeValue(0x2000, new DataElement(DataElement.STRING, "second")));
        // After publishing, a later change stays hidden from the peer until the next updateRecord,
        // so a search returns the value as of the last publish.
        assertEquals("first", searchLocal(peer, uuid)[0].getAttributeValue(0x2000).getValue());
        local.updateRecord(record);
        assertEquals("second", searchLocal(peer, uuid)[0].getAttributeValue(0x2000).getValue());

        // Setting null removes the attribute and returns true; a second removal has nothing to
        // remove and returns false.
        assertTrue(record.setAttributeValue(0x2000, null));
        assertFalse(record.setAttributeValue(0x2000, null));
        notifier.close();
    }

    @Test
    void stackRefusalsBecomeExceptions() throws Exception {
        StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:AB02");
        ServiceRecord record = local.getRecord(notifier);
        // The record handle attribute 0x0000 cannot be set, and 0x10000 is past the 16-bit
        // attribute ID range.
        assertThrows(IllegalArgumentException.class, () -> record.setAttributeValue(0x0000, new DataElement(DataElement.NULL)));
        assertThrows(IllegalArgumentException.class, () -> record.setAttributeValue(0x10000, new DataElement(DataElement.NULL)));
        // 0x100001 sets a bit outside the service class bits; after it, a negative attribute ID
        // and a security value of 3 are refused.
        assertThrows(IllegalArgumentException.class, () -> record.setDeviceServiceClasses(0x100001));
        assertThrows(IllegalArgumentException.class, () -> record.getAttributeValue(-1));
        assertThrows(IllegalArgumentException.class, () -> record.getConnectionURL(3, false));
        // The lambda is a Connection that no notifier of this device opened, so getRecord refuses
        // it.
        assertThrows(IllegalArgumentException.class, () -> local.getRecord(() -> { }));

        Piconet.Device peer = new Piconet.Device("refusals");
        // The peer opens its own notifier with the same UUID and wraps that record; it belongs to
        // another device, so the local updateRecord refuses it.
        ObjectReference remote = peer.stack.open("btspp://localhost:AB02", Connector.READ_WRITE, false);
        ServiceRecord foreign = new ServiceRecordStub(peer.stack, peer.stack.getRecord(peer.handle, remote));
        assertThrows(IllegalArgumentException.class, () -> local.updateRecord(foreign), "not a record of this device");
        notifier.close();
        assertThrows(IllegalArgumentException.class, () -> local.updateRecord(record), "notifier closed");
    }

    @Test
    void remoteRecordsShowTheirAttributesHostAndUrl() throws Exception {
        UUID uuid = new UUID("AB000000000000000000000000000003", false);
        Piconet.Device peer = new Piconet.Device("remote records");
        // The peer serves over L2CAP, and both extra attributes are set on its record before
        // acceptAndOpen, so the record the search finds already holds them on the peer's side.
        ObjectReference notifier = peer.stack.open("btl2cap://localhost:" + uuid + ";name=Remote", Connector.READ_WRITE, false);
        ServiceRecordStub own = new ServiceRecordStub(peer.stack, peer.stack.getRecord(peer.handle, notifier));
        own.setAttributeValue(0x2000, new DataElement(DataElement.U_INT_1, 7));
        own.setAttributeValue(0x2001, new DataElement(DataElement.U_INT_1, 8));
        peer.stack.acceptAndOpen(notifier);

        Piconet.Listener listener = new Piconet.Listener();
        DiscoveryAgent agent = local.getDiscoveryAgent();
        // Only the service name 0x0100 is requested, so the record arrives with attributes 0, 1, 4
        // and that one, as the ID array below shows, and 0x2000 stays unread until populateRecord.
        agent.searchServices(new int[] { 0x0100 }, new UUID[] { uuid }, new RemoteDevice(peer.address), listener);
        assertEquals(DiscoveryListener.SERVICE_SEARCH_COMPLETED, listener.await());
        ServiceRecord record = listener.records.get(0);

        assertArrayEquals(new int[] { 0, 1, 4, 0x0100 }, record.getAttributeIDs());
        assertEquals("Remote", record.getAttributeValue(0x0100).getValue());
        assertNull(record.getAttributeValue(0x2000));
        // populateRecord fetches 0x2000 and 0x2002 and returns true because one of them exists;
        // 0x2001 was never requested, and a request for only the absent 0x2002 returns false.
        assertTrue(record.populateRecord(new int[] { 0x2000, 0x2002 }));
        assertEquals(7, record.getAttributeValue(0x2000).getLong());
        assertNull(record.getAttributeValue(0x2001));
        assertFalse(record.populateRecord(new int[] { 0x2002 }));
        assertEquals(new RemoteDevice(peer.address), record.getHostDevice());

        // The PSM is the second entry of the first protocol, L2CAP, and the URL writes it as four
        // hexadecimal digits after the peer's address.
        Enumeration l2cap = (Enumeration) ((DataElement) ((Enumeration) record.getAttributeValue(4).getValue()).nextElement()).getValue();
        l2cap.nextElement();
        String base = "btl2cap://" + peer.address + ":" + String.format("%04X", ((DataElement) l2cap.nextElement()).getLong());
        assertEquals(base + ";authenticate=false;encrypt=false;master=false", record.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
        assertEquals(base + ";authenticate=true;encrypt=false;master=true", record.getConnectionURL(ServiceRecord.AUTHENTICATE_NOENCRYPT, true));
        assertEquals(base + ";authenticate=true;encrypt=true;master=false", record.getConnectionURL(ServiceRecord.AUTHENTICATE_ENCRYPT, false));

        assertThrows(RuntimeException.class, () -> record.setAttributeValue(0x2003, new DataElement(DataElement.NULL)), "remote records are read-only");
        // populateRecord refuses an empty list, an ID past 16 bits, and a 256-entry array of
        // zeros.
        assertThrows(IllegalArgumentException.class, () -> record.populateRecord(new int[0]));
        assertThrows(IllegalArgumentException.class, () -> record.populateRecord(new int[] { 0x10000 }));
        assertThrows(IllegalArgumentException.class, () -> record.populateRecord(new int[256]));
    }

    @Test
    void everyDataElementTypeSurvivesTheStack() throws Exception {
        StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:AB04");
        ServiceRecord record = local.getRecord(notifier);
        byte[] sixteen = new byte[16];
        for (int i = 0; i < 16; i++) sixteen[i] = (byte) (0xF0 + i);
        DataElement sequence = new DataElement(DataElement.DATSEQ);
        DataElement alternative = new DataElement(DataElement.DATALT);
        // The nested sequence holds an alternative made of a 300-character string, longer than a
        // one-byte length field can describe, and a 16-bit UUID, followed by a negative INT_2.
        alternative.addElement(new DataElement(DataElement.STRING, "x".repeat(300)));
        alternative.addElement(new DataElement(DataElement.UUID, new UUID(0x1101)));
        sequence.addElement(alternative);
        sequence.addElement(new DataElement(DataElement.INT_2, -2));
        // The array covers every DataElement type; signed integers sit at their minimum, small
        // unsigned integers at their maximum, and UUIDs appear in 16, 32 and 128-bit form,
        // alongside a non-ASCII string and a URL.
        DataElement[] elements = {
            new DataElement(DataElement.NULL),
            new DataElement(true),
            new DataElement(false),
            new DataElement(DataElement.U_INT_1, 0xFF),
            new DataElement(DataElement.U_INT_2, 0xFFFF),
            new DataElement(DataElement.U_INT_4, 0xFFFFFFFFL),
            new DataElement(DataElement.U_INT_8, new byte[] { -1, 2, 3, 4, 5, 6, 7, -8 }),
            new DataElement(DataElement.U_INT_16, sixteen),
            new DataElement(DataElement.INT_1, -128),
            new DataElement(DataElement.INT_2, -32768),
            new DataElement(DataElement.INT_4, Integer.MIN_VALUE),
            new DataElement(DataElement.INT_8, Long.MIN_VALUE),
            new DataElement(DataElement.INT_16, sixteen),
            new DataElement(DataElement.UUID, new UUID(0x1105)),
            new DataElement(DataElement.UUID, new UUID(0x12345678L)),
            new DataElement(DataElement.UUID, new UUID("F0E1D2C3B4A5968778695A4B3C2D1E0F", false)),
            new DataElement(DataElement.STRING, "héllo"),
            new DataElement(DataElement.URL, "http://example.org/"),
            sequence,
        };
        // Each element goes into its own attribute starting at 0x3000 and is compared after
        // reading back by its text form, which takes in nested contents and byte arrays.
        for (int i = 0; i < elements.length; i++) {
            assertTrue(record.setAttributeValue(0x3000 + i, elements[i]));
        }
        for (int i = 0; i < elements.length; i++) {
            assertEquals(elements[i].toString(), record.getAttributeValue(0x3000 + i).toString());
        }
        notifier.close();
    }

    @Test
    void dataElementsAreReadWholeFromAStreamThatDeliversAByteAtATime() throws Exception {
        DataElement sequence = new DataElement(DataElement.DATSEQ);
        sequence.addElement(new DataElement(DataElement.STRING, "split"));
        sequence.addElement(new DataElement(DataElement.UUID, new UUID("F0E1D2C3B4A5968778695A4B3C2D1E0F", false)));
        sequence.addElement(new DataElement(DataElement.U_INT_8, new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }));
        sequence.addElement(new DataElement(DataElement.INT_16, new byte[16]));
        // A sequence and then a NULL are encoded into one buffer, so reading the first element
        // must stop exactly at its end for the second to decode.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataElementCodec.writeElement(sequence, bytes);
        DataElementCodec.writeElement(new DataElement(DataElement.NULL), bytes);
        // The wrapper returns at most one byte per read and reports nothing available, so the
        // decoder must keep reading until each field is complete instead of relying on a single
        // read or on available().
        InputStream trickle = new FilterInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1));
            }

            public int available() {
                return 0;
            }
        };
        assertEquals(sequence.toString(), DataElementCodec.readElement(trickle).toString());
        assertEquals("NULL", DataElementCodec.readElement(trickle).toString());
    }
}

/*
 * Searches a simulated peer's services from the local agent. Only records the peer has served are
 * found, and a record must hold every UUID in the list. Cancelling inside servicesDiscovered ends
 * the search as terminated, and malformed arguments are refused. selectService returns a URL to a
 * discoverable peer's service, and opening that URL gives a connection the peer can accept.
 */
package javax.bluetooth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soltaren.impronto.Piconet;
import com.soltaren.impronto.simulator.prmi.common.ObjectReference;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs 5 and 7: service search on a remote device, and selecting a service by UUID.
 */
class ServiceSearchTest {

    static DiscoveryAgent agent;

    @BeforeAll
    static void start() throws Exception {
        Piconet.start();
        agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
    }

    @Test
    void findsThePublishedRecordsHoldingEveryUuid() throws Exception {
        UUID uuid = new UUID("CD000000000000000000000000000001", false);
        Piconet.Device peer = new Piconet.Device("search");
        peer.serve("btspp://localhost:" + uuid + ";name=Found");
        // The same UUID is opened a second time without being served, and that record must not be
        // found.
        peer.stack.open("btspp://localhost:" + uuid + ";name=Unpublished", Connector.READ_WRITE, false);
        RemoteDevice remote = new RemoteDevice(peer.address);

        Piconet.Listener listener = new Piconet.Listener();
        // 0x0003 is RFCOMM, which the served record's protocol list holds, so adding it still
        // matches; the single record found is the served one.
        int id = agent.searchServices(new int[] { 0x0100 }, new UUID[] { uuid, new UUID(0x0003) }, remote, listener);
        assertEquals(DiscoveryListener.SERVICE_SEARCH_COMPLETED, listener.await());
        assertEquals(1, listener.records.size());
        assertEquals("Found", listener.records.get(0).getAttributeValue(0x0100).getValue());
        assertFalse(agent.cancelServiceSearch(id), "search already completed");

        Piconet.Listener l2cap = new Piconet.Listener();
        // A null attribute list is accepted; 0x0008 is OBEX, which the served btspp record does
        // not hold.
        agent.searchServices(null, new UUID[] { uuid, new UUID(0x0100) }, remote, l2cap);
        assertEquals(DiscoveryListener.SERVICE_SEARCH_COMPLETED, l2cap.await(), "L2CAP is in the RFCOMM record");
        Piconet.Listener none = new Piconet.Listener();
        agent.searchServices(null, new UUID[] { new UUID(0x0008) }, remote, none);
        assertEquals(DiscoveryListener.SERVICE_SEARCH_NO_RECORDS, none.await(), "no OBEX service");
    }

    @Test
    void cancelledSearchEndsTerminated() throws Exception {
        UUID uuid = new UUID("CD000000000000000000000000000002", false);
        Piconet.Device peer = new Piconet.Device("cancel search");
        peer.serve("btspp://localhost:" + uuid);
        Piconet.Listener listener = new Piconet.Listener() {
            public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
                // Cancelling with the transaction ID passed to servicesDiscovered must be
                // accepted, and the listener then ends with SERVICE_SEARCH_TERMINATED.
                if (!agent.cancelServiceSearch(transID))
                    throw new AssertionError("cancel refused");
            }
        };
        agent.searchServices(null, new UUID[] { uuid }, new RemoteDevice(peer.address), listener);
        assertEquals(DiscoveryListener.SERVICE_SEARCH_TERMINATED, listener.await());
    }

    @Test
    void refusesBadSearches() throws Exception {
        RemoteDevice remote = new RemoteDevice("0050C2FFFFFF");
        Piconet.Listener listener = new Piconet.Listener();
        UUID[] uuids = { new UUID(0x1101) };
        // Null UUIDs, device or listener give NullPointerException; empty arrays, duplicate UUIDs
        // or attribute IDs, and an attribute ID past 16 bits give IllegalArgumentException.
        assertThrows(NullPointerException.class, () -> agent.searchServices(null, null, remote, listener));
        assertThrows(NullPointerException.class, () -> agent.searchServices(null, uuids, null, listener));
        assertThrows(NullPointerException.class, () -> agent.searchServices(null, uuids, remote, null));
        assertThrows(IllegalArgumentException.class, () -> agent.searchServices(new int[0], uuids, remote, listener));
        assertThrows(IllegalArgumentException.class, () -> agent.searchServices(null, new UUID[0], remote, listener));
        assertThrows(IllegalArgumentException.class, () -> agent.searchServices(null, new UUID[] { new UUID(1), new UUID(1) }, remote, listener));
        assertThrows(IllegalArgumentException.class, () -> agent.searchServices(new int[] { 0x10000 }, uuids, remote, listener));
        assertThrows(IllegalArgumentException.class, () -> agent.searchServices(new int[] { 5, 5 }, uuids, remote, listener));
    }

    @Test
    void selectedServiceUrlOpensThatService() throws Exception {
        UUID uuid = new UUID("CD000000000000000000000000000003", false);
        Piconet.Device peer = new Piconet.Device("select");
        // selectService looks among discoverable devices, so the peer is made discoverable before
        // its service is served.
        peer.stack.setDiscoverable(peer.handle, DiscoveryAgent.GIAC);
        ObjectReference notifier = peer.serve("btspp://localhost:" + uuid);

        // The returned URL names the peer's address, and opening it leaves a client for the peer's
        // acceptAndOpen to return.
        String url = agent.selectService(uuid, ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
        assertTrue(url.startsWith("btspp://" + peer.address + ":"), url);
        Connection connection = Connector.open(url);
        assertNotNull(peer.stack.acceptAndOpen(notifier));
        connection.close();

        // A UUID that no device serves makes selectService throw BluetoothStateException; 3 is not
        // a security constant, and a null UUID gives NullPointerException.
        assertThrows(BluetoothStateException.class, () -> agent.selectService(new UUID("CD0000000000000000000000000000FF", false), ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
        assertThrows(IllegalArgumentException.class, () -> agent.selectService(uuid, 3, false));
        assertThrows(NullPointerException.class, () -> agent.selectService(null, ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
    }
}

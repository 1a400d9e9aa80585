/*
 * Drives the local DiscoveryAgent against simulated peers. An inquiry reports only peers made
 * discoverable, with the class of device their own stack reports, and leaves them in the cached
 * list, while authenticate puts a peer in the preknown list. Cancelling from inside
 * deviceDiscovered ends an inquiry as terminated, a new inquiry may be started from inside
 * inquiryCompleted, and bad access codes, null listeners and unknown list options are refused.
 */
package javax.bluetooth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soltaren.impronto.Piconet;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs 2 and 3: device inquiry and known devices.
 */
class DiscoveryAgentTest {

    /**
     * Shared by every test and by the anonymous listeners, which call back into it from inside
     * discovery callbacks.
     */
    static DiscoveryAgent agent;

    @BeforeAll
    static void start() throws Exception {
        Piconet.start();
        agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
    }

    @Test
    void inquiryFindsTheDiscoverableDevicesWithTheirClass() throws Exception {
        Piconet.Device visible = new Piconet.Device("visible");
        Piconet.Device hidden = new Piconet.Device("hidden");
        // Only this peer is made discoverable, so the hidden one must stay out of both the inquiry
        // results and the cache.
        visible.stack.setDiscoverable(visible.handle, DiscoveryAgent.GIAC);

        Piconet.Listener listener = new Piconet.Listener();
        assertTrue(agent.startInquiry(DiscoveryAgent.GIAC, listener));
        assertEquals(DiscoveryListener.INQUIRY_COMPLETED, listener.await());

        RemoteDevice found = new RemoteDevice(visible.address);
        // The class the listener received for the device is compared, by its text form, with the
        // class the peer's own stack reports.
        assertEquals(visible.stack.getDeviceClass(visible.handle).toString(), listener.devices.get(found).toString());
        assertFalse(listener.devices.containsKey(new RemoteDevice(hidden.address)));
        assertFalse(agent.cancelInquiry(listener), "inquiry already completed");

        List<RemoteDevice> cached = Arrays.asList(agent.retrieveDevices(DiscoveryAgent.CACHED));
        assertTrue(cached.contains(found));
        assertFalse(cached.contains(new RemoteDevice(hidden.address)));
    }

    @Test
    void preknownDevicesAreThePairedOnes() throws Exception {
        Piconet.Device peer = new Piconet.Device("paired");
        RemoteDevice remote = new RemoteDevice(peer.address);
        assertFalse(Arrays.asList(agent.retrieveDevices(DiscoveryAgent.PREKNOWN)).contains(remote));
        // authenticate pairs with the peer, and that is what puts it in PREKNOWN; the check before
        // it shows that a new device is not there yet.
        assertTrue(remote.authenticate());
        assertTrue(Arrays.asList(agent.retrieveDevices(DiscoveryAgent.PREKNOWN)).contains(remote));
    }

    @Test
    void cancelledInquiryEndsTerminated() throws Exception {
        Piconet.Device peer = new Piconet.Device("cancel");
        peer.stack.setDiscoverable(peer.handle, DiscoveryAgent.GIAC);
        Piconet.Listener listener = new Piconet.Listener() {
            public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
                // Cancelling from inside deviceDiscovered must be accepted while the inquiry runs,
                // and await then returns INQUIRY_TERMINATED instead of INQUIRY_COMPLETED.
                if (!agent.cancelInquiry(this))
                    throw new AssertionError("cancel refused");
            }
        };
        agent.startInquiry(DiscoveryAgent.GIAC, listener);
        assertEquals(DiscoveryListener.INQUIRY_TERMINATED, listener.await());
    }

    @Test
    void aListenerStartsTheNextInquiryFromInquiryCompleted() throws Exception {
        Piconet.Listener next = new Piconet.Listener();
        Piconet.Listener first = new Piconet.Listener() {
            public void inquiryCompleted(int discType) {
                // super records the completion code so that first.await() returns; the second
                // inquiry is then started from inside the callback, so the agent must accept a new
                // inquiry at that point.
                super.inquiryCompleted(discType);
                try {
                    agent.startInquiry(DiscoveryAgent.GIAC, next);
                } catch (BluetoothStateException e) {
                    throw new AssertionError(e);
                }
            }
        };
        agent.startInquiry(DiscoveryAgent.GIAC, first);
        assertEquals(DiscoveryListener.INQUIRY_COMPLETED, first.await());
        assertEquals(DiscoveryListener.INQUIRY_COMPLETED, next.await());
    }

    @Test
    void refusesBadArguments() {
        Piconet.Listener listener = new Piconet.Listener();
        // LIAC - 1 and 0x9E8B40 are both refused as access codes, and 2 is neither CACHED (0) nor
        // PREKNOWN (1).
        assertThrows(IllegalArgumentException.class, () -> agent.startInquiry(DiscoveryAgent.LIAC - 1, listener));
        assertThrows(IllegalArgumentException.class, () -> agent.startInquiry(0x9E8B40, listener));
        assertThrows(NullPointerException.class, () -> agent.startInquiry(DiscoveryAgent.GIAC, null));
        assertThrows(NullPointerException.class, () -> agent.cancelInquiry(null));
        assertThrows(IllegalArgumentException.class, () -> agent.retrieveDevices(2));
    }
}

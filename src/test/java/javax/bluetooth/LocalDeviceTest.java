/*
 * Checks the local device the simulator starts. getLocalDevice returns one shared instance with a
 * fixed friendly name, a 12-digit upper-case hexadecimal address and the computer major class;
 * power is on, the API version property is 1.1 and unknown properties read as null. Discoverable
 * modes round-trip, and values that are not access codes are refused.
 */
package javax.bluetooth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soltaren.impronto.Piconet;
import com.soltaren.impronto.util.BluetoothConstants;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 1: the local device.
 */
class LocalDeviceTest {

    @BeforeAll
    static void start() {
        Piconet.start();
    }

    @Test
    void startsTheStackAndReportsTheDevice() throws Exception {
        LocalDevice local = LocalDevice.getLocalDevice();
        assertSame(local, LocalDevice.getLocalDevice());
        assertEquals("Local device", local.getFriendlyName());
        assertTrue(local.getBluetoothAddress().matches("[0-9A-F]{12}"), local.getBluetoothAddress());
        assertEquals(BluetoothConstants.MAJOR_DEVICE_COMPUTER, local.getDeviceClass().getMajorDeviceClass());
        assertTrue(LocalDevice.isPowerOn());
        assertEquals("1.1", LocalDevice.getProperty("bluetooth.api.version"));
        assertNull(LocalDevice.getProperty("no.such.property"));

        // setDiscoverable returns true when the mode is taken, and getDiscoverable must then
        // report that mode; NOT_DISCOVERABLE switches it off again, so the device ends the test
        // hidden.
        assertTrue(local.setDiscoverable(DiscoveryAgent.LIAC));
        assertEquals(DiscoveryAgent.LIAC, local.getDiscoverable());
        assertTrue(local.setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE));
        assertEquals(DiscoveryAgent.NOT_DISCOVERABLE, local.getDiscoverable());
    }

    @Test
    void refusesModesOutsideTheAccessCodes() throws Exception {
        LocalDevice local = LocalDevice.getLocalDevice();
        // 1 is neither NOT_DISCOVERABLE (0) nor an inquiry access code, so it is refused like the
        // other two values.
        assertThrows(IllegalArgumentException.class, () -> local.setDiscoverable(1));
        assertThrows(IllegalArgumentException.class, () -> local.setDiscoverable(0x9E8B40));
        assertThrows(IllegalArgumentException.class, () -> local.setDiscoverable(DiscoveryAgent.LIAC - 1));
    }
}

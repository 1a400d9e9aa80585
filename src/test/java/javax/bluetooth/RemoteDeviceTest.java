/*
 * Covers RemoteDevice at either end of a connection, and the link security calls made on it.
 * Either the local device serves and a peer connects in, or the peer serves and the local device
 * connects out; in both cases getRemoteDevice must name the peer. The security checks then take
 * one connection from unauthenticated to authorized and encrypted. The failure cases cover a
 * device that is not on the connection, a closed connection, an absent device, and malformed or
 * local addresses.
 */
package javax.bluetooth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soltaren.impronto.Piconet;
import com.soltaren.impronto.obex.ImprontoOBEXConnection;
import com.soltaren.impronto.simulator.prmi.common.ObjectReference;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 11: the peer of a connection, and the security of the link to it.
 */
class RemoteDeviceTest {

    static LocalDevice local;

    @BeforeAll
    static void start() throws Exception {
        Piconet.start();
        local = LocalDevice.getLocalDevice();
    }

    @Test
    void peerOfAConnectionOnEitherSide() throws Exception {
        Piconet.Device peer = new Piconet.Device("Peer name");
        // The peer connects before acceptAndOpen runs on this same thread, so the accept has a
        // waiting client to return.
        StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:FA01");
        peer.stack.open(Piconet.urlOf(notifier), Connector.READ_WRITE, false);
        StreamConnection accepted = notifier.acceptAndOpen();
        RemoteDevice client = RemoteDevice.getRemoteDevice(accepted);
        assertEquals(peer.address, client.getBluetoothAddress());
        assertEquals("Peer name", client.getFriendlyName(true));
        // The accepted connection wrapped in an OBEX connection must still resolve to the same
        // peer.
        assertEquals(peer.address, RemoteDevice.getRemoteDevice(new ImprontoOBEXConnection(accepted)).getBluetoothAddress());

        ObjectReference served = peer.serve("btspp://localhost:FA02");
        StreamConnection connection = (StreamConnection) Connector.open(peer.urlOf(served));
        assertEquals(peer.address, RemoteDevice.getRemoteDevice(connection).getBluetoothAddress());
        // A notifier has no peer, so it is refused as an argument.
        assertThrows(IllegalArgumentException.class, () -> RemoteDevice.getRemoteDevice(notifier));
    }

    @Test
    void securityOfTheLink() throws Exception {
        Piconet.Device peer = new Piconet.Device("secure peer");
        Piconet.Device other = new Piconet.Device("other peer");
        StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:FA03");
        peer.stack.open(Piconet.urlOf(notifier), Connector.READ_WRITE, false);
        StreamConnection connection = notifier.acceptAndOpen();
        RemoteDevice remote = RemoteDevice.getRemoteDevice(connection);

        assertFalse(remote.isAuthenticated());
        assertFalse(remote.isAuthorized(connection));
        assertFalse(remote.isTrustedDevice());
        // On a fresh link, authorize also authenticates the device and makes it trusted, as the
        // three checks after it show; encryption is switched separately and can be turned back
        // off.
        assertTrue(remote.authorize(connection));
        assertTrue(remote.isAuthorized(connection));
        assertTrue(remote.isAuthenticated());
        assertTrue(remote.isTrustedDevice());
        assertFalse(remote.isEncrypted());
        assertTrue(remote.encrypt(connection, true));
        assertTrue(remote.isEncrypted());
        assertTrue(remote.encrypt(connection, false));
        assertFalse(remote.isEncrypted());

        RemoteDevice stranger = new RemoteDevice(other.address);
        assertFalse(stranger.isAuthenticated());
        assertTrue(stranger.authenticate());
        assertTrue(stranger.isAuthenticated());
        // stranger is authenticated but is not the device at the other end of connection, so every
        // call that takes that connection is refused for it.
        assertThrows(IllegalArgumentException.class, () -> stranger.authorize(connection));
        assertThrows(IllegalArgumentException.class, () -> stranger.isAuthorized(connection));
        assertThrows(IllegalArgumentException.class, () -> stranger.encrypt(connection, true));

        connection.close();
        // Once the connection is closed, the right device gets an IOException instead of an
        // IllegalArgumentException.
        assertThrows(IOException.class, () -> remote.authorize(connection));

        RemoteDevice absent = new RemoteDevice("0050C2FFFFFE");
        assertThrows(IOException.class, absent::authenticate);
        assertThrows(IOException.class, () -> absent.getFriendlyName(false));
        // The local device's own address is refused, as are an 11-digit address and one whose
        // first character is not hexadecimal.
        assertThrows(IllegalArgumentException.class, () -> new RemoteDevice(local.getBluetoothAddress()));
        assertThrows(IllegalArgumentException.class, () -> new RemoteDevice("0050C2FFFFF"));
        assertThrows(IllegalArgumentException.class, () -> new RemoteDevice("-050C2FFFFFF"));
        notifier.close();
    }
}

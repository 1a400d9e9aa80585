/*
 * Checks that connections opened through the example client's CLDC and J9 paths work for btspp,
 * btl2cap and btgoep, each both as a local server and as a client, against a second simulated
 * device. exchangeOverEachScheme runs the same sequence for either host: the host opens a notifier
 * and the peer's stub connects and sends, then the peer serves and the host connects and sends,
 * and every byte, packet or OBEX connect is checked on arrival. The simulator has to be running
 * first, which the @BeforeAll step ensures. A third test checks that the J9 btspp Connection wraps
 * a lower layer, and that calling a member of the wrong connection kind throws ClassCastException.
 */
package com.soltaren.impronto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.oti.connection.CreateConnection;
import com.soltaren.impronto.example.Example;
import com.soltaren.impronto.obex.ImprontoOBEXConnection;
import com.soltaren.impronto.obex.ImprontoOBEXConnectionNotifier;
import com.soltaren.impronto.simulator.prmi.client.L2CAPConnectionStub;
import com.soltaren.impronto.simulator.prmi.client.RFCommConnectionNotifierStub;
import com.soltaren.impronto.simulator.prmi.client.RFCommConnectionStub;
import com.soltaren.impronto.simulator.prmi.common.ObjectReference;
import com.soltaren.io.protocol.ProtocolLayer;

import java.io.IOException;

import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.RemoteDevice;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;
import javax.obex.ClientSession;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;
import javax.obex.SessionNotifier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs 13 and 14: the CLDC and J9 virtual machines open btspp, btl2cap and btgoep through the
 * project's Protocol and Connection classes, as those VMs call them.
 */
class HostsTest {

    /**
     * Takes a scheme and the URL part after its colon, so exchangeOverEachScheme can run unchanged
     * for each VM.
     */
    interface Host {
        Connection open(String scheme, String name) throws Exception;
    }

    /** The example's client plays each VM's part. */
    static final Host CLDC = (scheme, name) -> Example.open(scheme + ":" + name, "cldc");

    /**
     * Differs from CLDC only in passing "j9" as the second argument to Example.open.
     */
    static final Host J9 = (scheme, name) -> Example.open(scheme + ":" + name, "j9");

    /**
     * Devices and the LocalDevice can only be used once the simulator accepts sockets.
     */
    @BeforeAll
    static void start() throws Exception {
        Piconet.start();
    }

    /**
     * The URL of a local server, after its scheme, as the peer opens it.
     */
    static String urlOf(Connection notifier) throws IOException {
        // The local server's record URL, with its scheme replaced by btspp, is what the peer's
        // RFCOMM stub opens.
        String url = Piconet.urlOf(notifier);
        return "btspp:" + url.substring(url.indexOf(':') + 1);
    }

    /**
     * The URL of a peer's server, after its scheme.
     */
    static String nameOf(Piconet.Device peer, ObjectReference notifier) throws IOException {
        // The scheme is dropped here because Host.open adds the scheme the host should use.
        String url = peer.urlOf(notifier);
        return url.substring(url.indexOf(':') + 1);
    }

    /**
     * A server and a client of each scheme opened through host, one exchange over each.
     */
    static void exchangeOverEachScheme(Host host, String uuid) throws Exception {
        // Every call makes a fresh peer device.
        Piconet.Device peer = new Piconet.Device("host peer");
        int rw = Connector.READ_WRITE;

        // The suffixes 01 to 06 give each server in one run its own UUID; for example "C1D00" plus
        // "01" gives "C1D0001".
        StreamConnectionNotifier spp = (StreamConnectionNotifier) host.open("btspp", "//localhost:" + uuid + "01");
        RFCommConnectionStub sppPeer = new RFCommConnectionStub(peer.stack, peer.stack.open(urlOf(spp), rw, false), rw, false);
        // The byte is written before the server accepts, and the read that follows acceptAndOpen
        // still receives it.
        sppPeer.openOutputStream().write(1);
        assertEquals(1, spp.acceptAndOpen().openInputStream().read());
        // The peer opens this server on its own stack and returns the notifier, which the host
        // then reaches through nameOf.
        ObjectReference sppServed = peer.serve("btspp://localhost:" + uuid + "02");
        StreamConnection sppClient = (StreamConnection) host.open("btspp", nameOf(peer, sppServed));
        sppClient.openOutputStream().write(2);
        // On the peer's stack, acceptAndOpen returns the host's incoming connection, which is
        // wrapped in a stub so the byte can be read.
        assertEquals(2, new RFCommConnectionStub(peer.stack, peer.stack.acceptAndOpen(sppServed), rw, false).openInputStream().read());

        L2CAPConnectionNotifier l2 = (L2CAPConnectionNotifier) host.open("btl2cap", "//localhost:" + uuid + "03");
                // An L2CAP URL is opened as it stands, so Piconet.urlOf is used here rather than
                // the btspp rewrite.
                new L2CAPConnectionStub(peer.stack, peer.stack.open(Piconet.urlOf(l2), rw, false), rw, false).send(new byte[] { 3 });
        // receive returns the length of the one-byte packet; the 10-byte buffer only sets the most
        // it can take.
        assertEquals(1, l2.acceptAndOpen().receive(new byte[10]));
        ObjectReference l2Served = peer.serve("btl2cap://localhost:" + uuid + "04");
        L2CAPConnection l2Client = (L2CAPConnection) host.open("btl2cap", nameOf(peer, l2Served));
        l2Client.send(new byte[] { 4, 4 });
        // The two-byte packet from the host arrives whole, so receive returns 2.
        assertEquals(2, new L2CAPConnectionStub(peer.stack, peer.stack.acceptAndOpen(l2Served), rw, false).receive(new byte[10]));

        SessionNotifier goep = (SessionNotifier) host.open("btgoep", "//localhost:" + uuid + "05");
        // OBEX runs over RFCOMM, so the peer connects through the btspp form of the goep URL and
        // wraps the stream as an OBEX client.
        ClientSession goepPeer = new ImprontoOBEXConnection(new RFCommConnectionStub(peer.stack, peer.stack.open(urlOf(goep), rw, false), rw, false));
        // A plain ServerRequestHandler is enough here, since its default onConnect answers OK.
        goep.acceptAndOpen(new ServerRequestHandler());
        assertEquals(ResponseCodes.OBEX_HTTP_OK, goepPeer.connect(null).getResponseCode());
        goepPeer.close();
        // The peer serves plain btspp, and the host opens the same service as btgoep.
        ObjectReference goepServed = peer.serve("btspp://localhost:" + uuid + "06");
        ClientSession goepClient = (ClientSession) host.open("btgoep", nameOf(peer, goepServed));
        // The peer wraps its RFCOMM notifier as an OBEX notifier so that it can answer the host's
        // connect.
        new ImprontoOBEXConnectionNotifier(new RFCommConnectionNotifierStub(peer.stack, goepServed, rw, false), "btgoep")
                .acceptAndOpen(new ServerRequestHandler());
        assertEquals(ResponseCodes.OBEX_HTTP_OK, goepClient.connect(null).getResponseCode());
        goepClient.close();
    }

    @Test
    void cldcOpensEachSchemeThroughItsProtocol() throws Exception {
        // This UUID prefix differs from the J9 test's, so the servers of the two tests do not
        // collide.
        exchangeOverEachScheme(CLDC, "C1D00");
    }

    @Test
    void j9OpensEachSchemeThroughItsConnection() throws Exception {
        exchangeOverEachScheme(J9, "39000");
    }

    @Test
    void j9ConnectionsForwardToTheirKindOnly() throws Exception {
        // Builds the J9 btspp Connection directly; setParameters2 returns the lower connection it
        // opened, which is a notifier because the URL names localhost.
        CreateConnection notifier = new com.ibm.oti.connection.btspp.Connection();
        Connection lower = notifier.setParameters2("//localhost:39F01", Connector.READ_WRITE, false);
        // The Connection is also a ProtocolLayer, and its lower layer is exactly the object
        // setParameters2 returned.
        assertSame(lower, ((ProtocolLayer) notifier).getLowerLayer());
        assertTrue(lower instanceof StreamConnectionNotifier);
        // A notifier underneath has no streams, so a stream call made through the Connection
        // throws ClassCastException.
        assertThrows(ClassCastException.class, () -> ((StreamConnection) notifier).openInputStream());
        // The L2CAP and goep notifiers fail the same way when treated as client connections.
        assertThrows(ClassCastException.class, () -> ((L2CAPConnection) J9.open("btl2cap", "//localhost:39F02")).send(new byte[1]));
        assertThrows(ClassCastException.class, () -> ((ClientSession) J9.open("btgoep", "//localhost:39F03")).connect(null));

        Piconet.Device peer = new Piconet.Device("j9 peer");
        Connection client = J9.open("btspp", nameOf(peer, peer.serve("btspp://localhost:39F04")));
        // Going the other way, a client connection opened by J9 fails when used as a notifier.
        assertThrows(ClassCastException.class, () -> ((StreamConnectionNotifier) client).acceptAndOpen());
        Connection session = J9.open("btgoep", nameOf(peer, peer.serve("btspp://localhost:39F05")));
        assertThrows(ClassCastException.class, () -> ((SessionNotifier) session).acceptAndOpen(new ServerRequestHandler()));
        // The goep client session leads back to the peer that serves it, so its address must match
        // the peer's.
        RemoteDevice server = RemoteDevice.getRemoteDevice(session);
        assertEquals(peer.address, server.getBluetoothAddress());
        // encrypt on the session returns true, and after it isEncrypted reports true.
        assertTrue(server.encrypt(session, true));
        assertTrue(server.isEncrypted());
        // Only the notifier built at the start of this test is closed here.
        notifier.close();
    }
}

/*
 * Tests RFCOMM streams and L2CAP packets between an endpoint on the LocalDevice, opened through
 * Connector, and a second simulated device driven through its stack and stubs. Each test opens one
 * side, has the peer open or serve the other, and then checks the data in both directions. It also
 * checks end of stream or closed-peer errors after a close, and for L2CAP the MTUs agreed on each
 * side. The checks cover access modes and the Connector stream helpers as well, each of which
 * opens its own connection to the peer's server.
 */
package com.soltaren.impronto.simulator.prmi.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soltaren.impronto.Piconet;
import com.soltaren.impronto.simulator.prmi.common.ObjectReference;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs 8 and 9: RFCOMM stream connections and L2CAP packet connections, between the LocalDevice
 * and another device.
 */
class ConnectionTest {

    @BeforeAll
    static void start() throws Exception {
        Piconet.start();
    }

    static byte[] pattern(int length) {
        byte[] bytes = new byte[length];
        // The cast keeps the low 8 bits; for example, index 9 gives 279, which is stored as 23.
        for (int i = 0; i < length; i++) bytes[i] = (byte) (i * 31);
        return bytes;
    }

    static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        // A single read on a stream may return fewer bytes, so readFully keeps reading until the
        // buffer is full and throws EOFException if the stream ends first.
        new DataInputStream(in).readFully(bytes);
        return bytes;
    }

    @Test
    void rfcommCarriesBytesBothWaysUntilEndOfStream() throws Exception {
        StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:EF01;name=Stream");
        Piconet.Device peer = new Piconet.Device("rfcomm client");
        // The peer connects to the local server's URL before the server accepts.
        ObjectReference ref = peer.stack.open(Piconet.urlOf(notifier), Connector.READ_WRITE, false);
        RFCommConnectionStub client = new RFCommConnectionStub(peer.stack, ref, Connector.READ_WRITE, false);
        StreamConnection server = notifier.acceptAndOpen();

        byte[] big = pattern(20000);
        OutputStream clientOut = client.openOutputStream();
        clientOut.write(big);
        // A single byte sent after the large block shows that order is kept, and read returns it
        // as 255.
        clientOut.write(0xFF);
        InputStream serverIn = server.openInputStream();
        assertArrayEquals(big, readFully(serverIn, big.length));
        assertEquals(0xFF, serverIn.read());

        DataOutputStream serverOut = server.openDataOutputStream();
        // writeUTF adds a two-byte length prefix, which readUTF uses to find where the string
        // ends.
        serverOut.writeUTF("reply");
        DataInputStream clientIn = client.openDataInputStream();
        assertEquals("reply", clientIn.readUTF());

        serverOut.write(1);
        serverOut.close();
        serverIn.close();
        server.close();
        // Bytes written before the server closed still arrive, and end of stream comes after them.
        assertEquals(1, clientIn.read());
        assertEquals(-1, clientIn.read());
        // Writing after the peer has closed throws.
        assertThrows(IOException.class, () -> clientOut.write(2), "the peer has closed");
        clientOut.close();
        clientIn.close();
        client.close();
        notifier.close();
    }

    @Test
    void modesAndStreamHelpers() throws Exception {
        Piconet.Device peer = new Piconet.Device("stream helpers");
        ObjectReference notifier = peer.serve("btspp://localhost:EF02");
        String url = peer.urlOf(notifier);

        // A connection opened READ only refuses an output stream, and one opened WRITE only
        // refuses an input stream.
        StreamConnection readOnly = (StreamConnection) Connector.open(url, Connector.READ);
        assertThrows(IOException.class, readOnly::openOutputStream);
        readOnly.close();
        StreamConnection writeOnly = (StreamConnection) Connector.open(url, Connector.WRITE);
        assertThrows(IOException.class, writeOnly::openInputStream);
        writeOnly.close();

        // openDataOutputStream opens a third connection to the peer's server.
        DataOutputStream out = Connector.openDataOutputStream(url);
        out.writeInt(42);
        out.close();
        // These two accepts take the read-only and write-only connections opened above, so the
        // third accept returns the one the int was written on.
        peer.stack.acceptAndOpen(notifier);
        peer.stack.acceptAndOpen(notifier);
        RFCommConnectionStub written = new RFCommConnectionStub(peer.stack, peer.stack.acceptAndOpen(notifier), Connector.READ_WRITE, false);
        DataInputStream in = written.openDataInputStream();
        assertEquals(42, in.readInt());
        // Closing the output stream on the local side ends the peer's stream after the four bytes.
        assertEquals(-1, in.read());

        InputStream stream = Connector.openInputStream(url);
        // This accept returns the connection that openInputStream opened.
        RFCommConnectionStub reader = new RFCommConnectionStub(peer.stack, peer.stack.acceptAndOpen(notifier), Connector.READ_WRITE, false);
        OutputStream replies = reader.openOutputStream();
        replies.write(pattern(3));
        // The connection is closed before its output stream, yet the three bytes already written
        // still reach the client, followed by end of stream.
        reader.close();
        replies.close();
        assertArrayEquals(pattern(3), readFully(stream, 3));
        assertEquals(-1, stream.read());
        stream.close();

        // Replaces the channel number between ':' and ';' with 29, so that for example ":5;"
        // becomes ":29;"; no server listens on that channel, so the open fails.
        assertThrows(IOException.class, () -> Connector.open(url.replaceFirst(":\\d+;", ":29;")), "nobody serves channel 29");
    }

    @Test
    void l2capCarriesPacketsWithTheirMtus() throws Exception {
        // The server asks to receive at 512 and transmit at 1000, and the client at 726 asks to
        // receive at 256.
        L2CAPConnectionNotifier notifier = (L2CAPConnectionNotifier) Connector.open("btl2cap://localhost:EF03;name=Packets;receiveMTU=512;transmitMTU=1000");
        Piconet.Device peer = new Piconet.Device("l2cap client");
        ObjectReference ref = peer.stack.open(Piconet.urlOf(notifier) + ";receiveMTU=256", Connector.READ_WRITE, false);
        L2CAPConnectionStub client = new L2CAPConnectionStub(peer.stack, ref, Connector.READ_WRITE, false);
        L2CAPConnection server = notifier.acceptAndOpen();

        assertEquals(512, server.getReceiveMTU());
        // The server transmits at 256, the client's receive MTU, even though it asked for 1000,
        // and the client transmits at 512, the server's receive MTU.
        assertEquals(256, server.getTransmitMTU());
        assertEquals(256, client.getReceiveMTU());
        assertEquals(512, client.getTransmitMTU());

        // ready stays false until a packet has arrived.
        assertFalse(server.ready());
        client.send(pattern(100));
        client.send(pattern(600));
        assertTrue(server.ready());
        byte[] buffer = new byte[512];
        assertEquals(100, server.receive(buffer));
        assertArrayEquals(pattern(100), Arrays.copyOf(buffer, 100));
        // The 600-byte send arrives as 512 bytes, the client's transmit MTU.
        assertEquals(512, server.receive(buffer), "cut to the transmit MTU of the client");

        server.send(pattern(300));
        byte[] small = new byte[10];
        // The 300-byte packet is cut to the 10-byte buffer, and the rest of it is not kept, so
        // ready is false afterwards.
        assertEquals(10, client.receive(small));
        assertArrayEquals(pattern(10), small);
        assertFalse(client.ready());

        server.close();
        // After close, every call on the server throws, and the client's send and receive throw as
        // well.
        assertThrows(IOException.class, () -> server.send(pattern(1)));
        assertThrows(IOException.class, () -> server.receive(buffer));
        assertThrows(IOException.class, server::ready);
        assertThrows(IOException.class, () -> client.send(pattern(1)), "the peer has closed");
        assertThrows(IOException.class, () -> client.receive(buffer));
        client.close();
        notifier.close();
    }
}

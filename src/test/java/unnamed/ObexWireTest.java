/*
 * Checks the OBEX encoding the sessions rely on: splitting a body into bounded packets and
 * reassembling it, a server PUT that runs until the final bit, waking threads that wait for the
 * first headers, the byte layout of every header type, and the refusal of bad headers. Wire stands
 * in for a connection: scripted request bytes go in, and written responses are captured for
 * parsing. The server test feeds its first packet separately and the rest through Wire, so
 * responses come back in request order.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soltaren.impronto.obex.RequestHeaderSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.io.StreamConnection;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;

import org.junit.jupiter.api.Test;

/**
 * The OBEX rules the sessions rest on: packets, the final bit, response codes and headers.
 */
class ObexWireTest {

    /**
     * A connection that reads the given bytes and keeps what is written.
     */
    static final class Wire implements StreamConnection {
        /**
         * The same stream backs both input getters, so a DataInputStream and a plain read share
         * one position in the script.
         */
        final InputStream in;
        /**
         * Every response the server writes collects here, and the test parses it back into packets
         * afterwards.
         */
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Wire(byte[] incoming) {
            in = new ByteArrayInputStream(incoming);
        }

        public InputStream openInputStream() {
            return in;
        }

        public DataInputStream openDataInputStream() {
            return new DataInputStream(in);
        }

        public OutputStream openOutputStream() {
            return out;
        }

        public DataOutputStream openDataOutputStream() {
            return new DataOutputStream(out);
        }

        /**
         * Does nothing, so the captured output stays readable after the session is done.
         */
        public void close() {
        }
    }

    /**
     * Byte i holds i cast to byte, so values wrap after 255; pattern(3) followed by {3, 4} equals
     * pattern(5), which the server test relies on.
     */
    static byte[] pattern(int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) bytes[i] = (byte) i;
        return bytes;
    }

    @Test
    void longBodiesAreSplitIntoPacketsAndReassembled() throws Exception {
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        // Caps every packet at 50 bytes, so the 100-byte body has to be spread over several
        // packets.
        HeaderPacketWriter writer = new HeaderPacketWriter(50, wire);
        RequestHeaderSet outgoing = new RequestHeaderSet();
        outgoing.setHeader(HeaderSet.NAME, "split");
        outgoing.appendBody(pattern(100), 0, 100);
        int packets = 0;
        // Each sendPacket takes from outgoing what fits in one packet, so the loop ends once
        // everything has been sent.
        while (!outgoing.hasNoHeaders()) {
            writer.sendPacket(0x02, outgoing);
            packets++;
        }
        // Three is the minimum: the name "split" encodes to 15 bytes (3 + 5 × 2 + 2 for the null),
        // and each packet leaves 47 bytes after its 3-byte header. Two packets give 94 bytes, less
        // than 15 + 100 + two 3-byte body headers; three packets give 141, which is enough.
        assertEquals(3, packets);

        AuthorizedOperation operation = new AuthorizedOperation(null);
        InputStream in = new ByteArrayInputStream(wire.toByteArray());
        for (int i = 0; i < packets; i++) {
            ObexPacket packet = ObexPacket.read(in);
            assertTrue(packet.getLength() <= 50);
            RequestHeaderSet headers = new RequestHeaderSet(packet.getBody());
            // Opcode 0x02 carries no final bit, so the test marks the end of the body itself with
            // an empty END_OF_BODY on the last packet, letting the operation's input stream reach
            // its end.
            if (i == packets - 1)
                headers.storeHeader(AbstractHeaderSet.END_OF_BODY, new byte[0]);
            operation.receiveHeaders(headers);
        }
        assertEquals("split", operation.getReceivedHeaders().getHeader(HeaderSet.NAME));
        assertArrayEquals(pattern(100), operation.openInputStream().readAllBytes());
    }

    /**
     * Builds one whole packet: serialized headers, then an optional body header, wrapped with the
     * opcode and its length. A code of 0x02 is a plain PUT, and 0x82 is a PUT with the final bit
     * 0x80 set.
     */
    static byte[] packet(int code, RequestHeaderSet headers, byte[] body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.write(headers.serialize());
        if (body != null)
            AbstractHeaderSet.writeBody(data, body, body.length);
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        new ObexPacket(code, bytes.toByteArray()).writeTo(packet);
        return packet.toByteArray();
    }

    @Test
    void serverContinuesUntilTheFinalBitAndSanitizesTheResult() throws Exception {
        ByteArrayOutputStream script = new ByteArrayOutputStream();
        // A non-final PUT carrying the first three body bytes.
        script.write(packet(0x02, new RequestHeaderSet(), pattern(3)));
        RequestHeaderSet last = new RequestHeaderSet();
        last.storeHeader(AbstractHeaderSet.END_OF_BODY, new byte[] { 3, 4 });
        // The final-bit PUT, whose END_OF_BODY carries the last two bytes.
        script.write(packet(0x82, last, null));
        // An ABORT (0xFF) queued after the PUT has ended, to check that it is answered separately.
        script.write(packet(0xFF, new RequestHeaderSet(), null));
        Wire wire = new Wire(script.toByteArray());
        ConnectionState state = new ConnectionState(wire);
        // Allows responses up to 255 bytes long.
        state.setMaxPacketSize(255);

        // A one-element array lets the anonymous handler hand its result out, because a lambda or
        // inner class can only capture effectively final variables.
        final byte[][] received = new byte[1][];
        ServerRequestHandler handler = new ServerRequestHandler() {
            public int onPut(Operation op) {
                try {
                    received[0] = op.openInputStream().readAllBytes();
                } catch (IOException e) {
                    return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
                }
                return 0x90; // CONTINUE is no final response
            }
        };
        RequestHeaderSet first = new RequestHeaderSet();
        first.setHeader(HeaderSet.NAME, "final");
        // The opening PUT comes from its own stream; handle then reads the rest of the operation
        // from the state's Wire until the final bit arrives.
        ServerRequest.parse(ObexPacket.read(new ByteArrayInputStream(packet(0x02, first, null)))).handle(handler, state);
        // an ABORT that comes after the operation
        ServerRequest.parse(ObexPacket.read(wire.in)).handle(handler, state);

        // Bytes {0, 1, 2} from the body and {3, 4} from END_OF_BODY, read as one stream.
        assertArrayEquals(pattern(5), received[0]);
        InputStream responses = new ByteArrayInputStream(wire.out.toByteArray());
        // One CONTINUE for each non-final request, the opening PUT and the 0x02 body packet.
        assertEquals(0x90, ObexPacket.read(responses).getCode());
        assertEquals(0x90, ObexPacket.read(responses).getCode());
        // After the final packet, the handler's CONTINUE is not sent as it is; the test expects an
        // internal error in its place.
        assertEquals(ResponseCodes.OBEX_HTTP_INTERNAL_ERROR, ObexPacket.read(responses).getCode());
        assertEquals(ResponseCodes.OBEX_HTTP_OK, ObexPacket.read(responses).getCode(), "abort");
        // Nothing beyond the four responses may have been written.
        assertEquals(-1, responses.read());
    }

    @Test
    void everyThreadWaitingForTheFirstHeadersIsWoken() throws Exception {
        AuthorizedOperation operation = new AuthorizedOperation(null);
        // Both getters are expected to block until the first headers arrive.
        Thread[] readers = { new Thread(operation::getLength), new Thread(operation::getType) };
        for (Thread reader : readers) {
            reader.start();
            while (reader.getState() != Thread.State.WAITING) Thread.sleep(10);
        }
        operation.receiveHeaders(new RequestHeaderSet());
        for (Thread reader : readers) {
            // The 5 s bound makes a thread that is never woken fail the assertion instead of
            // hanging the test.
            reader.join(5000);
            assertFalse(reader.isAlive());
        }
    }

    @Test
    void everyHeaderTypeIsEncodedAndDecoded() throws Exception {
        Calendar time = Calendar.getInstance();
        // TIME_4_BYTE holds whole seconds since the epoch, so the exact comparison below only
        // holds with milliseconds cleared.
        time.set(Calendar.MILLISECOND, 0);
        RequestHeaderSet headers = new RequestHeaderSet();
        // The two high bits of an OBEX header id give its encoding: 00 is null-terminated Unicode,
        // 01 a byte sequence, 10 one byte, 11 a four-byte unsigned value. The user-defined ids
        // 0x30, 0x70, 0xB0 and 0xF0 cover each of the four. 4294967295 is the largest four-byte
        // unsigned value, and 2147483648 lies above the int range.
        Object[][] values = {
            { HeaderSet.NAME, "na\u00efve.txt" },
            { HeaderSet.DESCRIPTION, "a description" },
            { 0x30, "user text" },
            { HeaderSet.TYPE, "text/plain" },
            { HeaderSet.TARGET, pattern(16) },
            { HeaderSet.HTTP, pattern(3) },
            { HeaderSet.WHO, pattern(4) },
            { HeaderSet.OBJECT_CLASS, pattern(5) },
            { HeaderSet.APPLICATION_PARAMETER, pattern(6) },
            { 0x70, pattern(7) },
            { 0xB0, Byte.valueOf((byte) -3) },
            { HeaderSet.COUNT, Long.valueOf(4294967295L) },
            { HeaderSet.LENGTH, Long.valueOf(12) },
            { 0xF0, Long.valueOf(2147483648L) },
        };
        for (Object[] value : values) {
            headers.setHeader((Integer) value[0], value[1]);
        }
        headers.setHeader(HeaderSet.TIME_ISO_8601, time);
        headers.setHeader(HeaderSet.TIME_4_BYTE, time);

        RequestHeaderSet decoded = new RequestHeaderSet(headers.serialize());
        for (Object[] value : values) {
            Object header = decoded.getHeader((Integer) value[0]);
            if (value[1] instanceof byte[])
                assertArrayEquals((byte[]) value[1], (byte[]) header);
            else
                assertEquals(value[1], header, "header " + value[0]);
        }
        // The decoded time has its milliseconds truncated before the comparison; the original's
        // are already zero.
        assertEquals(time.getTimeInMillis(), ((Calendar) decoded.getHeader(HeaderSet.TIME_ISO_8601)).getTimeInMillis() / 1000 * 1000);
        assertEquals(time.getTimeInMillis(), ((Calendar) decoded.getHeader(HeaderSet.TIME_4_BYTE)).getTimeInMillis());

        // The layout is id, two-byte length 9 (3 + 'a' and 'b' as two-byte big-endian units + a
        // two-byte null), then the text.
        assertArrayEquals(new byte[] { 0x01, 0, 9, 0, 'a', 0, 'b', 0, 0 }, encoded(HeaderSet.NAME, "ab"));
        // TYPE is one-byte text: 3 + 't' + a single null byte gives length 5.
        assertArrayEquals(new byte[] { 0x42, 0, 5, 't', 0 }, encoded(HeaderSet.TYPE, "t"));
        // A four-byte header has no length field: the id, then the value big-endian.
        assertArrayEquals(new byte[] { (byte) 0xC3, 0, 0, 0, 5 }, encoded(HeaderSet.LENGTH, Long.valueOf(5)));
        assertArrayEquals(new byte[] { 0x46, 0, 5, 1, 2 }, encoded(HeaderSet.TARGET, new byte[] { 1, 2 }));
        // A one-byte header is just the id and the value.
        assertArrayEquals(new byte[] { (byte) 0xB0, 9 }, encoded(0xB0, Byte.valueOf((byte) 9)));

        Calendar tokyo = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        tokyo.setTimeInMillis(0);
        // Epoch time in a +09:00 zone still encodes as UTC with a trailing Z, so the zone is not
        // written out. The 16 characters are read after the 3-byte header.
        assertEquals("19700101T000000Z", new String(encoded(HeaderSet.TIME_ISO_8601, tokyo), 3, 16, "ISO8859_1"));

        RequestHeaderSet body = new RequestHeaderSet();
        body.appendBody(new byte[] { 1, 2 }, 0, 2);
        // A body appended through appendBody serializes as a BODY header (0x48) with length 3 + 2.
        assertArrayEquals(new byte[] { 0x48, 0, 5, 1, 2 }, body.serialize());
    }

    static byte[] encoded(int id, Object value) throws IOException {
        RequestHeaderSet headers = new RequestHeaderSet();
        headers.setHeader(id, value);
        return headers.serialize();
    }

    @Test
    void refusesHeadersOfTheWrongIdOrType() {
        RequestHeaderSet headers = new RequestHeaderSet();
        // BODY can only be filled through appendBody, and CONNECTION_ID (0xCB) belongs to the
        // session, so setHeader refuses both.
        assertThrows(IllegalArgumentException.class, () -> headers.setHeader(0x48, new byte[1]), "body is set through streams");
        assertThrows(IllegalArgumentException.class, () -> headers.setHeader(0xCB, Long.valueOf(1)), "connection id is the session's");
        assertThrows(IllegalArgumentException.class, () -> headers.setHeader(HeaderSet.NAME, new byte[1]));
        assertThrows(IllegalArgumentException.class, () -> headers.setHeader(HeaderSet.TYPE, Long.valueOf(1)));
        assertThrows(IllegalArgumentException.class, () -> headers.setHeader(HeaderSet.TARGET, "target"));
        // LENGTH is unsigned, so -1 is refused; 4294967296 is one above the four-byte range.
        assertThrows(IllegalArgumentException.class, () -> headers.setHeader(HeaderSet.LENGTH, Long.valueOf(-1)));
        assertThrows(IllegalArgumentException.class, () -> headers.setHeader(HeaderSet.COUNT, Long.valueOf(4294967296L)));
        assertThrows(IllegalArgumentException.class, () -> headers.setHeader(HeaderSet.TIME_4_BYTE, "now"));
        // 0xB1 is a one-byte header, so an Integer is refused where a Byte is expected.
        assertThrows(IllegalArgumentException.class, () -> headers.setHeader(0xB1, Integer.valueOf(1)));
    }
}

/*
 * Models an OBEX packet as a code byte, a two-byte total length, an optional fixed payload that
 * subclasses return from getPayload, and the header bytes in body. writeTo assembles and sends
 * these in that order, and read parses code, length and the bytes after the three-byte prefix from
 * a stream.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ObexPacket {

    /* local data */

    private final int code;

    private final byte[] body;

    public ObexPacket(int code, byte[] body) {
        this.code = code;
        this.body = body;
    }

    public ObexPacket(int code, byte[] body, int maxPacketSize) throws IOException {
        this(code, body);
        // ensure body fits in packet
        Preconditions.checkState(body.length + 3 > maxPacketSize, "packet too large");
    }

    /* computed attributes */

    public byte[] getPayload() {
        return new byte[0];
    }

    public int getLength() {
        // 3 counts the code byte and the two length bytes.
        return 3 + getPayload().length + body.length;
    }

    /* accessors */

    public int getCode() {
        return this.code;
    }

    public byte[] getBody() {
        return body;
    }


    /* io routines */

    public void writeTo(OutputStream output) throws IOException {
        byte[] payload = getPayload();
        int packetLength = getLength();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        bytes.write(code);
        // Length high byte then low byte; 300 is written as 0x01, 0x2c.
        bytes.write(packetLength / 0x100);
        bytes.write(packetLength & 0xff);
        bytes.write(payload);
        bytes.write(body);

        // Sent in one write call, then flushed.
        output.write(bytes.toByteArray());
        output.flush();
    }

    /* static parse methods */

    private static int readByte(InputStream in) throws IOException {
        int v = in.read();
        Preconditions.checkState(v == -1, "input stream closed prematurely");
        return v;
    }

    public static ObexPacket read(InputStream input) throws IOException {
        int code = readByte(input);
        // Big-endian length, e.g. 0x00, 0x10 gives 16 and leaves 13 bytes to read.
        int packetLength = (readByte(input) & 0xff) * 0x100 + (readByte(input) & 0xff);
        if (packetLength < 3) {
            throw new IOException("invalid packet length " + packetLength);
        }
        int bytesToRead = packetLength - 3;
        byte[] payload = new byte[bytesToRead];

        int ofs = 0;
        // InputStream.read may return fewer bytes than asked, so the loop keeps reading until the
        // whole packet is in.
        while (bytesToRead > 0) {
            int n = input.read(payload, ofs, bytesToRead);
            if (n == -1) {
                throw new EOFException();
            }
            bytesToRead -= n;
            ofs += n;
        }

        // Any fixed payload such as SETPATH flags stays at the front of the returned body, since
        // read does not know the code's layout.
        return new ObexPacket(code, payload);
    }

}

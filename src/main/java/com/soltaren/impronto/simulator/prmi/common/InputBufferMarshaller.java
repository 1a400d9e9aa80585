/*
 * Moves an InputBuffer over a data stream. The 4-byte status comes first; when status is positive,
 * exactly that many payload bytes follow, matching what writeObject sends.
 */
package com.soltaren.impronto.simulator.prmi.common;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public final class InputBufferMarshaller {

    public static InputBuffer readObject(DataInputStream in) throws IOException {
        int status;
        status = in.readInt();
        // A negative status has no payload on the wire, so reading stops here.
        if (status < 0) return new InputBuffer(status);
        byte[] buffer = readBytes(in, status);
        return new InputBuffer(status, buffer);
    }

    private static byte[] readBytes(DataInputStream in, int length) throws IOException {
        // Reading in chunks of at most 8192 bytes caps the scratch array. For example, a length of
        // 20000 takes at least three reads: 8192, 8192 and 3616. A length of 0 skips the loop and
        // returns an empty array.
        int chunkSize = Math.min(length, 8192);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = length;
        while (remaining > 0) {
            // read may return fewer bytes than asked for, so only n bytes are kept and the loop
            // runs until remaining reaches 0.
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            // The stream ended before length bytes arrived.
            if (n < 0) throw new EOFException();
            bytes.write(chunk, 0, n);
            remaining -= n;
        }
        return bytes.toByteArray();
    }

    public static void writeObject(InputBuffer obj, DataOutputStream out) throws IOException {
        out.writeInt(obj.status);
        // Only positive statuses send bytes, which is what readObject expects.
        if (obj.status > 0) out.write(obj.buffer, 0, obj.buffer.length);
    }

}

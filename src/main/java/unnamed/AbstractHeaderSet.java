/*
 * Holds OBEX headers in a Hashtable keyed by Integer header id, together with a growable byte
 * buffer for body data whose used part is re-published as the BODY header after every change.
 * Callers reach the map through setHeader/getHeader, which check the id against the standard and
 * user-defined ids, or through storeHeader/lookupHeader/removeHeader, which accept any id.
 * serialize and writeHeader turn the map into OBEX wire bytes, choosing the encoding from the id,
 * and the byte-array constructor parses the same format back through readHeaders. A producer adds
 * body bytes with appendBody while a packet writer takes them from the front with discard and
 * writeBody, and both sides coordinate through the monitor of this object. Subclasses supply
 * getResponseCode.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;

import javax.obex.HeaderSet;

public abstract class AbstractHeaderSet implements HeaderSet {

    //
    // buffer for body content
    //

    private int length = 0;

    /**
     * Backing store for the body; it starts with room for 32 bytes and is replaced by a larger
     * array when appendBody needs more room.
     */
    private byte[] buffer = new byte[32];

    /**
     * Appends len bytes taken from newBytes at ofs after the current body, growing the buffer to
     * the larger of double its capacity and the needed size. For example, with 30 bytes held in a
     * 32-byte buffer, appending 10 gives newLength 40 and a new buffer of max(64, 40) = 64 bytes.
     * The method is synchronized so concurrent appends do not interleave and so notifyAll runs
     * while the monitor is held.
     */
    public synchronized void appendBody(byte[] newBytes, int ofs, int len) {
        int newLength = length + len;

        if (newLength > buffer.length) {
            byte[] newBuffer = new byte[Math.max(2 * buffer.length, newLength)];
            System.arraycopy(buffer, 0, newBuffer, 0, length);
            buffer = newBuffer;
            // Wakes threads waiting on this object's monitor, such as BodyOutputStream.flush and
            // the reply loop in GetOperation.
            notifyAll();
        }

        System.arraycopy(newBytes, ofs, buffer, length, len);
        length = newLength;

        // BODY receives a fresh copy of the used bytes rather than the buffer itself, so a value
        // read from the map is not changed by later appends or shifts.
        storeHeader(BODY, body());
    }

    /**
     * Drops len bytes from the front of the body by shifting the remainder down. Example: with 10
     * bytes held, discard(4) moves bytes 4..9 to 0..5 and leaves length 6. When nothing is left,
     * remaining stays null and storeHeader removes BODY, which is how BodyOutputStream.flush sees
     * that the body was sent.
     */
    public void discard(int len) {
        byte[] remaining = null;
        this.length -= len;
        if (this.length > 0) {
            System.arraycopy(buffer, len, buffer, 0, this.length);
            remaining = body();
        }
        storeHeader(BODY, remaining);
    }

    // the body header holds the used part of the buffer only

    private byte[] body() {
        // Returns a new array holding exactly length bytes, so an empty body yields a zero-length
        // array.
        byte[] body = new byte[length];
        System.arraycopy(buffer, 0, body, 0, length);
        return body;
    }

    public int size() {
        return this.length;
    }

    //
    // header storage
    //

    public Object lookupHeader(Integer id) {
        return headers.get(id);
    }

    /**
     * A null value deletes the entry instead of storing it, since Hashtable rejects null values;
     * setHeader and readHeaders rely on this to clear a header.
     */
    public void storeHeader(Integer id, Object value) {
        if (value == null) {
            headers.remove(id);
        } else {
            headers.put(id, value);
        }
    }

    /**
     * Returns the previous value, or null when id was absent.
     */
    public Object removeHeader(Integer id) {
        return headers.remove(id);
    }

    //
    // HeaderSet implementation
    //

    private boolean isReservedId(int id) {
        return id == HeaderSet.APPLICATION_PARAMETER
                || id == HeaderSet.COUNT
                || id == HeaderSet.DESCRIPTION
                || id == HeaderSet.HTTP
                || id == HeaderSet.LENGTH
                || id == HeaderSet.NAME
                || id == HeaderSet.OBJECT_CLASS
                || id == HeaderSet.TARGET
                || id == HeaderSet.TIME_4_BYTE
                || id == HeaderSet.TIME_ISO_8601
                || id == HeaderSet.TYPE
                || id == HeaderSet.WHO
                || id >= 0x30 && id <= 0x3f
                || id >= 0x70 && id <= 0x7f
                || id >= 0xb0 && id <= 0xbf
                || id >= 0xf0 && id <= 0xff;
    }

    public Object getHeader(int id) {
        Preconditions.checkArgument(!isReservedId(id));
        return lookupHeader(new Integer(id));
    }

    /**
     * A null payload skips all type checks and removes the header through storeHeader. A non-null
     * payload is checked against the group its id belongs to, using the same groups writeHeader
     * encodes by: text ids, byte-sequence ids, one-byte ids, four-byte quantity ids and the two
     * time ids.
     */
    public void setHeader(int id, Object payload) {
        Preconditions.checkArgument(!isReservedId(id));

        if (payload != null) {
            if (id == HeaderSet.NAME || id == HeaderSet.TYPE || id == HeaderSet.DESCRIPTION
                    || id >= 0x30 && id <= 0x3f) {
                Preconditions.checkArgument(!(payload instanceof String));
            } else if (id == HeaderSet.TARGET || id == HeaderSet.HTTP
                    || id == HeaderSet.APPLICATION_PARAMETER || id == HeaderSet.OBJECT_CLASS
                    || id == HeaderSet.WHO || id >= 0x70 && id <= 0x7f) {
                Preconditions.checkArgument(!(payload instanceof byte[]));
            } else if (id >= 0xb0 && id <= 0xbf) {
                Preconditions.checkArgument(!(payload instanceof Byte));
            } else if (id == HeaderSet.COUNT || id == HeaderSet.LENGTH || id >= 0xf0 && id <= 0xff) {
                Preconditions.checkArgument(!(payload instanceof Long));
                long val = ((Long) payload).longValue();
                // 4294967295 is the largest unsigned 32-bit value, the range that writeQuantity's
                // four bytes can carry.
                Preconditions.checkArgument(val < 0 || val > 4294967295L);
            } else if (id == HeaderSet.TIME_ISO_8601 || id == HeaderSet.TIME_4_BYTE) {
                Preconditions.checkArgument(!(payload instanceof Calendar));
            }
        }

        storeHeader(new Integer(id), payload);
    }

    /**
     * Returns null rather than an empty array when the map is empty. The ids come in Hashtable
     * enumeration order and include internal ones such as BODY or CONNECTION_ID when present. The
     * array is sized from headers.size() before enumerating, so the map must not change in
     * between.
     */
    public int[] getHeaderList() {
        if (hasNoHeaders()) return null;

        int[] result = new int[headers.size()];
        int i = 0;
        Enumeration e = headerIds();
        while (e.hasMoreElements()) {
            Integer id = (Integer) e.nextElement();
            result[i++] = id.intValue();
        }

        return result;
    }

    /**
     * Encodes a challenge and stores its bytes under AUTH_CHALLENGE, which writeHeader sends as a
     * byte sequence. The Challenge constructor takes fullAccess before userIdRequired, the reverse
     * of this method's parameter order.
     */
    public void createAuthenticationChallenge(String realm,
                                              boolean userIdRequired,
                                              boolean fullAccess) {
        ObexAuthentication.Challenge challenge;
        challenge = new ObexAuthentication.Challenge(realm, fullAccess, userIdRequired);
        storeHeader(AbstractHeaderSet.AUTH_CHALLENGE, challenge.toBytes());
    }

    public abstract int getResponseCode() throws IOException;

    //
    // Internal OBEX headers
    //

    public static final Integer CONNECTION_ID = new Integer(0xcb);
    /**
     * Integer keys for headers the stack sets itself. BODY and END_OF_BODY both hold byte arrays,
     * CONNECTION_ID holds a Long written as a four-byte quantity, and TARGET is the Integer form
     * of HeaderSet.TARGET used as a map key.
     */
    public static final Integer BODY = new Integer(0x48);
    public static final Integer END_OF_BODY = new Integer(0x49);
    public static final Integer AUTH_CHALLENGE = new Integer(0x4d);
    public static final Integer AUTH_RESPONSE = new Integer(0x4e);
    public static final Integer TARGET = new Integer(0x46);

    //
    // Internal headers map
    //

    public final Hashtable headers = new Hashtable();

    /**
     * Keys of the shared map in Hashtable order; serialize, getHeaderList and HeaderPacketWriter
     * all walk the map through this.
     */
    public Enumeration headerIds() {
        return headers.keys();
    }

    /**
     * Resets the body length but keeps the buffer's capacity; the BODY entry goes away with the
     * rest of the map.
     */
    public void clearHeaders() {
        this.length = 0;
        headers.clear();
    }

    public boolean hasNoHeaders() {
        return headers.isEmpty();
    }

    /**
     * Copies every header of src into this set. BODY and END_OF_BODY values are both appended to
     * this set's body buffer, so src's END_OF_BODY bytes end up under BODY here. Other values are
     * stored as the same object references, not copies.
     */
    public void copyHeadersFrom(AbstractHeaderSet src) {
        Enumeration e = src.headerIds();
        while (e.hasMoreElements()) {
            Integer id = (Integer) e.nextElement();
            Object value = src.lookupHeader(id);
            if (id.equals(BODY) || id.equals(END_OF_BODY)) {
                byte[] data = (byte[]) value;
                appendBody(data, 0, data.length);
            } else {
                storeHeader(id, value);
            }
        }
    }

    //
    // serialization
    //

    public byte[] serialize() throws IOException {
        // Produces all headers as one byte array in wire form. When TARGET is present it goes
        // first and CONNECTION_ID is left out entirely, since the loop below skips it; otherwise
        // CONNECTION_ID, if set, goes first. The rest follow in Hashtable order.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        if (headers.get(TARGET) == null) {
            // without a target the connection id, if present, goes first
            if (headers.get(CONNECTION_ID) != null) {
                writeHeader(dos, CONNECTION_ID);
            }
        } else {
            // with a target the target goes first
            writeHeader(dos, TARGET);
        }

        // write remaining headers

        Enumeration e = headerIds();
        while (e.hasMoreElements()) {
            Integer id = (Integer) e.nextElement();
            if (id.equals(TARGET) || id.equals(CONNECTION_ID)) continue;
            writeHeader(dos, id);
        }

        return baos.toByteArray();
    }

    /**
     * Writes only the first len bytes of buffer as a BODY header, which lets HeaderPacketWriter
     * send part of a body that does not fit in one packet.
     */
    public static void writeBody(DataOutputStream dos, byte[] buffer, int len) throws IOException {
        writeBytes(dos, BODY.intValue(), buffer, len);
    }

    /**
     * Encodes the header stored under id, picking the encoding from the id just as readHeaders
     * does when decoding. The stored value must have the type its group expects (String, byte[],
     * Byte, Long or Calendar), otherwise the cast throws ClassCastException; an id outside every
     * group throws RuntimeException.
     */
    public void writeHeader(DataOutputStream dos, Integer id) throws IOException {
        Object value = headers.get(id);
        switch (id.intValue()) {
            case 0x01: // Name
            case 0x05: // Description
                try {
                    writeUnicodeString(dos, id.intValue(), (String) value);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;

            case 0x42: // Type
                try {
                    writeAsciiString(dos, id.intValue(), (String) value);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;

            case 0x46: // Target
            case 0x47: // HTTP
            case 0x48: // Body
            case 0x49: // End of Body
            case 0x4a: // Who
            case 0x4c: // Application Parameters
            case 0x4d: // Authentication Challenge
            case 0x4e: // Authentication Response
            case 0x4f: // Object Class
                writeByteSequence(dos, id.intValue(), (byte[]) value);
                break;

            case 0xc0: // Count
            case 0xc3: // Length
            case 0xcb: // Connection ID
                writeQuantity(dos, id.intValue(), ((Long) value).longValue());
                break;

            case 0xc4: // Time (4 byte)
            case 0x44: // Time (ISO 8601)
                // Seconds since 1970 from the milliseconds Date holds, e.g. 1500000000000 ms gives
                // 1500000000.
                if (id.intValue() == HeaderSet.TIME_4_BYTE) { // seconds since 1970
                    writeQuantity(dos, id.intValue(),
                            ((Calendar) value).getTime().getTime() / 1000);
                } else {
                    // the fields are written in UTC, as the Z at the end says
                    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    // Builds the compact form YYYYMMDDTHHMMSSZ from the UTC fields; each two-digit
                    // field gets a leading zero below 10, so month index 0 is written as 01 and
                    // hour 7 as 07.
                    cal.setTime(((Calendar) value).getTime());
                    StringBuffer b = new StringBuffer();
                    b.append(cal.get(Calendar.YEAR));
                    // Calendar months are zero based
                    if (10 > cal.get(Calendar.MONTH) + 1) b.append('0');
                    b.append(cal.get(Calendar.MONTH) + 1);
                    if (10 > cal.get(Calendar.DATE)) b.append('0');
                    b.append(cal.get(Calendar.DATE));
                    b.append('T');
                    if (10 > cal.get(Calendar.HOUR_OF_DAY)) b.append('0');
                    b.append(cal.get(Calendar.HOUR_OF_DAY));
                    if (10 > cal.get(Calendar.MINUTE)) b.append('0');
                    b.append(cal.get(Calendar.MINUTE));
                    if (10 > cal.get(Calendar.SECOND)) b.append('0');
                    b.append(cal.get(Calendar.SECOND));
                    b.append('Z');
                    try {
                        writeByteSequence(dos, id.intValue(), b.toString().getBytes("ISO8859_1"));
                    } catch (UnsupportedEncodingException e1) {
                    }
                }
                break;

            default:
                // One-byte quantities have no length field: just the id byte and the value byte,
                // two bytes in all.
                if (id.intValue() >= 0xb0 && id.intValue() <= 0xbf) { // 1 byte quantity
                    Byte b = (Byte) value;
                    dos.write(id.intValue());
                    dos.write(b.byteValue());
                } else if (id.intValue() >= 0x30 && id.intValue() <= 0x3f) {
                    try {
                        writeUnicodeString(dos, id.intValue(), (String) value);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if (id.intValue() >= 0x70 && id.intValue() <= 0x7f) {
                    writeByteSequence(dos, id.intValue(), (byte[]) value);
                } else if (id.intValue() >= 0xf0 && id.intValue() <= 0xff) { // 4 byte quantity
                    writeQuantity(dos, id.intValue(), ((Long) value).longValue());
                } else {
                    throw new RuntimeException("unknown id " + id.intValue());
                }
                break;
        }
    }

    // byte sequence - prefixed with 2 byte unsigned integer length

    private static void writeByteSequence(DataOutputStream dos, int id, byte[] buffer) throws IOException {
        writeBytes(dos, id, buffer, buffer.length);
    }

    // the length includes the 3 bytes of id and length

    private static void writeBytes(DataOutputStream dos, int id, byte[] buffer, int len) throws IOException {
        dos.write(id);
        // Example: len 10 gives a length field of 13 and 13 bytes written in all.
        dos.writeShort(len + 3);
        dos.write(buffer, 0, len);
    }

    // null terminated byte string - prefixed with 2 byte unsigned integer length

    private static void writeAsciiString(DataOutputStream dos, int id, String value) throws UnsupportedEncodingException, IOException {
        // The length field counts the id, the two length bytes, the ISO-8859-1 bytes and the
        // trailing zero; a 10-character type string gives 14.
        byte[] buffer = value.getBytes("ISO8859_1");
        dos.write(id);
        dos.writeShort(buffer.length + 3 + 1);
        dos.write(buffer, 0, buffer.length);
        dos.write(0x00);
    }

    // null terminated unicode text string - prefixed with 2 byte unsigned integer length

    private static void writeUnicodeString(DataOutputStream dos, int id, String value) throws IOException {
        dos.write(id);
        // writeChars emits each char as two bytes, high byte first, so the length is 3 plus 2 per
        // char plus the 2-byte terminator; the string ab gives 9. value.length() counts UTF-16
        // units, matching what writeChars writes.
        dos.writeShort(3 + value.length() * 2 + 2);
        dos.writeChars(value);
        dos.writeShort(0x0000);
    }

    // 4 byte quantity

    private static void writeQuantity(DataOutputStream dos, int id, long value) throws IOException {
        dos.write(id);
        // The cast keeps the low 32 bits of value, written high byte first; readHeaders masks them
        // back to an unsigned long.
        dos.writeInt((int) value);
    }

    /**
     * Parses headers from data starting at mark. An IOException from a malformed or truncated
     * header is swallowed, leaving the headers decoded before it in the map.
     */
    public AbstractHeaderSet(byte[] data, int mark) {
        try {
            readHeaders(new DataInputStream(new ByteArrayInputStream(data, mark, data.length - mark)));
        } catch (IOException e) {
        }
    }

    public AbstractHeaderSet() {
    }

    /**
     * Reads id-prefixed headers until the stream is empty, decoding each with the encoding
     * writeHeader uses for the same id and storing it through storeHeader. If decoding yields
     * null, storeHeader removes the id instead of storing it. An id outside every group throws
     * RuntimeException, which the constructor does not catch.
     */
    private void readHeaders(DataInputStream dis) throws IOException {
        while (dis.available() > 0) {
            int id = dis.read();
            Object value = null;
            switch (id) {
                case 0x01: // Name
                case 0x05: // Description
                    try {
                        value = readUnicodeString(dis);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;

                case 0x42: // Type
                    try {
                        value = readAsciiString(dis);
                    } catch (UnsupportedEncodingException e) {
                    }
                    break;

                case 0x46: // Target
                case 0x47: // HTTP
                case 0x48: // Body
                case 0x49: // End of Body
                case 0x4a: // Who
                case 0x4c: // Application Parameters
                case 0x4d: // Authentication Challenge
                case 0x4e: // Authentication Response
                case 0x4f: // Object Class
                    value = readByteSequence(dis);
                    break;

                case 0xc0: // Count
                case 0xc3: // Length
                case 0xcb: // Connection ID
                    // The mask reads the four bytes as unsigned, so ff ff ff ff becomes 4294967295
                    // rather than -1.
                    value = new Long(dis.readInt() & 0xFFFFFFFFL);
                    break;

                case 0xc4: // Time (4 byte)
                case 0x44: // Time (ISO 8601)
                    if (id == HeaderSet.TIME_4_BYTE) {
                        Calendar cal = Calendar.getInstance();
                        // The seconds are turned back into milliseconds and set on a Calendar in
                        // the default time zone.
                        cal.setTime(new Date((dis.readInt() & 0xFFFFFFFFL) * 1000));
                        value = cal;
                    } else {
                        Calendar cal = Calendar.getInstance();
                        String s = null;
                        try {
                            s = new String(readByteSequence(dis), "ISO8859_1");
                        } catch (UnsupportedEncodingException e) {
                        }
                        // The text is read as YYYYMMDDTHHMMSS with an optional trailing Z: year at
                        // 0-4, month at 4-6, day at 6-8, the T at 8, then hour, minute and second.
                        // With Z the fields are taken as UTC, otherwise in the default time zone.
                        if (s.endsWith("Z")) cal.setTimeZone(TimeZone.getTimeZone("UTC"));
                        cal.set(Calendar.YEAR, Integer.parseInt(s.substring(0, 4)));
                        // Calendar months are zero based
                        cal.set(Calendar.MONTH, Integer.parseInt(s.substring(4, 6)) - 1);
                        cal.set(Calendar.DATE, Integer.parseInt(s.substring(6, 8)));
                        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(s.substring(9, 11)));
                        cal.set(Calendar.MINUTE, Integer.parseInt(s.substring(11, 13)));
                        cal.set(Calendar.SECOND, Integer.parseInt(s.substring(13, 15)));
                        value = cal;
                    }
                    break;

                default:
                    if (id >= 0xb0 && id <= 0xbf) { // 1 byte quantity
                        value = new Byte(dis.readByte());
                    } else if (id >= 0x30 && id <= 0x3f) {
                        try {
                            value = readUnicodeString(dis);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else if (id >= 0x70 && id <= 0x7f) {
                        value = readByteSequence(dis);
                    } else if (id >= 0xf0 && id <= 0xff) {
                        value = new Long(dis.readInt() & 0xFFFFFFFFL);
                    } else {
                        throw new RuntimeException("unknown id " + id);
                    }
            }
            storeHeader(new Integer(id), value);
        }
    }

    // byte sequence - prefixed with 2 byte unsigned integer length

    private byte[] readByteSequence(DataInputStream dis) throws IOException {
        // A zero-length sequence, meaning a length field of exactly 3, returns an empty array
        // without reading.
        byte[] value = new byte[readContentLength(dis, 3)];
        if (value.length > 0) {
            dis.readFully(value);
        }
        return value;
    }

    // null terminated byte string

    private String readAsciiString(DataInputStream dis) throws UnsupportedEncodingException, IOException {
        // The overhead of 4 includes the trailing zero byte, which is read and dropped after the
        // content.
        byte[] buffer = new byte[readContentLength(dis, 3 + 1)];
        dis.readFully(buffer);
        dis.read();
        return new String(buffer, "ISO8859_1");
    }

    // null terminated unicode text string - prefixed with 2 byte unsigned integer length

    private String readUnicodeString(DataInputStream dis) throws IOException {
        // Content bytes are halved into chars, each read high byte first, and the two-byte
        // terminator is consumed afterwards.
        char[] value = new char[readContentLength(dis, 3 + 2) / 2];
        for (int i = 0; i < value.length; i++) {
            value[i] = dis.readChar();
        }
        dis.readChar();
        return new String(value);
    }

    // 2 byte unsigned integer length, minus the bytes that are not content

    private static int readContentLength(DataInputStream dis, int overhead) throws IOException {
        // Rejecting lengths below the overhead keeps the computed array size from going negative;
        // e.g. a byte sequence with length field 2 throws instead of asking for -1 bytes.
        int len = dis.readUnsignedShort();
        if (len < overhead) {
            throw new IOException("invalid header length " + len);
        }
        return len - overhead;
    }

}

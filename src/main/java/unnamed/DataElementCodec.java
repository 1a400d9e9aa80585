/*
 * Converts Bluetooth SDP data elements to and from their wire form: a descriptor byte whose high
 * five bits name the type and whose low three bits hold a size index, then an optional big-endian
 * length prefix, then the payload. writeElement dispatches on the element's type and calls itself
 * for each child of a sequence or alternative, buffering the children so their byte count can be
 * prefixed first; encodeSize produces that prefix. readElement reverses the mapping, recursing
 * over a sequence's own bytes. Both directions read size indexes 5, 6 and 7 as a 1-, 2- or 4-byte
 * length that follows.
 */
package unnamed;

import com.soltaren.impronto.simulator.prmi.common.BluetoothUUID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.bluetooth.DataElement;
import javax.bluetooth.UUID;

public final class DataElementCodec {
    /**
     * Maps a nibble value 0 to 15 to its uppercase hex character, used when readElement spells out
     * received UUID bytes.
     */
    private static final char[] hexDigits = {
        // 0     1    2    3    4   5    6    7    8    9
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
        // 10    11   12   13   14   15
        'A', 'B', 'C', 'D', 'E', 'F'
    };

    private DataElementCodec() {}

    public static void writeElement(DataElement de, OutputStream out) throws IOException {
        int dataType = de.getDataType();

        switch (dataType) {
            case DataElement.NULL:
                out.write(new byte[] {0x00});
                break;

            // The javax.bluetooth constants for fixed-size types already hold their size index in
            // the low bits, so dataType is written unchanged as the descriptor here and in the
            // integer cases.
            case DataElement.BOOL:
                out.write(dataType);
                out.write(de.getBoolean() ? 0x01 : 0x00);
                break;

            case DataElement.INT_1:
            case DataElement.U_INT_1: {
                out.write(dataType);
                long longValue = de.getLong();
                // Only the low byte of the long is kept, so an INT_1 of -1 and a U_INT_1 of 255
                // both go out as 0xFF.
                out.write(new byte[] {(byte)longValue});
                break;
            }

            case DataElement.INT_2:
            case DataElement.U_INT_2: {
                out.write(dataType);
                long longValue = de.getLong();
                out.write(new byte[] {(byte)(longValue >> 8), (byte)(longValue)});
                break;
            }

            case DataElement.INT_4:
            case DataElement.U_INT_4: {
                out.write(dataType);
                long longValue = de.getLong();
                out.write(new byte[] {
                    (byte)(longValue >> 24), (byte)(longValue >> 16),
                    (byte)(longValue >> 8), (byte)(longValue)
                });
                break;
            }

            // The long is sent whole in eight big-endian bytes, so 1 becomes seven zero bytes
            // followed by 0x01.
            case DataElement.INT_8: {
                out.write(dataType);
                long value = de.getLong();
                out.write(new byte[] {
                    (byte)((value>>56) & 0xFF),
                    (byte)((value>>48) & 0xFF),
                    (byte)((value>>40) & 0xFF),
                    (byte)((value>>32) & 0xFF),
                    (byte)((value>>24) & 0xFF),
                    (byte)((value>>16) & 0xFF),
                    (byte)((value>>8) & 0xFF),
                    (byte)((value>>0) & 0xFF)
                });
                break;
            }

            // These values are held as raw byte arrays and are copied out verbatim; readElement
            // reads back 8 or 16 raw bytes the same way.
            case DataElement.U_INT_8:
            case DataElement.U_INT_16:
            case DataElement.INT_16:
                out.write(dataType);
                out.write((byte[])de.getValue());
                break;

            case DataElement.URL:
            case DataElement.STRING: {
                // The length counts encoded UTF-8 bytes, not characters, so "é" counts as 2.
                byte[] bytes = ((String)de.getValue()).getBytes("UTF-8");
                int sizeType;
                // Lengths 0 to 254 take index 5, 255 to 65534 index 6, larger ones index 7; these
                // bounds must stay equal to encodeSize's so the index and the prefix width agree.
                // A 300-byte string gets index 6 and the prefix 0x01 0x2C.
                if (bytes.length < 0xFF)
                    sizeType = 5;
                else if (bytes.length < 0xFFFF)
                    sizeType = 6;
                else
                    sizeType = 7;
                out.write(((dataType | sizeType) & 0xFF));
                out.write(encodeSize(bytes.length));
                out.write(bytes);
                break;
            }

            case DataElement.UUID: {
                int sizeType;
                byte[] uuidBytes;

                UUID uuid = (UUID)de.getValue();
                String svr_uuid = uuid.toString();
                String base_uuid = BluetoothUUID.BASE_UUID.toString();

                // A UUID whose text matches the base UUID from character 8 on is sent in short
                // form: if its first four characters also match, the 16-bit value in characters 4
                // to 8 goes out as 2 bytes with index 1, otherwise the first 8 characters go out
                // as 4 bytes with index 2. The substring calls expect at least 32 characters of
                // text.
                if (svr_uuid.endsWith(base_uuid.substring(8, base_uuid.length()))) {
                    if (svr_uuid.startsWith(base_uuid.substring(0, 4))) {
                        sizeType = 1;
                        long uuidValue = Integer.parseInt(svr_uuid.substring(4, 8), 16);
                        uuidBytes = new byte[] {
                            (byte)((uuidValue >> 8) & 0xFF),
                            (byte)(uuidValue & 0xFF)
                        };
                    } else {
                        sizeType = 2;
                        long uuidValue = Long.parseLong(svr_uuid.substring(0, 8), 16);
                        uuidBytes = new byte[] {
                            (byte)((uuidValue >> 24) & 0xFF),
                            (byte)((uuidValue >> 16) & 0xFF),
                            (byte)((uuidValue >> 8) & 0x0FF),
                            (byte)((uuidValue >> 0) & 0x0FF)
                        };
                    }
                } else {
                    // Any other UUID is sent whole with index 4 as 16 bytes, taken from four
                    // 8-digit hex groups in order.
                    sizeType = 4;
                    // Long.parseLong accepts groups above 0x7FFFFFFF, which Integer.parseInt would
                    // reject; the int cast keeps the low 32 bits, so "FFFFFFFF" becomes -1 and
                    // still yields the bytes FF FF FF FF.
                    int  p1 = (int)Long.parseLong(svr_uuid.substring(0, 8),  16);
                    int  p2 = (int)Long.parseLong(svr_uuid.substring(8, 16), 16);
                    int  p3 = (int)Long.parseLong(svr_uuid.substring(16, 24), 16);
                    int  p4 = (int)Long.parseLong(svr_uuid.substring(24, 32), 16);
                    uuidBytes = new byte[] {
                        (byte)((p1 >> 24) & 0xFF), (byte)((p1 >> 16) & 0xFF),
                        (byte)((p1 >> 8) & 0xFF), (byte)((p1 >> 0) & 0xFF),
                        (byte)((p2 >> 24) & 0xFF), (byte)((p2 >> 16) & 0xFF),
                        (byte)((p2 >> 8) & 0xFF), (byte)((p2 >> 0) & 0xFF),
                        (byte)((p3 >> 24) & 0xFF), (byte)((p3 >> 16) & 0xFF),
                        (byte)((p3 >> 8) & 0xFF), (byte)((p3 >> 0) & 0xFF),
                        (byte)((p4 >> 24) & 0xFF), (byte)((p4 >> 16) & 0xFF),
                        (byte)((p4 >> 8) & 0xFF), (byte)((p4 >> 0) & 0xFF),
                    };
                }
                out.write((byte)(dataType | sizeType));
                out.write(uuidBytes);
                break;
            }
            case DataElement.DATALT:
            case DataElement.DATSEQ: {
                // Children are encoded into a scratch buffer first because the length prefix,
                // which counts their bytes rather than their number, must be written before them.
                ByteArrayOutputStream tmpOut = new ByteArrayOutputStream();
                for (Enumeration e = (Enumeration)de.getValue(); e.hasMoreElements();) {
                    writeElement((DataElement)e.nextElement(), tmpOut);
                }
                byte[] bytes = tmpOut.toByteArray();

                // Two U_INT_1 children encode to 4 bytes, so the sequence gets index 5 and the
                // prefix 0x04.
                int size = bytes.length;
                int sizeType;
                if (size < 0xFF)
                    sizeType = 5;
                else if (size < 0xFFFF)
                    sizeType = 6;
                else
                    sizeType = 7;
                out.write(((dataType | sizeType) & 0xFF));
                out.write(encodeSize(size));
                out.write(bytes);
            }
        }
    }

    /**
     * Builds the big-endian length prefix for indexes 5, 6 and 7: 1 byte below 0xFF, 2 bytes below
     * 0xFFFF, 4 bytes otherwise. For 70000 it returns 00 01 11 70. A negative size falls into the
     * one-byte branch.
     */
    public static byte[] encodeSize(int size) {
        byte[] prefix = null;
        if (size < 0xFF) {
            prefix = new byte[] {(byte)size};
        } else if (size < 0xFFFF) {
            prefix = new byte[] {
                (byte)((size >>> 8) & 0xff),
                (byte)(size & 0xff)
            };
        } else {
            prefix = new byte[] {
                (byte)((size >>> 24) & 0xff),
                (byte)((size >>> 16) & 0xff),
                (byte)((size >>> 8) & 0xff),
                (byte)(size & 0xff)
            };
        }
        return prefix;
    }

    /**
     * Parse from a data input stream the next data element.
     */
    public static DataElement readElement(InputStream in) throws IOException {
        DataInputStream dis;
        // An existing DataInputStream is used as is, so recursive calls on a sequence's content
        // stream don't wrap it again.
        if (in instanceof DataInputStream) {
            dis = (DataInputStream)in;
        } else {
            dis = new DataInputStream(in);
        }

        DataElement retval = null;

        // A descriptor that matches no case leaves retval null, and null is returned after reading
        // only that byte.
        int typedescr = dis.readByte();

        long longValue;
        switch (typedescr) {
            case DataElement.NULL:
                retval = new DataElement(DataElement.NULL);
                break;

            case DataElement.U_INT_1:
                longValue = dis.readUnsignedByte();
                retval = new DataElement(typedescr, longValue);
                break;

            case DataElement.U_INT_2:
                longValue = dis.readUnsignedShort();
                retval = new DataElement(typedescr, longValue);
                break;

            case DataElement.U_INT_4:
                // readInt sign-extends, so the mask restores the unsigned value: bytes FF FF FF FF
                // give -1, then 4294967295.
                longValue = (long)dis.readInt();
                longValue &= 0xFFFFFFFFl;
                retval = new DataElement(typedescr,longValue);
                break;

            case DataElement.U_INT_8: {
                byte[] value = new byte[8];
                dis.readFully(value);
                retval = new DataElement(typedescr, value);
                break;
             }

            case DataElement.INT_1:
                longValue = dis.readByte();
                retval = new DataElement(typedescr,longValue);
                break;

            case DataElement.INT_2:
                longValue = dis.readShort();
                retval = new DataElement(typedescr,longValue);
                break;

            case DataElement.INT_4:
                longValue = dis.readInt();
                retval = new DataElement(typedescr,longValue);
                break;

            case DataElement.INT_8:
                longValue = dis.readLong();
                retval = new DataElement(typedescr,longValue);
                break;

            case DataElement.U_INT_16:
            case DataElement.INT_16: {
                byte[] value = new byte[16];
                dis.readFully(value);
                retval = new DataElement(typedescr, value);
                break;
            }

            case DataElement.STRING + 5:
            case DataElement.STRING + 6:
            case DataElement.STRING + 7:
            case DataElement.URL + 5:
            case DataElement.URL + 6:
            case DataElement.URL + 7: {
                // The low three bits give the size index, which selects how wide the length before
                // the UTF-8 bytes is.
                int size = typedescr & 7;
                if (size < 5 || size > 7) {
                    throw new IOException("invalid size " + size);
                } else if (size == 5) {
                    size = dis.readUnsignedByte();
                } else if (size == 6) {
                    size = dis.readUnsignedShort();
                } else {
                    size = dis.readInt();
                }
                byte[] value = new byte[size];
                dis.readFully(value);
                String stringValue = new String(value, "UTF-8");
                // Clearing the index bits recovers the plain type, so descriptor STRING + 5 yields
                // a STRING element.
                retval = new DataElement(typedescr&~7, stringValue);
                break;
            }

            case DataElement.BOOL: { 	// bool
                boolean b = (dis.readByte() == 1 ? true : false);
                retval = new DataElement(b);
                break;
            }

            case DataElement.DATALT + 5:
            case DataElement.DATALT + 6:
            case DataElement.DATALT + 7:
            case DataElement.DATSEQ + 5:
            case DataElement.DATSEQ + 6:
            case DataElement.DATSEQ + 7: {
                int size = typedescr & 7;
                int length = 0;
                if (size == 5) {
                    length = dis.readUnsignedByte();
                } else if (size == 6) {
                    length = dis.readUnsignedShort();
                } else if (size == 7) {
                    length = dis.readInt();
                }
                retval = new DataElement(typedescr&~7);
                // the elements are read from the sequence's own bytes, until none is left
                byte[] content = new byte[length];
                dis.readFully(content);
                // available() on a ByteArrayInputStream reports exactly its unread bytes, so the
                // loop ends at this sequence's end rather than the outer stream's; a length of 0
                // gives an element with no children.
                dis = new DataInputStream(new ByteArrayInputStream(content));

                while (dis.available() > 0) {
                    DataElement el = readElement(dis);
                    retval.addElement(el);
                }
                break;
            }

            case DataElement.UUID + 1:
            case DataElement.UUID + 2:
            case DataElement.UUID + 4: {
                int size = typedescr & 7;
                byte[] data = null;

                // Index 1, 2 and 4 mean 2, 4 and 16 UUID bytes.
                if (1 == size)         data = new byte[2];
                else if (2 == size)    data = new byte[4];
                else if (4 == size)    data = new byte[16];
                else throw new IOException("invalid UUID size " + size);

                dis.readFully(data);
                StringBuffer uuid = new StringBuffer();

                // low takes the upper nibble and high the lower one, and low is appended first, so
                // byte 0x1F gives "1F"; the & 0xf masks drop the byte's sign extension.
                for(int j = 0; j < data.length; j++) {
                    int byteValue = data[j];

                    int low = (byteValue >> 4) & 0xf;
                    int high = byteValue & 0xf;
                    uuid.append(hexDigits[low]).append(hexDigits[high]);
                }

                // The second argument marks the 2- and 4-byte forms as short UUIDs, so bytes 0x11
                // 0x01 arrive as the text "1101".
                UUID svr_uuid = new UUID(uuid.toString(), (size < 4));
                retval = new DataElement(DataElement.UUID, svr_uuid);
                break;
            }
        }
        return retval;
    }
}

/*
 * Builds a SETPATH request packet with code 133, whose two flag bytes are sent as the payload
 * ahead of the serialized headers; the bits match what SetPathOperation decodes.
 */
package unnamed;

import com.soltaren.impronto.obex.RequestHeaderSet;

import java.io.IOException;

public class SetPathRequestPacket extends ObexPacket {

    private final byte[] flags = new byte[2];

    public SetPathRequestPacket(RequestHeaderSet headers, boolean backup, boolean create, int maxSize) throws IOException {
        super(133, headers.serialize(), maxSize);
        flags[1] = 0;
        flags[0] = 0;
        if (backup) {
            flags[0] |= 0x01;
        }
        if (!create) {
            flags[0] |= 0x02;
        }
    }

    public byte[] getPayload() {
        return flags;
    }

}

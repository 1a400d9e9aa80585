/*
 * Builds a ConnectOperation for CONNECT packets. The header set is given 4, matching the four-byte
 * version, flags and packet-size prefix that ConnectPacket.getPayload builds. isFinalPacket is
 * ignored.
 */
package unnamed;

import com.soltaren.impronto.obex.RequestHeaderSet;

public final class ConnectRequestFactory extends RequestFactory {

    public ConnectRequestFactory() {
        // CONNECT opcode
        super(128);
    }

    public ServerRequest createRequest(byte[] headerData, boolean isFinalPacket) {
        RequestHeaderSet headers = new RequestHeaderSet(headerData, 4);
        return new ConnectOperation(headers, headerData);
    }

}

/*
 * Creates a PutRequest for each PUT packet and passes on whether that packet was final.
 */
package unnamed;

import com.soltaren.impronto.obex.RequestHeaderSet;

public final class PutRequestFactory extends RequestFactory {
    public PutRequestFactory() {
        // PUT opcode
        super(2);
    }

    /**
     * Clearing bit 0x80 lets both 2 and 130 (2 | 0x80) match.
     */
    public boolean matches(int code) {
        // PUT with or without the final bit
        return (code & ~0x80) == 2;
    }

    public ServerRequest createRequest(byte[] headerData, boolean isFinalPacket) {
        return new PutRequest(new RequestHeaderSet(headerData), isFinalPacket);
    }

}

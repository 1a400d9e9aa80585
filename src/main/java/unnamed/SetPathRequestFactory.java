/*
 * Builds a SetPathOperation for SETPATH packets. The header set is given
 * SetPathOperation.getFlagsLength() for the leading flag bytes, the raw data goes to the
 * operation, and isFinalPacket is ignored.
 */
package unnamed;

import com.soltaren.impronto.obex.RequestHeaderSet;

public final class SetPathRequestFactory extends RequestFactory {

    public SetPathRequestFactory() {
        // SETPATH opcode
        super(133);
    }

    public ServerRequest createRequest(byte[] headerData, boolean isFinalPacket) {
        RequestHeaderSet headers = new RequestHeaderSet(headerData,
                SetPathOperation.getFlagsLength());
        return new SetPathOperation(headers, headerData);
    }

}

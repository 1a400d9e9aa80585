/*
 * Parses a get request's header bytes into a GetOperation that keeps the final-bit flag, for
 * opcode 3 with or without bit 0x80.
 */
package unnamed;

import com.soltaren.impronto.obex.RequestHeaderSet;

public final class GetRequestFactory extends RequestFactory {
  public GetRequestFactory() {
    super(3);
  }

  // Matches the opcode with or without the final bit.
  public boolean matches(int op) {
    // For example 0x83 and 0x03 both mask to 3.
    return (op & ~0x80) == 3;
  }

  public ServerRequest createRequest(byte[] opHeaders, boolean finalBitSet) {
    RequestHeaderSet reqHeaders = new RequestHeaderSet(opHeaders);
    return new GetOperation(reqHeaders, finalBitSet);
  }
}

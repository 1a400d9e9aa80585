/*
 * Turns the header bytes of a request into a DisconnectRequest, passing opcode 129 to
 * RequestFactory and leaving the final-bit flag unused.
 */
package unnamed;

import com.soltaren.impronto.obex.RequestHeaderSet;

public final class DisconnectRequestFactory extends RequestFactory {
  public DisconnectRequestFactory() {
    super(129);
  }

  public ServerRequest createRequest(byte[] opHeaders, boolean finalBitSet) {
    RequestHeaderSet reqHeaders = new RequestHeaderSet(opHeaders);
    return new DisconnectRequest(reqHeaders);
  }
}

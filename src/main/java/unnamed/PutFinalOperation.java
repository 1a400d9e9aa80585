package unnamed;

import com.soltaren.impronto.obex.RequestHeaderSet;

public final class PutFinalOperation extends RequestFactory {
  public PutFinalOperation() {
    super(129);
  }

  public ServerRequest createRequest(byte[] opHeaders, boolean finalBitSet) {
    RequestHeaderSet reqHeaders = new RequestHeaderSet(opHeaders);
    return new DisconnectRequest(reqHeaders);
  }
}

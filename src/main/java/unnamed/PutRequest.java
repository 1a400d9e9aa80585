/*
 * Server side of an OBEX PUT that may span several packets. handle answers each non-final packet
 * with a continue reply and reads the next packet. Once a body header appears, it runs the
 * application's onPut on a HandlerThread while packets keep arriving into the same
 * AuthorizedOperation. On the final packet it replies with onPut's result, or with onDelete's
 * result if no packet carried a body. An ABORT packet ends the exchange with OK.
 */
package unnamed;

import static javax.obex.ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
import static javax.obex.ResponseCodes.OBEX_HTTP_OK;

import com.soltaren.impronto.obex.RequestHeaderSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.obex.Operation;
import javax.obex.ServerRequestHandler;

public final class PutRequest extends ServerRequest {
    /**
     * Whether the current packet had the final bit. It is updated as later PUT packets arrive.
     */
    private boolean finalPut;

    public PutRequest(RequestHeaderSet headers, boolean finalPut) {
        super(headers);
        this.finalPut = finalPut;
    }

    class PutCommand implements RequestHandlerCall {
        private Operation operation;

        public PutCommand(Operation operation) {
            this.operation = operation;
        }

        public int handle(ServerRequestHandler handler) {
            return handler.onPut(operation);
        }

    }

    public void handle(ServerRequestHandler handler, ConnectionState state)
            throws IOException {
        AuthorizedOperation operation = new AuthorizedOperation(state
                .getAuthenticator());
        HandlerThread thread = null;
        InputStream in = state.getInputStream();
        OutputStream out = state.getOutputStream();
        HeaderPacketWriter writer = new HeaderPacketWriter(state.getMaxPacketSize(),
                out);
        AbstractHeaderSet headers = this.headers;
        AbstractHeaderSet responseHeaders = operation.getOutgoingHeaders();

        try {
            while (true) {
                // Either BODY or END_OF_BODY counts, so a packet carrying only END_OF_BODY still
                // starts the handler.
                boolean hasBody = (headers.lookupHeader(AbstractHeaderSet.BODY) != null)
                        || (headers.lookupHeader(AbstractHeaderSet.END_OF_BODY) != null);
                operation.authorize(headers);
                // The handler thread starts only once, on the first packet with a body. Later
                // packets feed the same operation.
                if ((thread == null) && hasBody) {
                    thread = new HandlerThread();
                    thread.startCall(new PutCommand(operation), handler);
                }
                if (finalPut) {
                    int responseCode;
                    if (thread == null) {
                        // a final PUT without body is a delete request
                        RequestHeaderSet requestHeaders = new RequestHeaderSet();
                        responseCode = handler.onDelete(operation
                                .getReceivedHeaders(), requestHeaders);
                        operation.sendHeaders(requestHeaders);
                    } else {
                        try {
                            // Blocks until onPut returns, and its code passes through
                            // sanitizeResponseCode. An interrupt while waiting yields
                            // OBEX_HTTP_INTERNAL_ERROR.
                            responseCode = ResponseCodes
                                    .sanitizeResponseCode(thread.getResult());
                        } catch (InterruptedException e) {
                            responseCode = OBEX_HTTP_INTERNAL_ERROR;
                        }
                    }
                    sendWithConnectionId(responseCode, writer, handler,
                            responseHeaders);
                    return;
                }

                // Sending under the responseHeaders monitor keeps this write from overlapping
                // other code that synchronizes on the same header set.
                synchronized (responseHeaders) {
                    // continue
                    sendWithConnectionId(144,
                            writer, handler, responseHeaders);
                }
                ObexPacket packet = ObexPacket.read(in);
                // ABORT opcode
                if (packet.getCode() == 255) {
                    // The abort packet's headers are handed to the operation before the OK reply
                    // is sent.
                    operation.receiveHeaders(
                            new RequestHeaderSet(packet.getBody()));
                    synchronized (responseHeaders) {
                        sendWithConnectionId(OBEX_HTTP_OK, writer,
                                handler, responseHeaders);
                    }
                    finalPut = true;
                    return;
                }
                // The next packet is parsed as a new request. Only a PutRequest updates finalPut,
                // so a packet of another kind keeps the previous value and its headers are handled
                // as part of this PUT.
                ServerRequest request = ServerRequest.parse(packet);
                headers = request.headers;
                if (request instanceof PutRequest) {
                    finalPut = ((PutRequest) request).finalPut;
                }
            }
        } finally {
            // Runs on every exit, including after the final reply, an abort, or an I/O failure.
            operation.close();
        }
    }

}

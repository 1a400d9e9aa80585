/*
 * Serves a GET request by running the handler's onGet on a HandlerThread while this thread
 * exchanges packets with the client. The reply header set is both the data the handler fills and
 * the lock both threads synchronize on. In each round, when the request asked to block, the loop
 * waits until the handler has finished or produced headers, sends them with a continue code and
 * reads the client's next request. An abort request is answered with OK and ends the exchange.
 * Once the handler is done and nothing is left to send, the sanitized result of onGet goes out as
 * the final response, and the operation is closed in every case.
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

public final class GetOperation extends ServerRequest {

    private boolean blocking;

    public GetOperation(RequestHeaderSet headers, boolean blocking) {
        super(headers);
        this.blocking = blocking;
    }

    /**
     * Runs onGet on the handler thread and then flags completion under lock with notifyAll, so the
     * reply loop waiting on the same object wakes and sees isDone.
     */
    class GetCommand implements RequestHandlerCall {

        private final Operation operation;

        private final Object lock;

        private boolean done = false;

        public GetCommand(Operation op, Object lock) {
            this.operation = op;
            this.lock = lock;
        }

        public int handle(ServerRequestHandler handler) {
            int responseCode = handler.onGet(operation);
            synchronized (lock) {
                done = true;
                lock.notifyAll();
            }
            return responseCode;
        }

        /**
         * Read only while handle holds the same lock object, which makes the update from the
         * handler thread visible.
         */
        public boolean isDone() {
            return done;
        }
    }

    public void handle(ServerRequestHandler handler, ConnectionState conn) throws IOException {
        AuthorizedOperation operation = new AuthorizedOperation(conn.getAuthenticator());
        HandlerThread thread = new HandlerThread();

        final InputStream input = conn.getInputStream();
        final OutputStream output = conn.getOutputStream();

        final HeaderPacketWriter packetWriter = new HeaderPacketWriter(conn.getMaxPacketSize(), output);

        RequestHeaderSet requestHeaders = super.headers;
        AbstractHeaderSet replyHeaders = operation.getOutgoingHeaders();

        final GetCommand command = new GetCommand(operation, replyHeaders);

        thread.startCall(command, handler);

        try {
            int responseCode;
            do {
                operation.authorize(requestHeaders);

                synchronized (replyHeaders) {
                    if (blocking) {
                        // Waits while the handler is still running and has produced nothing, so an
                        // empty continue packet is not sent.
                        while (!command.isDone() && replyHeaders.hasNoHeaders()) {
                            try {
                                replyHeaders.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Leaves the loop only when the handler has finished and all its headers have
                    // been sent.
                    if (command.isDone() && replyHeaders.hasNoHeaders()) {
                        break;
                    }
                    sendWithConnectionId(144, packetWriter, handler, replyHeaders); // continue
                    replyHeaders.notifyAll();
                }

                ObexPacket request = ObexPacket.read(input);

                // abort request
                if (request.getCode() == 255) {
                    operation.authorize(new RequestHeaderSet(request.getBody()));
                    synchronized (replyHeaders) {
                        sendWithConnectionId(OBEX_HTTP_OK, packetWriter, handler, replyHeaders);
                    }
                    return;
                }

                ServerRequest nextRequest = ServerRequest.parse(request);
                requestHeaders = nextRequest.headers;
                // The next request must parse as a GetOperation; its blocking flag decides whether
                // the next round waits.
                blocking = ((GetOperation) nextRequest).blocking;

            } while (true);

            try {
                responseCode = ResponseCodes.sanitizeResponseCode(thread.getResult());
            } catch (InterruptedException e) {
                responseCode = OBEX_HTTP_INTERNAL_ERROR;
            }

            sendWithConnectionId(responseCode, packetWriter, handler, replyHeaders);
        } finally {
            // Runs on the abort return and on exceptions as well as after the final response.
            operation.close();
        }
    }

}

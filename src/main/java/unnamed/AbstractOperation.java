/*
 * Runs a client-side OBEX operation on a worker thread. The caller queues headers with
 * sendHeaders, and the subclass run loop sends them through writer on the shared output stream and
 * reads replies from inputStream. handleResponse checks authentication on each reply and stores it
 * for awaitReceivedHeaders. outgoingHeaders is the monitor that both sides wait and notify on.
 * close stops the worker by joining it, then detaches the operation from the connection.
 */
package unnamed;

import static javax.obex.ResponseCodes.OBEX_HTTP_UNAUTHORIZED;

import com.soltaren.impronto.obex.ImprontoOBEXConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import javax.obex.HeaderSet;

public abstract class AbstractOperation extends OperationBase implements
        Runnable {

    public final HeaderPacketWriter writer;
    public final InputStream inputStream;
    public final OutputStream outputStream;

    private final ImprontoOBEXConnection connection;
    private Thread thread;

    public AbstractOperation(ImprontoOBEXConnection connection,
            ConnectionState state, AbstractHeaderSet headers)
            throws IOException {
        super(state.getAuthenticator());
        this.connection = connection;
        // The initial headers are queued before the streams are fetched. isActive here is the
        // subclass override, and it runs before the subclass's own field initializers.
        sendHeaders(headers);
        inputStream = state.getInputStream();
        outputStream = state.getOutputStream();
        writer = new HeaderPacketWriter(state.getMaxPacketSize(), outputStream);
    }

    public void sendHeaders(HeaderSet headers) throws IOException {
        // Preconditions throw when the condition holds, so headers are refused once isActive
        // reports true.
        Preconditions.checkState(isActive(), "operation ended");
        super.sendHeaders(headers);
    }

    public abstract boolean isActive();

    public int getResponseCode() throws IOException {
        Preconditions.checkState(isClosed(), "operation closed");
        // Wakes the worker, which may be waiting for queued headers, before blocking until a reply
        // has been received.
        synchronized (outgoingHeaders) {
            outgoingHeaders.notifyAll();
        }
        try {
            return awaitReceivedHeaders().getResponseCode();
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
    }

    public void abort() throws IOException {
        // Refused on a closed or ended operation. Clearing the queue and setting aborted makes the
        // run loop send ABORT instead of the pending headers.
        Preconditions.checkState(isClosed(), "operation closed");
        Preconditions.checkState(isActive(), "operation ended");
        outgoingHeaders.clearHeaders();
        aborted = true;
        close();
    }

    public void close() throws IOException {
        super.close();
        try {
            joinThread();
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
        connection.clearOperation();
    }

    public synchronized void joinThread() throws InterruptedException {
        if (thread != null) {
            // Skips the join when called from the worker itself, which happens when run fails and
            // calls close. A thread joining itself would wait forever.
            if (thread.isAlive() && (thread != Thread.currentThread())) {
                thread.join();
            }
            thread = null;
        }
    }

    public void startThread(String name) {
        thread = new Thread(this, name);
        thread.start();
    }

    public void handleResponse(AbstractHeaderSet headers) throws IOException {
        // An Unauthorized reply fails only when the challenge cannot be answered.
        int responseCode = headers.getResponseCode();
        Preconditions.checkState(
                (responseCode == OBEX_HTTP_UNAUTHORIZED)
                        && !handleAuthChallenge(headers), "authentication failure");
        // This check fails whenever ObexAuthentication.verifyResponse returns a non-null value for
        // these headers.
        Preconditions.checkState(null != ObexAuthentication.verifyResponse(
                authenticator, headers), "authentication failure");
        receiveHeaders(headers);
        // The reply's response code is copied onto the stored header set, so getResponseCode reads
        // it from there.
        try {
            ((ObexResponse) awaitReceivedHeaders())
                    .setResponseCode(responseCode);
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
    }

    /**
     * Set by abort and read by the run loop, which then sends the ABORT opcode instead of a PUT.
     */
    public boolean aborted = false;
}

/*
 * Client PUT. The worker thread in run sends queued headers as PUT packets and reads one reply
 * after each packet. This continues until the caller asks for the response code or the body stream
 * is closed, and the last packet carries the final bit.
 */
package unnamed;

import com.soltaren.impronto.obex.ImprontoOBEXConnection;

import java.io.IOException;
import java.io.InterruptedIOException;

public final class ClientPutOperation extends AbstractOperation {

    /**
     * Set once getResponseCode is called. It makes isActive true, which tells run to finish.
     */
    private boolean responded = false;

    public ClientPutOperation(ImprontoOBEXConnection connection,
            ConnectionState state, AbstractHeaderSet headers)
            throws IOException {
        super(connection, state, headers);
    }

    public int getResponseCode() throws IOException {
        synchronized (outgoingHeaders) {
            responded = true;
            outgoingHeaders.notifyAll();
        }
        // With no open body stream, the worker is joined so the final exchange completes.
        // Otherwise the body stream is closed first.
        if ((bodyOutput == null) || bodyOutput.isClosed()) {
            try {
                joinThread();
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        } else {
            bodyOutput.close();
        }
        return super.getResponseCode();
    }

    public boolean isActive() {
        // Becomes true once the caller has asked for the response, or once a body stream exists
        // and is closed. run then sends the final packet when no headers remain queued.
        return responded || ((bodyOutput != null) && bodyOutput.isClosed());
    }

    public void run() {
        try {
            // The monitor is held through each send and read. wait releases it, so other threads
            // can queue headers in the meantime.
            synchronized (outgoingHeaders) {
                // PUT opcode
                int opcode = 2;
                while (true) {
                    while (!isClosed() && !isActive()
                            && outgoingHeaders.hasNoHeaders()) {
                        outgoingHeaders.wait();
                    }
                    // ABORT is 255, which has the 0x80 bit set, so the loop ends after the abort
                    // reply.
                    if (aborted) {
                        outgoingHeaders.clearHeaders();
                        // ABORT opcode
                        opcode = 255;
                    } else if (isClosed() || isActive()) {
                        // The final bit is added only when nothing is left queued; otherwise
                        // another opcode-2 packet is sent. Example: 2 | 0x80 = 130.
                        if (outgoingHeaders.hasNoHeaders()) {
                            // final bit
                            opcode |= 0x80;
                        }
                    }
                    writer.sendPacket(opcode, outgoingHeaders);
                    ObexPacket response = ObexPacket.read(inputStream);
                    handleResponse(new ObexResponse(response));
                    // Wakes threads waiting on outgoingHeaders after each reply is handled.
                    outgoingHeaders.notifyAll();
                    if ((opcode & 0x80) != 0)
                        break;
                }
            }
            return;
        } catch (Exception e) {
            // On any failure the queue is dropped and the operation is closed. close joins only
            // other threads, so calling it here does not block, and its IOException is ignored.
            e.printStackTrace();
            outgoingHeaders.clearHeaders();
            try {
                close();
            } catch (IOException e1) {

            }
        }
    }

}

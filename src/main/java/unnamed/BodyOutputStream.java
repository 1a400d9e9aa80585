/*
 * Output stream for an operation's body: each write appends bytes to the operation's outgoing
 * header set, from which another thread sends them in packets. flush waits on that header set's
 * monitor until the body has drained. close flushes, adds an empty END_OF_BODY header and then
 * joins the operation's thread when the connection is an AbstractOperation.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

public final class BodyOutputStream extends OutputStream {

    private final OperationBase connection;

    private final AbstractHeaderSet headers;

    public BodyOutputStream(final OperationBase connection) {
        this.connection = connection;

        this.headers = connection.getOutgoingHeaders();
        // An empty BODY entry marks that a body is on its way before any bytes are written.
        this.headers.storeHeader(AbstractHeaderSet.BODY, new byte[0]);
    }

    public void write(int b) throws IOException {
        singleByte[0] = (byte) (b & 0xff);
        write(singleByte);
    }

    public void write(byte[] bytes) throws IOException {
        write(bytes, 0, bytes.length);
    }

    public void write(byte[] bytes, int ofs, int len) throws IOException {
        Preconditions.checkState(closed, "closed");
        headers.appendBody(bytes, ofs, len);
    }

    public boolean isClosed() {
        return closed;
    }

    public void flush() throws IOException {
        // wait for the lower layers to transfer the data

        synchronized (this.headers) {
            do {
                // Wakes the sending side before checking, since it may be waiting on the same
                // monitor for data.
                headers.notifyAll();

                if (headers.lookupHeader(AbstractHeaderSet.BODY) == null ||
                        headers.size() == 0) {
                    break;
                }

                try {
                    headers.wait();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            } while (true);
        }
    }

    public synchronized void close() throws IOException {
        // The closing flag makes a second close skip the flush and the END_OF_BODY header, though
        // it still joins the thread.
        if (!closing) {
            synchronized (headers) {
                closing = true;
                flush();
                headers.storeHeader(AbstractHeaderSet.END_OF_BODY, new byte[0]);
                closed = true;
                headers.notifyAll();
            }
        }

        if (connection instanceof AbstractOperation) {
            try {
                ((AbstractOperation) connection).joinThread();
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
    }

    private final byte[] singleByte = new byte[1];

    private boolean closed = false;

    private boolean closing = false;

}

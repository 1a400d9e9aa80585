/*
 * Provides an RFCOMM stream connection whose streams forward reads and writes to the stack through
 * the inherited reference. Each open*Stream call returns one shared stream per direction, created
 * on first use. A stream is refused after close or when the access mode excludes its direction.
 * The underlying connection is released only after the connection and every opened stream are
 * closed. close, closeInputStream and closeOutputStream each end in closeIfDone, which calls
 * ConnectionStub.close once the connection is marked closed and both stream fields are null.
 */
package com.soltaren.impronto.simulator.prmi.client;

import com.soltaren.impronto.simulator.prmi.common.InputBuffer;
import com.soltaren.impronto.simulator.prmi.common.ObjectReference;
import com.soltaren.impronto.simulator.prmi.common.StackProxy;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * This class is a proxy connection that mirrors a server-side RFCOMM connection
 * and its streams.
 */
public final class RFCommConnectionStub
    extends ConnectionStub
    implements StreamConnection
{
    /**
     * Null until a stream is opened, and reset to null when that stream closes, so closeIfDone can
     * treat null as nothing left to close.
     */
    private RFCommOutputStream outputStream = null;
    private RFCommInputStream inputStream = null;
    /**
     * Set by close; it blocks new streams but leaves already open streams working until they are
     * closed themselves.
     */
    private boolean closed;

    public RFCommConnectionStub(StackProxy stack, ObjectReference ref, int mode, boolean secure)
    {
        super( stack, ref, mode, secure);
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        return new DataOutputStream(openOutputStream());
    }

    public synchronized OutputStream openOutputStream() throws IOException {
        if (closed) throw new IOException("closed");

        // A READ connection refuses an output stream, while WRITE and READ_WRITE allow it.
        if (this.mode == Connector.READ) {
            throw new IOException("read-only connection");
        }

        // Created once and reused, so repeated calls return the same stream object.
        if (this.outputStream == null)
            this.outputStream = new RFCommOutputStream();

        return this.outputStream;
    }

    private void remoteWrite(byte[] b, int off, int len) throws IOException {
        // Only IO_EXCEPTION counts as failure; any other code from write is taken as success.
        if (ObjectReference.IO_EXCEPTION == stack.write(reference, b, off, len))
            throw new IOException();
    }


    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(openInputStream());
    }

    public synchronized InputStream openInputStream() throws IOException {
        if (closed) throw new IOException("closed");

        if (this.mode == Connector.WRITE) {
            throw new IOException("write-only connection");
        }

        if (inputStream == null)
            inputStream = new RFCommInputStream();

        return inputStream;
    }

    private class RFCommInputStream extends InputStream {
        private final RFCommConnectionStub owner = RFCommConnectionStub.this;
        private final byte[] buffer = new byte[1];
        private boolean closed = false;
        private boolean endOfStream = false;

        public int available() throws IOException {
            ensureOpen();
            return owner.remoteAvailable();
        }

        public int read() throws IOException {
            ensureOpen();
            // Goes through the array path so end-of-stream handling is shared. The byte is masked
            // to 0..255, so 0xF0 returns 240 rather than -16.
            int rc = read(buffer);
            if (rc == -1) return -1;
            return 0xFF & buffer[0];
        }

        public int read(byte[] b) throws IOException {
            ensureOpen();
            return read(b, 0, b.length);
        }

        public int read(byte[]b, int off, int len) throws IOException {
            ensureOpen();
            // The off+len < 0 test catches int overflow: off 1 and len Integer.MAX_VALUE wrap to a
            // negative sum.
            if (off < 0 || len < 0 || off+len > b.length || off+len < 0) {
                throw new IndexOutOfBoundsException();
            }
            if (len == 0) {
                return 0;
            } else {
                // Once a remote read has returned zero bytes, later reads return -1 without
                // calling the stack again.
                if (endOfStream) return -1;
                int rc = owner.remoteRead(b, off, len);
                // A zero-length answer is taken as end of stream, because remoteRead returns only
                // after the NO_DATA_TO_READ polling has ended.
                if (rc == 0) {
                    rc = -1;
                    endOfStream = true;
                }
                return rc;
            }
        }

        public synchronized void close() throws IOException
        {
            if (!closed) {
                closed = true;
                // Clearing the owner's stream reference may complete a close of the connection
                // that was waiting on this stream.
                owner.closeInputStream();
            }
        }

        private synchronized void ensureOpen() throws IOException {
            if (closed) throw new IOException();
        }
    }

    private int remoteAvailable() throws IOException {
        int available = this.stack.available(this.reference);
        if (available == ObjectReference.IO_EXCEPTION) throw new IOException();
        return available;
    }

    private int remoteRead(byte[] b, int off, int len) throws IOException {
        System.out.println("read "+len+" at "+off);
        InputBuffer response = null;

        // Polls every 500 ms while the stack reports NO_DATA_TO_READ, so a read blocks until data,
        // end of stream or an error arrives; an interrupt becomes InterruptedIOException.
        while (true) {
            response = this.stack.read(this.reference, len);
            if (response.status == ObjectReference.NO_DATA_TO_READ) {
                // re-try
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            } else {
                break;
            }
        }
        if (response.status == ObjectReference.IO_EXCEPTION) {
            throw new IOException();
        }
        else if (response.status > 0) {
            // Data is written starting at off, and the count returned is the length of the buffer
            // the stack sent.
            System.arraycopy(response.buffer, 0, b, off, response.buffer.length);
        }
        System.out.println("read "+response.buffer.length);
        return response.buffer.length;
    }

    private class RFCommOutputStream extends OutputStream {
        private final RFCommConnectionStub owner = RFCommConnectionStub.this;
        public boolean closed = false;
        public byte[] buffer = new byte[1];

        public void write(int b) throws IOException {
            buffer[0] = (byte) b;
            write(buffer);
        }

        public void write(byte[] b) throws IOException {
            write(b, 0, b.length);
        }

        public void write(byte[] b, int off, int len) throws IOException {
            ensureOpen();
            // ORing the four values gives a negative result if any one of them is negative, so a
            // single test catches a negative off or len, overflow of off+len, and off+len past the
            // end of the array.
            if ((off | len | (off + len) | (b.length - (off + len))) < 0)
                throw new IndexOutOfBoundsException();
            // Zero-length writes make no remote call.
            if (len > 0) owner.remoteWrite(b, off, len);
        }

        public synchronized void close() throws IOException {
            if (!closed) {
                closed = true;
                owner.closeOutputStream();
            }
        }

        private synchronized void ensureOpen() throws IOException {
            if (closed) throw new IOException();
        }
    }

    public final synchronized void close() throws IOException {
        // Marks the connection closed first, so if streams are still open the remote close waits
        // until the last one closes.
        closed = true;
        closeIfDone();
    }

    private synchronized void closeInputStream() throws IOException {
        // The null check means a second close of the same stream does nothing, so closeIfDone runs
        // once per stream.
        if (this.inputStream != null) {
            this.inputStream = null;
            closeIfDone();
        }
    }

    private synchronized void closeOutputStream() throws IOException {
        if (outputStream != null) {
            outputStream = null;
            closeIfDone();
        }
    }

    /**
     * Not synchronized itself, but every caller holds this object's lock when calling it.
     */
    private void closeIfDone() throws IOException {
        if (closed && inputStream == null && outputStream == null) {
            super.close();
        }
    }
}

/*
 * Blocking FIFO of byte arrays handed from a producer calling put to a consumer calling read or
 * readByte. Readers wait until a chunk arrives or close is called; after close, reads drain what
 * is left and then return -1. readOffset is the position inside the first chunk, which is removed
 * once fully read.
 */
package unnamed;

import java.util.Vector;

public final class ByteQueue {

    private int count = 0;

    private int readOffset = 0;

    private boolean closed = false;

    private final Vector chunks = new Vector();

    public synchronized void put(byte[] chunk) {
        // Empty chunks are dropped so peekChunk never returns a chunk with nothing to read.
        if (chunk.length > 0) {
            chunks.addElement(chunk);
            count++;
        }
        notify();
    }

    private byte[] peekChunk() throws InterruptedException {
        while (count == 0 && !closed) {
            wait();
        }

        return count > 0 ? (byte[]) chunks.firstElement() : null;
    }

    public synchronized int read(byte[] buf, int ofs, int len) throws InterruptedException {
        if (buf == null) {
            throw new NullPointerException();
        }

        // Any negative term makes the OR negative, including ofs+len overflowing int, e.g. ofs 2
        // with len Integer.MAX_VALUE.
        if ((ofs | len | (ofs + len) | (buf.length - (ofs + len))) < 0) {
            throw new IndexOutOfBoundsException("buffer=" + buf.length + " off=" + ofs + " len=" + len);
        }

        byte[] chunk = peekChunk();
        if (chunk == null) return -1;

        int count = chunk.length - readOffset;
        // A read returns at most the rest of the first chunk, so it may return fewer than len
        // bytes even when more chunks are queued.
        if (len >= count) {
            chunks.removeElement(chunk);
            this.count -= 1;
            System.arraycopy(chunk, readOffset, buf, ofs, count);
            readOffset = 0;
            return count;
        } else {
            System.arraycopy(chunk, readOffset, buf, ofs, len);
            readOffset += len;
            return len;
        }
    }

    public synchronized int readByte() throws InterruptedException {
        byte[] chunk = peekChunk();
        if (chunk == null) return -1;

        if (readOffset == chunk.length - 1) {
            chunks.removeElement(chunk);
            this.count -= 1;
            int ret = chunk[readOffset] & 0xff;
            readOffset = 0;
            return ret;
        } else {
            return chunk[readOffset++] & 0xff;
        }
    }

    public synchronized void close() {
        closed = true;
        notify();
    }

}

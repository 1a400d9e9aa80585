/*
 * Result of a read. A status of zero or more is the count of bytes held in buffer; a negative
 * status carries no data, and buffer is then null.
 */
package com.soltaren.impronto.simulator.prmi.common;

public final class InputBuffer {

    public final int status;
    public final byte[] buffer;

    public InputBuffer(int status) {
        this.status = status;
        this.buffer = null;
    }

    public InputBuffer(int status, byte[] buffer) {
        this.status = status;
        // The array has exactly status bytes, so the source must hold at least that many. A status
        // of 0 gives an empty array.
        this.buffer = new byte[status];
        if (status > 0) System.arraycopy(buffer, 0, this.buffer, 0, status);
    }

}

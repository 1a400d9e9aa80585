package com.soltaren.impronto.obex;

import java.io.IOException;

import unnamed.AbstractHeaderSet;

public final class RequestHeaderSet extends AbstractHeaderSet {

    public RequestHeaderSet() {
    }

    public RequestHeaderSet(byte data[], int offset) {
        super(data, offset);
    }

    public RequestHeaderSet(byte data[]) {
        super(data, 0);
    }

    /**
     * A request header set has no response code, so this always throws IOException.
     */
    public int getResponseCode() throws IOException {
        throw new IOException();
    }
}

/*
 * Provides a packet-oriented L2CAP channel that forwards every call to the stack with the
 * inherited reference. receive keeps polling the stack until data or an error arrives. send, ready
 * and the MTU queries turn negative answers into IOException.
 */
package com.soltaren.impronto.simulator.prmi.client;

import com.soltaren.impronto.simulator.prmi.common.InputBuffer;
import com.soltaren.impronto.simulator.prmi.common.ObjectReference;
import com.soltaren.impronto.simulator.prmi.common.StackProxy;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.bluetooth.L2CAPConnection;

/**
 * A client-side L2CAP data connection.
 */
public final
class L2CAPConnectionStub extends ConnectionStub implements L2CAPConnection
{
    public L2CAPConnectionStub(StackProxy stack, ObjectReference ref,
                         int mode, boolean secure)
    {
        super( stack, ref, mode, secure );
    }

    public boolean ready() throws IOException {
        // A negative answer is an error, 0 means no packet is waiting, and any positive value
        // means one is.
        int response = stack.isConnectionReady(reference);
        System.out.println("ready "+response);
        if (response < 0) throw new IOException();
        return response > 0;
    }

    public int receive(byte[] data) throws IOException {
        System.out.println("receive "+data.length);
        InputBuffer response;

        // Polls every 500 ms while the stack reports NO_DATA_TO_READ, so receive blocks until a
        // packet, an error or an interrupt arrives; an interrupt is rethrown as
        // InterruptedIOException.
        while (true) {
            // data.length is sent as the largest packet the caller can accept.
            response = stack.receive(reference, data.length);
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
        } else if (response.status > 0) {
            System.arraycopy(response.buffer, 0, data, 0, response.buffer.length);
        }
        System.out.println("received "+response.buffer.length);
        return response.buffer.length;
    }

    public void send(byte[] data) throws IOException {
        System.out.println("send");
		// The null check runs before the remote call, so no request is sent for a null packet.
		if (data == null) throw new NullPointerException();
        if (ObjectReference.IO_EXCEPTION == stack.send(reference, data))
            throw new IOException("sending "+data.length+" bytes");
    }

    public int getReceiveMTU() throws IOException {
        // A negative MTU means failure; zero or more is returned as given.
        int result = stack.getReceiveMTU(reference);
        System.out.println("receiveMTU "+result);
        if (result < 0) throw new IOException();
        return result;
    }

    public int getTransmitMTU() throws IOException {
        int result = stack.getTransmitMTU(reference);
        System.out.println("transmitMTU "+result);
        if (result < 0) throw new IOException();
        return result;
    }

}

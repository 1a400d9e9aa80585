/*
 * Wraps one connection held by a remote stack. Each operation sends the stored reference through
 * the StackProxy and turns the answer into a return value or an exception. Subclasses add the
 * data-transfer calls for their kind of connection and use the public constructor fields directly.
 * authorize, isAuthorized and encrypt share checkStatus, so all three map status codes the same
 * way.
 */
package com.soltaren.impronto.simulator.prmi.client;

import com.soltaren.impronto.simulator.prmi.common.ObjectReference;
import com.soltaren.impronto.simulator.prmi.common.StackProxy;

import java.io.IOException;

import javax.bluetooth.RemoteDevice;
import javax.microedition.io.Connection;

/**
 * A client-side Connection.  Class implementations that implement a particular
 * kind of Connection interface derive from this class.
 *
 * @see RFCommConnectionStub
 * @see L2CAPConnectionStub
 */
public class ConnectionStub implements Connection {
    /**
     * Shared with subclasses, which make their own stack calls with reference.
     */
    public final StackProxy stack;
    public final ObjectReference reference;
    /**
     * The access mode given when the connection was opened; RFCommConnectionStub compares it with
     * Connector.READ and Connector.WRITE to refuse a stream direction.
     */
    public final int mode;
    public final boolean secure;

    public ConnectionStub(StackProxy stack, ObjectReference ref, int mode, boolean secure) {
        this.stack = stack;
        this.reference = ref;
        this.mode = mode;
        this.secure = secure;
    }

    public RemoteDevice getRemoteDevice() throws IOException {
        System.out.println("getAddresForConnection "+reference);
        String address = stack.getAddressForConnection(reference);
        // An empty address is how the stack reports that there is no peer, so it becomes an
        // IOException rather than a device with an empty address.
        if ("".equals(address)) throw new IOException();
        System.out.println("getAddresForConnection "+address);
        return new RemoteDeviceStub(address);
    }

    public boolean authorize(String address) throws IOException {
        int result = stack.authorize(reference, address);
        return checkStatus(result);
    }

    public boolean isAuthorized(String address) throws IOException {
        int result = stack.isAuthorized(reference, address);
        return checkStatus(result);
    }

    public boolean encrypt(String address, boolean on) throws IOException {
        int result = stack.encrypt(reference, address, on);
        return checkStatus(result);
    }

    // -4: illegal argument, -1: I/O error, 0: false, anything else: true
    private boolean checkStatus(final int result) throws IOException {
        switch(result) {
            // This is an unchecked exception, so it escapes even though the method declares only
            // IOException.
            case ObjectReference.ILLEGAL_ARGUMENT_EXCEPTION: throw new IllegalArgumentException();
            case ObjectReference.IO_EXCEPTION: throw new IOException();
            case 0: return false;
            default: return true;
        }
    }

    public void close() throws IOException {
        System.out.println("close "+reference);
        // Only the IO_EXCEPTION code counts as failure; any other result from the stack is treated
        // as a successful close.
        if (ObjectReference.IO_EXCEPTION == stack.close(reference))
            throw new IOException();
    }

}

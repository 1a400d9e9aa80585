package com.soltaren.prmi;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Server end of a PRMI connection: reads each request's two-byte method id and hands the call to
 * the subclass, which reads the arguments and writes the reply. run returns once the peer has
 * closed the connection or a call fails.
 */
public abstract class Adapter implements Runnable {

    private final TransportHelper helper;

    public Adapter(TransportHelper helper) throws IOException {
        this.helper = helper;
    }

    public abstract void call(int methodId, DataInputStream input, DataOutputStream output)
            throws IOException;

    public void run() {
        try {
            while (true) {
                int methodId;
                try {
                    methodId = helper.input.readUnsignedShort();
                } catch (EOFException e) {
                    break;
                }
                call(methodId, helper.input, helper.output);
            }
        } catch (IOException e) {
            // the peer went away in the middle of a call, or sent an unknown method id
        } finally {
            try {
                helper.socket.close();
            } catch (IOException e) {
            }
        }
    }
}

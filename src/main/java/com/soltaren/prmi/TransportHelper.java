package com.soltaren.prmi;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * The two streams of one PRMI connection, at either end. The output is buffered, so a message
 * leaves in one write when it is flushed.
 */
public class TransportHelper {

    public final Socket socket;
    public final DataInputStream input;
    public final DataOutputStream output;

    public TransportHelper(Socket socket) throws IOException {
        this.socket = socket;
        socket.setTcpNoDelay(true);
        input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }
}

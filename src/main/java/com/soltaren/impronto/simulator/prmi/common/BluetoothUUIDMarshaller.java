/*
 * Sends a UUID as the UTF string from toString and rebuilds it with the string constructor. That
 * constructor always reads the text in long form.
 */
package com.soltaren.impronto.simulator.prmi.common;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class BluetoothUUIDMarshaller {

    public static BluetoothUUID readObject(DataInputStream in) throws IOException {
        return new BluetoothUUID(in.readUTF());
    }

    public static void writeObject(BluetoothUUID data, DataOutputStream out) throws IOException {
        out.writeUTF(data.toString());
    }

}

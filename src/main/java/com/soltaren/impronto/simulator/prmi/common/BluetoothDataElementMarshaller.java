/*
 * Writes a BluetoothDataElement to a data stream and reads it back. A leading boolean flag, true
 * when the element is null, comes first; the DataElementCodec encoding follows only when an
 * element is present. readObject must consume fields in that same order.
 */
package com.soltaren.impronto.simulator.prmi.common;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.DataElementCodec;

public class BluetoothDataElementMarshaller {

    public static BluetoothDataElement readObject(DataInputStream in) throws IOException {
        boolean nullFlag = in.readBoolean();
        if (nullFlag) {
            return null;
        }
        // Passing the decoded element through copy turns it into this subclass; an unsupported
        // type tag fails there.
        return BluetoothDataElement.copy(DataElementCodec.readElement(in));
    }

    public static void writeObject(BluetoothDataElement obj, DataOutputStream out) throws IOException {
        out.writeBoolean(obj == null);
        if (obj != null) {
            DataElementCodec.writeElement(obj, out);
        }
    }

}

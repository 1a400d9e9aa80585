/*
 * Sends a device class as a single 4-byte int produced by intValue. On reading, that int rebuilds
 * it through the int constructor, so a value survives the round trip.
 */
package com.soltaren.impronto.simulator.prmi.common;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class BluetoothDeviceClassMarshaller {

    public static BluetoothDeviceClass readObject(DataInputStream in) throws IOException {
        return new BluetoothDeviceClass(in.readInt());
    }

    public static void writeObject(BluetoothDeviceClass data, DataOutputStream out) throws IOException {
        out.writeInt(data.intValue());
    }

}

/*
 * Serializes a DiscoveredDevice as its address in writeUTF form followed by the device class int.
 * readObject reads those two fields in exactly that order, so the two methods must change
 * together.
 */
package com.soltaren.impronto.simulator.prmi.common;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class DiscoveredDeviceMarshaller {

    public static DiscoveredDevice readObject(DataInputStream in) throws IOException {
        String address = in.readUTF();
        BluetoothDeviceClass deviceClass = BluetoothDeviceClassMarshaller.readObject(in);
        return new DiscoveredDevice(address, deviceClass);
    }

    public static void writeObject(DiscoveredDevice e, DataOutputStream out) throws IOException {
        // writeUTF throws NullPointerException on a null address, and a null device class fails in
        // intValue.
        out.writeUTF(e.getBluetoothAddress());
        BluetoothDeviceClassMarshaller.writeObject(e.getDeviceClass(), out);
    }

}

/*
 * UUID subclass built from text in 128-bit form, so that a copy can be made from any UUID's
 * string.
 */
package com.soltaren.impronto.simulator.prmi.common;

import javax.bluetooth.UUID;

public class BluetoothUUID extends UUID {
    public BluetoothUUID(String source) {
        super(source, false);
    }

    public BluetoothUUID(UUID source) {
        this(source.toString());
    }

    /**
     * Standard Bluetooth base UUID in its full 32-hex-digit form.
     */
    public final static UUID BASE_UUID = new UUID("0000000000001000800000805F9B34FB", false);
}

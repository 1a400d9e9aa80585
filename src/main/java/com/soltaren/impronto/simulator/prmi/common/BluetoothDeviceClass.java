/*
 * Wraps a device class record so that it can travel as one int. OR-ing the major class, minor
 * class and service class bits of any DeviceClass rebuilds the same record.
 */
package com.soltaren.impronto.simulator.prmi.common;

public final class BluetoothDeviceClass extends javax.bluetooth.DeviceClass {

    public BluetoothDeviceClass(int record) {
        super(record);
    }

    public BluetoothDeviceClass(javax.bluetooth.DeviceClass dc) {
        this(pack(dc));
    }

    public int intValue() {
        return pack(this);
    }

    /**
     * With its three masked parts OR-ed together, this int is the form that both constructors and
     * the wire use.
     */
    private static int pack(javax.bluetooth.DeviceClass dc) {
        return dc.getMajorDeviceClass() | dc.getMinorDeviceClass() | dc.getServiceClasses();
    }

}

/*
 * An immutable pair that holds a device's Bluetooth address string and its device class.
 * DiscoveredDeviceMarshaller moves it over the wire field by field.
 */
package com.soltaren.impronto.simulator.prmi.common;

public final class DiscoveredDevice {

    private final String              address;
    private final BluetoothDeviceClass deviceClass;

    public DiscoveredDevice(String address, BluetoothDeviceClass deviceClass) {
        this.address = address;
        this.deviceClass = deviceClass;
    }

    public String getBluetoothAddress() {
        return address;
    }

    public BluetoothDeviceClass getDeviceClass() {
        return deviceClass;
    }

}

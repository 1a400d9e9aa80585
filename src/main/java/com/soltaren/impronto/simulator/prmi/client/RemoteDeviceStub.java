package com.soltaren.impronto.simulator.prmi.client;

import javax.bluetooth.RemoteDevice;

/**
 * A proxy RemoteDevice identified by its Bluetooth address.
 */
public final
class RemoteDeviceStub extends RemoteDevice {
    /**
     * The address string goes straight to RemoteDevice. No stack lookup happens here.
     */
    public RemoteDeviceStub(String address) {
        super(address);
    }
}

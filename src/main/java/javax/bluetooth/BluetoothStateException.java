package javax.bluetooth;

import java.io.IOException;

/**
 * Thrown when the Bluetooth system cannot carry out a request in its current state.
 */
public class BluetoothStateException extends IOException {

    public BluetoothStateException() {
        super();
    }

    public BluetoothStateException(String msg) {
        super(msg);
    }
}

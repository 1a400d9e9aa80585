package com.soltaren.impronto;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.soltaren.impronto.simulator.prmi.common.DiscoveryServiceProxy;
import com.soltaren.impronto.simulator.prmi.common.ObjectReference;
import com.soltaren.impronto.simulator.prmi.common.StackProxy;
import com.soltaren.impronto.simulator.server.Simulator;

import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

/**
 * Test fixture: starts the simulator stand-in once per test JVM, in which the LocalDevice is one
 * device; further devices are built as LocalDeviceStub builds one.
 */
public final class Piconet {

    private static boolean started;

    /**
     * Starts the simulator unless it is running, and names the LocalDevice; call it before the
     * LocalDevice is first used.
     */
    public static synchronized void start() {
        if (started)
            return;
        started = true;
        System.setProperty("impronto.localdevice.friendlyname", "Local device");
        Thread simulator = new Thread(() -> {
            try {
                Simulator.main(new String[0]);
            } catch (IOException alreadyRunning) {
            }
        });
        simulator.setDaemon(true);
        simulator.start();
        for (int i = 0; ; i++) {
            try {
                new Socket("localhost", Simulator.PORT).close();
                break;
            } catch (IOException e) {
                if (i == 100) throw new IllegalStateException("no simulator", e);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ie) {
                    throw new IllegalStateException(ie);
                }
            }
        }
    }

    private Piconet() {
    }

    /**
     * The connection URL of a server of the LocalDevice.
     */
    public static String urlOf(Connection notifier) throws IOException {
        return LocalDevice.getLocalDevice().getRecord(notifier).getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
    }

    /**
     * Another device: its own stack, reached the way LocalDeviceStub reaches one.
     */
    public static final class Device {
        public final StackProxy stack;
        public final ObjectReference handle;
        public final String address;

        public Device(String name) throws IOException {
            start();
            stack = new StackProxy(new DiscoveryServiceProxy("socket://localhost:" + Simulator.PORT).launch(name));
            handle = stack.getLocalDevice();
            address = stack.getBluetoothAddress(handle);
        }

        /**
         * Opens a server on this device and publishes its record; answers the notifier.
         */
        public ObjectReference serve(String url) throws IOException {
            ObjectReference notifier = stack.open(url, Connector.READ_WRITE, false);
            stack.acceptAndOpen(notifier);
            return notifier;
        }

        /**
         * The connection URL of a service on this device.
         */
        public String urlOf(ObjectReference notifier) throws IOException {
            return stack.getConnectionURL(stack.getRecord(handle, notifier), ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
        }
    }

    /**
     * Records discovery events; await returns the next completion code.
     */
    public static class Listener implements DiscoveryListener {
        public final Map<RemoteDevice, DeviceClass> devices = new ConcurrentHashMap<>();
        public final List<ServiceRecord> records = new Vector<>();
        private final LinkedBlockingQueue<Integer> completions = new LinkedBlockingQueue<>();

        public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
            devices.put(btDevice, cod);
        }

        public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
            records.addAll(List.of(servRecord));
        }

        public void serviceSearchCompleted(int transID, int respCode) {
            completions.add(respCode);
        }

        public void inquiryCompleted(int discType) {
            completions.add(discType);
        }

        public int await() throws InterruptedException {
            Integer code = completions.poll(10, TimeUnit.SECONDS);
            assertNotNull(code, "no completion");
            return code;
        }
    }
}

// Stand-in for the Bluetooth simulator server, which can't be had here (see README).
package com.soltaren.impronto.simulator.server;

import com.soltaren.impronto.simulator.prmi.common.DiscoveryServiceAdapter;
import com.soltaren.impronto.simulator.prmi.common.DiscoveryServiceRemote;
import com.soltaren.impronto.simulator.prmi.common.ObjectReference;
import com.soltaren.impronto.simulator.prmi.common.StackAdapter;
import com.soltaren.prmi.TransportHelper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the Bluetooth simulator server. Its discovery service listens on localhost:12345;
 * each launch makes a simulated device and serves a stack for it on a new localhost port. All
 * devices share one piconet, guarded by one lock: every stack call runs under it, and none
 * blocks waiting for a peer.
 */
public final class Simulator implements DiscoveryServiceRemote {

    public static final int PORT = 12345;

    static final Object LOCK = new Object();

    /** The devices whose stack connection is open. */
    static final List<Device> devices = new ArrayList<Device>();

    /** Every object a stack has handed out a reference to. */
    private static final Map<ObjectReference, Object> objects = new HashMap<ObjectReference, Object>();

    private static int launched;

    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
        System.out.println("Bluetooth simulator listening on localhost:" + PORT);
        while (true) {
            Socket socket = server.accept();
            new Thread(new DiscoveryServiceAdapter(new Simulator(), new TransportHelper(socket))).start();
        }
    }

    /**
     * Makes a device named after hint, or a default name when hint is empty, and answers the URL
     * of its stack. The device lives while a client is connected to that stack.
     */
    public String launch(String hint) throws IOException {
        final Device device;
        synchronized (LOCK) {
            launched++;
            device = new Device(hint.length() == 0 ? "Simulated device " + launched : hint,
                    String.format("0050C2%06X", launched));
        }
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread() {
            public void run() {
                try {
                    Socket socket;
                    try {
                        socket = server.accept();
                    } finally {
                        server.close();
                    }
                    StackAdapter adapter = new StackAdapter(new Stack(device), new TransportHelper(socket)) {
                        public void call(int methodId, DataInputStream input, DataOutputStream output)
                                throws IOException {
                            synchronized (LOCK) {
                                super.call(methodId, input, output);
                            }
                        }
                    };
                    synchronized (LOCK) {
                        devices.add(device);
                    }
                    adapter.run();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                synchronized (LOCK) {
                    device.remove();
                }
            }
        }.start();
        return "socket://localhost:" + server.getLocalPort();
    }

    static ObjectReference register(Object object) {
        ObjectReference reference = new ObjectReference();
        objects.put(reference, object);
        return reference;
    }

    /**
     * The object behind reference if it is of the given type, else null.
     */
    static <T> T lookup(ObjectReference reference, Class<T> type) {
        Object object = objects.get(reference);
        return type.isInstance(object) ? type.cast(object) : null;
    }

    /**
     * The present device with that address, or null.
     */
    static Device find(String address) {
        for (Device device : devices) {
            if (device.address.equalsIgnoreCase(address))
                return device;
        }
        return null;
    }
}

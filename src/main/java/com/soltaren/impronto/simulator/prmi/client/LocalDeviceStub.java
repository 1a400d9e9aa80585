/*
 * Gives the client a view of the local Bluetooth device, kept as one instance that is created on
 * first use. Creating it asks a discovery service to launch a stack, connects a StackProxy to the
 * URL it returns and fetches the device handle. Every later query sends that handle through the
 * stack. createConnection and createNotifier open connections on the stack and wrap the returned
 * reference in the L2CAP or RFCOMM stub chosen by the URL scheme. Notifiers are also recorded in a
 * table, so getRecord can later find the stack reference behind a notifier. Several queries turn
 * an IOException into a default value instead of throwing.
 */
package com.soltaren.impronto.simulator.prmi.client;

import com.soltaren.impronto.simulator.prmi.common.DiscoveryServiceProxy;
import com.soltaren.impronto.simulator.prmi.common.ObjectReference;
import com.soltaren.impronto.simulator.prmi.common.StackProxy;
import com.soltaren.io.protocol.ProtocolLayer;

import java.io.IOException;
import java.util.Hashtable;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.ServiceRegistrationException;
import javax.microedition.io.Connection;

import unnamed.AcceptingConnection;

/**
 * A proxy Bluetooth LocalDevice backed by a remote stack.
 * LocalDeviceStub is a singleton.  The first access to LocalDeviceStub initializes
 * the singleton, and for that reason getInstance throws BluetoothStateException.
 */
public class LocalDeviceStub {
    private final StackProxy stack;
    private final ObjectReference handle;
    /**
     * Set only by getInstance while holding the class lock. It stays null until a construction
     * succeeds, so a failed start is tried again on the next call.
     */
    private static LocalDeviceStub instance;
    private final String friendlyName;

    /**
     * Any IOException during launch or connection setup is printed and rethrown as
     * BluetoothStateException, which is why getInstance declares that exception.
     */
    private LocalDeviceStub() throws BluetoothStateException {
        try {
            // ask the discovery service to launch a stack, then connect to
            // the address it returns
            DiscoveryServiceProxy boot = new DiscoveryServiceProxy(
                    "socket://localhost:12345");

            // When this system property is set, it is passed to launch and kept as the friendly
            // name. When it is unset, an empty hint is sent and the name is asked from the stack
            // instead.
            String friendlyNameHint = System.getProperty("impronto.localdevice.friendlyname");

            String url = boot.launch(friendlyNameHint == null ? "" : friendlyNameHint);
            System.out.println(url);
            this.stack = new StackProxy(url);
            this.handle = this.stack.getLocalDevice();
            if (friendlyNameHint == null)
                this.friendlyName = this.stack.getFriendlyName(handle);
            else this.friendlyName = friendlyNameHint;
        } catch (IOException e) {
            e.printStackTrace();
            throw new BluetoothStateException(e.getMessage());
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one stack connection.
     */
    public static synchronized LocalDeviceStub getInstance() throws BluetoothStateException {
        if (LocalDeviceStub.instance == null)
            LocalDeviceStub.instance = new LocalDeviceStub();
        return LocalDeviceStub.instance;
    }

    public StackProxy getStack() {
        return this.stack;
    }

    public ObjectReference getHandle() {
        return this.handle;
    }

    public String getFriendlyName() {
        return this.friendlyName;
    }

    public DeviceClass getDeviceClass() {
        try {
            return this.stack.getDeviceClass(this.handle);
        } catch (IOException e) {
            return null;
        }
    }

    public boolean setDiscoverable(int mode) throws BluetoothStateException {
        try {
            return this.stack.setDiscoverable(this.handle, mode);
        } catch (IOException e) {
            throw new BluetoothStateException(e.getMessage());
        }
    }

    /**
     * Returns null both when the stack has no value and when the instance can't be created or the
     * lookup fails, because every exception is caught here.
     */
    static public String getProperty(String property) {
        try {
            return getInstance().lookupProperty(property);
        } catch (Exception e) {
            return null;
        }
    }

    private String lookupProperty(String property) throws IOException {
        String result = this.stack.getProperty(this.handle, property);
        // The stack answers an empty string for a property it doesn't have, and that is mapped to
        // null.
        if ("".equals(result)) return null;
        return result;
    }

    public int getDiscoverable() {
        try {
            return this.stack.getDiscoverable(this.handle);
        } catch (IOException e) {
            return 0;
        }
    }

    public String getBluetoothAddress() {
        try {
            return this.stack.getBluetoothAddress(this.handle);
        } catch (IOException e) {
            return "";
        }
    }

    public ServiceRecord getRecord(Connection notifier) {
        System.out.println("getRecord: notifier="+notifier);
        // A notifier wrapped in protocol layers (OBEX, a J9 connection) is unwrapped first, because
        // the table is keyed by the stub that createNotifier registered.
        while (notifier instanceof ProtocolLayer) notifier = ((ProtocolLayer)notifier).getLowerLayer();
        // The lookup uses the notifier object itself as the key, so only notifiers returned by
        // createNotifier on this instance are found.
        ObjectReference connRef = (ObjectReference) notifiers.get(notifier);
        if (connRef == null) {
            throw new IllegalArgumentException(
                 "invalid Bluetooth notifier");
        }
        ObjectReference ref;
        try {
            ref = this.stack.getRecord(this.handle, connRef);
        } catch (IOException e) {
            throw new RuntimeException();
        }
        // The stack reports a bad notifier by returning the IllegalArgumentException reference
        // instead of a record reference.
        if (ref.equals(ObjectReference.IllegalArgumentException)) throw new IllegalArgumentException();
        return new ServiceRecordStub(this.stack, ref);
    }

    public void updateRecord(ServiceRecord srvRecord)
            throws ServiceRegistrationException
    {
        int result;
        try {
            // The cast means only ServiceRecordStub records are accepted; any other ServiceRecord
            // implementation fails with ClassCastException.
            result = this.stack.updateRecord(this.handle, ((ServiceRecordStub)srvRecord).getHandle());
        } catch (IOException e) {
            throw new RuntimeException();
        }
        // Negative codes other than the two handled here, and all non-negative results, return
        // normally.
        if (result < 0) {
            switch (result) {
                case ObjectReference.ILLEGAL_ARGUMENT_EXCEPTION: throw new IllegalArgumentException();
                case ObjectReference.SERVICE_REGISTRATION_EXCEPTION: throw new ServiceRegistrationException();
            }
        }
    }

    /**
     * Tests Bluetooth power.
     * @return <code>true</code> if the Bluetooth system is powered on; <code>false</code> if powered off.
     *
     */
    public static boolean isPowerOn() {
        try {
            return getInstance().queryPowerOn();
        } catch (BluetoothStateException e) {
            return false;
        }
    }

    private boolean queryPowerOn() {
        try {
            return this.stack.isPowerOn(this.handle);
        } catch (IOException e) {
            return false;
        }
    }

    public Connection createConnection(String connectionString, int mode, boolean secure)
            throws IOException
    {
        System.out.println("createConnection "+connectionString);
        ConnectionStub cstub;
        // The stack returns marker references instead of throwing, so they are checked before any
        // stub is built.
        ObjectReference ref = this.stack.open(connectionString, mode, secure);
        if (ObjectReference.IllegalArgumentException.equals(ref))
                throw new IllegalArgumentException();
        if (ObjectReference.IOException.equals(ref))
                throw new IOException();
        // The scheme prefix picks the stub type: a btl2cap string gives an L2CAPConnectionStub and
        // a btspp string gives an RFCommConnectionStub.
        if (connectionString.startsWith("btl2cap")) {
            cstub = new L2CAPConnectionStub(this.stack, ref, mode, secure);
        } else if (connectionString.startsWith("btspp")) {
            cstub = new RFCommConnectionStub(this.stack, ref, mode, secure);
        } else {
            cstub = null;
        }
        return cstub;
    }

    public Connection createNotifier(String connectionString, int mode, boolean secure)
            throws IOException
    {
        System.out.println("createNotifier "+connectionString);
        AcceptingConnection cstub = null;
        ObjectReference ref = this.stack.open(connectionString, mode, secure);
        if (ObjectReference.IllegalArgumentException.equals(ref))
                throw new IllegalArgumentException();
        if (ObjectReference.IOException.equals(ref))
                throw new IOException();
        if (connectionString.startsWith("btl2cap")) {
            cstub = new L2CAPConnectionNotifierStub(this.stack, ref, mode, secure);
        }
        if (connectionString.startsWith("btspp")) {
            cstub = new RFCommConnectionNotifierStub(this.stack, ref, mode, secure);
        }
        System.out.println("createNotifier "+connectionString +" notifier="+cstub+" ref="+ref);
        // This registration lets getRecord later map the notifier back to its stack reference.
        notifiers.put(cstub, ref);
        return cstub;
    }

    /**
     * Maps each notifier stub handed out by createNotifier to the ObjectReference the stack
     * returned for it; Hashtable synchronizes each access.
     */
    private Hashtable notifiers = new Hashtable();
}

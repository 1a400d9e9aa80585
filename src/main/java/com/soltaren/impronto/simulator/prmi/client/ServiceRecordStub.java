/*
 * Represents a service record held in the stack and addressed by an ObjectReference. Every method
 * forwards to the StackProxy and turns status codes or an IOException into return values or
 * exceptions. Attribute IDs are checked against the 16-bit range 0 to 0xFFFF before any call.
 * getHandle exposes the reference so LocalDeviceStub.updateRecord can identify the record to the
 * stack.
 */
package com.soltaren.impronto.simulator.prmi.client;

import com.soltaren.impronto.simulator.prmi.common.BluetoothDataElement;
import com.soltaren.impronto.simulator.prmi.common.ObjectReference;
import com.soltaren.impronto.simulator.prmi.common.StackProxy;

import java.io.IOException;

import javax.bluetooth.DataElement;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

/**
 * A proxy ServiceRecord backed by a record held by the stack.
 */
public class ServiceRecordStub implements ServiceRecord {
    private final StackProxy stack;
    private final ObjectReference reference;

    public ServiceRecordStub(StackProxy stack, ObjectReference ref) {
        this.stack = stack;
        this.reference = ref;
    }

    public DataElement getAttributeValue(int attrID) {
        // Checked locally so an invalid ID never reaches the stack; for example, 0x10000 is
        // rejected.
        if (attrID < 0 || attrID > 0xFFFF) throw new IllegalArgumentException();
        try {
            return stack.getAttributeValue(this.reference, attrID);
        } catch (IOException e) {
            return null;
        }
    }

    public boolean setAttributeValue(int attributeId, DataElement attrValue) {
        int result;
        try {
            // A non-null value is converted with BluetoothDataElement.copy before it is sent; null
            // is passed on as null.
            result = stack.setAttributeValue(this.reference,
                    attributeId,
                    attrValue == null ? null : BluetoothDataElement.copy(attrValue));
        } catch (IOException e) {
            return false;
        }
        System.out.println("setAttributeValue: "+attributeId+" "+(attrValue!=null)+" "+result);
        // RUNTIME_EXCEPTION and ILLEGAL_ARGUMENT_EXCEPTION become exceptions; any other nonzero
        // code means success and 0 means failure.
        if (result == ObjectReference.RUNTIME_EXCEPTION) {
            throw new RuntimeException();
        } else if (result == ObjectReference.ILLEGAL_ARGUMENT_EXCEPTION) {
            throw new IllegalArgumentException();
        }
        return result != 0;
    }

    public void setDeviceServiceClasses(int deviceServiceClasses) {
        boolean result;
        try {
            result = stack.setDeviceServiceClasses(this.reference, deviceServiceClasses);
            // A false answer from the stack becomes IllegalArgumentException, while a transport
            // failure becomes RuntimeException.
            if (result == false) throw new IllegalArgumentException();
        } catch (IOException e) {
            throw new RuntimeException();
        }
    }

    public String getConnectionURL(int requiredSecurity, boolean mustBeMaster) {
        // Only the three security constants defined by ServiceRecord are accepted.
        if (requiredSecurity != ServiceRecord.AUTHENTICATE_ENCRYPT
            && requiredSecurity != ServiceRecord.AUTHENTICATE_NOENCRYPT
            && requiredSecurity != ServiceRecord.NOAUTHENTICATE_NOENCRYPT)
        {
            throw new IllegalArgumentException();
        }
        try {
            return this.stack.getConnectionURL(this.reference, requiredSecurity, mustBeMaster);
        } catch (IOException e) {
            return null;
        }
    }

    public boolean populateRecord(int[] attrIDs) throws IOException {
        // The limit comes from the local device property. With a limit of 10, arrays of 1 to 10
        // IDs pass, while an empty array or one with 11 entries is rejected.
        int maxAttrs = Integer.parseInt(LocalDevice.getProperty("bluetooth.sd.attr.retrievable.max"));
        if (attrIDs.length == 0 || maxAttrs < attrIDs.length)
            throw new IllegalArgumentException();
        for (int i = 0; i < attrIDs.length; i++) {
            if (attrIDs[i] < 0 || attrIDs[i] > 0xFFFF) throw new IllegalArgumentException();
        }
        int result;
        try {
            result = this.stack.populateRecord(this.reference, attrIDs);
        } catch (IOException e) {
            return false;
        }
        if (result < 0) throw new IOException();
        return result != 0;
    }

    public int[] getAttributeIDs() {
        try {
            return this.stack.getAttributeIDs(this.reference);
        } catch (IOException e) {
            return null;
        }
    }

    public RemoteDevice getHostDevice() {
        try {
            // The stack answers with an address string, which is wrapped as a RemoteDeviceStub.
            return new RemoteDeviceStub(this.stack.getHostDevice(this.reference));
        } catch (IOException e) {
            return null;
        }
    }

    public ObjectReference getHandle() {
        return this.reference;
    }

}

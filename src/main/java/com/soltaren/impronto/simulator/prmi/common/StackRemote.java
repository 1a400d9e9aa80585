/*
 * Declares every stack operation a caller can request, and each one throws IOException so a failed
 * exchange reaches the caller rather than a default value. StackProxy implements each method by
 * sending one opcode-tagged request and waiting for the reply. Objects are passed as
 * ObjectReference handles obtained from earlier calls, never as live objects. The declaration
 * order here differs from StackProxy's opcode numbering, so reordering these methods does not
 * change the wire format.
 */
package com.soltaren.impronto.simulator.prmi.common;

import java.io.IOException;

public interface StackRemote {
	
	public ObjectReference getLocalDevice() throws IOException;
	public String getProperty(ObjectReference _this, String key) throws IOException;
	public int getDiscoverable(ObjectReference device) throws IOException;
	public String getFriendlyName(ObjectReference device) throws IOException;
	public String getBluetoothAddress(ObjectReference device) throws IOException;
	public boolean setDiscoverable(ObjectReference device, int mode) throws IOException;
	public boolean isPowerOn(ObjectReference device) throws IOException;
	public BluetoothDeviceClass getDeviceClass(ObjectReference device) throws IOException;
	/**
	 * The first parameter is named `agent` here but `device` in StackProxy. Either way it is
	 * written as one handle ahead of the record handle.
	 */
	public int updateRecord(ObjectReference agent, ObjectReference serviceRecord) throws IOException;
	public ObjectReference getDiscoveryAgent(ObjectReference device) throws IOException;
	public boolean cancelServiceSearch(ObjectReference agent, int xid) throws IOException;
	public String selectService(ObjectReference agent, BluetoothUUID uuid, int security, boolean master) throws IOException;
	public DiscoveredDevice[] discoverDevices(ObjectReference agent, int mask) throws IOException;
	public String[] retrieveDevices(ObjectReference agent, int mask) throws IOException;
	public ObjectReference[] searchServices(ObjectReference agent, int[] attrSet, BluetoothUUID[] uuidSet, String device) throws IOException;
	public ObjectReference getRemoteDevice(String address) throws IOException;
	public boolean isTrustedDevice(ObjectReference device) throws IOException;
	/**
	 * Overloads the one-argument form; StackProxy gives each form its own opcode.
	 */
	public String getFriendlyName(ObjectReference device, boolean alwaysCheck) throws IOException;
	public int authenticate(ObjectReference device) throws IOException;
	public boolean isAuthenticated(ObjectReference device) throws IOException;
	public boolean isEncrypted(ObjectReference device) throws IOException;
	public boolean setDeviceServiceClasses(ObjectReference agent, int clazz) throws IOException;
	public String getConnectionURL(ObjectReference agent, int security, boolean master) throws IOException;
	public int populateRecord(ObjectReference record, int[] attrIDs) throws IOException;
	public int[] getAttributeIDs(ObjectReference record) throws IOException;
	public String getHostDevice(ObjectReference record) throws IOException;
	/**
	 * StackProxy writes the second argument as a plain int directly after the record handle, the
	 * same slot `setAttributeValue` uses for `attrID`.
	 */
	public BluetoothDataElement getAttributeValue(ObjectReference record, int uuid) throws IOException;
	public int setAttributeValue(ObjectReference record, int attrID, BluetoothDataElement element) throws IOException;
	public int isConnectionReady(ObjectReference connection) throws IOException;
	public InputBuffer receive(ObjectReference packet, int offset) throws IOException;
	/**
	 * This sends the whole `dg` array. `write` below instead also passes an offset and length that
	 * the peer applies.
	 */
	public int send(ObjectReference packet, byte[] dg) throws IOException;
	public int getReceiveMTU(ObjectReference connection) throws IOException;
	public int getTransmitMTU(ObjectReference connection) throws IOException;
	public int available(ObjectReference inputStream) throws IOException;
	public InputBuffer read(ObjectReference inputStream, int numBytes) throws IOException;
	public int write(ObjectReference connection, byte[] b, int offset, int length) throws IOException;
	public ObjectReference acceptAndOpen(ObjectReference notifier) throws IOException;
	public ObjectReference getRecord(ObjectReference notifier, ObjectReference connection) throws IOException;
	/**
	 * This is one of two methods that take no handle, and it returns the connection handle that
	 * the methods after it accept.
	 */
	public ObjectReference open(String url, int mode, boolean timeouts) throws IOException;
	public int close(ObjectReference connection) throws IOException;
	public String getAddressForConnection(ObjectReference connection) throws IOException;
	public int authorize(ObjectReference connection, String device) throws IOException;
	public int isAuthorized(ObjectReference connection, String device) throws IOException;
	public int encrypt(ObjectReference connection, String device, boolean enable) throws IOException;
}

/*
 * Forwards each Bluetooth stack operation declared in StackRemote to a peer over the inherited
 * `output` and `input` streams, and hands back the decoded reply. Objects that live on the peer
 * are named only by ObjectReference handles. One call's result is passed into later calls:
 * `getLocalDevice` yields a device handle, `getDiscoveryAgent` turns that into an agent handle,
 * and `discoverDevices` or `searchServices` take the agent. Compound values go through the
 * matching `*Marshaller` class in each direction. Arrays travel as an int count followed by that
 * many elements, both in requests and in replies.
 */
package com.soltaren.impronto.simulator.prmi.common;

import com.soltaren.prmi.Proxy;

import java.io.IOException;

/**
 * Client side of the stack protocol. Each method writes a two-byte opcode, then its arguments in a
 * fixed order, flushes, and blocks until it reads the reply. Opcodes 0 to 43 each belong to
 * exactly one method here. The numbers and the field order must match the peer that decodes them,
 * or every later message on the stream is misread. Each method holds the proxy's lock from its
 * request to its reply, so calls from several threads never interleave on the shared streams.
 */
public class StackProxy extends Proxy implements StackRemote {

	/**
	 * The device string is passed unchanged to the base constructor, whose IOException propagates
	 * to the caller.
	 */
	public StackProxy(String device) throws IOException {
		super(device);
	}

	/**
	 * There are no arguments, so the request is the opcode alone. The reply is a handle that later
	 * calls such as `getDiscoverable` or `getDiscoveryAgent` take back as their `device` argument.
	 */
	public synchronized ObjectReference getLocalDevice() throws IOException {
		output.writeShort(0);
		output.flush();

		return ObjectReferenceMarshaller.readObject(input);
	}

	public synchronized int getDiscoverable(ObjectReference device) throws IOException {
		output.writeShort(1);
		ObjectReferenceMarshaller.writeObject(device, output);
		output.flush();

		return input.readInt();
	}

	public synchronized String getFriendlyName(ObjectReference device) throws IOException {
		output.writeShort(2);
		ObjectReferenceMarshaller.writeObject(device, output);
		output.flush();

		return input.readUTF();
	}

	/**
	 * This overload needs its own opcode (3, not 2) because the peer picks the decoder from the
	 * opcode alone. It cannot tell the two forms apart by the extra trailing boolean.
	 */
	public synchronized String getFriendlyName(ObjectReference device, boolean alwaysCheck) throws IOException {
		output.writeShort(3);
		ObjectReferenceMarshaller.writeObject(device, output);
		output.writeBoolean(alwaysCheck);
		output.flush();

		return input.readUTF();
	}

	public synchronized String getBluetoothAddress(ObjectReference device) throws IOException {
		output.writeShort(4);
		ObjectReferenceMarshaller.writeObject(device, output);
		output.flush();

		return input.readUTF();
	}

	/**
	 * The mode int follows the handle. The boolean reply is whatever the peer reports and is not
	 * checked here.
	 */
	public synchronized boolean setDiscoverable(ObjectReference device, int mode) throws IOException {
		output.writeShort(5);
		ObjectReferenceMarshaller.writeObject(device, output);
		output.writeInt(mode);
		output.flush();

		return input.readBoolean();
	}

	public synchronized boolean isPowerOn(ObjectReference device) throws IOException {
		output.writeShort(6);
		ObjectReferenceMarshaller.writeObject(device, output);
		output.flush();

		return input.readBoolean();
	}

	/**
	 * The reply is not a primitive, so BluetoothDeviceClassMarshaller must consume exactly the
	 * bytes the peer wrote for it.
	 */
	public synchronized BluetoothDeviceClass getDeviceClass(ObjectReference device)
			throws IOException {
		output.writeShort(7);
		ObjectReferenceMarshaller.writeObject(device, output);
		output.flush();

		return BluetoothDeviceClassMarshaller.readObject(input);
	}

	/**
	 * Both handles are written back to back with no separator, so the peer must read the device
	 * handle before the record handle.
	 */
	public synchronized int updateRecord(ObjectReference device, ObjectReference serviceRecord) throws IOException {
		output.writeShort(8);
		ObjectReferenceMarshaller.writeObject(device, output);
		ObjectReferenceMarshaller.writeObject(serviceRecord, output);
		output.flush();

		return input.readInt();
	}

	public synchronized ObjectReference getDiscoveryAgent(ObjectReference device) throws IOException {
		output.writeShort(9);
		ObjectReferenceMarshaller.writeObject(device, output);
		output.flush();

		return ObjectReferenceMarshaller.readObject(input);
	}

	public synchronized boolean cancelServiceSearch(ObjectReference agent, int xid) throws IOException {
		output.writeShort(10);
		ObjectReferenceMarshaller.writeObject(agent, output);
		output.writeInt(xid);
		output.flush();

		return input.readBoolean();
	}

	/**
	 * Field order on the wire is agent handle, UUID through BluetoothUUIDMarshaller, security int,
	 * then master flag. Reordering these arguments would shift every field the peer decodes.
	 */
	public synchronized String selectService(ObjectReference agent, BluetoothUUID uuid, int security, boolean master)
			throws IOException {
		output.writeShort(11);
		ObjectReferenceMarshaller.writeObject(agent, output);
		BluetoothUUIDMarshaller.writeObject(uuid, output);
		output.writeInt(security);
		output.writeBoolean(master);
		output.flush();

		return input.readUTF();
	}

	public synchronized DiscoveredDevice[] discoverDevices(ObjectReference agent, int mask) throws IOException {
		output.writeShort(12);
		ObjectReferenceMarshaller.writeObject(agent, output);
		output.writeInt(mask);
		output.flush();

		// The reply count sizes the array directly. A count of 0 gives an empty array. A negative
		// count makes `new DiscoveredDevice[size]` throw NegativeArraySizeException before any
		// element is read.
		int size = input.readInt();
		DiscoveredDevice[] devices = new DiscoveredDevice[size];
		for (int i = 0; i < size; i++) {
			devices[i] = DiscoveredDeviceMarshaller.readObject(input);
		}

		return devices;
	}

	public synchronized String[] retrieveDevices(ObjectReference agent, int mask) throws IOException {
		output.writeShort(13);
		ObjectReferenceMarshaller.writeObject(agent, output);
		output.writeInt(mask);
		output.flush();

		// The reply holds addresses as strings rather than DiscoveredDevice values, but it uses
		// the same count-then-elements layout as `discoverDevices`.
		int size = input.readInt();
		String[] devices = new String[size];
		for (int i = 0; i < size; i++) {
			devices[i] = input.readUTF();
		}

		return devices;
	}

	public synchronized ObjectReference[] searchServices(ObjectReference agent, int[] attrSet,
			BluetoothUUID[] uuidSet, String device) throws IOException {

		output.writeShort(14);
		ObjectReferenceMarshaller.writeObject(agent, output);

		// Both arrays must be non-null because their lengths are read. For example, `attrSet` {1,
		// 256} with one UUID writes 2, 1, 256, then 1 and the UUID, and only then the device
		// string.
		output.writeInt(attrSet.length);
		for (int i = 0; i < attrSet.length; i++) {
			output.writeInt(attrSet[i]);
		}

		output.writeInt(uuidSet.length);
		for (int i = 0; i < uuidSet.length; i++) {
			BluetoothUUIDMarshaller.writeObject(uuidSet[i], output);
		}

		// `device` is written last and must be non-null for `writeUTF`.
		output.writeUTF(device);
		output.flush();

		// The reply is a count followed by that many handles. The peer owns what each handle
		// stands for.
		int size = input.readInt();
		ObjectReference[] devices = new ObjectReference[size];
		for (int i = 0; i < size; i++) {
			devices[i] = ObjectReferenceMarshaller.readObject(input);
		}

		return devices;
	}

	/**
	 * This is one of the two requests with no leading handle; `open` is the other. The address
	 * string alone identifies the target.
	 */
	public synchronized ObjectReference getRemoteDevice(String address) throws IOException {
		output.writeShort(15);
		output.writeUTF(address);
		output.flush();

		return ObjectReferenceMarshaller.readObject(input);
	}

	public synchronized boolean isTrustedDevice(ObjectReference device) throws IOException {
		output.writeShort(16);
		ObjectReferenceMarshaller.writeObject(device, output);
		output.flush();

		return input.readBoolean();
	}

	public synchronized boolean isAuthenticated(ObjectReference device) throws IOException {
		output.writeShort(17);
		ObjectReferenceMarshaller.writeObject(device, output);
		output.flush();

		return input.readBoolean();
	}

	public synchronized boolean isEncrypted(ObjectReference device) throws IOException {
		output.writeShort(18);
		ObjectReferenceMarshaller.writeObject(device, output);
		output.flush();

		return input.readBoolean();
	}

	public synchronized boolean setDeviceServiceClasses(ObjectReference agent, int clazz)
			throws IOException {

		// The integer class value follows the handle unchanged. Any bit layout is left to the
		// peer.
		output.writeShort(19);
		ObjectReferenceMarshaller.writeObject(agent, output);
		output.writeInt(clazz);
		output.flush();

		return input.readBoolean();
	}

	public synchronized String getConnectionURL(ObjectReference agent, int security,
			boolean master) throws IOException {

		output.writeShort(20);
		ObjectReferenceMarshaller.writeObject(agent, output);
		output.writeInt(security);
		output.writeBoolean(master);
		output.flush();

		return input.readUTF();
	}

	public synchronized int populateRecord(ObjectReference record, int[] attrIDs)
			throws IOException {

		output.writeShort(21);
		ObjectReferenceMarshaller.writeObject(record, output);

		// An empty `attrIDs` sends just the count 0. The int reply is passed through without
		// interpretation.
		output.writeInt(attrIDs.length);
		for (int i = 0; i < attrIDs.length; i++) {
			output.writeInt(attrIDs[i]);
		}
		output.flush();

		return input.readInt();
	}

	public synchronized int[] getAttributeIDs(ObjectReference record) throws IOException {
		output.writeShort(22);
		ObjectReferenceMarshaller.writeObject(record, output);
		output.flush();

		// The reply is a count followed by that many int attribute IDs. These IDs can be fed back
		// to `getAttributeValue`.
		int size = input.readInt();
		int[] ids = new int[size];
		for (int i = 0; i < size; i++) {
			ids[i] = input.readInt();
		}

		return ids;
	}

	public synchronized String getHostDevice(ObjectReference record) throws IOException {
		output.writeShort(23);
		ObjectReferenceMarshaller.writeObject(record, output);
		output.flush();

		return input.readUTF();
	}

	public synchronized int setAttributeValue(ObjectReference record, int attrID, BluetoothDataElement element)
			throws IOException {

		output.writeShort(24);
		ObjectReferenceMarshaller.writeObject(record, output);
		output.writeInt(attrID);
		// The element goes last, after the attribute ID, through BluetoothDataElementMarshaller,
		// which `getAttributeValue` also uses for its reply.
		BluetoothDataElementMarshaller.writeObject(element, output);
		output.flush();

		return input.readInt();
	}

	/**
	 * Despite the name, the reply is read as an int rather than a boolean, so callers receive the
	 * peer's raw status value.
	 */
	public synchronized int isConnectionReady(ObjectReference connection) throws IOException {
		output.writeShort(25);
		ObjectReferenceMarshaller.writeObject(connection, output);
		output.flush();

		return input.readInt();
	}

	public synchronized int getReceiveMTU(ObjectReference connection) throws IOException {
		output.writeShort(26);
		ObjectReferenceMarshaller.writeObject(connection, output);
		output.flush();

		return input.readInt();
	}

	public synchronized int getTransmitMTU(ObjectReference connection) throws IOException {
		output.writeShort(27);
		ObjectReferenceMarshaller.writeObject(connection, output);
		output.flush();

		return input.readInt();
	}

	/**
	 * The reply is a new handle that can be passed as `connection` to `getRecord`,
	 * `getTransmitMTU` and the other connection methods.
	 */
	public synchronized ObjectReference acceptAndOpen(ObjectReference notifier) throws IOException {
		output.writeShort(28);
		ObjectReferenceMarshaller.writeObject(notifier, output);
		output.flush();

		return ObjectReferenceMarshaller.readObject(input);
	}

	public synchronized ObjectReference getRecord(ObjectReference notifier,
			ObjectReference connection) throws IOException {

		output.writeShort(29);
		ObjectReferenceMarshaller.writeObject(notifier, output);
		ObjectReferenceMarshaller.writeObject(connection, output);
		output.flush();

		return ObjectReferenceMarshaller.readObject(input);
	}

	public synchronized String getAddressForConnection(ObjectReference connection) throws IOException {
		output.writeShort(30);
		ObjectReferenceMarshaller.writeObject(connection, output);
		output.flush();

		return input.readUTF();
	}

	public synchronized int authorize(ObjectReference connection, String device) throws IOException {
		output.writeShort(31);
		ObjectReferenceMarshaller.writeObject(connection, output);
		output.writeUTF(device);
		output.flush();

		return input.readInt();
	}

	public synchronized int isAuthorized(ObjectReference connection, String device) throws IOException {
		output.writeShort(32);
		ObjectReferenceMarshaller.writeObject(connection, output);
		output.writeUTF(device);
		output.flush();

		return input.readInt();
	}

	public synchronized int encrypt(ObjectReference connection, String device, boolean enable)
			throws IOException {

		output.writeShort(33);
		ObjectReferenceMarshaller.writeObject(connection, output);
		output.writeUTF(device);
		output.writeBoolean(enable);
		output.flush();

		return input.readInt();
	}

	/**
	 * The first argument is whichever handle the property belongs to. The key follows it, and the
	 * value comes back as a string.
	 */
	public synchronized String getProperty(ObjectReference _this, String key) throws IOException {
		output.writeShort(34);
		ObjectReferenceMarshaller.writeObject(_this, output);
		output.writeUTF(key);
		output.flush();

		return input.readUTF();
	}

	public synchronized int write(ObjectReference connection, byte[] b, int offset, int length)
			throws IOException {

		// The whole array `b` is sent, prefixed by its full length, and `offset` and `length`
		// follow as separate ints. The slice is therefore chosen on the peer. For example, a
		// 10-byte `b` with offset 2 and length 3 sends 10, all ten bytes, 2, 3.
		output.writeShort(35);
		ObjectReferenceMarshaller.writeObject(connection, output);
		output.writeInt(b.length);
		output.write(b, 0, b.length);
		output.writeInt(offset);
		output.writeInt(length);
		output.flush();

		return input.readInt();
	}

	public synchronized int close(ObjectReference connection) throws IOException {
		output.writeShort(36);
		ObjectReferenceMarshaller.writeObject(connection, output);
		output.flush();

		return input.readInt();
	}

	public synchronized int available(ObjectReference inputStream) throws IOException {
		output.writeShort(37);
		ObjectReferenceMarshaller.writeObject(inputStream, output);
		output.flush();

		return input.readInt();
	}

	/**
	 * Only the requested count is sent. The bytes come back inside an InputBuffer decoded by
	 * InputBufferMarshaller, and that buffer may carry fewer bytes than asked.
	 */
	public synchronized InputBuffer read(ObjectReference inputStream, int numBytes) throws IOException {
		output.writeShort(38);
		ObjectReferenceMarshaller.writeObject(inputStream, output);
		output.writeInt(numBytes);
		output.flush();

		return InputBufferMarshaller.readObject(input);
	}

	/**
	 * The URL, mode and timeout flag are the whole request. The returned handle is the one the
	 * connection methods take.
	 */
	public synchronized ObjectReference open(String url, int mode, boolean timeouts) throws IOException {
		output.writeShort(39);
		output.writeUTF(url);
		output.writeInt(mode);
		output.writeBoolean(timeouts);
		output.flush();

		return ObjectReferenceMarshaller.readObject(input);
	}

	public synchronized int authenticate(ObjectReference device) throws IOException {
		output.writeShort(40);
		ObjectReferenceMarshaller.writeObject(device, output);
		output.flush();

		return input.readInt();
	}

	/**
	 * `offset` is sent as given. The reply is decoded the same way as for `read`.
	 */
	public synchronized InputBuffer receive(ObjectReference packet, int offset) throws IOException {
		output.writeShort(41);
		ObjectReferenceMarshaller.writeObject(packet, output);
		output.writeInt(offset);
		output.flush();

		return InputBufferMarshaller.readObject(input);
	}

	public synchronized int send(ObjectReference packet, byte[] dg) throws IOException {
		output.writeShort(42);
		ObjectReferenceMarshaller.writeObject(packet, output);
		// Unlike `write`, no offset or length follows the payload. A 4-byte `dg` sends the handle,
		// then 4, then the four bytes.
		output.writeInt(dg.length);
		output.write(dg, 0, dg.length);
		output.flush();

		return input.readInt();
	}

	public synchronized BluetoothDataElement getAttributeValue(ObjectReference record,
			int attrID) throws IOException {

		// This uses the highest opcode. It pairs with opcode 24: the same handle-then-attribute-ID
		// prefix, with the element read back through BluetoothDataElementMarshaller.
		output.writeShort(43);
		ObjectReferenceMarshaller.writeObject(record, output);
		output.writeInt(attrID);
		output.flush();

		return BluetoothDataElementMarshaller.readObject(input);
	}

}

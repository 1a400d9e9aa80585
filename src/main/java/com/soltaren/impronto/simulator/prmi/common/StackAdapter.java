/*
 * Serves remote calls for a stack object. call picks a handler by a numeric method index, and that
 * handler reads the method's arguments from the input stream in a fixed order, invokes the
 * matching method on the single StackRemote held in the field, writes the result and flushes.
 * Primitives and strings use DataInputStream/DataOutputStream directly, while structured values go
 * through static marshaller classes. Arrays travel as an int count followed by the elements.
 * Counts are checked for being non-negative, and the array readers grow their buffers as data
 * arrives instead of allocating the declared size at once. Arguments are read back to back with no
 * delimiters, so each handler must consume exactly what the sender wrote for that method, in the
 * same order.
 */
package com.soltaren.impronto.simulator.prmi.common;

import com.soltaren.prmi.Adapter;
import com.soltaren.prmi.TransportHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Server-side dispatcher that unmarshalls calls to the stack and forwards
 * them to the local StackRemote.
 */
public class StackAdapter extends Adapter {

	/**
	 * The receiver of every call: set once in the constructor and used by all 44 handlers that
	 * call dispatches to.
	 */
	private StackRemote remote;

	/**
	 * Caps the first allocation in readBytes, readInts and the UUID list in invokeSearchServices,
	 * so a large count read from the wire does not reserve a large buffer by itself; memory grows
	 * only as elements actually arrive.
	 */
	private static final int CHUNK_SIZE = 8192;

	/**
	 * Reads an element count as a 4-byte int and rejects negatives, so the array readers can
	 * assume count >= 0. A count of -1 fails here with IOException instead of later producing a
	 * negative array size in Math.min and new byte[] or new int[].
	 */
	private static int readCount(DataInputStream in) throws IOException {
		int count = in.readInt();
		if (count < 0) {
			throw new IOException("invalid element count: " + count);
		}
		return count;
	}

	/**
	 * Reads exactly count bytes, looping because a single read may return fewer than requested.
	 * With count 20000, for example, it pulls pieces of at most 8192, 8192 and 3616 bytes and
	 * appends each to the output buffer. A count of 0 skips the loop and returns an empty array.
	 */
	private static byte[] readBytes(DataInputStream in, int count)
			throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.min(count,
				CHUNK_SIZE));
		// Scratch buffer reused for every read; its length caps each single read at 8192 bytes and
		// is never more than count.
		byte[] chunk = new byte[Math.min(count, CHUNK_SIZE)];
		int remaining = count;
		while (remaining > 0) {
			// Never asks for more than remaining, so bytes that belong to the next argument stay
			// in the stream for the following read.
			int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
			// read returns -1 at end of stream; throwing here stops a truncated payload from
			// looping forever or yielding a short array.
			if (n < 0) {
				throw new EOFException();
			}
			buf.write(chunk, 0, n);
			// Subtracts the number of bytes actually read, which may be less than was requested.
			remaining -= n;
		}
		// Once the loop ends, exactly count bytes have been appended, so the array length equals
		// count.
		return buf.toByteArray();
	}

	/**
	 * Reads count big-endian ints. The array starts at min(count, 8192) and doubles whenever it
	 * fills, capped at count, so for count 20000 it grows 8192, 16384, 20000. The returned array
	 * is therefore exactly count long, and count 0 returns an empty array without reading
	 * anything.
	 */
	private static int[] readInts(DataInputStream in, int count)
			throws IOException {
		int[] result = new int[Math.min(count, CHUNK_SIZE)];
		for (int i = 0; i < count; i++) {
			// Growth happens only when the next index would fall outside the array and i is still
			// below count, so each resize strictly enlarges the array.
			if (i == result.length) {
				// Doubling is done in long arithmetic and then capped at count, so 2 * length
				// cannot overflow int before the cap applies.
				result = Arrays.copyOf(result,
						(int) Math.min((long) count, 2L * result.length));
			}
			// Each readInt consumes four bytes and throws EOFException if the stream ends first,
			// so a short payload fails instead of leaving zeros.
			result[i] = in.readInt();
		}
		return result;
	}

	/**
	 * Keeps the object that will receive every dispatched call; the helper is only handed to the
	 * Adapter constructor.
	 */
	public StackAdapter(StackRemote stack, TransportHelper helper)
			throws IOException {
		super(helper);
		this.remote = stack;
	}

	/**
	 * Maps the index sent by the caller to its handler. Indices 0 to 43 each select one handler,
	 * and the numbering must match the one the sending side uses: renumbering a branch changes
	 * which remote method an existing caller reaches and how its bytes are parsed.
	 */
	@Override
	public void call(int methodIndex, DataInputStream inStream,
			DataOutputStream outStream) throws IOException {
		if (methodIndex == 0) {
			this.invokeGetLocalDevice(inStream, outStream);
		} else if (methodIndex == 1) {
			this.invokeGetDiscoverable(inStream, outStream);
		} else if (methodIndex == 2) {
			// Index 2 reads only the object reference, while index 3 is the getFriendlyName
			// variant that also reads a boolean.
			this.invokeGetFriendlyName(inStream, outStream);
		} else if (methodIndex == 3) {
			this.invokeGetFriendlyNameOption(inStream, outStream);
		} else if (methodIndex == 4) {
			this.invokeGetBluetoothAddress(inStream, outStream);
		} else if (methodIndex == 5) {
			this.invokeSetDiscoverable(inStream, outStream);
		} else if (methodIndex == 6) {
			this.invokeIsPowerOn(inStream, outStream);
		} else if (methodIndex == 7) {
			this.invokeGetDeviceClass(inStream, outStream);
		} else if (methodIndex == 8) {
			this.invokeUpdateRecord(inStream, outStream);
		} else if (methodIndex == 9) {
			this.invokeGetDiscoveryAgent(inStream, outStream);
		} else if (methodIndex == 10) {
			this.invokeCancelServiceSearch(inStream, outStream);
		} else if (methodIndex == 11) {
			this.invokeSelectService(inStream, outStream);
		} else if (methodIndex == 12) {
			this.invokeDiscoverDevices(inStream, outStream);
		} else if (methodIndex == 13) {
			this.invokeRetrieveDevices(inStream, outStream);
		} else if (methodIndex == 14) {
			this.invokeSearchServices(inStream, outStream);
		} else if (methodIndex == 15) {
			this.invokeGetRemoteDevice(inStream, outStream);
		} else if (methodIndex == 16) {
			this.invokeIsTrustedDevice(inStream, outStream);
		} else if (methodIndex == 17) {
			this.invokeIsAuthenticated(inStream, outStream);
		} else if (methodIndex == 18) {
			this.invokeIsEncrypted(inStream, outStream);
		} else if (methodIndex == 19) {
			this.invokeSetDeviceServiceClasses(inStream, outStream);
		} else if (methodIndex == 20) {
			this.invokeGetConnectionURL(inStream, outStream);
		} else if (methodIndex == 21) {
			this.invokePopulateRecord(inStream, outStream);
		} else if (methodIndex == 22) {
			this.invokeGetAttributeIDs(inStream, outStream);
		} else if (methodIndex == 23) {
			this.invokeGetHostDevice(inStream, outStream);
		} else if (methodIndex == 24) {
			this.invokeSetAttributeValue(inStream, outStream);
		} else if (methodIndex == 25) {
			this.invokeIsConnectionReady(inStream, outStream);
		} else if (methodIndex == 26) {
			this.invokeGetReceiveMTU(inStream, outStream);
		} else if (methodIndex == 27) {
			this.invokeGetTransmitMTU(inStream, outStream);
		} else if (methodIndex == 28) {
			this.invokeAcceptAndOpen(inStream, outStream);
		} else if (methodIndex == 29) {
			this.invokeGetRecord(inStream, outStream);
		} else if (methodIndex == 30) {
			this.invokeGetAddressForConnection(inStream, outStream);
		} else if (methodIndex == 31) {
			this.invokeAuthorize(inStream, outStream);
		} else if (methodIndex == 32) {
			this.invokeIsAuthorized(inStream, outStream);
		} else if (methodIndex == 33) {
			this.invokeEncrypt(inStream, outStream);
		} else if (methodIndex == 34) {
			this.invokeGetProperty(inStream, outStream);
		} else if (methodIndex == 35) {
			this.invokeWrite(inStream, outStream);
		} else if (methodIndex == 36) {
			this.invokeClose(inStream, outStream);
		} else if (methodIndex == 37) {
			this.invokeAvailable(inStream, outStream);
		} else if (methodIndex == 38) {
			this.invokeRead(inStream, outStream);
		} else if (methodIndex == 39) {
			this.invokeOpen(inStream, outStream);
		} else if (methodIndex == 40) {
			this.invokeAuthenticate(inStream, outStream);
		} else if (methodIndex == 41) {
			this.invokeReceive(inStream, outStream);
		} else if (methodIndex == 42) {
			this.invokeSend(inStream, outStream);
		} else if (methodIndex == 43) {
			this.invokeGetAttributeValue(inStream, outStream);
		} else {
			// Any other index, including negatives, fails the call before anything is read from or
			// written to the streams.
			throw new IOException("invalid method-id: " + methodIndex);

		}

	}

	/**
	 * getLocalDevice(). Invokes the local real object and marshalls the
	 * result
	 */
	private void invokeGetLocalDevice(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// getLocalDevice takes no arguments, so nothing is consumed from the input stream before
		// the call.
		ObjectReference returned = this.remote.getLocalDevice();

		// hand -> wire
		ObjectReferenceMarshaller.writeObject(returned, outputStream);

		// Flushing pushes the reply out of any stream buffering before the handler returns; every
		// handler ends this way.
		outputStream.flush();
		return;
	}

	/**
	 * getDiscoverable(). Invokes the local real object and marshalls the
	 * result
	 */
	private void invokeGetDiscoverable(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);

		// The int result is written as four raw bytes with no type tag, so the reader must know
		// the return type from the method index.
		int returned = this.remote.getDiscoverable(objref0);

		// hand -> wire
		outputStream.writeInt(returned);

		outputStream.flush();
		return;
	}

	/**
	 * getFriendlyName(). Invokes the local real object and marshalls the
	 * result
	 */
	private void invokeGetFriendlyName(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);

		// writeUTF prefixes the string with the two-byte length of its modified UTF-8 encoding,
		// which limits a returned name to 65535 encoded bytes.
		String returned = this.remote.getFriendlyName(objref0);

		// hand -> wire
		outputStream.writeUTF(returned);

		outputStream.flush();
		return;
	}

	/**
	 * getFriendlyName(boolean). Invokes the local real object and marshalls
	 * the result
	 */
	private void invokeGetFriendlyNameOption(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);

		// wire -> hand
		boolean arg0 = inputStream.readBoolean();

		// The boolean is read after the object reference, matching the order in which the
		// arguments arrive.
		String returned = this.remote.getFriendlyName(objref0, arg0);

		// hand -> wire
		outputStream.writeUTF(returned);

		outputStream.flush();
		return;
	}

	/**
	 * getBluetoothAddress(). Invokes the local real object and marshalls the
	 * result
	 */
	private void invokeGetBluetoothAddress(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);

		// The address string is written with the same two-byte-length writeUTF layout as the other
		// string results.
		String returned = this.remote.getBluetoothAddress(objref0);

		// hand -> wire
		outputStream.writeUTF(returned);

		outputStream.flush();
		return;
	}

	/**
	 * setDiscoverable(int). Invokes the local real object and marshalls the
	 * result
	 */
	private void invokeSetDiscoverable(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);

		// wire -> hand
		int arg0 = inputStream.readInt();

		// The boolean result is written as a single byte.
		boolean returned = this.remote.setDiscoverable(objref0, arg0);

		// hand -> wire
		outputStream.writeBoolean(returned);

		outputStream.flush();
		return;
	}

	/**
	 * isPowerOn(). Invokes the local real object and marshalls the result
	 */
	private void invokeIsPowerOn(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);

		// Only the object reference is read; the answer is written back as a one-byte boolean.
		boolean returned = this.remote.isPowerOn(objref0);

		// hand -> wire
		outputStream.writeBoolean(returned);

		outputStream.flush();
		return;
	}

	/**
	 * getDeviceClass(). Invokes the local real object and marshalls the
	 * result
	 */
	private void invokeGetDeviceClass(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);

		// Structured results are written through their own marshaller, so the byte layout depends
		// on BluetoothDeviceClassMarshaller.
		BluetoothDeviceClass returned = this.remote.getDeviceClass(objref0);

		// hand -> wire
		BluetoothDeviceClassMarshaller.writeObject(returned, outputStream);

		outputStream.flush();
		return;
	}

	/**
	 * updateRecord. Invokes the local real object and marshalls the result
	 */
	private void invokeUpdateRecord(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);

		// wire -> hand
		ObjectReference objref1 = ObjectReferenceMarshaller
				.readObject(inputStream);

		// Two references are read one after the other and passed in that order; reading them the
		// other way round would swap the arguments.
		int returned = this.remote.updateRecord(objref0, objref1);

		// hand -> wire
		outputStream.writeInt(returned);

		outputStream.flush();
		return;
	}

	/**
	 * getDiscoveryAgent(). Invokes the local real object and marshalls the
	 * result
	 */
	private void invokeGetDiscoveryAgent(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);

		// The returned reference goes back through the same marshaller that reads incoming
		// references.
		ObjectReference returned = this.remote.getDiscoveryAgent(objref0);

		// hand -> wire
		ObjectReferenceMarshaller.writeObject(returned, outputStream);

		outputStream.flush();
		return;
	}

	/**
	 * cancelServiceSearch. Invokes the local real object and marshalls the
	 * result
	 */
	private void invokeCancelServiceSearch(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);

		// wire -> hand
		int arg0 = inputStream.readInt();

		// The int argument follows the reference on the wire and is passed through unchanged.
		boolean returned = this.remote.cancelServiceSearch(objref0, arg0);

		// hand -> wire
		outputStream.writeBoolean(returned);

		outputStream.flush();
		return;
	}

	/**
	 * selectService. Invokes the local real object and marshalls the result
	 */
	private void invokeSelectService(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);

		// wire -> hand
		BluetoothUUID arg0 = BluetoothUUIDMarshaller.readObject(inputStream);

		// wire -> hand
		int arg1 = inputStream.readInt();

		// wire -> hand
		boolean arg2 = inputStream.readBoolean();

		// After the reference, the arguments are read as a UUID, an int and a boolean, in exactly
		// the order the remote method takes them.
		String returned = this.remote.selectService(objref0, arg0, arg1, arg2);

		// hand -> wire
		outputStream.writeUTF(returned);

		outputStream.flush();
		return;

	}

	/**
	 * discoverDevices. Invokes the local real object and marshalls the result
	 */
	private void invokeDiscoverDevices(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);

		// wire -> hand
		int arg0 = inputStream.readInt();

		// The int argument read just above is passed through unchanged with the reference.
		DiscoveredDevice[] returned = this.remote.discoverDevices(objref0, arg0);

		// hand -> wire
		outputStream.writeInt(returned.length);
		// Array results are written as the length followed by each element through its marshaller;
		// an empty array sends only a count of 0.
		for (int i = 0; i < returned.length; i++) {
			DiscoveredDeviceMarshaller.writeObject(returned[i], outputStream);
			
		}

		outputStream.flush();
		return;
	}

	/**
	 * retrieveDevices. Invokes the local real object and marshalls the result
	 */
	private void invokeRetrieveDevices(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);

		// wire -> hand
		int arg0 = inputStream.readInt();

		// The int argument read just above is passed through unchanged with the reference.
		String[] returned = this.remote.retrieveDevices(objref0, arg0);

		// hand -> wire
		outputStream.writeInt(returned.length);
		// Uses the same count-then-elements layout, with each string written by writeUTF.
		for (int i = 0; i < returned.length; i++) {
			outputStream.writeUTF(returned[i]);

		}

		outputStream.flush();
		return;
	}

	/**
	 * searchServices. Invokes the local real object and marshalls the result
	 */
	private void invokeSearchServices(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);

		// wire -> hand
		int limit1 = readCount(inputStream);
		// readCount has already rejected a negative count, and readInts returns an array of
		// exactly limit1 entries.
		int arg1[] = readInts(inputStream, limit1);
		// wire -> hand
		int limit2 = readCount(inputStream);
		// Initial capacity is capped at CHUNK_SIZE for the same reason as in readInts; the list
		// then grows as UUIDs are actually read.
		List<BluetoothUUID> uuids = new ArrayList<BluetoothUUID>(Math.min(
				limit2, CHUNK_SIZE));
		for (int i = 0; i < limit2; i++) {
			uuids.add(BluetoothUUIDMarshaller.readObject(inputStream));

		}
		// Converts to an array sized exactly to the number of UUIDs read, which equals limit2.
		BluetoothUUID arg2[] = uuids.toArray(new BluetoothUUID[uuids.size()]);

		// wire -> hand
		String arg3 = inputStream.readUTF();

		// Arguments are passed in wire order: reference, int array, UUID array, then string.
		ObjectReference[] returned = this.remote.searchServices(objref0, arg1,
				arg2, arg3);

		// hand -> wire
		outputStream.writeInt(returned.length);
		// Each returned reference is written after the count, in array order.
		for (int i = 0; i < returned.length; i++) {
			ObjectReferenceMarshaller.writeObject(returned[i], outputStream);
			
		}

		outputStream.flush();
		return;
	}

	/**
	 * getRemoteDevice. Invokes the local real object and marshalls the result
	 */
	private void invokeGetRemoteDevice(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		String arg0 = inputStream.readUTF();

		// getRemoteDevice is the handler besides invokeOpen that reads a string instead of an
		// object reference as its first argument.
		ObjectReference returned = this.remote.getRemoteDevice(arg0);

		// hand -> wire
		ObjectReferenceMarshaller.writeObject(returned, outputStream);

		outputStream.flush();
		return;
	}

	/**
	 * isTrustedDevice. Invokes the local real object and marshalls the result
	 */
	private void invokeIsTrustedDevice(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);

		// Only the reference is read; the result is written back as a one-byte boolean.
		boolean returned = this.remote.isTrustedDevice(objref0);

		// hand -> wire
		outputStream.writeBoolean(returned);

		outputStream.flush();
		return;
	}

	/**
	 * isAuthenticated. Invokes the local real object and marshalls the result
	 */
	private void invokeIsAuthenticated(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);

		// Same shape as invokeIsTrustedDevice: one reference in, one boolean out.
		boolean returned = this.remote.isAuthenticated(objref0);

		// hand -> wire
		outputStream.writeBoolean(returned);

		outputStream.flush();
		return;
	}
	/**
	 * isEncrypted. Invokes the local real object and marshalls the result
	 */
	private void invokeIsEncrypted(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);

		// Same shape as invokeIsAuthenticated: one reference in, one boolean out.
		boolean returned = this.remote.isEncrypted(objref0);

		// hand -> wire
		outputStream.writeBoolean(returned);

		outputStream.flush();
		return;
	}
	

	/**
	 * setDeviceServiceClasses(int). Invokes the local real object and
	 * marshalls the result
	 */
	private void invokeSetDeviceServiceClasses(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);

		// wire -> hand
		int arg0 = inputStream.readInt();

		// The int read after the reference is passed unchanged; the boolean result is written as
		// one byte.
		boolean returned = this.remote.setDeviceServiceClasses(objref0, arg0);

		// hand -> wire
		outputStream.writeBoolean(returned);

		outputStream.flush();
		return;
	}

	/**
	 * getConnectionURL(int, boolean). Invokes the local real object and
	 * marshalls the result
	 */
	private void invokeGetConnectionURL(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);

		// get the parameter
		// wire -> hand
		int arg0 = inputStream.readInt();

		// wire -> hand
		boolean arg1 = inputStream.readBoolean();

		// Get the return value..
		String returned = this.remote.getConnectionURL(objref0, arg0, arg1);

		// ..and write it out
		outputStream.writeUTF(returned);

		// The URL string is written before this flush, so the reply contains only that writeUTF
		// value.
		outputStream.flush();
		return;
	}

	/**
	 * populateRecord(int[]). Invokes the local real object and marshalls the
	 * result
	 */
	private void invokePopulateRecord(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);
		// arg1
		int arg1Count = readCount(inputStream);
		// The int array arrives as a count followed by that many ints; readCount rejects a
		// negative count before any allocation.
		int arg1[] = readInts(inputStream, arg1Count);
		
		// The int result goes back as four bytes.
		int returned = this.remote.populateRecord(objref0, arg1);

		// hand -> wire
		outputStream.writeInt(returned);

		outputStream.flush();
		return;
	}

	private void invokeGetAttributeIDs(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);
		// The returned IDs are sent as the array length followed by each value as a four-byte int.
		int[] returned = this.remote.getAttributeIDs(objref0);
		outputStream.writeInt(returned.length);
		for (int i = 0; i < returned.length; i++) {
			outputStream.writeInt(returned[i]);
		}
		outputStream.flush();
		return;
	}

	private void invokeGetHostDevice(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);
		// The host device is returned as a writeUTF string.
		String returned = this.remote.getHostDevice(objref0);
		// hand -> wire
		outputStream.writeUTF(returned);
		outputStream.flush();
		return;
	}

	private void invokeSetAttributeValue(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);
		int arg0 = inputStream.readInt();
		// The data element is read after the int, so the int must precede it on the wire.
		BluetoothDataElement arg1 = BluetoothDataElementMarshaller
				.readObject(inputStream);
		// The int result of setting the value goes back as four bytes.
		int returned = this.remote.setAttributeValue(objref0, arg0, arg1);
		outputStream.writeInt(returned);
		outputStream.flush();
		return;
	}

	private void invokeIsConnectionReady(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);
		// The result is an int here rather than a boolean, so it is written as four bytes.
		int returned = this.remote.isConnectionReady(objref0);
		// hand -> wire
		outputStream.writeInt(returned);
		outputStream.flush();
		return;
	}

	private void invokeGetReceiveMTU(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);
		// The MTU value is returned as a four-byte int.
		int returned = this.remote.getReceiveMTU(objref0);
		// hand -> wire
		outputStream.writeInt(returned);
		outputStream.flush();
		return;
	}

	private void invokeGetTransmitMTU(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);
		// Same layout as invokeGetReceiveMTU: one reference in, one int out.
		int returned = this.remote.getTransmitMTU(objref0);
		// hand -> wire
		outputStream.writeInt(returned);
		outputStream.flush();
		return;
	}

	private void invokeAcceptAndOpen(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);
		// The result is another object reference, marshalled the same way as the incoming one.
		ObjectReference returned = this.remote.acceptAndOpen(objref0);
		// hand -> wire
		ObjectReferenceMarshaller.writeObject(returned, outputStream);
		outputStream.flush();
		return;
	}

	private void invokeGetRecord(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);
		ObjectReference objref1 = ObjectReferenceMarshaller
				.readObject(inputStream);
		// Two references are read and passed in wire order; the result is itself a reference.
		ObjectReference returned = this.remote.getRecord(objref0, objref1);
		// hand -> wire
		ObjectReferenceMarshaller.writeObject(returned, outputStream);
		outputStream.flush();
		return;
	}

	private void invokeGetAddressForConnection(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);
		// The address is returned as a writeUTF string.
		String returned = this.remote.getAddressForConnection(objref0);
		// hand -> wire
		outputStream.writeUTF(returned);
		outputStream.flush();
		return;
	}

	private void invokeAuthorize(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);
		String arg1 = inputStream.readUTF();
		// The string argument is read after the reference; the int result goes back as four bytes.
		int returned = this.remote.authorize(objref0, arg1);
		// hand -> wire
		outputStream.writeInt(returned);
		outputStream.flush();
		return;
	}

	private void invokeIsAuthorized(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);
		String arg1 = inputStream.readUTF();
		// Same argument layout as invokeAuthorize: reference, then a string.
		int returned = this.remote.isAuthorized(objref0, arg1);
		// hand -> wire
		outputStream.writeInt(returned);
		outputStream.flush();
		return;
	}

	private void invokeEncrypt(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);
		String arg1 = inputStream.readUTF();
		boolean arg2 = inputStream.readBoolean();
		// Arguments arrive as reference, string, boolean in that order.
		int returned = this.remote.encrypt(objref0, arg1, arg2);
		// hand -> wire
		outputStream.writeInt(returned);
		outputStream.flush();
		return;
	}

	private void invokeGetProperty(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);
		String arg1 = inputStream.readUTF();
		// The property name is read as a writeUTF-encoded string, and the value goes back the same
		// way.
		String returned = this.remote.getProperty(objref0, arg1);
		// hand -> wire
		outputStream.writeUTF(returned);
		outputStream.flush();
		return;
	}

	private void invokeWrite(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);
		int arg1Count = readCount(inputStream);
		// The byte array is read in full before the two ints, because on the wire the ints follow
		// the payload.
		byte[] arg1 = readBytes(inputStream, arg1Count);
		int arg2 = inputStream.readInt();
		int arg3 = inputStream.readInt();
		// The two ints read after the array are passed unchanged together with it.
		int returned = this.remote.write(objref0, arg1, arg2, arg3);
		// hand -> wire
		outputStream.writeInt(returned);
		outputStream.flush();
		return;
	}

	private void invokeClose(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);
		// Only the reference is read; the int result goes back as four bytes.
		int returned = this.remote.close(objref0);
		// hand -> wire
		outputStream.writeInt(returned);
		outputStream.flush();
		return;
	}

	private void invokeAvailable(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);
		// Same shape as invokeClose: one reference in, one int out.
		int returned = this.remote.available(objref0);
		// hand -> wire
		outputStream.writeInt(returned);
		outputStream.flush();
		return;
	}

	private void invokeRead(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);
		int arg1 = inputStream.readInt();
		// The int argument is passed unchanged, and the returned buffer is written through
		// InputBufferMarshaller.
		InputBuffer returned = this.remote.read(objref0, arg1);
		// hand -> wire
		InputBufferMarshaller.writeObject(returned, outputStream);
		outputStream.flush();
		return;
	}

	private void invokeOpen(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		String arg0 = inputStream.readUTF();
		int arg1 = inputStream.readInt();
		boolean arg2 = inputStream.readBoolean();
		// open reads no reference at all, only a string, an int and a boolean, and returns a new
		// reference.
		ObjectReference returned = this.remote.open(arg0, arg1, arg2);
		// hand -> wire
		ObjectReferenceMarshaller.writeObject(returned, outputStream);
		outputStream.flush();
		return;
	}

	private void invokeAuthenticate(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);
		// Only the reference is read; the int result goes back as four bytes.
		int returned = this.remote.authenticate(objref0);
		// hand -> wire
		outputStream.writeInt(returned);
		outputStream.flush();
		return;
	}

	private void invokeReceive(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);
		int arg1 = inputStream.readInt();
		// Same layout as invokeRead: a reference, an int, and an InputBuffer result.
		InputBuffer returned = this.remote.receive(objref0, arg1);
		// hand -> wire
		InputBufferMarshaller.writeObject(returned, outputStream);
		outputStream.flush();
		return;
	}

	private void invokeSend(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);
		int arg1Count = readCount(inputStream);
		// The payload uses the same count-prefixed layout as in invokeWrite, but nothing follows
		// it on the wire.
		byte[] arg1 = readBytes(inputStream, arg1Count);
		int returned = this.remote.send(objref0, arg1);
		// hand -> wire
		outputStream.writeInt(returned);
		outputStream.flush();
		return;
	}

	private void invokeGetAttributeValue(DataInputStream inputStream,
			DataOutputStream outputStream) throws IOException {
		// wire -> hand
		ObjectReference objref0 = ObjectReferenceMarshaller
				.readObject(inputStream);
		int arg1 = inputStream.readInt();
		// The int read after the reference is passed unchanged, and the result is written through
		// BluetoothDataElementMarshaller.
		BluetoothDataElement returned = this.remote.getAttributeValue(objref0,
				arg1);
		// hand -> wire
		BluetoothDataElementMarshaller.writeObject(returned, outputStream);
		outputStream.flush();
		return;
	}

}

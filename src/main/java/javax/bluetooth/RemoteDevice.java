package javax.bluetooth;

import com.soltaren.impronto.simulator.prmi.client.ConnectionStub;
import com.soltaren.impronto.simulator.prmi.common.ObjectReference;
import com.soltaren.impronto.simulator.prmi.common.StackProxy;
import com.soltaren.io.protocol.ProtocolLayer;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Access to basic information about a device (name, address, etc.)
 * Most of this information is typically obtained during device inquiry.
 *
 * @see DiscoveryListener
 */
public class RemoteDevice {

	/**
	 * Address of this device.
	 */
	private final String address;

	/**
	 * The object reference which identify this device.
	 */
	private final ObjectReference reference;

	/**
	 * The stack.
	 */
	private final StackProxy stack;

	/* ------------------------------------------------------------------------ *\
	 *                C o n s t r u c t o r   &   S i n g l e t o n            *
	\* ------------------------------------------------------------------------ */

	/**
	 * Constructs a <code>RemoteDevice</code> for the given Bluetooth address.
	 * The address is stored in upper case.
	 * <p>
	 * <code>RemoteDevice</code> will throw an <code>IllegalArgumentException</code>
	 * under the following conditions:
	 * <ul>
	 * <li>The passed address is not 12 hexadecimal digits</li>
	 * <li>The passed address belongs to the local device</li>
	 * </ul>
	 *
	 * @param address the Bluetooth address of the remote device
	 * @throws IllegalArgumentException if <code>address</code> is a
	 *   malformed Bluetooth address or the local address
	 */
	public RemoteDevice(String address) {
		// The address is upper-cased first so that equals, hashCode and the local-address
		// comparison ignore letter case. A null address throws NullPointerException here.
		String a = address.toUpperCase();
		// The address is checked and if;
		//    a. The length is not 12 -> throw IllegalArgumentException
		//    b. A char is not in [0-9A-F] -> throw IllegalArgumentException

		// Check the length of the address.
		if (a.length() != 12)
			throw new IllegalArgumentException("bad address length");

		// Check each digit.
		try {
			// parseLong accepts a leading sign, so this check is what stops a 12-character
			// address like "-12345678901" or "+12345678901" from passing.
			if (a.charAt(0) == '-' || a.charAt(0) == '+') {
				throw new NumberFormatException();
			}

			// Twelve hex digits reach at most 0xFFFFFFFFFFFF, which fits in a long, so a valid
			// address never overflows here.
			Long.parseLong(a, 16);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("bad address: " + a);
		}

		// Check the address does not belong to the local device.
		LocalDevice device;
		try {
			// Building any RemoteDevice needs the local device. If it is unavailable, only its
			// message is kept in the RuntimeException.
			device = LocalDevice.getLocalDevice();
			if (a.equals(device.getBluetoothAddress().toUpperCase()))
				throw new IllegalArgumentException("the address is local!");
		} catch (BluetoothStateException e) {
			throw new RuntimeException(e.getMessage());
		}

		this.address = a;

		// Ask the manager for the remote device of this address.
		ObjectReference r;
		stack = device.getStack();
		try {
			// Every instance holds a stack reference for its address; the stack calls below all
			// use it.
			r = stack.getRemoteDevice(a);
		} catch (IOException e) {
			throw new RuntimeException();
		}
		this.reference = r;
	}

	/**
	 * Returns <code>true</code> if this device is trusted.
	 *
	 * @return a <code>boolean</code> containing the value
	 *         <code>true</code> if the device is trusted or
	 *         contrary <code>false</code>.
	 */
	public boolean isTrustedDevice() {
		try {
			return stack.isTrustedDevice(reference);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns the user-friendly name of this device.
	 *
	 * @param alwaysAsk ask the remote device instead of using its cache
	 * @return the user-friendly name
	 * @exception IOException if it is not possible to resolve the name
	 * @see LocalDevice#getFriendlyName
	 */
	public String getFriendlyName(boolean alwaysAsk) throws IOException {
		String name = stack.getFriendlyName(reference, alwaysAsk);
		// The stack signals that no name is available by returning an empty string.
		if ("".equals(name))
			throw new IOException();
		return name;
	}

	/**
	 * Returns the Bluetooth address of this device as
	 * 12 upper case hexadecimal digits.
	 *
	 * @return the Bluetooth address of this device
	 */
	public final String getBluetoothAddress() {
		return address;
	}

	/**
	 * Indicates whether an other object is "equal to" this one.
	 * Two devices are equal if they have the same address.
	 *
	 * @param obj the other object to compare against
	 * @return <code>true</code> if equal; <code>false</code> otherwise
	 * @see #hashCode
	 */
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof RemoteDevice))
			return false;
		// Addresses are stored upper-cased, so a plain string comparison is enough for equals to
		// work regardless of the case the caller used.
		return isSameAddress((RemoteDevice) obj);
	}

	/**
	 * Check if "this" <code>RemoteDevice</code>
	 * object has same Bluetooth address as <code>btDev</code>.
	 *
	 * @param btDev the RemoteDevice to be checked
	 * @return <code>true</code> if "this" <code>RemoteDevice</code>
	 *         has same Bluetooth address
	 */
	private final boolean isSameAddress(RemoteDevice btDev) {
		return getBluetoothAddress().equals(btDev.getBluetoothAddress());
	}

	/**
	 * Returns a hash code value for this device. The hash code is
	 * the hash code of the address of this device.
	 *
	 * @return a hash code value for this device
	 * @see #equals
	 */
	public int hashCode() {
		return getBluetoothAddress().hashCode();
	}

	/* ------------------------------------------------------------------------ *\
	 *                      R e m o t e   D e v i c e   A P I                   *
	\* ------------------------------------------------------------------------ */

	/**
	 * Retrieves the <code>RemoteDevice</code> instance for this
	 * connection.
	 * @param connection the connection for the instance
	 *                   <code>RemoteDevice</code> to retrieve
	 * @return the <code>RemoteDevice</code> for the connection
	 * @throws IOException if the remote device cannot be retrieved
	 * @throws IllegalArgumentException if <code>connection</code> is not a
	 *         Bluetooth connection object
	 */
	public static RemoteDevice getRemoteDevice(Connection connection) throws IOException {
		// If there are protocol layers (OBEX, a J9 connection), go deeper to the ConnectionStub.
		while (connection instanceof ProtocolLayer) {
			connection = ((ProtocolLayer) connection).getLowerLayer();
		}
		if (connection instanceof ConnectionStub) {
			return ((ConnectionStub) connection).getRemoteDevice();
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Asks the stack to authenticate this device.
	 *
	 * @return <code>true</code> if the device has been authenticated
	 * @exception IOException when the authentification cannot be done
	 */
	public boolean authenticate() throws IOException {
		int result = stack.authenticate(reference);
		// Negative means the stack could not authenticate, zero means it refused, and any positive
		// value means success.
		if (result < 0)
			throw new IOException();
		return (result != 0);
	}

	/**
	 * Authorize the given connection with this device.
	 *
	 * @param connection the connection to authorize
	 * @return <code>true</code> if the remote device is authorized to open
	 *                 the connection to the service
	 * @exception IllegalArgumentException if <code>connection</code> does
	 *            not correspond to this <code>RemoteDevice</code>
	 * @exception IOException when authorization cannot be done
	 */
	public boolean authorize(Connection connection) throws IOException {
		// getRemoteDevice has already rejected non-Bluetooth connections, so the ConnectionStub
		// cast below cannot fail.
		if (!isSameAddress(RemoteDevice.getRemoteDevice(connection))) {
			throw new IllegalArgumentException("not a connection to this RemoteDevice");
		}
		while (connection instanceof ProtocolLayer) {
			connection = ((ProtocolLayer) connection).getLowerLayer();
		}
		return ((ConnectionStub) connection).authorize(address);
	}

	/**
	 * Enables and disables encryption on an open connection to the remote device.
	 *
	 * @param connection the connection to enable encryption
	 * @param on <code>true</code> to activate encryption;
	 *               <code>false</code> to deactivate
	 * @return <code>true</code> if the change succeeded; <code>false</code> otherwise.
	 * @exception IllegalArgumentException if <code>connection</code> does
	 *            not correspond to this <code>RemoteDevice</code>
	 * @exception IOException when encryption cannot be set
	 */
	public boolean encrypt(Connection connection, boolean on) throws IOException {
		// This uses the same unwrap-and-check sequence as authorize: first the address is
		// verified, then the connection is unwrapped for the cast.
		if (!isSameAddress(RemoteDevice.getRemoteDevice(connection))) {
			throw new IllegalArgumentException("not a connection to this RemoteDevice");
		}
		while (connection instanceof ProtocolLayer) {
			connection = ((ProtocolLayer) connection).getLowerLayer();
		}
		return ((ConnectionStub) connection).encrypt(address, on);
	}

	/* ------------------------------------------------------------------------ *\
	 *                         R e m o t e   D e v i c e   M e t h o d          *
	\* ------------------------------------------------------------------------ */

	/**
	 * Returns <code>true</code> if the device has been already authenticated.
	 *
	 * @return <code>true</code> if the device has been authenticated;
	 *         <code>false</code> otherwise or if the stack cannot be reached
	 */
	public boolean isAuthenticated() {
		try {
			return stack.isAuthenticated(reference);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns <code>true</code> if the connection to the remote device's service is
	 * authorized.
	 * @param connection the connection to query
	 * @return <code>true</code> if the connection is authorized
	 * @exception IllegalArgumentException if <code>connection</code> does not
	 *            relate with this <code>RemoteDevice</code>
	 * @exception IOException when the state cannot be queried
	 */
	public boolean isAuthorized(Connection connection) throws IOException {
		// A connection to another device is rejected before the stub is asked anything.
		if (!isSameAddress(RemoteDevice.getRemoteDevice(connection))) {
			throw new IllegalArgumentException("not a connection to this RemoteDevice");
		}
		while (connection instanceof ProtocolLayer) {
			connection = ((ProtocolLayer) connection).getLowerLayer();
		}
		return ((ConnectionStub) connection).isAuthorized(address);
	}

	/**
	 * Returns <code>true</code> if link to the remote device is encrypted.
	 *
	 * @return <code>true</code> if the link is encrypted;
	 *         <code>false</code> otherwise or if the stack cannot be reached
	 */
	public boolean isEncrypted() {
		try {
			return stack.isEncrypted(reference);
		} catch (IOException e) {
			return false;
		}
	}

}

package javax.bluetooth;

import com.soltaren.impronto.simulator.prmi.client.LocalDeviceStub;
import com.soltaren.impronto.simulator.prmi.client.RemoteDeviceStub;
import com.soltaren.impronto.simulator.prmi.client.ServiceRecordStub;
import com.soltaren.impronto.simulator.prmi.common.BluetoothUUID;
import com.soltaren.impronto.simulator.prmi.common.DiscoveredDevice;
import com.soltaren.impronto.simulator.prmi.common.ObjectReference;
import com.soltaren.impronto.simulator.prmi.common.StackProxy;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Discovery functions for device and services.
 * <p>An instance of this class can be obtained by calling
 * {@link LocalDevice#getDiscoveryAgent LocalDevice.getDiscoveryAgent()}.</p>
 *
 * @see RemoteDevice
 * @see LocalDevice#getDiscoveryAgent
 */
public class DiscoveryAgent {

	/**
	 * Discoverable mode: not discoverable.
	 */
	public static final int NOT_DISCOVERABLE = 0;

	/**
	 * General inquiry access code.
	 */
	public static final int GIAC = 0x9E8B33;

	/**
	 * Limited inquiry access code.
	 */
	public static final int LIAC = 0x9E8B00;

	/**
	 * Option for retrieving the cached devices.
	 */
	public static final int CACHED = 0;

	/**
	 * Option for retrieving the preknown devices.
	 */
	public static final int PREKNOWN = 1;

	/**
	 * The master for these functions.
	 */
	private final StackProxy stack;
	private final ObjectReference reference;

	/**
	 * The only instance if this class.
	 */
	private static DiscoveryAgent instance = null;

	/**
	 * The helper for device discovery.
	 */
	private DeviceDiscoveryHelper deviceHelper;

	/**
	 * The pool of threads handling service discovery.
	 */
	private Hashtable serviceHelpers = new Hashtable();

	/**
	 * The number of transactions generated.
	 */
	private int transactionCount = 0;

	/* ------------------------------------------------------------------------ *\
	 *                C o n s t r u c t o r   &   S i n g l e t o n            *
	\* ------------------------------------------------------------------------ */

	/**
	 * Prevent instantiation outside here.
	 */
	private DiscoveryAgent(StackProxy stack, ObjectReference r) {
		this.stack = stack;
		this.reference = r;
	}

	/**
	 * Returns the single discovery agent, creating it on first use.
	 */

	public static synchronized DiscoveryAgent getInstance(LocalDeviceStub device) {
		// Only the first caller's device is used; later calls return the cached agent whatever
		// device they pass.
		if (instance == null) {
			StackProxy stack = device.getStack();
			ObjectReference r;
			try {
				r = stack.getDiscoveryAgent(device.getHandle());
			} catch (IOException e) {
				// The IOException is not attached to the RuntimeException, and instance stays
				// null, so the next call tries again.
				throw new RuntimeException();
			}
			instance = new DiscoveryAgent(stack, r);
		}
		return instance;
	}

	/* ------------------------------------------------------------------------ *\
	 *                          R e t r i e v a l                               *
	\* ------------------------------------------------------------------------ */

	/**
	 * Returns the cached or preknown devices, or <code>null</code> if the
	 * stack cannot be reached.
	 */
	public RemoteDevice[] retrieveDevices(int option) {
		// The option is validated before the stack is contacted, so a bad option throws even when
		// the stack is unreachable.
		if (option != CACHED && option != PREKNOWN)
			throw new IllegalArgumentException();
		try {
			String[] addr =
				stack.retrieveDevices(reference, option);
			RemoteDevice[] result = new RemoteDevice[addr.length];
			for (int i = 0; i < addr.length; i++) {
				result[i] = new RemoteDeviceStub(addr[i]);
			}
			return result;
		} catch (IOException e) {
			return null;
		}
	}

	/* ------------------------------------------------------------------------ *\
	 *                        D e v i c e   D i s c o v e r y                   *
	\* ------------------------------------------------------------------------ */

	/**
	 * Starts the device inquiry in a helper thread.
	 * If a previous inquiry is still running, this call waits for it
	 * to finish first. Always returns <code>true</code>.
	 *
	 * @param accessCode the type of inquiry to perform
	 * @param listener the event listener that will receive device discovery
	 *                 events
	 * @return <code>true</code> when the inquiry is started
	 * @throws BluetoothStateException if the inquiry cannot be started
	 * @throws NullPointerException if <code>listener</code> is <code>null</code>
	 * @throws IllegalArgumentException if <code>accessCode</code> is not
	 *         in the range 0x9E8B00 to 0x9E8B3F
	 * @see #LIAC
	 * @see #GIAC
	 * @see #cancelInquiry
	 * @see DiscoveryListener
	 */
	public boolean startInquiry(int accessCode, DiscoveryListener listener)
		throws BluetoothStateException {
		if (listener == null)
			throw new NullPointerException();
		// Valid codes are the 64 values 0x9E8B00..0x9E8B3F. GIAC (0x9E8B33) and LIAC (0x9E8B00)
		// both fall inside this range.
		if (accessCode < LIAC || accessCode > 0x9e8b3f) {
			throw new IllegalArgumentException();
		}

		// Blocks until the previous inquiry thread ends. The field is cleared only after join
		// returns, so an interrupt simply retries the join. A listener that starts the next
		// inquiry from inquiryCompleted runs on that thread, which does not join itself.
		while (deviceHelper != null) {
			try {
				if (deviceHelper != Thread.currentThread())
					deviceHelper.join();
				deviceHelper = null;
			} catch (InterruptedException e) {
			}
		}
		// The helper is started only after the arguments pass validation, so a bad call never
		// disturbs a running inquiry.
		deviceHelper = new DeviceDiscoveryHelper(accessCode, listener);
		deviceHelper.start();
		return true;
	}

	/**
	 * Cancels an in-progress inquiry.
	 * <p>The <i>inquiryCompleted</i> method will be called with the
	 * {@link DiscoveryListener#INQUIRY_TERMINATED}
	 * status for the listener registered with this inquiry.
	 * </p>
	 *
	 * @param listener the listener registered with this discovery
	 * @return <code>true</code> if the inquiry is canceled;
	 *         <code>false</code> if the inquiry is already completed,
	 *           belongs to another listener or there is no inquiry
	 * @throws NullPointerException if <code>listener</code> is <code>null</code>
	 * @see #startInquiry(int, DiscoveryListener)
	 */
	public boolean cancelInquiry(DiscoveryListener listener) {
		if (listener == null)
			throw new NullPointerException();
		// The last helper is kept after it finishes. Its inquiring flag, not this null check,
		// makes cancel return false for a completed inquiry.
		if (deviceHelper == null)
			return false;
		return deviceHelper.cancel(listener);
	}

	/* ------------------------------------------------------------------------ *\
	 *                    S e r v i c e   D i s c o v e r y                     *
	\* ------------------------------------------------------------------------ */

	/**
	 * Starts the search for services related to <code>uuidSet</code> on
	 * <code>btDevice</code> in a helper thread. This method does not block;
	 * the discovery listener is notified when the search is done.
	 *
	 * @param attrSet the set of attributes whose values are to be retrieved,
	 *                or <code>null</code>
	 * @param uuidSet the set of UUIDs to search for
	 * @param btDevice the remote device to search
	 * @param discListener the listener that will receive service
	 *                     discovery events
	 * @return a transaction ID for the search that is being initiated
	 * @throws NullPointerException if uuidSet is <code>null</code> or
	 *         btDevice is <code>null</code> or discListener is <code>null</code>
	 * @throws IllegalArgumentException if attrSet is of length 0,
	 *         uuidSet is of length 0, either set contains duplicates,
	 *         or an attribute ID is outside 0 to 0xFFFF
	 * @throws BluetoothStateException if the service search cannot be
	 *                                 initiated
	 *
	 * @see #cancelServiceSearch(int)
	 * @see ServiceRecord
	 */
	public synchronized int searchServices(int[] attrSet, UUID[] uuidSet, RemoteDevice btDevice, DiscoveryListener discListener) throws BluetoothStateException {
		if (uuidSet == null || btDevice == null || discListener == null)
			throw new NullPointerException();
		// A null attrSet is allowed, but an empty attrSet or an empty uuidSet is not.
		if ((attrSet != null && attrSet.length == 0)
			|| uuidSet.length == 0)
			throw new IllegalArgumentException();
		// check if UUIDs duplicate
		for (int i = 0; i < uuidSet.length; i++) {
			for (int j = i + 1; j < uuidSet.length; j++) {
				// Duplicates are detected with UUID.equals, checking every pair in O(n²).
				if (uuidSet[i].equals(uuidSet[j]))
                throw new IllegalArgumentException();
			}
		}

		// validate the attrSet and reject duplicates
		if (attrSet == null)
			attrSet = new int[0];
		else {
			for (int i = 0; i < attrSet.length; i++) {
				// Attribute IDs must fit in 16 bits, from 0 to 0xFFFF inclusive; both ends are
				// accepted.
				if (attrSet[i] < 0 || attrSet[i] > 0xFFFF)
                throw new IllegalArgumentException();
				for (int j = i + 1; j < attrSet.length; j++) {
					if (attrSet[i] == attrSet[j])
                        throw new IllegalArgumentException();
				}
			}
		}

		// create a new thread and let it do the rest
		BluetoothUUID[] uuids = new BluetoothUUID[uuidSet.length];
		for (int i = 0; i < uuids.length; i++)
			uuids[i] = new BluetoothUUID(uuidSet[i]);
		// IDs start at 0 and count up. The method is synchronized, so two concurrent searches
		// never share an ID.
		int transID = transactionCount++;
		Thread thread =
			new ServiceDiscoveryHelper(
				transID,
				attrSet,
				uuids,
				btDevice.getBluetoothAddress(),
				discListener);
		// The helper is registered before it starts. This lets cancelServiceSearch find it at once
		// and stops run's removal from happening before this put.
		serviceHelpers.put(new Integer(transID), thread);
		thread.start();
		return transID;
	}

	/**
	 * Cancels the service search transaction specified by the <i>transID</i> value.
	 * The method returns <code>true</code> if a transaction with
	 * the specified value is found and will be terminated. The
	 * {@link DiscoveryListener#serviceSearchCompleted} will
	 * be called with the status value {@link DiscoveryListener#SERVICE_SEARCH_TERMINATED}.
	 * <p>If no transaction with the given ID exists or is in progress,
	 * <code>cancelServiceSearch</code> returns <code>false</code>.
	 *
	 * @param transID the ID of the transaction to cancel.
	 * @return <code>true</code> if the transaction will be canceled.
	 *         <code>false</code> otherwise.
	 * @see #searchServices(int[], UUID[], RemoteDevice, DiscoveryListener)
	 */
	public boolean cancelServiceSearch(int transID) {
		ServiceDiscoveryHelper helper =
			(ServiceDiscoveryHelper) serviceHelpers.get(new Integer(transID));
		// Completed searches have been removed from the table, so their IDs return false here.
		if (helper == null)
			return false;
		return helper.cancel();
	}

	/**
	 * Asks the stack for the connection string of a service with the
	 * given UUID.
	 *
	 * @param uuid the UUID of the service to search
	 * @param security the security requirements, as
	 *                 defined in {@link ServiceRecord#getConnectionURL(int, boolean)
	 *                 ServiceRecord.getConnectionURL}
	 * @param master whether this device must be master of the connection
	 * @return a <code>String</code> containing the connection string
	 * @throws BluetoothStateException if no connection string could be
	 *                                 obtained from the stack
	 * @throws NullPointerException if <code>uuid</code> is <code>null</code>
	 * @throws IllegalArgumentException If <i>security</i> is not
	 *   <code>NOAUTHENTICATE_NOENCRYPT</code>,
	 *   <code>AUTHENTICATE_NOENCRYPT</code>, or <code>AUTHENTICATE_ENCRYPT</code>.
	 *
	 * @see javax.microedition.io.Connection
	 * @see ServiceRecord
	 */
	public String selectService(UUID uuid, int security, boolean master)
		throws BluetoothStateException {
		if (uuid == null) {
			throw new NullPointerException();
		}
		if (security != ServiceRecord.NOAUTHENTICATE_NOENCRYPT
			&& security != ServiceRecord.AUTHENTICATE_NOENCRYPT
			&& security != ServiceRecord.AUTHENTICATE_ENCRYPT) {
			throw new IllegalArgumentException();
		}

		try {
			String conn = stack.selectService(reference, new BluetoothUUID(uuid), security, master);

			// an empty string means no service was selected
			if ("".equals(conn))
				throw new BluetoothStateException();
			return conn;
		} catch (IOException e) {
			throw new BluetoothStateException();
		}
	}

	/* --------------------------- privileged access ----------------------------- */

	/**
	 * Returns the reference to the discovery agent.
	 */
	public static ObjectReference getReference(DiscoveryAgent a) {
		// These static accessors give the inner helper threads access to the agent's private
		// state.
		return a.reference;
	}

	/**
	 * Returns the discovery agent stack proxy.
	 */
	public static StackProxy getStack(DiscoveryAgent a) {
		return a.stack;
	}

	/**
	 * Returns the pool of service helpers.
	 */
	public static Hashtable getServiceHelpers(DiscoveryAgent a) {
		return a.serviceHelpers;
	}

	/* ------------------------------------------------------------------------ *\
	 *                       S e r v i c e   H e l p e r                        *
	\* ------------------------------------------------------------------------ */

	/**
	 * This thread is responsible to run (parts of) the service
	 * discovery.
	 */
	private class ServiceDiscoveryHelper extends Thread {

		/**
		 * The transaction id associated with this helper.
		 */
		private final int transactionId;

		/**
		 * The list of attributes we search for.
		 */
		private final int[] attributeIds;

		/**
		 * The list of UUIDs we search for.
		 */
		private final BluetoothUUID[] uuids;

		/**
		 * The address of the remote device.
		 */
		private final String address;

		/**
		 * The listener to notify during the discovery process.
		 */
		private final DiscoveryListener listener;

		/**
		 * The result of this discovery.
		 */
		private int status = -1;

		/**
		 * The enclosing discovery agent.
		 */
		private final DiscoveryAgent owner = DiscoveryAgent.this;

		/**
		 * The constructor for this class.
		 */
		public ServiceDiscoveryHelper(
			int trans,
			int[] attrs,
			BluetoothUUID[] ids,
			String addr,
			DiscoveryListener listener) {
			super();
			this.transactionId = trans;
			this.attributeIds = attrs;
			this.uuids = ids;
			this.address = addr;
			this.listener = listener;
		}

		/**
		 * Implement a single service search.
		 */
		public void run() {
			int postStatus;
			try {
				ObjectReference[] refs =
					DiscoveryAgent.getStack(owner).searchServices(
						DiscoveryAgent.getReference(owner),
						attributeIds,
						uuids,
						address);
				if (refs.length > 0) {
					// Records are reported only when the stack returned at least one reference;
					// zero references leads to SERVICE_SEARCH_NO_RECORDS with no
					// servicesDiscovered call.
					ServiceRecord[] tmpRecords = new ServiceRecord[refs.length];
					for (int i = 0; i < refs.length; i++)
						tmpRecords[i] =
							new ServiceRecordStub(DiscoveryAgent.getStack(owner), refs[i]);
					listener.servicesDiscovered(transactionId, tmpRecords);
					postStatus = DiscoveryListener.SERVICE_SEARCH_COMPLETED;
				} else {
					postStatus = DiscoveryListener.SERVICE_SEARCH_NO_RECORDS;
				}
			} catch (IOException e) {
				postStatus = DiscoveryListener.SERVICE_SEARCH_DEVICE_NOT_REACHABLE;
			}
			// A cancel that lands before this block overrides the outcome, though
			// servicesDiscovered may already have been called. The listener runs under the lock,
			// so a concurrent cancel waits for it and then returns false.
			synchronized (this) {
				// The cancel flag was not set.
				if (status == -1)
					status = postStatus;
				// Post the results of the discovery.
				listener.serviceSearchCompleted(transactionId, status);
			}
			// Remove this thread from the pool.
			DiscoveryAgent.getServiceHelpers(owner).remove(new Integer(transactionId));
		}

		/**
		 * Cancel the helping thread.
		 */
		public synchronized boolean cancel() {
			// -1 means no outcome has been recorded yet; once the search has been reported or
			// cancelled, cancel returns false.
			if (status == -1) {
				status = DiscoveryListener.SERVICE_SEARCH_TERMINATED;
				return true;
			}
			return false;
		}

	}

	/* ------------------------------------------------------------------------ *\
	 *                        D e v i c e   H e l p e r                         *
	\* ------------------------------------------------------------------------ */

	/**
	 * This is the thread doing the device discovery.
	 */
	private class DeviceDiscoveryHelper extends Thread {

		/**
		 * The access code provided by the caller.
		 */
		private final int accessCode;

		/**
		 * The discovery listener to notify.
		 */
		private final DiscoveryListener listener;

		/**
		 * The status of the discovery process.
		 */
		private int status = DiscoveryListener.INQUIRY_COMPLETED;

		/**
		 * The enclosing discovery agent.
		 */
		private final DiscoveryAgent owner = DiscoveryAgent.this;

		/**
		 * Indicates whether the inquiry is on progress or not.
		 */
		private boolean inquiring = true;

		/**
		 * Constructor.
		 */
		public DeviceDiscoveryHelper(int accessCode, DiscoveryListener listener) {
			super();
			this.accessCode = accessCode;
			this.listener = listener;
		}

		/**
		 * Do the discovery work.
		 */
		public void run() {
			try {
				DiscoveredDevice[] devices =
					DiscoveryAgent.getStack(owner).discoverDevices(DiscoveryAgent.getReference(owner), accessCode);
				// The stack call returns every device at once; deviceDiscovered is then called for
				// each device in order.
				System.out.println("discovered " + devices.length);
				for (int i = 0; i < devices.length; i++) {
					RemoteDevice remote;

					DiscoveredDevice device = devices[i];

					remote = new RemoteDeviceStub(device.getBluetoothAddress());

					listener.deviceDiscovered(remote, device.getDeviceClass());
				}
			} catch (IOException e) {
				status = DiscoveryListener.INQUIRY_ERROR;
			}
			// Cancel only changes the status that gets reported; the stack call and the
			// deviceDiscovered callbacks still run.
			synchronized (this) {
				listener.inquiryCompleted(status);
				// inquiring is cleared inside the lock after the callback, so a cancel arriving
				// during inquiryCompleted waits and then returns false.
				inquiring = false;
			}
		}

		/**
		 * Methods to be used when canceling the discovery.
		 */
		public synchronized boolean cancel(DiscoveryListener listener) {
			if (this.listener == listener && inquiring) {
				// Only the listener that started the inquiry can cancel it; listeners are compared
				// by identity.
				status = DiscoveryListener.INQUIRY_TERMINATED;
				return true;
			}
			return false;
		}

	}

}

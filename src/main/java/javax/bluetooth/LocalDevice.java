package javax.bluetooth;

import com.soltaren.impronto.simulator.prmi.client.LocalDeviceStub;
import com.soltaren.impronto.simulator.prmi.common.StackProxy;

import javax.microedition.io.Connection;

/**
 * <code>LocalDevice</code> represents the local Bluetooth device.
 * Access to the device specific information (address, etc).
 * <p>
 * The <code>getLocalDevice()</code> class method returns
 * a <code>LocalDevice</code> instance.
 * </p>
 *
 * @see #getLocalDevice()
 */
public class LocalDevice {

    private final LocalDeviceStub stub;

	/**
	 * The only instance of this device.
	 */
	private static LocalDevice instance = null;

	/**
	 * Binds this device to the simulator's local device stub.
	 */
	private LocalDevice() throws BluetoothStateException {
            // If the stub cannot be obtained, the exception escapes, instance stays null, and the
            // next getLocalDevice call tries again.
            this.stub = LocalDeviceStub.getInstance();
	}

	/**
	 * Returns the stack used by this class.
	 * 
	 * @return the stack relative to this device.
	 */
	public StackProxy getStack() {
		return stub.getStack();
	}

	/**
	 * Gets the instance to the singleton.
	 * Create the instace if it wasn't done before.
	 *
	 * @return  the local device
	 * @throws BluetoothStateException if the local
	 *         bluetooth system is not available
	 */
	public static synchronized LocalDevice getLocalDevice()
	throws BluetoothStateException {
		// Synchronized so that concurrent first calls cannot create two LocalDevice objects.
		if (instance == null)
			instance = new LocalDevice();
		return instance;
	}

	/**
	 * Returns the single <code>DiscoveryAgent</code> class
	 * associated with the <code>LocalDevice</code>.
	 *
	 * @return the discovery agent for the local device
	 * @see DiscoveryAgent
	 */
	public DiscoveryAgent getDiscoveryAgent() {
            // Every LocalDevice call returns the same agent, because DiscoveryAgent caches the
            // first one it creates.
            return DiscoveryAgent.getInstance(this.stub);
	}

	public String getFriendlyName() {
            return stub.getFriendlyName();
	}
	
        /**
         * Retrieves the <code>DeviceClass</code>
         * object associated with the <code>LocalDevice</code>.
         *
         * @return  the device class for the local device
         * @see DeviceClass
         */
        public DeviceClass getDeviceClass() {
            return stub.getDeviceClass();
        }
        
    	/**
    	 * Modifies the discoverable mode of the local device.
    	 * Accepted modes are 0 (not discoverable) and the inquiry
    	 * access codes 0x9e8b00 to 0x9e8b3f.
    	 *
    	 * @param mode the discoverable mode to set
    	 * @return the result reported by the stack
    	 * @throws BluetoothStateException
    	 *           if the mode cannot be set
    	 * @throws IllegalArgumentException
    	 *           if mode is not one of the accepted values
    	 * @see DiscoveryAgent
    	 * @see #getDiscoverable()
    	 */
        public boolean setDiscoverable(int mode) throws BluetoothStateException {
            // Accepts 0 (NOT_DISCOVERABLE) or an access code from LIAC up to 0x9E8B3F, the same
            // range startInquiry uses. Any other value, such as 1, is rejected.
            if(!(mode >= DiscoveryAgent.LIAC && mode <= 0x9E8B3F) && mode != 0){
                throw new IllegalArgumentException();
            }
            else
                return stub.setDiscoverable(mode);
        }
    
    	/**
    	 * Returns the specified Bluetooth system property.
    	 * @param property the system property key
    	 * @return the system property
    	 * @see java.lang.System#getProperty(String)
    	 */
        public static String getProperty(String property) {
            return LocalDeviceStub.getProperty(property);
        }
    
    	/**
    	 * Gets the current discoverable mode of the local device.
    	 *
    	 * @return the discovery mode set.
    	 * @see DiscoveryAgent
    	 */
        public int getDiscoverable() {
            return stub.getDiscoverable();
        }
    
    	/**
    	 * Gets the Bluetooth address of the local device, as
    	 * 12 hexadecimal digits.
    	 *
    	 * @return the Bluetooth address of the local device
    	 */
        public String getBluetoothAddress() {
            return stub.getBluetoothAddress();
        }
        /**
         * Returns the service record of the service
         * that is represented by the <code>connection</code> object.
         *
         * @param connection  the service that is being queried
         * @return the service record for the connection
         */
        public ServiceRecord getRecord(Connection connection) {
            return stub.getRecord(connection);	
        }
    
    	/**
    	 * Updates the attributes of a service record in the SDDB.
    	 *
    	 * @param srvRecord the service record to update
    	 *
    	 * @throws ServiceRegistrationException if a failure occurred while updating
    	 *          the service record.
    	 */
        public void updateRecord(ServiceRecord srvRecord)
        throws ServiceRegistrationException {
            stub.updateRecord(srvRecord);
        }    
    
	public static boolean isPowerOn () {
           return LocalDeviceStub.isPowerOn();
        }
}

package javax.microedition.io;

import com.soltaren.io.protocol.ProtocolHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static entry point only; the private constructor prevents instances.
 */
public class Connector {

	/** 
	 * READ access mode
	 */
	public static final int READ = 1;

	/** 
	 * WRITE access mode
	 */
	public static final int WRITE = 2;

	/** 
	 * READ/WRITE access mode
	 */
	public static final int READ_WRITE = READ | WRITE;
	
	/**
	 * Constructor for Connector.
	 */
	private Connector() {
		super();
	}

    /**
     * Same as the three-argument open() but assumes the default (read/write) mode and
     * timeout notification is false.
     * @param name the url
     * @return a connection
     * @throws IOException if an attempt to connect failed
     */
    public static Connection open(String name) throws IOException {
        // The default mode is READ_WRITE, and timeouts are off.
        return open(name, READ | WRITE);
    }

    /**
     * Same as the three-argument open() but assumed timeout notification is false.
     * @param name the url
     * @param mode access mode, one of READ, WRITE, READ_WRITE
     * @return a connection
     * @throws IOException if an attempt to connect failed
     */
    public static Connection open(String name, int mode) throws IOException {
        return open(name, mode, false);
    }

	/**
     * Creates and opens a connection identified by the given URL.
	 * <p>
     * The part of the URL before the first colon names the protocol; the connection
     * is created by the class
     * <code>com.soltaren.io.protocol.&lt;protocol&gt;.ProtocolHandler</code>.
		
	 * @param name URL to open
     * @param mode access mode, one of READ, WRITE, READ_WRITE
     * @param timeouts if true, the caller wants timeout exceptions
	 * @return a Connection
     * @throws IllegalArgumentException if the URL is malformed.
     * @throws IllegalArgumentException if the mode is bad
     * @throws ConnectionNotFoundException if the protocol can not found
     * @throws IOException if an attempt to connect failed
	 */
	public static Connection open(String name, int mode, boolean timeouts) throws IOException {
        int colon;
        String protocol, address;
        String handlerClass;
        ProtocolHandler protocolHandler;

        if (name == null) {
            throw new NullPointerException();
        }
        // Only READ (1), WRITE (2) and READ_WRITE (3) pass. Zero or any other value is rejected
        // before the URL is looked at.
        switch (mode) {
            case READ:
            case WRITE:
            case READ_WRITE:
                break;
            default:
                throw new IllegalArgumentException("bad mode");
        }
        if ((colon = name.indexOf(':')) == -1) {
            throw new IllegalArgumentException("invalid url format (missing colon)");
        }
        protocol = name.substring(0, colon);
        address = name.substring(colon + 1);
        if (protocol.length() == 0) {
            throw new IllegalArgumentException("invalid url (empty protocol)");
        }
        if (address.length() == 0) {
            throw new IllegalArgumentException("invalid url (empty scheme)");
        }
        try {
            // The protocol text becomes part of a class name, so each protocol needs a
            // ProtocolHandler class in its own package.
            handlerClass = "com.soltaren.io.protocol." + protocol + ".ProtocolHandler";
            Class cls = Class.forName(handlerClass);
            try {
                // Any failure to instantiate, such as a missing public no-argument constructor or
                // a class that is not a ProtocolHandler, is reported as
                // ConnectionNotFoundException naming the class.
                protocolHandler = (ProtocolHandler) cls.newInstance();
            } catch (Exception ex) {
                throw new ConnectionNotFoundException(ex.getClass().getName() + ": " + cls.getName());
            }
        } catch (ClassNotFoundException ex) {
            // A missing handler class is reported as an unknown protocol rather than as
            // ClassNotFoundException.
            throw new ConnectionNotFoundException("no such protocol: " + protocol);
        }
        return protocolHandler.open(address, mode, timeouts);
    }

    /**
     * Returns a DataInputStream when only the InputStream functionality is needed.
     *
     * @param name the url
     * @return a DataInputStream
     * @throws IllegalArgumentException if the URL is malformed.
     * @throws ConnectionNotFoundException if the protocol can not found
     * @throws IOException if an attempt to connect failed
     * @see #open(String)
     */
    public static DataInputStream openDataInputStream(String name) throws IOException {
        InputConnection ic;
        // Throws ClassCastException if the protocol's connection cannot read. The connection is
        // closed as soon as the stream exists, so the returned stream is the only thing the caller
        // has to close.
        ic = (InputConnection) open(name);
        try {
            return ic.openDataInputStream();
        } finally {
            ic.close();
        }
    }

    /**
     * Returns a DataOutputStream when only the DataOutputStream functionality is needed.
     *
     * @param name the url
     * @return a DataOutputStream
     * @throws IllegalArgumentException if the URL is malformed.
     * @throws ConnectionNotFoundException if the protocol can not found
     * @throws IOException if an attempt to connect failed
     * @see #open(String)
     */
    public static DataOutputStream openDataOutputStream(String name)
            throws IOException {
        OutputConnection oc;
        // Same pattern as openDataInputStream, for connections that can write.
        oc = (OutputConnection) open(name);
        try {
            return oc.openDataOutputStream();
        } finally {
            oc.close();
        }
    }

    /**
     * Returns an InputStream when only the InputStream functionality is needed.
     *
     * @param name the url
     * @return an InputStream
     * @throws IOException if an attempt to connect failed
     * @see #open(String)
     */
    public static InputStream openInputStream(String name) throws IOException {
        InputConnection ic;
        ic = (InputConnection) open(name);
        try {
            return ic.openInputStream();
        } finally {
            ic.close();
        }
    }

    /**
     * Returns an OutputStream when only the OutputStream functionality is needed.
     *
     * @param name the url
     * @return an OutputStream
     * @throws IOException if an attempt to connect failed
     * @see #open(String)
     */
    public static OutputStream openOutputStream(String name) throws IOException {
        OutputConnection oc;
        oc = (OutputConnection) open(name);
        try {
            return oc.openOutputStream();
        } finally {
            oc.close();
        }
    }
}

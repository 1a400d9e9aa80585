package javax.bluetooth;

import java.io.IOException;

/**
 * The attributes of a service, each a DataElement keyed by a 16-bit attribute ID.
 */
public interface ServiceRecord {

    public static final int NOAUTHENTICATE_NOENCRYPT = 0;
    public static final int AUTHENTICATE_NOENCRYPT = 1;
    public static final int AUTHENTICATE_ENCRYPT = 2;

    public DataElement getAttributeValue(int attrID);

    public RemoteDevice getHostDevice();

    public int[] getAttributeIDs();

    public boolean populateRecord(int[] attrIDs) throws IOException;

    public String getConnectionURL(int requiredSecurity, boolean mustBeMaster);

    public void setDeviceServiceClasses(int classes);

    public boolean setAttributeValue(int attrID, DataElement attrValue);
}

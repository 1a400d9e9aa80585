/*
 * Header IDs and the access methods for the headers of OBEX requests and responses; Example sets
 * NAME to a file's name and reuses the same set for both put and get.
 */
package javax.obex;

import java.io.IOException;

/**
 * The headers of an OBEX request or response.
 */
public interface HeaderSet {

    /**
     * As in the OBEX standard, an ID's top two bits give its value encoding: 0x00 text (NAME),
     * 0x40 bytes (TYPE), 0xC0 a four-byte number (COUNT, LENGTH).
     */
    public static final int COUNT = 0xC0;
    public static final int NAME = 0x01;
    public static final int TYPE = 0x42;
    public static final int LENGTH = 0xC3;
    public static final int TIME_ISO_8601 = 0x44;
    public static final int TIME_4_BYTE = 0xC4;
    public static final int DESCRIPTION = 0x05;
    public static final int TARGET = 0x46;
    public static final int HTTP = 0x47;
    public static final int WHO = 0x4A;
    public static final int OBJECT_CLASS = 0x4F;
    public static final int APPLICATION_PARAMETER = 0x4C;

    public void setHeader(int headerID, Object headerValue);

    public Object getHeader(int headerID) throws IOException;

    public int[] getHeaderList() throws IOException;

    public void createAuthenticationChallenge(String realm, boolean userID, boolean access);

    public int getResponseCode() throws IOException;
}

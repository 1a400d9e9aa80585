package javax.obex;

/**
 * This class represents a data that username and password to be used in an
 * authentication procedure as an immutable holder of the information needed for
 * the Authenticator class. A PasswordAuthentication object contains a username
 * and password to provide the basic data needed by Authenticator class.
 */
public class PasswordAuthentication {

    /**
     * a user name
     */
    private byte[] userName;

    /**
     * a password
     */
    private byte[] password;

    /**
     * Creates a new OBEX password authentication object using a username and a
     * password that are given as parameters.
     * 
     * @param userName
     *            the user name ; this may be null
     * @param password
     *            the password ; this must not be null
     * 
     * @exception IllegalArgumentException
     *                if more than 20 bytes of userName is given
     * @exception NullPointerException
     *                if password equals null
     */
    public PasswordAuthentication(byte[] userName, byte[] password) {
        // userName may be null; only a non-null one is limited to 20 bytes. The length check runs
        // before the password check, so a 21-byte name with a null password throws
        // IllegalArgumentException.
        this.userName = userName;
        if (userName != null) {
            if (userName.length > 20) {
                throw new IllegalArgumentException();
            }
        }

        if (password == null) {
            throw new NullPointerException();
        }
        // Both arrays are kept as given and returned by the getters without copying.
        this.password = password;
    }

    /**
     * Gets a user name.
     * 
     * @return a user name
     */
    public byte[] getUserName() {
        return userName;
    }

    /**
     * Gets a password.
     * 
     * @return a password
     */
    public byte[] getPassword() {
        return password;
    }
}

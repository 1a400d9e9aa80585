package javax.obex;

/**
 * Answers OBEX authentication challenges and checks authentication responses.
 */
public interface Authenticator {

    public PasswordAuthentication onAuthenticationChallenge(String description,
            boolean isUserIdRequired, boolean isFullAccess);

    public byte[] onAuthenticationResponse(byte[] userName);
}

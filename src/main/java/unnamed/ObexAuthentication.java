/*
 * Implements OBEX digest authentication over tag-value encoded header bytes. Challenge holds a
 * nonce, two option flags and a realm; Response holds an MD5 digest of nonce, ':' and password,
 * plus user name and nonce. On the answering side, buildAuthResponse parses an AUTH_CHALLENGE
 * header, asks the Authenticator for credentials and encodes a Response, which addAuthResponse
 * stores as AUTH_RESPONSE. On the checking side, verifyResponse parses AUTH_RESPONSE, gets the
 * password for its user name and compares digests, and isAuthorized and checkAuthorization build
 * on its null-means-granted result.
 */
package unnamed;

import com.soltaren.impronto.util.TagValue;
import org.bouncycastle.crypto.digests.MD5Digest;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import javax.obex.Authenticator;
import javax.obex.PasswordAuthentication;
import javax.obex.ServerRequestHandler;

public final class ObexAuthentication {
    /**
     * Returns true only when a response was built and stored; otherwise out is left untouched.
     */
    public static boolean addAuthResponse(Authenticator a,
                                          AbstractHeaderSet in, AbstractHeaderSet out) {
        byte[] authResponse = buildAuthResponse(a, in);

        if (null != authResponse) {
            out.storeHeader(AbstractHeaderSet.AUTH_RESPONSE, authResponse);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Yields null when there is no authenticator, no challenge header, or no credentials from the
     * authenticator.
     */
    public static byte[] buildAuthResponse(Authenticator a, AbstractHeaderSet in) {
        if (null == a) {
            return null;
        }
        byte[] challenge = (byte[]) in.lookupHeader(AbstractHeaderSet.AUTH_CHALLENGE);

        if (null == challenge) {
            return null;
        }

        Challenge c = new Challenge(challenge);
        PasswordAuthentication creds = c.getCredentials(a);

        if (null == creds) {
            return null;
        }

        Response tag = new Response(c, creds);

        return tag.toBytes();
    }

    public static boolean isAuthorized(Authenticator a, AbstractHeaderSet in) {
        return null == verifyResponse(a, in);
    }

    // Reports the user name of a rejected response to the handler.
    public static boolean checkAuthorization(Authenticator a, AbstractHeaderSet in,
                                             ServerRequestHandler handler) {
        Response failed = verifyResponse(a, in);
        if (null != failed) {
            handler.onAuthenticationFailure(Response.userNameOf(failed));
            return false;
        }
        return true;
    }

    // Returns null if and only if access is authorized.
    public static Response verifyResponse(Authenticator a, AbstractHeaderSet in) {
        byte[] authResponse = (byte[]) in.lookupHeader(AbstractHeaderSet.AUTH_RESPONSE);
        // A missing AUTH_RESPONSE header returns null, which isAuthorized and checkAuthorization
        // count as authorized.
        if (null == authResponse) {
            return null;
        }
        Response challenged = new Response(authResponse);
        // A null authenticator, or no password for the user name, rejects the response. Otherwise
        // the digest is recomputed from the received nonce and the looked-up password, and the
        // first differing byte among the 16 computed ones rejects it.
        if (null != a && challenged.requestPassword(a)) {
            byte[] a1 = Response.digestOf(challenged);
            byte[] a1Prime = Response.computedDigestOf(challenged);

            for (int i = 0; i < a1Prime.length; ++i) {
                if (a1[i] != a1Prime[i]) {
                    return challenged;
                }
            }
            return null; // No errors so access is granted.
        }
        return challenged;
    }

    /**
     * Built from a challenge and credentials for sending, or parsed from received bytes for
     * checking; only parsing sets digest.
     */
    static class Response {
        private byte[] userName;

        private byte[] digest;

        private byte[] nonce;

        private byte[] password;

        public Response(Challenge challenge, PasswordAuthentication auth) {
            byte[] uid = auth.getUserName();
            // A missing user name becomes an empty array so toBytes and the reading offsets still
            // work.
            userName = (null == uid ? new byte[0] : uid);
            password = auth.getPassword();
            nonce = challenge.getNonce();
        }

        /**
         * Reconstitutes a Response from bytes received.
         */
        public Response(byte bytes[]) {
            // The 16-byte digest tag takes the first 18 bytes.
            TagValue t = new TagValue(bytes, 0);
            digest = t.getValue();

            // The user name tag has two header bytes, so the nonce tag starts at 20 plus its
            // length; a 4-byte name puts it at 24.
            t = new TagValue(bytes, 18);
            userName = t.getValue();

            t = new TagValue(bytes, 20 + userName.length);
            nonce = t.getValue();
        }

        public byte[] toBytes() {
            byte tag[];
            byte[] a1 = computeDigest();
            ByteArrayOutputStream byte_array = new ByteArrayOutputStream();
            // Tags 0, 1 and 2 carry digest, user name and nonce in the order the byte-parsing
            // constructor reads them.
            tag = (new TagValue(0, a1)).toByteArray();
            byte_array.write(tag, 0, tag.length);
            tag = (new TagValue(1, userName)).toByteArray();
            byte_array.write(tag, 0, tag.length);
            tag = (new TagValue(2, nonce)).toByteArray();
            byte_array.write(tag, 0, tag.length);

            return byte_array.toByteArray();
        }

        /**
         * A call to requestPassword does double duty. It sets the password and
         * indicates whether the user successfully validated credentials. If it
         * returns <code>true</code> then the credentials were successfully
         * validated. If it is <code>false</code> validation failed.
         * @return <code>true</code> if the user successfully validated credentials.
         */
        public boolean requestPassword(Authenticator a) {
            password = a.onAuthenticationResponse(userName);
            return null != password;
        }

        /**
         * Both nonce and password must be non-null, so password has to be set before this runs.
         */
        private byte[] computeDigest() {
            byte[] a1 = new byte[16];
            MD5Digest md5 = new MD5Digest();
            md5.update(nonce, 0, nonce.length);
            md5.update((byte) ':');
            md5.update(password, 0, password.length);
            md5.doFinal(a1, 0);
            return a1;
        }

        private byte[] getDigest() {
            return digest;
        }

        private byte[] getUserName() {
            return userName;
        }

        public static byte[] userNameOf(ObexAuthentication.Response subject) {
            return subject.getUserName();
        }

        public static byte[] digestOf(ObexAuthentication.Response subject) {
            return subject.getDigest();
        }

        public static byte[] computedDigestOf(ObexAuthentication.Response subject) {
            return subject.computeDigest();
        }
    }

    static class Challenge {
        public Challenge(byte bytes[]) {

            // The 16-byte nonce tag takes the first 18 bytes, the options tag the next 3.
            TagValue t = new TagValue(bytes, 0);
            nonce = t.getValue();

            t = new TagValue(bytes, 18);
            // Only the first options byte is used: bit 0 means user id required, bit 1 full
            // access, so 3 sets both.
            byte options = t.getValue()[0];
            userIdRequired = (options & OPTIONS_USER_ID_REQUIRED) != 0;
            fullAccess = (options & OPTIONS_FULL_ACCESS) != 0;

            // The realm tag is optional and starts at 21, after the 18 nonce bytes and the 3-byte
            // options tag; a 21-byte challenge gets an empty realm. The bytes are decoded with the
            // platform default charset.
            realm = (bytes.length > 21 ? new String(
                    new TagValue(bytes, 21).getValue()) : "");
        }

        public Challenge(String realm, boolean fullAccess, boolean userIdRequired) {
            this.realm = realm;
            this.fullAccess = fullAccess;
            this.userIdRequired = userIdRequired;
            byte[] salt = {':', 's', 'a', 'l', 't'};

            MD5Digest md5 = new MD5Digest();
            try {
                // The nonce is MD5 of the current time in milliseconds as decimal text followed by
                // ":salt".
                byte[] time = Long.toString((new Date()).getTime()).getBytes(
                        "ISO8859_1");
                md5.update(time, 0, time.length);
                md5.update(salt, 0, salt.length);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            nonce = new byte[16];
            md5.doFinal(nonce, 0);
        }

        public byte[] getNonce() {
            return nonce;
        }

        public byte[] toBytes() {
            byte tag[];
            ByteArrayOutputStream byte_array = new ByteArrayOutputStream();
            tag = (new TagValue(0, nonce)).toByteArray();
            byte_array.write(tag, 0, tag.length);
            int options = 0;
            options |= (userIdRequired ? OPTIONS_USER_ID_REQUIRED : 0);
            options |= (fullAccess ? OPTIONS_FULL_ACCESS : 0);
            tag = (new TagValue(1, new byte[] { (byte) options }))
                    .toByteArray();
            byte_array.write(tag, 0, tag.length);
            // A null realm omits tag 2, which the parsing constructor then reads as an empty
            // realm.
            if (null != realm) {
                try {
                    tag = (new TagValue(2, realm
                            .getBytes("ISO8859_1"))).toByteArray();
                    byte_array.write(tag, 0, tag.length);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return byte_array.toByteArray();
        }

        /**
         * Asks the authenticator for the credentials answering this challenge.
         */
        public PasswordAuthentication getCredentials(Authenticator a) {
            return a.onAuthenticationChallenge(realm, userIdRequired, fullAccess);
        }

        private final byte[] nonce;

        private final String realm;

        private final boolean userIdRequired;

        private final boolean fullAccess;

        private static final int OPTIONS_USER_ID_REQUIRED = 1 << 0;

        private static final int OPTIONS_FULL_ACCESS = 1 << 1;

    }
}

/*
 * Base for factories that turn an incoming packet into a ServerRequest when the packet code
 * matches the factory's opcode.
 */
package unnamed;

public abstract class RequestFactory {
    private final int opcode;

    public RequestFactory(int opcode) {
        this.opcode = opcode;
    }

    public ServerRequest createFor(int code, byte[] body, boolean isFinalPacket) {
        if (matches(code)) {
            return createRequest(body, isFinalPacket);
        } else {
            // null means this factory does not handle the code.
            return null;
        }
    }

    public boolean matches(int code) {
        return code == opcode;
    }

    public abstract ServerRequest createRequest(byte[] body,
            boolean isFinalPacket);

}

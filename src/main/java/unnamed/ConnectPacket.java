package unnamed;

public class ConnectPacket extends ObexPacket {
    /*
     * Maximum OBEX packet length that can be received during this connection.
     */
    public static final int MAX_LENGTH = System
            .getProperty("microedition.configuration") == null ? 65535 : 1024;

    /**
     * Sent as the first payload byte; the two-argument constructors use 16 (0x10).
     */
    private final int obexVersion;

    public ConnectPacket(byte[] body) {
        // CONNECT opcode
        super(128, body);
        this.obexVersion = 16;
    }

    public ConnectPacket(int code, byte[] body, int obexVersion) {
        super(code, body);
        this.obexVersion = obexVersion;
    }

    public ConnectPacket(int code, byte[] body) {
        this(code, body, 16);
    }

    public byte[] getPayload() {
        // Four bytes: the obexVersion byte, a zero byte, then MAX_LENGTH high byte first.
        // MAX_LENGTH is 65535 (FF FF) when the microedition.configuration property is absent, and
        // 1024 (04 00) otherwise.
        return new byte[] {
         /* obex version and flags */
        (byte) (obexVersion & 0xFF), 0,
         /* maximum OBEX packet size */
        (byte) (MAX_LENGTH / 256), (byte) (MAX_LENGTH & 0xFF) };
    }

    public static int getMaxLength() {
        return MAX_LENGTH;
    }

}

package unnamed;

public class Packet {
    private final int length;
    private final int opcode;
    private final byte[] body;

    public Packet(byte[] packet) {
        // The length is taken from bytes 2 and 3, high byte first, so 0x01 0x00 gives 256.
        length = ((packet[2] & 0xFF) << 8) + (packet[3] & 0xFF);
        // The signed byte is kept, so 0x82 reads as -126.
        opcode = packet[0];
        // The body is everything after byte 3; input shorter than four bytes throws.
        body = new byte[packet.length - 4];
        System.arraycopy(packet, 4, body, 0, body.length);
    }

    public int getLength() {
        return length;
    }

    public int getOpcode() {
        return opcode;
    }

    public byte[] getBody() {
        return body;
    }

}

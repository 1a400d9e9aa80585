package unnamed;

public class Packet {
    private final int maxPacketSize;
    private final int obexVersion;
    private final byte[] body;

    public Packet(byte[] packet) {
        // The maximum packet size is in bytes 2 and 3, high byte first, so 0x01 0x00 gives 256.
        maxPacketSize = ((packet[2] & 0xFF) << 8) + (packet[3] & 0xFF);
        // The signed byte is kept, so 0x82 reads as -126.
        obexVersion = packet[0];
        // The body is everything after byte 3; input shorter than four bytes throws.
        body = new byte[packet.length - 4];
        System.arraycopy(packet, 4, body, 0, body.length);
    }

    public int getMaxPacketSize() {
        return maxPacketSize;
    }

    public int getObexVersion() {
        return obexVersion;
    }

    public byte[] getBody() {
        return body;
    }

}

/*
 * Packs as much of a header set as fits into one packet and sends it, removing what was written
 * from the set so that repeated sendPacket calls drain it. Headers other than BODY go in
 * enumeration order until one does not fit, followed by as many body bytes as the remaining room
 * allows. headerBytes is scratch space for one header, and packetBytes collects the packet's
 * content.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public final class HeaderPacketWriter {

    private final int maxPayloadSize;

    private final OutputStream output;

    public HeaderPacketWriter(int maxPacketSize, OutputStream output) {
        // Six bytes are reserved: three for the packet's code and length and three for the id and
        // length of the BODY header. With a maximum of 255 the payload limit is 249, and 100 bytes
        // of other headers leave 149 body bytes, giving 3 + 100 + 3 + 149 = 255.
        this.maxPayloadSize = maxPacketSize - 6;
        this.output = output;
    }

    /**
     * Encodes the header into scratch space first to learn its size. Returns false when it does
     * not fit in what is left of this packet, so it can go in a later one; a header larger than a
     * whole payload could never be sent and throws.
     */
    private boolean writeHeaderIfFits(AbstractHeaderSet headers, Integer id)
            throws IOException {
        headerBytes.reset();
        headers.writeHeader(headerWriter, id);
        byte[] bytes = headerBytes.toByteArray();
        if (bytes.length + packetBytes.size() <= maxPayloadSize) {
            packetBytes.write(bytes, 0, bytes.length);
            return true;
        } else if (bytes.length > maxPayloadSize) {
            throw new IOException("header " + id + "bigger than packet size " + maxPayloadSize);
        }
        return false;
    }

    public void sendPacket(int code, AbstractHeaderSet headers) throws IOException {
        packetBytes.reset();

        Vector headerList = new Vector();

        // ensure connection ID is always first and only if no target
        if (headers.lookupHeader(AbstractHeaderSet.TARGET) == null &&
                headers.lookupHeader(AbstractHeaderSet.CONNECTION_ID) != null) {
            // Written straight into the packet without a size check and then removed, so it goes
            // out once, at the front.
            headers.writeHeader(packetWriter, AbstractHeaderSet.CONNECTION_ID);
            headers.removeHeader(AbstractHeaderSet.CONNECTION_ID);
        }

        // write headers

        Enumeration headerEnum = headers.headerIds();
        while (headerEnum.hasMoreElements()) {
            Integer id = (Integer) headerEnum.nextElement();
            if (id == AbstractHeaderSet.BODY) {
                // body is passed last
                continue;
            }
            if (writeHeaderIfFits(headers, id)) {
                headerList.addElement(id);
            } else {
                // Stops at the first header that does not fit; it and all later ones stay in the
                // set for the next packet.
                break;
            }
        }

        // remove headers which were written out

        Enumeration headerListEnum = headerList.elements();
        while (headerListEnum.hasMoreElements()) {
            headers.removeHeader((Integer) headerListEnum.nextElement());
        }

        // write body

        byte[] body = (byte[]) headers.lookupHeader(AbstractHeaderSet.BODY);
        if (body != null) {
            headerBytes.reset();

            // Sends min(body length, room left) bytes and drops them from the front of the body;
            // when the body empties, discard removes BODY.
            int n = headers.size();
            int fit = maxPayloadSize - packetBytes.size();
            if (n > fit) {
                n = fit;
            }

            AbstractHeaderSet.writeBody(headerWriter, body, n);
            byte[] headerData = headerBytes.toByteArray();
            packetBytes.write(headerData, 0, headerData.length);

            headers.discard(n);
        }

        // write packet to output
        new ObexPacket(code, packetBytes.toByteArray()).writeTo(output);
    }

    private final ByteArrayOutputStream headerBytes = new ByteArrayOutputStream();

    private final ByteArrayOutputStream packetBytes = new ByteArrayOutputStream();

    private final DataOutputStream headerWriter = new DataOutputStream(headerBytes);

    private final DataOutputStream packetWriter = new DataOutputStream(packetBytes);

}

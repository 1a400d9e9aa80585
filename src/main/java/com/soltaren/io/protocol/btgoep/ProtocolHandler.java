package com.soltaren.io.protocol.btgoep;

import com.soltaren.impronto.obex.ImprontoOBEXConnection;
import com.soltaren.impronto.obex.ImprontoOBEXConnectionNotifier;
import com.soltaren.impronto.util.UUIDs;

import java.io.IOException;

import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connection;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * Opens btgoep URLs, OBEX over RFCOMM: the URL is opened as btspp, then a server's notifier gets
 * OBEX in its protocol descriptor list and becomes a SessionNotifier, and a client's stream
 * connection becomes a ClientSession.
 */
public class ProtocolHandler extends com.soltaren.io.protocol.btspp.ProtocolHandler {

    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        Connection connection = super.open(name, mode, timeouts);
        if (connection instanceof StreamConnectionNotifier) {
            UUIDs.addToProtocolDescriptorList(LocalDevice.getLocalDevice().getRecord(connection), UUIDs.OBEX_UUID);
            return new ImprontoOBEXConnectionNotifier((StreamConnectionNotifier) connection, "btgoep");
        }
        return new ImprontoOBEXConnection((StreamConnection) connection);
    }
}

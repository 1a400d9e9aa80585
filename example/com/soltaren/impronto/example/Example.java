/*
 * Runs a two-process demo of the simulated Bluetooth stack. The server publishes an RFCOMM echo
 * service and an OBEX object store under UUIDs derived from fixed strings, and serves one client
 * at a time: first its echo connection, then its OBEX session, whose end Store signals through
 * onDisconnect. The client finds both services by inquiry and service search and then uses each in
 * turn. Search turns the asynchronous discovery callbacks into blocking waits, and open reaches a
 * URL through Connector or through the class a CLDC or J9 host would load for its scheme.
 */
package com.soltaren.impronto.example;

import com.soltaren.impronto.util.UUIDs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;
import javax.obex.ClientSession;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;
import javax.obex.SessionNotifier;

/**
 * An echo service over RFCOMM and an object store over OBEX, and a client that finds and uses
 * them. Run against the started simulator, one process per device:
 *
 * <pre>
 * Example server
 * Example client TEXT FILE [j2se|cldc|j9]
 * </pre>
 *
 * The client's mode says who opens its connections: Connector.open (j2se), or the host's part of
 * a CLDC or a J9 virtual machine, played here by calling the project's Protocol or Connection
 * class of the URL's scheme as that VM does.
 */
public final class Example {

    /**
     * Server and client compute these separately from the same strings; the client's searches find
     * the records only if both get the same UUIDs.
     */
    static final UUID ECHO = UUIDs.generateUUID("Impronto echo");
    static final UUID FILES = UUIDs.generateUUID("Impronto files");

    public static void main(String[] args) throws Exception {
        if (args.length == 1 && args[0].equals("server")) {
            server();
        } else if (args.length >= 3 && args[0].equals("client")) {
            // A missing fourth argument means j2se, and any mode other than cldc or j9 also ends
            // up at Connector.open.
            client(args[1], args[2], args.length > 3 ? args[3] : "j2se");
        } else {
            System.err.println("usage: Example server | Example client TEXT FILE [j2se|cldc|j9]");
            System.exit(2);
        }
        // server leaves its loop only by an exception, so a normal run gets here after client.
        System.exit(0);
    }

    static void server() throws IOException, InterruptedException {
        LocalDevice local = LocalDevice.getLocalDevice();
        local.setDiscoverable(DiscoveryAgent.GIAC);
        // A localhost URL with a UUID makes a notifier, not a client connection; for btgoep the
        // notifier is also wrapped as an OBEX SessionNotifier.
        StreamConnectionNotifier echo = (StreamConnectionNotifier) Connector.open("btspp://localhost:" + ECHO + ";name=Echo");
        SessionNotifier files = (SessionNotifier) Connector.open("btgoep://localhost:" + FILES + ";name=Files");
        // The echo record is published by its first acceptAndOpen; the clients are served one at
        // a time, so the file record is published now, for clients to find both at once.
        local.updateRecord(local.getRecord(files));
        System.out.println("serving on " + local.getBluetoothAddress());
        while (true) {
            StreamConnection connection = echo.acceptAndOpen();
            InputStream in = connection.openInputStream();
            OutputStream out = connection.openOutputStream();
            byte[] buffer = new byte[512];
            // Echoes until read returns -1, which happens once the client closes its side; the
            // 512-byte buffer bounds each read, not the length of the message.
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
            connection.close();
            System.out.println("echo client done");

            // A fresh Store per client, so one client's object never reaches the next, and the
            // disconnect flag never needs a reset.
            Store store = new Store();
            files.acceptAndOpen(store);
            // Waits for onDisconnect before the loop accepts the next echo client.
            store.awaitDisconnect();
            System.out.println("file client done");
        }
    }

    /**
     * Keeps the object a client puts and gives it back on get.
     */
    static final class Store extends ServerRequestHandler {
        /**
         * Starts empty, so a get before any put returns zero bytes.
         */
        private byte[] object = new byte[0];
        private boolean disconnected;

        public int onPut(Operation op) {
            try {
                // Each put replaces the whole object with the body read to its end.
                object = op.openInputStream().readAllBytes();
                return ResponseCodes.OBEX_HTTP_OK;
            } catch (IOException e) {
                return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
            }
        }

        public int onGet(Operation op) {
            try {
                OutputStream out = op.openOutputStream();
                out.write(object);
                out.close();
                return ResponseCodes.OBEX_HTTP_OK;
            } catch (IOException e) {
                return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
            }
        }

        public synchronized void onDisconnect(HeaderSet request, HeaderSet reply) {
            disconnected = true;
            notifyAll();
        }

        synchronized void awaitDisconnect() throws InterruptedException {
            while (!disconnected) wait();
        }
    }

    static void client(String text, String file, String mode) throws Exception {
        DiscoveryAgent agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
        Search search = new Search();
        agent.startInquiry(DiscoveryAgent.GIAC, search);
        search.await();
        String echoUrl = null;
        String filesUrl = null;
        // Stops at the first device that completes both URLs; each device fills only what it
        // offers, so the two URLs can come from different devices.
        for (int i = 0; i < search.devices.size() && (echoUrl == null || filesUrl == null); i++) {
            RemoteDevice device = (RemoteDevice) search.devices.elementAt(i);
            // The two searches run one after the other, each awaited, and both add to the same
            // records vector that the scan below reads.
            agent.searchServices(null, new UUID[] { ECHO }, device, search);
            search.await();
            agent.searchServices(null, new UUID[] { FILES }, device, search);
            search.await();
            for (int j = 0; j < search.records.size(); j++) {
                ServiceRecord record = (ServiceRecord) search.records.elementAt(j);
                String url = record.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
                // The scheme tells the services apart: the echo record yields a btspp URL, the
                // store's record a btgoep one.
                if (url.startsWith("btspp:")) echoUrl = url;
                if (url.startsWith("btgoep:")) filesUrl = url;
            }
            search.records.removeAllElements();
        }
        if (echoUrl == null || filesUrl == null)
            throw new IOException("no server found");

        StreamConnection echo = (StreamConnection) open(echoUrl, mode);
        OutputStream out = echo.openOutputStream();
        InputStream in = echo.openInputStream();
        byte[] sent = text.getBytes("UTF-8");
        out.write(sent);
        byte[] echoed = new byte[sent.length];
        // read may return fewer bytes than asked, so this loops until all sent.length echoed bytes
        // are in.
        for (int n = 0; n < echoed.length;) {
            n += in.read(echoed, n, echoed.length - n);
        }
        System.out.println("echo: " + new String(echoed, "UTF-8"));
        // Closing the output is what ends the server's echo loop with -1 and lets it move on to
        // accepting the OBEX session.
        out.close();
        in.close();
        echo.close();

        ClientSession session = (ClientSession) open(filesUrl, mode);
        session.connect(null);
        byte[] object = Files.readAllBytes(Paths.get(file));
        HeaderSet name = session.createHeaderSet();
        name.setHeader(HeaderSet.NAME, Paths.get(file).getFileName().toString());
        Operation put = session.put(name);
        OutputStream body = put.openOutputStream();
        body.write(object);
        body.close();
        // The code is not checked; the call is made so that the put has completed before the get
        // starts.
        put.getResponseCode();
        put.close();
        Operation get = session.get(name);
        byte[] back = get.openInputStream().readAllBytes();
        get.getResponseCode();
        get.close();
        session.disconnect(null);
        session.close();
        System.out.println("file of " + object.length + " bytes came back " + (Arrays.equals(object, back) ? "the same" : "changed"));
    }

    /**
     * Opens url as the mode's host does: j2se through Connector; cldc through the scheme's
     * com.sun.cldc.io.j2me Protocol, given the URL after its scheme; j9 through the scheme's
     * com.ibm.oti.connection Connection, which is then the connection.
     */
    public static Connection open(String url, String mode) throws Exception {
        int colon = url.indexOf(':');
        String scheme = url.substring(0, colon);
        String name = url.substring(colon + 1);
        if (mode.equals("cldc")) {
            // The class is found by scheme, e.g. com.sun.cldc.io.j2me.btspp.Protocol, and openPrim
            // receives the URL without its scheme.
            com.sun.cldc.io.ConnectionBaseInterface protocol = (com.sun.cldc.io.ConnectionBaseInterface)
                    Class.forName("com.sun.cldc.io.j2me." + scheme + ".Protocol").getDeclaredConstructor().newInstance();
            return protocol.openPrim(name, Connector.READ_WRITE, false);
        }
        if (mode.equals("j9")) {
            com.ibm.oti.connection.CreateConnection connection = (com.ibm.oti.connection.CreateConnection)
                    Class.forName("com.ibm.oti.connection." + scheme + ".Connection").getDeclaredConstructor().newInstance();
            connection.setParameters(name, Connector.READ_WRITE, false);
            return connection;
        }
        return Connector.open(url);
    }

    /**
     * Collects the devices of an inquiry and the records of a service search.
     */
    static final class Search implements DiscoveryListener {
        /**
         * Filled by the callbacks and read by client after each await; client clears records for
         * each device, while devices is never cleared.
         */
        final Vector devices = new Vector();
        final Vector records = new Vector();
        private boolean done;

        public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
            devices.addElement(btDevice);
        }

        public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
            for (int i = 0; i < servRecord.length; i++) records.addElement(servRecord[i]);
        }

        public synchronized void serviceSearchCompleted(int transID, int respCode) {
            done = true;
            notifyAll();
        }

        public synchronized void inquiryCompleted(int discType) {
            done = true;
            notifyAll();
        }

        /**
         * A completion that arrives before await is called leaves done set, so await returns at
         * once instead of missing the notify; clearing it afterwards makes the next await wait for
         * the next completion.
         */
        synchronized void await() throws InterruptedException {
            while (!done) wait();
            done = false;
        }
    }
}

/*
 * Tests OBEX over RFCOMM, with a SessionNotifier on the LocalDevice serving one session whose
 * client is an ImprontoOBEXConnection over an RFCOMM stub on a second device. session() opens the
 * notifier, connects the peer through the btspp form of the notifier's URL, then accepts with the
 * given handler and authenticator and returns the client. Handler logs each request's name and
 * connection ID, and it keeps put bodies and returns them on get, so a test can compare the log
 * and the data. The other tests cover authentication in each direction, abort during a put, and
 * requests made in a state that forbids them.
 */
package com.soltaren.impronto.obex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soltaren.impronto.Piconet;
import com.soltaren.impronto.simulator.prmi.client.RFCommConnectionStub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.io.Connector;
import javax.obex.Authenticator;
import javax.obex.ClientSession;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.PasswordAuthentication;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;
import javax.obex.SessionNotifier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import unnamed.AbstractHeaderSet;

/**
 * Job 10: OBEX sessions over RFCOMM, the server on the LocalDevice and the client on another
 * device.
 */
class ObexTest {

    @BeforeAll
    static void start() {
        // The simulator has to be running before the notifier or any peer device is opened.
        Piconet.start();
    }

    static byte[] pattern(int length) {
        byte[] bytes = new byte[length];
        // The cast keeps the low 8 bits; for example, index 40 gives 280, which is stored as 24.
        for (int i = 0; i < length; i++) bytes[i] = (byte) (i * 7);
        return bytes;
    }

    /**
     * Records what reaches the server.
     */
    static class Handler extends ServerRequestHandler {
        /**
         * Entries appear in the order the server handles requests, which the exchange test checks.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Holds the last put body, and onGet sends it back.
         */
        byte[] stored;
        String type;
        long length;

        /**
         * The request's name and the connection ID it carries.
         */
        static String seen(String request, HeaderSet headers) throws IOException {
            // Produces entries such as "put file.bin 7". The cast reaches CONNECTION_ID, which
            // HeaderSet itself does not expose, and an absent name is written out as "null".
            return request + " " + headers.getHeader(HeaderSet.NAME) + " "
                    + ((AbstractHeaderSet) headers).lookupHeader(AbstractHeaderSet.CONNECTION_ID);
        }

        public int onConnect(HeaderSet request, HeaderSet reply) {
            calls.add("connect");
            // Every later request on the session then carries connection ID 7, which the tests
            // read from getConnectionID and from the log.
            setConnectionID(7);
            return ResponseCodes.OBEX_HTTP_OK;
        }

        public void onDisconnect(HeaderSet request, HeaderSet reply) {
            // onDisconnect returns nothing, so a failure is logged in calls instead of being
            // turned into a response code.
            try {
                calls.add(seen("disconnect", request));
            } catch (IOException e) {
                calls.add(e.toString());
            }
        }

        public int onPut(Operation op) {
            try {
                HeaderSet headers = op.getReceivedHeaders();
                calls.add(seen("put", headers));
                type = op.getType();
                length = op.getLength();
                // Reads until the put's body ends; in the abort test this is the 100 bytes flushed
                // before the abort.
                stored = new DataInputStream(op.openInputStream()).readAllBytes();
                return ResponseCodes.OBEX_HTTP_OK;
            } catch (IOException e) {
                return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
            }
        }

        public int onGet(Operation op) {
            try {
                calls.add(seen("get", op.getReceivedHeaders()));
                OutputStream out = op.openOutputStream();
                out.write(stored);
                out.close();
                return ResponseCodes.OBEX_HTTP_OK;
            } catch (IOException e) {
                return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
            }
        }

        public int onDelete(HeaderSet request, HeaderSet reply) {
            try {
                calls.add(seen("delete", request));
            } catch (IOException e) {
                return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
            }
            return ResponseCodes.OBEX_HTTP_OK;
        }

        public int onSetPath(HeaderSet request, HeaderSet reply, boolean backup, boolean create) {
            try {
                calls.add(seen("setpath", request) + " " + backup + " " + create);
            } catch (IOException e) {
                return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
            }
            return ResponseCodes.OBEX_HTTP_OK;
        }
    }

    /**
     * Opens an OBEX server on the LocalDevice and a client session to it from another device;
     * handler serves the session.
     */
    static ClientSession session(ServerRequestHandler handler, Authenticator authenticator) throws IOException {
        // The name=OBEX parameter and the 16-bit UUID end up in the published record.
        SessionNotifier notifier = (SessionNotifier) Connector.open("btgoep://localhost:" + new javax.bluetooth.UUID(0x1105) + ";name=OBEX");
        String url = Piconet.urlOf(notifier);
        // The notifier's record keeps the btgoep scheme.
        assertTrue(url.startsWith("btgoep://"), url);
        Piconet.Device peer = new Piconet.Device("obex client");
        // The peer's stub speaks plain RFCOMM, so it opens the btspp form, and
        // ImprontoOBEXConnection adds the OBEX framing on top.
        RFCommConnectionStub stream = new RFCommConnectionStub(peer.stack,
                peer.stack.open(url.replace("btgoep:", "btspp:"), Connector.READ_WRITE, false), Connector.READ_WRITE, false);
        ClientSession session = new ImprontoOBEXConnection(stream);
        // Accepting comes after the peer has opened its transport connection, and the handler then
        // serves this session.
        notifier.acceptAndOpen(handler, authenticator);
        return session;
    }

    @Test
    void clientAndServerExchangeObjects() throws Exception {
        Handler handler = new Handler();
        ClientSession session = session(handler, null);
        // The connect is answered OK, and the connection ID of 7 set by the handler reaches the
        // client.
        assertEquals(ResponseCodes.OBEX_HTTP_OK, session.connect(session.createHeaderSet()).getResponseCode());
        assertEquals(7, session.getConnectionID());

        // At 150000 bytes the body is larger than the most one OBEX packet can hold, 65535 bytes,
        // so both put and get have to span several packets.
        byte[] body = pattern(150000);
        HeaderSet headers = session.createHeaderSet();
        headers.setHeader(HeaderSet.NAME, "file.bin");
        headers.setHeader(HeaderSet.TYPE, "application/octet-stream");
        headers.setHeader(HeaderSet.LENGTH, Long.valueOf(body.length));
        Operation put = session.put(headers);
        OutputStream out = put.openOutputStream();
        out.write(body);
        out.close();
        // Closing the stream finishes the put, and getResponseCode then gives the server's answer.
        assertEquals(ResponseCodes.OBEX_HTTP_OK, put.getResponseCode());
        put.close();
        assertArrayEquals(body, handler.stored);
        // The TYPE and LENGTH headers set by the client come through to the server as getType and
        // getLength.
        assertEquals("application/octet-stream", handler.type);
        assertEquals(body.length, handler.length);

        HeaderSet name = session.createHeaderSet();
        name.setHeader(HeaderSet.NAME, "file.bin");
        Operation get = session.get(name);
        InputStream in = get.openInputStream();
        // The server's get returns the body it stored from the put.
        assertArrayEquals(body, in.readAllBytes());
        assertEquals(ResponseCodes.OBEX_HTTP_OK, get.getResponseCode());
        get.close();

        HeaderSet folder = session.createHeaderSet();
        folder.setHeader(HeaderSet.NAME, "folder");
        // backup true and create false are passed through unchanged and logged as "true false".
        assertEquals(ResponseCodes.OBEX_HTTP_OK, session.setPath(folder, true, false).getResponseCode());
        assertEquals(ResponseCodes.OBEX_HTTP_OK, session.delete(name).getResponseCode());
        session.disconnect(null);
        session.close();
        // Every request after connect carries ID 7, and the disconnect has no headers, so its name
        // is logged as null.
        assertEquals(List.of("connect", "put file.bin 7", "get file.bin 7", "setpath folder 7 true false",
                "delete file.bin 7", "disconnect null 7"), handler.calls);
    }

    /**
     * Answers challenges with user and password, and expects the password secret in responses.
     */
    static Authenticator authenticator(String password) {
        return new Authenticator() {
            public PasswordAuthentication onAuthenticationChallenge(String description, boolean isUserIdRequired, boolean isFullAccess) {
                // Answers every challenge with the user "user" and the password given here.
                return new PasswordAuthentication("user".getBytes(), password.getBytes());
            }

            public byte[] onAuthenticationResponse(byte[] userName) {
                // When a response is checked, "secret" is the password expected for any user name.
                return "secret".getBytes();
            }
        };
    }

    /**
     * Challenges the client's first connect, with a realm longer than 127 bytes.
     */
    static class Challenging extends Handler {
        int connects;
        byte[] failedUser;

        public int onConnect(HeaderSet request, HeaderSet reply) {
            // The first call sees 0 and issues a challenge; every later call answers OK.
            if (connects++ > 0)
                return ResponseCodes.OBEX_HTTP_OK;
            // "server realm " has 13 characters, so ten copies make a 130-byte realm, just over
            // 127.
            reply.createAuthenticationChallenge("server realm ".repeat(10), true, true);
            return ResponseCodes.OBEX_HTTP_UNAUTHORIZED;
        }

        public void onAuthenticationFailure(byte[] userName) {
            // The user name from the failed response is recorded so the test can check it.
            failedUser = userName;
        }
    }

    @Test
    void serverAuthenticatesTheClient() throws Exception {
        Challenging handler = new Challenging();
        // The server's authenticator checks responses against "secret", and the client answers the
        // challenge with the password "secret", so the retried connect succeeds and onConnect runs
        // twice.
        ClientSession session = session(handler, authenticator("ignored"));
        session.setAuthenticator(authenticator("secret"));
        assertEquals(ResponseCodes.OBEX_HTTP_OK, session.connect(session.createHeaderSet()).getResponseCode());
        assertEquals(2, handler.connects);
        session.close();

        Challenging refusing = new Challenging();
        ClientSession wrong = session(refusing, authenticator("ignored"));
        wrong.setAuthenticator(authenticator("wrong"));
        // A client answering with "wrong" fails the check, the connect ends UNAUTHORIZED, and the
        // server reports the user "user".
        assertEquals(ResponseCodes.OBEX_HTTP_UNAUTHORIZED, wrong.connect(wrong.createHeaderSet()).getResponseCode());
        assertArrayEquals("user".getBytes(), refusing.failedUser);
        // After the refused connect the session counts as not connected, so a put throws.
        assertThrows(IOException.class, () -> wrong.put(wrong.createHeaderSet()), "not connected");
        wrong.close();
    }

    @Test
    void clientAuthenticatesTheServer() throws Exception {
        // This time the server's authenticator answers the client's challenge with "secret", and
        // the client's authenticator expects "secret".
        ClientSession session = session(new Handler(), authenticator("secret"));
        session.setAuthenticator(authenticator("ignored"));
        HeaderSet challenge = session.createHeaderSet();
        challenge.createAuthenticationChallenge("client realm", false, true);
        assertEquals(ResponseCodes.OBEX_HTTP_OK, session.connect(challenge).getResponseCode());
        session.close();

        ClientSession wrong = session(new Handler(), authenticator("wrong"));
        wrong.setAuthenticator(authenticator("ignored"));
        HeaderSet again = wrong.createHeaderSet();
        again.createAuthenticationChallenge("client realm", false, true);
        // When the server answers with "wrong", the client's connect throws an IOException with
        // the message "authentication failure".
        assertEquals("authentication failure", assertThrows(IOException.class, () -> wrong.connect(again)).getMessage());
        wrong.close();
    }

    @Test
    void abortEndsARunningPut() throws Exception {
        Handler handler = new Handler();
        ClientSession session = session(handler, null);
        session.connect(null);
        HeaderSet headers = session.createHeaderSet();
        headers.setHeader(HeaderSet.NAME, "partial");
        Operation put = session.put(headers);
        OutputStream out = put.openOutputStream();
        out.write(pattern(100));
        // Flushing sends the 100 bytes before the abort, so they reach the server, which stores
        // them.
        out.flush();
        put.abort();
        // Once aborted, the put has no response code left to read.
        assertThrows(IOException.class, put::getResponseCode);
        // The abort ends only the put; the session stays connected and can still disconnect.
        assertEquals(ResponseCodes.OBEX_HTTP_OK, session.disconnect(null).getResponseCode());
        assertArrayEquals(pattern(100), handler.stored);
        session.close();
    }

    @Test
    void requestsInTheWrongState() throws Exception {
        ClientSession session = session(new ServerRequestHandler(), null);
        // Before a connect, neither put nor disconnect is allowed.
        assertThrows(IOException.class, () -> session.put(null), "not connected");
        assertThrows(IOException.class, () -> session.disconnect(null), "not connected");
        session.connect(null);
        // A second connect on a session that is already connected throws.
        assertThrows(IOException.class, () -> session.connect(null), "already connected");
        Operation get = session.get(null);
        // While the get is still open, the session refuses any other request.
        assertThrows(IOException.class, () -> session.put(null), "operation in progress");
        assertThrows(IOException.class, () -> session.setPath(null, false, false), "operation in progress");
        // Closing the get frees the session again, so the disconnect can go through.
        get.close();
        session.disconnect(null);
        session.close();
    }
}

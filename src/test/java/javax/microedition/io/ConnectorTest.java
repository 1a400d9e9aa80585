package javax.microedition.io;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * Job 12: Connector URL handling. Every URL here is refused before a stack is asked.
 */
class ConnectorTest {

    @Test
    void refusesBadModesAndMalformedUrls() {
        assertThrows(IllegalArgumentException.class, () -> Connector.open("btspp://localhost:1101", 0));
        assertThrows(IllegalArgumentException.class, () -> Connector.open("btspp//localhost"));
        assertThrows(IllegalArgumentException.class, () -> Connector.open(":foo"));
        assertThrows(IllegalArgumentException.class, () -> Connector.open("btspp:"));
        assertThrows(NullPointerException.class, () -> Connector.open(null));
    }

    @Test
    void unknownProtocolIsNotFound() {
        assertThrows(ConnectionNotFoundException.class, () -> Connector.open("nosuch://x"));
    }

    @Test
    void refusesBadParametersOfEachBluetoothScheme() {
        String[] urls = {
            "btspp:localhost:1101",                          // no "//"
            "btspp://localhost:1101;receiveMTU=512",         // an L2CAP parameter
            "btspp://0123456789AB:1;name=x",                 // a server parameter on a client
            "btspp://0123456789AB:1;master=maybe",           // not a boolean
            "btspp://0123456789AB:1;master=true;master=true",
            "btspp://0123456789AB:1x",                       // junk after the channel
            "btspp://012345:1",                              // short address
            "btspp://localhost:;name=x",                     // no UUID
            "btspp://localhost:1101;name=a*b",               // bad character in the name
            "btl2cap://0123456789AB:1001;receiveMTU=big",
            "btl2cap://0123456789AB:1001;authorize=true",    // a server parameter on a client
            "btl2cap://0123456789AB:10",                     // PSM of two digits
            "btgoep://localhost:1105;receiveMTU=512",
            "btgoep://0123456789AB:ZZ",
        };
        for (String url : urls) {
            assertThrows(IllegalArgumentException.class, () -> Connector.open(url), url);
        }
    }
}

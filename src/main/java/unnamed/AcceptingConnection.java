/*
 * Server-side listening connection, held as a reference inside a stack that is reached through
 * StackProxy. accept blocks by polling the proxy, and it turns error-marker references into the
 * matching exceptions instead of returning them.
 */
package unnamed;

import com.soltaren.impronto.simulator.prmi.common.ObjectReference;
import com.soltaren.impronto.simulator.prmi.common.StackProxy;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.bluetooth.ServiceRegistrationException;
import javax.microedition.io.Connection;

public class AcceptingConnection implements Connection {

    public final StackProxy proxy;
    public final ObjectReference reference;
    public final int mode;
    public final boolean secure;

    public AcceptingConnection(StackProxy proxy, ObjectReference reference,
            int mode, boolean secure) {
        this.proxy = proxy;
        this.reference = reference;
        this.mode = mode;
        this.secure = secure;
    }

    public ObjectReference accept() throws IOException,
            ServiceRegistrationException {
        ObjectReference received;
        // poll until the stack returns a connection or an error marker
        while ((received = proxy.acceptAndOpen(reference)) == null) {
            try {
                // Half-second pause between polls. An interrupt here ends the wait with
                // InterruptedIOException.
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                throw new InterruptedIOException();
            }
        }
        // Markers are compared with equals before anything is returned, so a caller never receives
        // a marker as a connection.
        if (received.equals(ObjectReference.IOException))
            throw new IOException();
        else if (received.equals(ObjectReference.InterruptedIOException))
            throw new InterruptedIOException();
        else if (received.equals(ObjectReference.ServiceRegistrationException))
            throw new ServiceRegistrationException();
        return received;
    }

    public void close() throws IOException {
        // A negative result from the proxy reports a failed close.
        if (0 > proxy.close(reference))
            throw new IOException();
    }

}

package javax.bluetooth;

import java.io.IOException;

/**
 * Thrown when a service record cannot be added to or updated in the service discovery database.
 */
public class ServiceRegistrationException extends IOException {

    public ServiceRegistrationException() {
        super();
    }

    public ServiceRegistrationException(String msg) {
        super(msg);
    }
}

/*
 * Integer handle that names an object across the remote link. Instances made without an id draw
 * increasing positive numbers from a static counter that starts at 1. Fixed negative values stand
 * for error kinds. equals and hashCode use only the number, so a handle decoded from the wire
 * matches the one that was sent.
 */
package com.soltaren.impronto.simulator.prmi.common;

public final class ObjectReference {

    public final static int IO_EXCEPTION = -1;
    public final static int SERVICE_REGISTRATION_EXCEPTION = -2;
    public final static int INTERRUPTED_IO_EXCEPTION = -3;
    public final static int ILLEGAL_ARGUMENT_EXCEPTION = -4;
    public final static int RUNTIME_EXCEPTION = -5;

    public final static int NO_DATA_TO_READ = -6;

    /**
     * Shared by all instances in the JVM; the first generated id is 1, which keeps generated ids
     * apart from 0 and from the negative codes.
     */
    private static int nextId = 1;

    public final Integer value;

    public ObjectReference() {
        this(nextId++);
    }

    public ObjectReference(int id) {
        value = new Integer(id);
    }

    /**
     * Uses the id's hash so that it agrees with equals and works as a map key.
     */
    public int hashCode() {

        return value.hashCode();
    }

    public boolean equals(Object obj) {

        if (obj instanceof ObjectReference) {
            ObjectReference wobj = (ObjectReference) obj;
            return value.equals(wobj.value);
        }

        return false;
    }

    public String toString() {
        return value.toString();
    }

    public static final ObjectReference IOException = new ObjectReference(IO_EXCEPTION);
    public static final ObjectReference ServiceRegistrationException = new ObjectReference(SERVICE_REGISTRATION_EXCEPTION);
    public static final ObjectReference InterruptedIOException = new ObjectReference(INTERRUPTED_IO_EXCEPTION);
    public static final ObjectReference IllegalArgumentException = new ObjectReference(ILLEGAL_ARGUMENT_EXCEPTION);
}

/*
 * Sends an ObjectReference as one int, with 0 standing for null. Because generated ids start at 1,
 * a real reference never collides with that 0.
 */
package com.soltaren.impronto.simulator.prmi.common;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ObjectReferenceMarshaller {

    public static ObjectReference readObject(DataInputStream in) throws IOException {

        int id = in.readInt();
        // Prints each read id and the bytes still available to standard output.
        System.out.println("read ObjectReference " + id + " more=" + in.available());
        // A reference whose id is 0 would come back as null.
        return (id == 0) ? null : new ObjectReference(id);
    }

    public static void writeObject(ObjectReference obj, DataOutputStream out) throws IOException {

        out.writeInt(obj == null ? 0 : obj.value.intValue());
    }
}

/*
 * Throwing checks shared by the OBEX code. Each one takes the failure condition rather than the
 * expected one; checkState raises IOException and checkArgument raises IllegalArgumentException.
 */
package unnamed;

import java.io.IOException;

/**
 * Each check fails when its condition is true.
 */
public final class Preconditions {

    /**
     * Example: checkState(isClosed(), "operation closed") throws once the operation is closed.
     */
    public static void checkState(boolean expression, String message)
            throws IOException {
        if (expression)
            throw new IOException(message);
    }

    public static void checkNotNull(Object reference) {
        if (reference == null)
            throw new NullPointerException();
    }

    public static void checkArgument(boolean expression) {
        if (expression)
            throw new IllegalArgumentException();
    }

}

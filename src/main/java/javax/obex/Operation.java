package javax.obex;

import java.io.IOException;

import javax.microedition.io.ContentConnection;

/**
 * One OBEX PUT or GET: its headers and the streams of its body.
 */
public interface Operation extends ContentConnection {

    public void abort() throws IOException;

    public HeaderSet getReceivedHeaders() throws IOException;

    public void sendHeaders(HeaderSet headers) throws IOException;

    public int getResponseCode() throws IOException;
}

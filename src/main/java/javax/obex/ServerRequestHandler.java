package javax.obex;

import com.soltaren.impronto.obex.RequestHeaderSet;

/**
 * 
 * This class is used by the OBEX servers to respond to various OBEX requests.
 * <P>
 * It is the responsibility of the servers to respond to various requests.
 * Therefore this class provides only virtual functions. The default responses
 * are returned if users do not override the functions in derived classes
 */
public class ServerRequestHandler {

    /**
     * a connection ID
     */
    private long connectionId = -1;

    /**
     * Constructs a new ServerRequestHandler object.
     */
    public ServerRequestHandler() {
    }

    /**
     * Creates header set object for server request operations. Server will use
     * this object to retrieve headers from the client and to send headers in
     * the response to the client.
     * 
     * @return An object that implements the HeaderSet interface
     * @see javax.obex.HeaderSet
     */
    public final HeaderSet createHeaderSet() {
        // A new header set is created on every call, so separate replies never share one.
        HeaderSet headerSet = new RequestHeaderSet();
        return headerSet;
    }

    /**
     * Sets the connectionID for this server. This <CODE>connection-ID</CODE>
     * will be sent by this server as a response to the OBEX <CODE>CONNECT
     * </CODE> request. A valid <CODE>connection-ID</CODE> is -1 or a value
     * such that (<CODE>connection-ID</CODE> &gt; = 0 &amp; &amp;<CODE>
     * connection-ID</CODE> &lt; = 4294967295).
     * 
     * @param id
     *            The connectionID
     * 
     * @exception IllegalArgumentException
     *                if an invalid connection ID is passed.
     * @see #getConnectionID
     */
    public void setConnectionID(long id) {
        // Accepts -1, meaning no connection ID, and 0 through 0xFFFFFFFF (4294967295), the
        // unsigned 32-bit range. So -2 and 4294967296 both throw. The field starts at -1, and
        // nothing else in this class changes it.
        if ((id < -1) || (id > 0xFFFFFFFFL)) {
            throw new IllegalArgumentException();
        }
        connectionId = id;
    }

    /**
     * Returns the <CODE>connection ID</CODE> being sent as part of the OBEX
     * <CODE>CONNECT</CODE> response. The possible values are -1 or any value
     * such that 0 &lt; = <CODE>connection ID</CODE> &lt; = 4294967295.
     * 
     * @return The connection ID, or -1 if none has been set.
     * @see #setConnectionID
     */
    public long getConnectionID() {
        // Returns -1 until setConnectionID stores another value.
        return connectionId;
    }

    /**
     * Called when an OBEX <CODE>Connect</CODE> request is received. Application
     * developers may override the method in the derived class. Returns
     * <CODE> OBEX_HTTP_OK</CODE> by default.
     * 
     * @param request
     *            The <CODE>HeaderSet</CODE> object that includes the
     *            headers in OBEX <CODE>CONNECT</CODE> request from the client
     * @param reply
     *            The <CODE>HeaderSet</CODE> object that will be sent as
     *            part of the OBEX <CODE>CONNECT</CODE> response to the
     *            client
     * @return <CODE>ResponseCodes.OBEX_HTTP_OK</CODE> if you want to
     *         authorize this client to use future operations; otherwise
     *         returns non-<CODE>ResponseCodes.OBEX_HTTP_OK</CODE> to cancel
     *         this connect request
     * @see javax.obex.HeaderSet
     * @see javax.obex.ResponseCodes
     */
    public int onConnect(HeaderSet request, HeaderSet reply) {
        // By default every CONNECT is accepted. Override and return another code to refuse the
        // client.
        return ResponseCodes.OBEX_HTTP_OK;
    }

    /**
     * Called when an OBEX <CODE>Disconnect</CODE> request is received. This
     * method does nothing by default. Application developers may override the
     * method in the derived class. This request will disconnect this session.
     * 
     * @param request
     *            The <CODE>HeaderSet</CODE> object that includes the headers
     *            in OBEX <CODE>DISCONNECT</CODE> request from the client
     * @param reply
     *            The <CODE>HeaderSet</CODE> object that will be sent as part
     *            of the OBEX <CODE>DISCONNECT</CODE> response to the client
     * @see javax.obex.HeaderSet
     */
    public void onDisconnect(HeaderSet request, HeaderSet reply) {

    }

    /**
     * Called when an OBEX <CODE>Put</CODE> request is received. Application
     * developers may override the method in the derived class. This method
     * returns <CODE>ResponseCodes.OBEX_HTTP_NOT_IMPLEMENTED</CODE> by default.
     * <P>
     * A put request is used to send an object from the OBEX client to the OBEX
     * server.
     * 
     * @param op
     *            The <CODE>Operation</CODE> object that could be used to
     *            retrieve headers and get the object being sent as part of this
     *            operation in the OBEX <CODE>PUT</CODE> request from the client
     * @return <CODE>ResponseCodes.OBEX_HTTP_OK</CODE> if the OBEX
     *         <CODE>PUT</CODE> was successful; otherwise return a
     *         non-<CODE>ResponseCodes.OBEX_HTTP_OK</CODE> response code
     *         (except <CODE> ResponseCodes.OBEX_HTTP_CONTINUE</CODE>) for
     *         failure
     */
    public int onPut(Operation op) {
        // Without an override, every PUT that carries a body is refused as not implemented.
        // PutRequest runs this on its own thread while it keeps reading packets, so the Operation
        // may still be receiving data.
        return ResponseCodes.OBEX_HTTP_NOT_IMPLEMENTED;
    }

    /**
     * Called when an OBEX <CODE>Get</CODE> request is received. Application
     * developers may override the method in the derived class. This method
     * returns <CODE>ResponseCodes.OBEX_HTTP_NOT_IMPLEMENTED</CODE> by default.
     * <P>
     * A get request is used by the OBEX client to retrieve an object from
     * the server.
     * 
     * @param op
     *            The <CODE>Operation</CODE> object that could be used to
     *            retrieve headers and send the object being retrieved as part
     *            of this operation in the OBEX <CODE>GET</CODE> response to
     *            the client
     * @return <CODE>ResponseCodes.OBEX_HTTP_OK</CODE> if the OBEX
     *         <CODE>GET </CODE> was successful; otherwise return a
     *         non-<CODE>ResponseCodes.OBEX_HTTP_OK</CODE> response code
     *         (except <CODE> ResponseCodes.OBEX_HTTP_CONTINUE</CODE>) for
     *         failure
     */

    public int onGet(Operation op) {
        // By default every GET is refused as not implemented.
        return ResponseCodes.OBEX_HTTP_NOT_IMPLEMENTED;
    }

    /**
     * Handles a Delete request. This method will return
     * OBEX_HTTP_NOT_IMPLEMENTED by default.
     * @param request headers received from the client
     * @param reply headers to be sent to the client as the response for this request
     * @return <CODE>ResponseCodes.OBEX_HTTP_OK</CODE> if the request was successful
     */
    public int onDelete(HeaderSet request, HeaderSet reply) {
        // PutRequest routes a final PUT that never carried a body here, with the received headers
        // and a new reply set. By default it is refused as not implemented.
        return ResponseCodes.OBEX_HTTP_NOT_IMPLEMENTED;
    }
    
    /**
     * Handles a Set Path request. This method will return
     * OBEX_HTTP_NOT_IMPLEMENTED by default.
     * @param request headers received from the client
     * @param reply headers to be sent to the client as the response for this request
     * @param backup if set to true, the server's peer device is requesting that the current
     * path be backed up to its parent directory 
     * @param create is set to false, the server should not attempt to create a nonexistent folder and 
     * should send a response indicating this problem to the client peer
     * @return Returns OBEX_HTTP_OK if the operation succeeded; otherwise it returns the appropriate error code
     */
    public int onSetPath(HeaderSet request, HeaderSet reply, boolean backup, boolean create) {
        // By default every SETPATH is refused, whatever the backup and create flags say.
        return ResponseCodes.OBEX_HTTP_NOT_IMPLEMENTED;
    }
    
    /**
     * Called when an authentication response is received that does not contain the
     * correct password. This method does nothing by default.
     * Users must override the method in the derived class if they wish to receive this information.
     * @param userName If the response contains a user ID, then this is the user ID that was sent in the response; otherwise
     * it is null.
     */
    public void onAuthenticationFailure(byte[] userName) {
        
    }
}

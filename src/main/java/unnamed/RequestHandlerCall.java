/*
 * One deferred call on a ServerRequestHandler, returning an OBEX response code, run on a
 * HandlerThread.
 */
package unnamed;

import javax.obex.ServerRequestHandler;

public interface RequestHandlerCall {
    int handle(ServerRequestHandler callHandler);
}

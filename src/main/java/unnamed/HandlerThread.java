/*
 * Runs one RequestHandlerCall on its own thread and hands back the response code that the call
 * returns.
 */
package unnamed;

import javax.obex.ServerRequestHandler;

public final class HandlerThread extends Thread {

    private RequestHandlerCall action;
    private ServerRequestHandler handler;
    private int result;
    private boolean done = false;

    public void startCall(RequestHandlerCall call, ServerRequestHandler handler) {
        this.handler = handler;
        action = call;
        start();
    }

    public void run() {
        synchronized (this) {
            // done is set before the call, so the wait in getResult only waits for the thread to
            // start. The join that follows waits for the call to finish and makes result visible.
            done = true;
            notifyAll();
        }
        result = action.handle(handler);
    }

    public synchronized int getResult() throws InterruptedException {
        while (!done)
            wait();
        join();
        return result;
    }

}

/*
 * Listens for RFCOMM stream connections. Each acceptAndOpen takes a reference from the inherited
 * accept() and builds a new RFCommConnectionStub that shares this notifier's proxy, mode and
 * secure flag.
 */
package com.soltaren.impronto.simulator.prmi.client;

import com.soltaren.impronto.simulator.prmi.common.ObjectReference;
import com.soltaren.impronto.simulator.prmi.common.StackProxy;

import java.io.IOException;

import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import unnamed.AcceptingConnection;

/**
 * A client-side RFCOMM connection notifier.
 */
public final class RFCommConnectionNotifierStub extends AcceptingConnection
        implements StreamConnectionNotifier
{
    public RFCommConnectionNotifierStub(StackProxy stack,
                   ObjectReference ref, int mode, boolean secure)
    {
        super( stack, ref, mode, secure );
    }

    public StreamConnection acceptAndOpen() throws IOException {
        return new RFCommConnectionStub(proxy, accept(), mode, secure);
    }

}

/*
 * Listens for L2CAP connections on the client side. Each acceptAndOpen takes the reference of a
 * newly accepted link from the inherited accept() and wraps it in a new L2CAPConnectionStub.
 */
package com.soltaren.impronto.simulator.prmi.client;

import com.soltaren.impronto.simulator.prmi.common.ObjectReference;
import com.soltaren.impronto.simulator.prmi.common.StackProxy;

import java.io.IOException;

import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;

import unnamed.AcceptingConnection;

/**
 * A client-side L2CAP connection notifier.
 */
public final
class L2CAPConnectionNotifierStub extends AcceptingConnection
        implements L2CAPConnectionNotifier
{
    public L2CAPConnectionNotifierStub(StackProxy stack, ObjectReference ref,
                                       int mode, boolean secure)
    {
        super( stack, ref, mode, secure );
    }

    public L2CAPConnection acceptAndOpen() throws IOException {
        // The new connection reuses this notifier's proxy, mode and secure flag, so it keeps the
        // access mode the notifier was opened with.
        return new L2CAPConnectionStub(proxy, accept(),
                        mode, secure);
    }
}

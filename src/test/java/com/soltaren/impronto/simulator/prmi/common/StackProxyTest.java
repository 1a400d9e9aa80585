/*
 * Calls one device's stack from eight pool threads at once, each making 200 rounds of three calls
 * whose answers are fixed, so a reply handed to the wrong caller shows up as a wrong friendly
 * name, address or array length.
 */
package com.soltaren.impronto.simulator.prmi.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.soltaren.impronto.Piconet;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * One stack connection serves every thread of a device, as when an OBEX session is served while
 * the application accepts the next client.
 */
class StackProxyTest {

    @Test
    void callsFromSeveralThreadsGetTheirOwnReplies() throws Exception {
        Piconet.Device device = new Piconet.Device("shared stack");
        ExecutorService threads = Executors.newFixedThreadPool(8);
        List<Future<Object>> results = new ArrayList<>();
        for (int t = 0; t < 8; t++) {
            results.add(threads.submit(() -> {
                for (int i = 0; i < 200; i++) {
                    assertEquals("shared stack", device.stack.getFriendlyName(device.handle));
                    assertEquals(device.address, device.stack.getBluetoothAddress(device.handle));
                    assertEquals(0, device.stack.getAttributeIDs(null).length);
                }
                return null;
            }));
        }
        // Each get rethrows a worker's failed assertion inside an ExecutionException, so a crossed
        // reply fails the test; the 60-second limit turns a stuck call into a TimeoutException
        // instead of a hang.
        for (Future<Object> result : results) {
            result.get(60, TimeUnit.SECONDS);
        }
        threads.shutdown();
    }
}

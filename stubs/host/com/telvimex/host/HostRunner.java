/*
 * Stand-in for the device's network in a run of the app: starts the replacement for the app's servers
 * (stubs/server) once per JVM, outside Robolectric's sandbox, and points the JVM's HTTP(S) proxy
 * settings at it, so the app's fixed URLs reach it. Runs and tests use it as their JUnit runner.
 */
package com.telvimex.host;

import com.telvimex.stubserver.StubServer;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

public class HostRunner extends RobolectricTestRunner {
    private static StubServer server;

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        startServer();
    }

    static synchronized void startServer() {
        if (server != null) return;
        try {
            server = StubServer.start(0);
        } catch (Exception e) {
            throw new IllegalStateException("replacement server did not start", e);
        }
        System.getProperties().putAll(server.clientProperties());
        // Emptied so that even localhost addresses go through the proxy; the JVM's default list
        // leaves them out.
        System.setProperty("http.nonProxyHosts", "");
    }
}

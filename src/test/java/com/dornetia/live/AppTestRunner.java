package com.dornetia.live;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs the app under Robolectric with the market server of stubs/market serving on this machine
 * (the JVM's hosts file sends the market host names here). Apache HttpClient is taken from its own
 * jar rather than from android-all, which lacks DefaultHttpClient.
 */
public class AppTestRunner extends RobolectricTestRunner {
    /**
     * Set at most once per JVM; it stays null when a server that was already listening is reused.
     */
    private static Process server;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        startMarketServer();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // doNotAcquirePackage keeps org.apache.http classes out of Robolectric's instrumenting
        // loader, so they load from the test class path. The runner class is kept out too, so its
        // static server field is one field inside and outside the sandbox.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass(AppTestRunner.class.getName())
                .build();
    }

    private static synchronized void startMarketServer() {
        if (server != null || listening()) {
            return;
        }
        try {
            File log = new File("target/market/server.log");
            // The keystore and its password come from system properties. Output and errors go to
            // target/market/server.log, whose folder must exist or start throws.
            server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/market/MarketServer.java",
                    System.getProperty("market.keystore"), System.getProperty("market.pass"), "443")
                    .redirectErrorStream(true).redirectOutput(log).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // Polls up to 300 times, 100 ms apart, for about 30 seconds. If the server never
            // listens, nothing is thrown here, and tests fail on their first request.
            for (int i = 0; i < 300 && !listening(); i++) {
                Thread.sleep(100);
            }
        } catch (Exception e) {
            throw new IllegalStateException("market server did not start", e);
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            // Each probe waits at most 200 ms to connect; any failure means not listening.
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

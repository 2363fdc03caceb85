/*
 * Runs the main looper's queued tasks and then checks the condition, for up to 200 rounds with a
 * 50 ms sleep between them, about ten seconds of sleep in all. A last check after the loop fails
 * the test with a timeout message.
 */
package com.dornetia.live;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for the app's background work (AsyncTask, Volley, filters) to reach the main thread. */
final class TestSupport {
    private TestSupport() {
    }

    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out waiting for the app", done.getAsBoolean());
    }
}

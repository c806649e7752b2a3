package com.jalnoria.eber.driver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalnoria.eber.driver.network.ApiClient;

import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** The tests' wait for the app's calls to the backend stand-in, which answer on other threads. */
public final class Waits {
    private Waits() {
    }

    /** Idles the main looper every 50 ms until the condition holds; fails after 30 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses wall-clock time, since the answers arrive on other threads.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            // Checked only while the condition is false, so a condition that holds right at the
            // deadline passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            // Idling after each sleep runs the callbacks those threads posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Whether the app's shared client has no call running or waiting for its turn. */
    public static boolean callsDone() {
        Dispatcher calls = ((OkHttpClient) ApiClient.getRetrofit().callFactory()).dispatcher();
        // Queued calls count too. A call waiting for a dispatcher slot has not finished.
        return calls.runningCallsCount() + calls.queuedCallsCount() == 0;
    }
}

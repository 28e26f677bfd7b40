/*
 * Polls a condition, and between checks runs the main looper for 10 ms of looper time and sleeps
 * 10 ms of real time, so posted work and threads posting back both make progress. It fails the
 * test once 20 s of wall time have passed.
 */
package com.telrania.coupleSelfie;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds: Volley, Parse and Picasso answer on it. */
public final class Loop {

    private Loop() {
    }

    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

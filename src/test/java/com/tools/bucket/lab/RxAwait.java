package com.tools.bucket.lab;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

/** Waits for work that runs on rx's io threads and delivers on the main looper. */
public final class RxAwait {
    private RxAwait() {
    }

    public static <T> T await(Single<T> single) {
        TestObserver<T> observer = single.test();
        until(() -> observer.valueCount() > 0 || !observer.errors().isEmpty());
        observer.assertNoErrors();
        return observer.values().get(0);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void until(java.util.function.BooleanSupplier condition) {
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > deadline) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

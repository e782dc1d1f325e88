/*
 * Tests WorkerThread. Tasks queued before and after start must execute in order on a single worker
 * thread that is not the main thread, and their onFinished must run on the main looper's thread. A
 * task removed after it has executed must not get onFinished. setEnabled(false) must let the
 * thread end.
 */
package com.tools.bucket.lab.superapplock.utils;

import static com.tools.bucket.lab.RxAwait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.tools.bucket.lab.superapplock.utils.thread.WorkerThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class WorkerThreadTest {

    /**
     * These lists use copy-on-write because the worker thread and the main thread both append to
     * them.
     */
    private final List<String> executed = new CopyOnWriteArrayList<>();
    private final List<String> finished = new CopyOnWriteArrayList<>();
    private final List<Thread> executeThreads = new CopyOnWriteArrayList<>();
    private final List<Thread> finishThreads = new CopyOnWriteArrayList<>();

    /**
     * Each callback records the task name and the thread it ran on, for the order and thread
     * checks.
     */
    private WorkerThread.Task task(final String name) {
        return new WorkerThread.Task() {
            @Override
            public void execute() {
                executed.add(name);
                executeThreads.add(Thread.currentThread());
            }

            @Override
            public void onFinished() {
                finished.add(name);
                finishThreads.add(Thread.currentThread());
            }
        };
    }

    @Test
    public void tasksRunInOrderOnOneWorkerAndFinishOnTheMainThread() {
        WorkerThread worker = new WorkerThread();
        // One task is queued before start and two after, so both ways into the queue are covered.
        worker.addTask(task("a"));
        worker.start();
        worker.addTask(task("b"));
        worker.addTask(task("c"));

        // Each task executes before it finishes, so once three finishes are recorded all executes
        // are in too.
        until(() -> finished.size() == 3);

        assertEquals(List.of("a", "b", "c"), executed);
        assertEquals(List.of("a", "b", "c"), finished);
        // One distinct thread means a single worker ran all three tasks.
        assertEquals(1, executeThreads.stream().distinct().count());
        assertNotEquals(Looper.getMainLooper().getThread(), executeThreads.get(0));
        assertTrue(finishThreads.stream().allMatch(thread -> thread == Looper.getMainLooper().getThread()));
    }

    @Test
    public void removedTasksDeliverNothingAndDisablingEndsTheWorker() throws InterruptedException {
        WorkerThread worker = new WorkerThread();
        WorkerThread.Task done = task("done");
        WorkerThread.Task queued = task("queued");
        worker.addTask(done);
        worker.addTask(queued);
        // "queued" is removed before start, so it never executes.
        worker.removeTask(queued);
        // Removing null is expected to do nothing and throw nothing.
        worker.removeTask(null);
        worker.start();
        // "done" has run, but its result waits on the main looper, which is not run yet.
        long deadline = System.currentTimeMillis() + 10_000;
        // Only sleeps, with a ten-second cap, so nothing delivers done's pending result before it
        // is removed.
        while (executed.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        // Done has already executed, so removing it now must drop only its onFinished.
        worker.removeTask(done);
        // A task added afterwards shows the worker still runs.
        worker.addTask(task("later"));

        until(() -> finished.contains("later"));
        assertEquals(List.of("done", "later"), executed);
        assertEquals(List.of("later"), finished);

        // Disabling should end the worker's loop; join waits at most ten seconds before checking
        // that the thread is gone.
        worker.setEnabled(false);
        worker.join(10_000);
        assertFalse(worker.isAlive());
    }
}

package com.tools.bucket.lab.superapplock.utils.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * One background thread with a queue. Tasks run one at a time in the order they were added:
 * execute() on this thread, then onFinished() posted to the main thread, where views may be
 * touched. Tasks can be queued before start(); they wait until the thread runs.
 */
public class WorkerThread extends Thread {

    /**
     * Guards every field below. The worker waits on it while the queue is empty.
     */
    private final Object lock = new Object();
    private final LinkedList<Task> tasks = new LinkedList<>();
    /**
     * Tasks whose execute() is done and whose onFinished() is posted but has not run yet.
     * Removing a task from here cancels that pending onFinished().
     */
    private final List<Task> finishingTasks = new ArrayList<>();
    private Task currentTask;
    private boolean currentTaskRemoved;
    private boolean enabled = true;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WorkerThread() {
        // A worker waits for tasks forever, so it must not keep the process alive on its own.
        setDaemon(true);
    }

    public void addTask(Task task) {
        synchronized (lock) {
            tasks.add(task);
            lock.notifyAll();
        }
    }

    /**
     * Takes the task off the queue, or, when it has already run, drops its pending onFinished().
     * A task that is executing right now still finishes execute(), but its onFinished() is not
     * called. Null and unknown tasks are ignored.
     */
    public void removeTask(Task task) {
        if (task == null) {
            return;
        }
        synchronized (lock) {
            tasks.removeAll(Collections.singleton(task));
            finishingTasks.removeAll(Collections.singleton(task));
            if (task == currentTask) {
                currentTaskRemoved = true;
            }
        }
    }

    /**
     * false ends the loop once the running task, if any, is done. Tasks still queued never run.
     * It may be called from inside a task, as the last thing that task does.
     */
    public void setEnabled(boolean enabled) {
        synchronized (lock) {
            this.enabled = enabled;
            lock.notifyAll();
        }
    }

    @Override
    public void run() {
        while (true) {
            final Task task;
            synchronized (lock) {
                while (enabled && tasks.isEmpty()) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (!enabled) {
                    return;
                }
                task = tasks.removeFirst();
                currentTask = task;
                currentTaskRemoved = false;
            }

            boolean executed = false;
            // A failing task is logged and skipped, so it cannot stop the tasks queued after it.
            try {
                task.execute();
                executed = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            synchronized (lock) {
                currentTask = null;
                // A task that failed or was removed while it ran delivers no result.
                if (!executed || currentTaskRemoved) {
                    continue;
                }
                finishingTasks.add(task);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    boolean stillWanted;
                    synchronized (lock) {
                        stillWanted = finishingTasks.remove(task);
                    }
                    if (stillWanted) {
                        task.onFinished();
                    }
                }
            });
        }
    }

    public interface Task {
        /**
         * Runs on the worker thread.
         */
        void execute();

        /**
         * Runs on the main thread after execute() has returned.
         */
        void onFinished();
    }
}

package com.tools.bucket.lab.superapplock.utils;

import com.tools.bucket.lab.superapplock.utils.thread.WorkerThread;

import java.util.List;

/**
 * App-wide task pool. Screens and list rows queue their load and refresh tasks on mainPool and
 * remove the stale ones when they reload or are recycled.
 */
public class ThreadController {

    /**
     * Started when the class loads. Its tasks run one at a time, in the order they were added.
     */
    public static final ThreadController mainPool = new ThreadController();

    private final WorkerThread workerThread = new WorkerThread();

    private ThreadController() {
        workerThread.start();
    }

    public void addTask(WorkerThread.Task task) {
        workerThread.addTask(task);
    }

    /**
     * Null-safe. A removed task whose execute() already ran does not get its onFinished() call.
     */
    public void removeTask(WorkerThread.Task task) {
        workerThread.removeTask(task);
    }

    public void addTasks(List<WorkerThread.Task> tasks) {
        for (WorkerThread.Task task : tasks) {
            workerThread.addTask(task);
        }
    }

    public void removeTasks(List<WorkerThread.Task> tasks) {
        for (WorkerThread.Task task : tasks) {
            workerThread.removeTask(task);
        }
    }
}

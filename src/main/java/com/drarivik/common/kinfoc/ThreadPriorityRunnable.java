/*
 * Runs a wrapped runnable after lowering the calling thread to Android background priority.
 */
package com.drarivik.common.kinfoc;

final class ThreadPriorityRunnable implements Runnable {
    
    final ReportThreadFactory factory;
    final Runnable task;

    ThreadPriorityRunnable(ReportThreadFactory factory, Runnable task) {
        this.factory = factory;
        this.task = task;
    }
    
    @Override
    public void run() {
        // Set on the executing thread before the wrapped runnable starts, so everything it runs on
        // that thread inherits background priority.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        task.run();
    }
}

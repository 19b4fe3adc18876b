/*
 * Thread factory for the report pool: it wraps each runnable in ThreadPriorityRunnable and names
 * every thread KInfocClient:reportThread.
 */
package com.drarivik.common.kinfoc;

import java.util.concurrent.ThreadFactory;

final class ReportThreadFactory implements ThreadFactory {
    
    final KInfocClient client;

    ReportThreadFactory(KInfocClient client) {
        this.client = client;
    }
    
    @Override
    public Thread newThread(Runnable r) {
        ThreadPriorityRunnable trunk = new ThreadPriorityRunnable(this, r);
        return new Thread(trunk, "KInfocClient:reportThread");
    }
}

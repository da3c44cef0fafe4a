package com.DALLEVAN.gonative.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One background worker, named by the constructor argument and started on first use, that runs
 * the tasks handed to execute in order.
 */
public class NetworkThread {
    private final ExecutorService executor;

    public NetworkThread(final String name) {
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name);
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    protected void execute(Runnable task) {
        executor.execute(task);
    }
}

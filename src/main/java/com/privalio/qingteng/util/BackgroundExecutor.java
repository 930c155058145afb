/*
 * Holds one shared pool for background work: one core thread, up to two threads, an extra thread
 * that exits after 3 seconds idle, and a queue of three tasks. When both threads are busy and the
 * queue is full, the oldest queued task is discarded to admit the new one.
 */
package com.privalio.qingteng.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BackgroundExecutor {


    private static ExecutorService executor = new ThreadPoolExecutor(1, 2, 3000,
            TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(3),
            Executors.defaultThreadFactory(),
            new ThreadPoolExecutor.DiscardOldestPolicy());

    public static ExecutorService getExecutor() {
        return executor;
    }
}

package com.dorvetec.ohbike.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background work on a shared pool of threads.
 */
public class ThreadPoolUtils {
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static void addThread(Runnable runnable) {
        pool.execute(runnable);
    }
}

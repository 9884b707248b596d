/*
 * Dispatches work either to a shared pool of ten worker threads or to the main thread through a
 * Handler on the main looper. The many run* methods are aliases: the immediate background names go
 * to the pool, while every delayed name, runAsyncDelayed and runInBackgroundDelayed included,
 * posts to the main thread.
 */
package com.velnoza.logomaker.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {

    /**
     * Created on the first postDelayed call and bound to the main looper, so posting works from
     * any thread.
     */
    private static Handler mainHandler;

    /**
     * Ten threads at most; further tasks wait in the pool's queue until a thread is free.
     */
    private static ExecutorService threadPool = Executors.newFixedThreadPool(10);


    public static void execute(Runnable runnable) {
        threadPool.execute(runnable);
    }


    public static void postDelayed(Runnable r, long delayMillis) {
        if (mainHandler == null)
            mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(r, delayMillis);
    }

    public static void runOnMainThread(Runnable r) {
        // A zero delay still posts, so even a call from the main thread runs the task on a later
        // pass of the main loop, after the caller returns.
        postDelayed(r, 0);
    }

    // Names the callers use for the same jobs.
    public static void runOnWorkThread(Runnable r) {
        execute(r);
    }

    public static void runBackground(Runnable r) {
        execute(r);
    }

    public static void runInBackground(Runnable r) {
        execute(r);
    }

    public static void runAsync(Runnable r) {
        execute(r);
    }

    public static void runUiThread(Runnable r) {
        runOnMainThread(r);
    }

    public static void runOnUiThread(Runnable r) {
        runOnMainThread(r);
    }

    public static void runOnMain(Runnable r) {
        runOnMainThread(r);
    }

    public static void runDelayed(Runnable r, long delayMillis) {
        postDelayed(r, delayMillis);
    }

    public static void runUiThreadDelayed(Runnable r, long delayMillis) {
        postDelayed(r, delayMillis);
    }

    // Despite their names, their callers' jobs touch views: they run on the main thread too.
    public static void runAsyncDelayed(Runnable r, long delayMillis) {
        postDelayed(r, delayMillis);
    }

    public static void runInBackgroundDelayed(Runnable r, long delayMillis) {
        postDelayed(r, delayMillis);
    }
}

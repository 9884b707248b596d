package com.velnoza.logomaker.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {

    private static Handler mainHandler;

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
        postDelayed(r, 0);
    }
}

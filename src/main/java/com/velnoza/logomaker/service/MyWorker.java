/*
 * WorkManager worker that only logs a message and reports success. MyFirebaseMessagingService
 * enqueues one of these each time a received message carries a data payload.
 */
package com.velnoza.logomaker.service;

import android.content.Context;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class MyWorker extends Worker {
    private static final String TAG = "MyWorker";

    public MyWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }

    @Override
    public ListenableWorker.Result doWork() {

        Log.d(TAG, "Performing long running task in scheduled job");

        // Result.success() is reported as success, so WorkManager never retries this job.
        return ListenableWorker.Result.success();
    }
}

/*
 * Ties the overlay's lifetime to this started service. onCreate attaches EventFloatView and
 * registers a receiver for the "action_float_service_op" broadcast. That receiver shows the
 * "display" extra text, or stops the service when the "stop" extra is true. onDestroy detaches the
 * overlay and unregisters the receiver.
 */
package com.prilaren.googleanalysis.debug.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.prilaren.googleanalysis.debug.activity.EventFloatView;

public class FloatViewService extends Service {
    private static final String TAG = FloatViewService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    private void registerFloatReceiver() {
        EventFloatView.getInstance().attach(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_float_service_op");
        // Registered on the service's own context, which is why onDestroy must unregister it.
        registerReceiver(receiver, filter);
    }

    @Override
    public void onCreate() {
        Log.e(TAG, "onCreate: ");
        registerFloatReceiver();
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy: ");
        super.onDestroy();
        EventFloatView.getInstance().detach();
        unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "display" extra is checked first, so a broadcast carrying both extras only
            // updates the text. An empty string clears the strip.
            if (intent.getStringExtra("display") != null) {
                String display = intent.getStringExtra("display");
                EventFloatView.getInstance().showText(display);
            } else if (intent.getBooleanExtra("stop", false)) {
                FloatViewService.this.stopSelf();
            }
        }
    };

}

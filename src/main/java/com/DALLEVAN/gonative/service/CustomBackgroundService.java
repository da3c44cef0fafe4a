package com.DALLEVAN.gonative.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

/**
 * Like IntentService, each start intent is handed to onHandleIntent on the service's own worker
 * thread. Unlike it, the service does not stop itself, so the worker's Looper stays alive for the
 * listeners registered on it.
 */
public abstract class CustomBackgroundService extends Service {

    private final String mName;
    private Handler mHandler;

    public CustomBackgroundService(String name) {
        mName = name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread(mName);
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onHandleIntent(intent);
            }
        });
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.getLooper().quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected abstract void onHandleIntent(Intent intent);
}

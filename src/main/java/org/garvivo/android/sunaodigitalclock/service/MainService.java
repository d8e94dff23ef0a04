package org.garvivo.android.sunaodigitalclock.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import org.garvivo.android.sunaodigitalclock.ClockWidgetManager;
import org.garvivo.android.sunaodigitalclock.NotificationHelper;

/**
 * Foreground service: shows the quick-launch notification and keeps the widget receivers
 * registered while it runs.
 */
public class MainService extends Service {

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance gives null while the service is not
     * running.
     */
    private static MainService instance;

    // 起動していない時はnull
    public static MainService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startForeground is called inside, as startForegroundService requires.
        NotificationHelper.showQuickLaunchNotification(this, this);

        // The application context, as the screen receiver uses it to register and unregister
        // the time receiver.
        Context appContext = getApplicationContext();
        ClockWidgetManager.registerScreenReceiver(appContext);
        ClockWidgetManager.registerTimeReceiver(appContext);
        // If the system kills the service, it recreates it and may call onStartCommand again with
        // a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Context appContext = getApplicationContext();
        ClockWidgetManager.unregisterScreenReceiver(appContext);
        ClockWidgetManager.unregisterTimeReceiver(appContext);
        NotificationHelper.cancelQuickLaunchNotification(this, this);
        // Cleared before super.onDestroy, so getInstance never returns a destroyed service.
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

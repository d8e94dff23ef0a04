package org.garvivo.android.sunaodigitalclock.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class AlarmScheduler {

    private final AlarmManager alarmManager;

    public AlarmScheduler(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Before Android 12 exact alarms need no permission.
     */
    public static boolean canScheduleExactAlarms(AlarmManager manager) {
        // Thanks to the short-circuit, AlarmManager.canScheduleExactAlarms, which exists only from
        // API 31, is never called on older devices.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || manager.canScheduleExactAlarms();
    }

    /**
     * Exact when allowed, otherwise inexact. An alarm with the same PendingIntent is replaced.
     */
    public void set(int type, long triggerAtMillis, PendingIntent operation) {
        if (canScheduleExactAlarms(alarmManager)) {
            alarmManager.setExact(type, triggerAtMillis, operation);
        } else {
            // The system may deliver an inexact alarm later than asked, batching it with other
            // alarms.
            alarmManager.set(type, triggerAtMillis, operation);
        }
    }

    /**
     * Removes any alarm set with a matching PendingIntent.
     */
    public void cancel(PendingIntent operation) {
        alarmManager.cancel(operation);
    }

    /**
     * The launcher notification's alarm, one day from now.
     */
    public void schedule(PendingIntent operation) {
        set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, operation);
    }
}

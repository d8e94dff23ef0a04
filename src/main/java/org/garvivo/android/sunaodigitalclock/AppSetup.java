/*
 * Schedules a broadcast to LocalPushAlarmReceiver in one of two ways: through AlarmScheduler's own
 * schedule call, or as a single RTC wakeup three days from now. Both paths get their PendingIntent
 * from buildAlarmIntent with the same request code 0, so they refer to the same pending broadcast.
 */
package org.garvivo.android.sunaodigitalclock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.garvivo.android.sunaodigitalclock.receiver.LocalPushAlarmReceiver;
import org.garvivo.android.sunaodigitalclock.util.AlarmScheduler;

public class AppSetup {

    public static void scheduleLocalPush(Context context) {
        AlarmScheduler scheduler = new AlarmScheduler(context);
        PendingIntent intent = buildAlarmIntent(context);
        scheduler.schedule(intent);
    }

    /**
     * The receiver class is explicit and the intent is restricted to this app's package.
     * FLAG_IMMUTABLE satisfies newer Android's rule that a PendingIntent must declare whether it
     * is mutable. FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent.
     */
    private static PendingIntent buildAlarmIntent(Context context) {
        Intent intent = new Intent(context, LocalPushAlarmReceiver.class);
        intent.setAction("org.garvivo.android.sunaodigitalclock.alarm.ALARM_LOCALPUSH");
        intent.setPackage(context.getPackageName());

        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The trigger is the wall-clock time now plus 3 × 86,400,000 ms (259,200,000 ms). RTC_WAKEUP
     * wakes the device if it is asleep when that time arrives.
     */
    public static void scheduleFollowUp(Context context) {
        // 3DAY LATER
        long triggerTime = System.currentTimeMillis() + AlarmManager.INTERVAL_DAY * 3;
        AlarmScheduler scheduler = new AlarmScheduler(context);
        PendingIntent intent = buildAlarmIntent(context);
        scheduler.set(AlarmManager.RTC_WAKEUP, triggerTime, intent);
    }
}

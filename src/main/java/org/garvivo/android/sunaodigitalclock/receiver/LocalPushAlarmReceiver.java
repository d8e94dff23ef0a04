package org.garvivo.android.sunaodigitalclock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.garvivo.android.sunaodigitalclock.AppSetup;
import org.garvivo.android.sunaodigitalclock.BonusPushScheduler;
import org.garvivo.android.sunaodigitalclock.NotificationHelper;
import org.garvivo.android.sunaodigitalclock.util.AppPreferences;

/**
 * Alarms of the bonus check and of the gacha (launcher) notification.
 */
public class LocalPushAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The action is matched by exact string, and a null or unknown action does nothing.
        if ("org.garvivo.android.sunaodigitalclock.alarm.BOUNS_NOTIFICATION".equals(action)) {
            // ボーナス通知の判定(次回チェックもここで設定される)
            BonusPushScheduler.checkBonusSchedule(context);
        } else if ("org.garvivo.android.sunaodigitalclock.alarm.ALARM_LOCALPUSH".equals(action)) {
            // The setting only decides whether it shows; the alarm chain goes on either way, as
            // the app start arms it without reading the setting.
            if (AppPreferences.getInstance().isGachaNotificationEnabled()) {
                // The next alarm is armed on the line after this, so the chain goes on even if
                // showing fails to post anything.
                NotificationHelper.showLocalPushNotification(context);
            }
            AppSetup.scheduleFollowUp(context);
        }
    }
}

/*
 * Runs a staged series of bonus notifications that are tied to days since first launch. A daily
 * RTC_WAKEUP alarm sends a broadcast to LocalPushAlarmReceiver through one fixed PendingIntent,
 * which both scheduleNextCheck and cancelBonusAlarm rebuild. checkBonusSchedule reads the stored
 * stage and compares the time since first launch with that stage's day threshold. When the
 * threshold is met it advances the stage and shows a clock or wallpaper notification through
 * showBonusNotification, which saves the chosen candidates, shows the stamps and logs the stage.
 * The stage and the comma-separated candidate list live in AppPreferences, and parseStampIds reads
 * the list back.
 */
package org.garvivo.android.sunaodigitalclock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.StringRes;

import java.util.ArrayList;
import java.util.List;

import org.garvivo.android.sunaodigitalclock.receiver.LocalPushAlarmReceiver;
import org.garvivo.android.sunaodigitalclock.util.AlarmScheduler;
import org.garvivo.android.sunaodigitalclock.util.Analytics;
import org.garvivo.android.sunaodigitalclock.util.AppPreferences;

public class BonusPushScheduler {
    /**
     * ボーナスプッシュ通知用のアラームを解除
     * @param context アプリケーションコンテキスト
     */
    public static void cancelBonusAlarm(Context context){
        AlarmScheduler manager = new AlarmScheduler(context);

        // The rebuilt PendingIntent has the same component, action, package and request code 0 as
        // the scheduled one, so it matches the pending alarm and cancel can remove it.
        PendingIntent pending = createBonusPendingIntent(context);
        manager.cancel(pending);
    }

    /**
     * Returns the saved candidates only when the stored string has exactly four comma-separated
     * integers, and null otherwise. For example "3,10,5,7" gives [3, 10, 5, 7], while "3,10,5" or
     * "3,x,5,7" gives null.
     */
    public static List<Integer> parseStampIds() {
        List<Integer> ret = new ArrayList<>();

        String serialized = AppPreferences.getInstance().getBonusStampIds();
        String[] list = serialized.split(",");
        // Four entries are expected because showBonusNotification reads exactly candidates 0 to 3
        // before saving them.
        if(list.length == 4){
            for(int i=0;i<4;i++){
                try{
                    ret.add(Integer.parseInt(list[i]));
                }catch (NumberFormatException e){
                    e.printStackTrace();

                    // One bad entry discards the whole list instead of returning the entries
                    // parsed so far.
                    return null;
                }
            }

            return ret;
        }

        return null;
    }

    /**
     * This is an explicit broadcast limited to this package. The action string must stay the same
     * in every call, because cancelling depends on matching the alarm that was set. FLAG_IMMUTABLE
     * is required when creating PendingIntents on Android 12 and later.
     */
    public static PendingIntent createBonusPendingIntent(Context context){
        Intent intent = new Intent(context, LocalPushAlarmReceiver.class);
        intent.setAction("org.garvivo.android.sunaodigitalclock.alarm.BOUNS_NOTIFICATION");
        intent.setPackage(context.getPackageName());

        return PendingIntent.getBroadcast(context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The time is measured from the stored first launch time, not from the previous notification,
     * so each threshold is a total number of days since install.
     */
    private static boolean isDaysElapsed(int days){
        AppPreferences prefs = AppPreferences.getInstance();

        long lastDate = prefs.getFirstLaunchTime();
        // INTERVAL_DAY is a long, so for example days = 28 gives 2,419,200,000 ms without
        // overflowing an int.
        long threshold = AlarmManager.INTERVAL_DAY * days;

        // The absolute value lets a device clock set before first launch still count toward the
        // threshold. For example, days = 3 needs a gap of at least 259,200,000 ms.
        return Math.abs(System.currentTimeMillis() - lastDate) >= threshold;
    }

    /**
     * ログダイアログアナリティクス
     * @param count 通知回数
     */
    public static void logDialogEvent(int count) {
        // The label carries the stage number, for example count 7 gives "local_push_7".
        Analytics.getInstance().logEvent("dialog", "local_push_" + count);
    }

    /**
     * ログ通知アナリティクス
     * @param count 通知回数
     */
    public static void logNotificationEvent(int count) {
        // Called with the stage that checkBonusSchedule has just stored, so every notification
        // logs the stage it belongs to.
        Analytics.getInstance().logEvent("notification", "local_push_" + count);
    }

    /**
     * ボーナスプッシュ通知を表示
     * @param context アプリケーションコンテキスト
     * @param titleResId 通知タイトル
     * @param textResId 通知テキスト
     */
    private static void showBonusNotification(Context context, @StringRes int titleResId, @StringRes int textResId, int type, boolean singleStamp){
        // Type 1 picks from the clock table and any other type picks from the wallpaper table.
        // When the selector returns null, nothing is saved, shown or logged, but the caller has
        // already advanced the stage.
        ClockSelector selector = ClockSelector.getInstance();

        List<Integer> candidates;
        if(type == 1){
            candidates = selector.pickClockCandidates();
        }else{
            candidates = selector.pickWallpaperCandidates();
        }

        if (candidates != null) {
            // The candidates are persisted before the notification is built, so parseStampIds can
            // recover the same selection afterwards.
            saveStampIds(candidates);

            List<Integer> stampIds = new ArrayList<>();

            // Each candidate is a row index into a drawable table, and this column picks the image
            // used as the stamp. Clock rows use column 11 and wallpaper rows use column 2.
            int unlockImageType = 11;
            if(type == 1) {
                int[][] drawables = ClockSelector.clockDrawables;
                // At least four candidates are needed here. All four ids are always passed, even
                // for single-stamp notifications, where NotificationHelper uses only the first.
                stampIds.add(drawables[candidates.get(0)][unlockImageType]);
                stampIds.add(drawables[candidates.get(1)][unlockImageType]);
                stampIds.add(drawables[candidates.get(2)][unlockImageType]);
                stampIds.add(drawables[candidates.get(3)][unlockImageType]);
            }else{
                unlockImageType = 2;

                int[][] drawables = ClockSelector.wallpaperDrawables;
                stampIds.add(drawables[candidates.get(0)][unlockImageType]);
                stampIds.add(drawables[candidates.get(1)][unlockImageType]);
                stampIds.add(drawables[candidates.get(2)][unlockImageType]);
                stampIds.add(drawables[candidates.get(3)][unlockImageType]);
            }

            NotificationHelper.showBonusNotification(context,
                    "action_local_push_bouns",
                    titleResId,
                    textResId,
                    stampIds,
                    type,
                    singleStamp);

            // This reads the stage that checkBonusSchedule wrote just before this call, for
            // example 3 logs "local_push_3".
            logNotificationEvent(AppPreferences.getInstance().getLocalPushStage());
        }
    }

    /**
     * アラームを再設定
     * @param context アプリケーションコンテキスト
     */
    public static void refreshBonusAlarm(Context context){
        // Leaves exactly one pending check, due one day from now, replacing any earlier alarm.
        cancelBonusAlarm(context);
        scheduleNextCheck(context);
    }

    /**
     * The stage value records the day count it has reached, so it moves 0→1→3→7→14→28→43→58→…
     * Stage 0 shows the four-stamp clock bonus at once. Each later step waits until that many days
     * have passed since first launch, for example stage 1 needs 3 days.
     */
    public static void checkBonusSchedule(Context context) {
        // Every branch except the unexpected-stage one ends in scheduleNextCheck, so one alarm
        // stays pending. A stage such as 2 or 20 leaves no alarm until refreshBonusAlarm runs
        // again.
        cancelBonusAlarm(context);

        AppPreferences prefs = AppPreferences.getInstance();
        int count = prefs.getLocalPushStage();

        if (count == 0) {
            // The stage is written before the notification is built, so it advances even when no
            // candidates are available.
            prefs.setLocalPushStage(1);
            showBonusNotification(context, R.string.notification_1day_title, R.string.notification_1day_text, 1, false);
        }else if(count == 1){
            //3日後に壁紙ボーナス
            if(isDaysElapsed(3)){
                prefs.setLocalPushStage(3);
                showBonusNotification(context, R.string.notification_local_push_title, R.string.notification_local_push_text, 2, true);
            }
        }else if(count == 3){
            //7日後に時計ボーナス
            if(isDaysElapsed(7)){
                prefs.setLocalPushStage(7);
                showBonusNotification(context, R.string.notification_local_push_title, R.string.notification_local_push_text, 1, true);
            }
        }else if(count == 7){
            // 14日後に壁紙ボーナス
            if(isDaysElapsed(14)){
                prefs.setLocalPushStage(14);
                showBonusNotification(context, R.string.notification_local_push_title, R.string.notification_local_push_text, 2, true);
            }
        }else if(count == 14){
            // 28日後に時計ボーナス
            if(isDaysElapsed(28)){
                prefs.setLocalPushStage(28);
                showBonusNotification(context, R.string.notification_local_push_title, R.string.notification_local_push_text, 1, true);
            }
        }else if(count >= 28) {
            //それ以降は15日後に交互に
            if(isDaysElapsed(count + 15)){
                // Beyond 28 the next target is count + 15 days since first launch. For example
                // stage 28 waits for day 43 and stage 43 waits for day 58.
                prefs.setLocalPushStage(count+15);

                // Adding 15 flips parity at every step, so the types alternate: 28 (even) gives
                // clock, 43 (odd) gives wallpaper, 58 (even) gives clock.
                if(count%2 == 0){
                    showBonusNotification(context, R.string.notification_local_push_title, R.string.notification_local_push_text, 1, true);
                }else{
                    showBonusNotification(context, R.string.notification_local_push_title, R.string.notification_local_push_text, 2, true);
                }
            }
        }else{
            // 想定外の段階では次回チェックを設定しない
            return;
        }

        // This runs whether or not a notification was shown, so the check repeats daily until the
        // next threshold is met.
        scheduleNextCheck(context);
    }

    /**
     * ボーナスユーザー選択スタンプの永続化
     * @param candidates
     */
    private static void saveStampIds(List<Integer> candidates){
        // Joins the ids with commas and no trailing separator, for example [4, 9, 1, 12] becomes
        // "4,9,1,12", the form parseStampIds expects.
        int size = candidates.size();
        StringBuilder builder = new StringBuilder();
        for(int i=0;i<size;i++){
            builder.append(candidates.get(i));
            if(i != size-1){
                builder.append(",");
            }
        }
        AppPreferences.getInstance().setBonusStampIds(builder.toString());
    }

    public static void scheduleNextCheck(Context context){
        // The next check is 86,400,000 ms of wall-clock time from now. With RTC_WAKEUP, the alarm
        // can wake the device when it fires.
        long mill = System.currentTimeMillis() + AlarmManager.INTERVAL_DAY;
        AlarmScheduler manager = new AlarmScheduler(context);

        PendingIntent pending = createBonusPendingIntent(context);
        manager.set(AlarmManager.RTC_WAKEUP, mill, pending);
    }
}

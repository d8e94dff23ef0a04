/*
 * Robolectric tests of the daily bonus check, driven by firing its scheduled alarm instead of
 * calling the scheduler directly. Each check stores a stage and a first-launch time, fires the
 * pending bonus alarm, drains the main looper and then reads notification 300. The assertions
 * cover the stage reached, the alarm re-armed a day later, and the stamps and tap intent of any
 * notification shown. A bonus alarm must already be pending before the first check, since each
 * check fires the one that next() finds.
 */
package org.garvivo.android.sunaodigitalclock;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.garvivo.android.sunaodigitalclock.activity.ClockMainActivity;
import org.garvivo.android.sunaodigitalclock.util.AppPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class BonusPushTest {

    private static final long DAY = AlarmManager.INTERVAL_DAY;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.getInstance();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /** The first daily check moves stage 0 to 1, saves four locked clock ids and shows them in the 4-stamp notification, whose tap opens the bonus on the main screen. */
    @Test
    public void firstCheckShowsFourClockStamps() {
        Notification n = check(0, 1);
        assertEquals(1, prefs.getLocalPushStage());
        // The re-armed alarm must fall within a minute of now plus one day, which allows for time
        // passing during the check.
        assertEquals(System.currentTimeMillis() + DAY, next().triggerAtTime, 60000);
        assertEquals(R.layout.notification_4bonus_push_collapsed, n.contentView.getLayoutId());
        String[] ids = prefs.getBonusStampIds().split(",");
        assertEquals(4, ids.length);
        int[] stamps = {R.id.ImageStamp01, R.id.ImageStamp02, R.id.ImageStamp03, R.id.ImageStamp04};
        for (int i = 0; i < 4; i++) {
            int id = Integer.parseInt(ids[i]);
            assertFalse(ClockSelector.getInstance().isClockEnabled(id));
            // The stamp view must have been created from column 11 of the locked clock's drawable
            // row.
            assertEquals(ClockSelector.clockDrawables[id][11], stamp(n, stamps[i]));
        }
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ClockMainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("action_local_push_bouns", tap.getAction());
        assertEquals(1, tap.getIntExtra("extra_key_bonus_type", 0));
        assertFalse(tap.getBooleanExtra("extra_key_is_single", true));
    }

    /** Later checks advance 1→3→7→14→28→43→58 only once that many days have passed since the first launch, alternating 1-stamp wallpaper and clock bonuses; an unknown stage ends the checks. */
    @Test
    public void stagesFollowDaysSinceFirstLaunch() {
        // Each row is {stage before, days since first launch times 100, stage expected after,
        // bonus type or 0 for none}. For example, {1, 301, 3, 2} means stage 1 with 3.01 days
        // passed moves to stage 3 and shows a wallpaper bonus (type 2), while {1, 299, 1, 0} at
        // 2.99 days stays at stage 1 and shows nothing.
        int[][] rows = {{1, 299, 1, 0}, {1, 301, 3, 2}, {3, 699, 3, 0}, {3, 701, 7, 1}, {7, 1399, 7, 0}, {7, 1401, 14, 2},
                {14, 2799, 14, 0}, {14, 2801, 28, 1}, {28, 4299, 28, 0}, {28, 4301, 43, 1}, {43, 5799, 43, 0}, {43, 5801, 58, 2}};
        for (int[] row : rows) {
            // Days are stored as hundredths so that values just under and just over each threshold
            // fit in an int table.
            Notification n = check(row[0], row[1] / 100.0);
            assertEquals(row[2], prefs.getLocalPushStage());
            assertEquals(System.currentTimeMillis() + DAY, next().triggerAtTime, 60000);
            // A check that shows nothing still re-arms the alarm for the next day, as asserted
            // just above.
            if (row[3] == 0) {
                assertNull(n);
            } else {
                assertEquals(R.layout.notification_1bonus_push_collapsed, n.contentView.getLayoutId());
                Intent tap = shadowOf(n.contentIntent).getSavedIntent();
                assertEquals(row[3], tap.getIntExtra("extra_key_bonus_type", 0));
                assertTrue(tap.getBooleanExtra("extra_key_is_single", false));
                int id = Integer.parseInt(prefs.getBonusStampIds().split(",")[0]);
                // Type 1 stamps come from column 11 of the clock row and type 2 stamps from column
                // 2 of the wallpaper row, each indexed by the first saved id.
                assertEquals(row[3] == 1 ? ClockSelector.clockDrawables[id][11] : ClockSelector.wallpaperDrawables[id][2], stamp(n, R.id.ImageStamp01));
            }
        }
        // Stage 2 is not among the thresholds, so even after 100 days it stays 2, shows nothing
        // and leaves no further check scheduled.
        assertNull(check(2, 100));
        assertEquals(2, prefs.getLocalPushStage());
        assertNull(next());
    }

    /**
     * Runs one check. It stores the stage and a first launch that many days ago (fractions
     * allowed), clears old notifications so only this check's can be found, fires the pending
     * alarm and idles the looper so posted work completes. Returns null when notification 300 was
     * not posted.
     */
    private Notification check(int stage, double days) {
        prefs.setLocalPushStage(stage);
        prefs.setFirstLaunchTime(System.currentTimeMillis() - (long) (days * DAY));
        notifications.cancelAll();
        alarms.fireAlarm(next());
        shadowOf(getMainLooper()).idle();
        return shadowOf(notifications).getNotification(300);
    }

    /**
     * Returns the scheduled alarm whose PendingIntent carries the bonus action, or null. Alarms
     * with other actions are skipped.
     */
    private ScheduledAlarm next() {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("org.garvivo.android.sunaodigitalclock.alarm.BOUNS_NOTIFICATION".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Inflates the notification's RemoteViews and returns the resource id that the given
     * ImageView's drawable was created from.
     */
    private int stamp(Notification n, int id) {
        View shown = n.contentView.apply(app, null);
        return shadowOf(((ImageView) shown.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}

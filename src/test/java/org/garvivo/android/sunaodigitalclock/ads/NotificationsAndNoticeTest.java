/*
 * Robolectric tests for two features: the launcher local-push alarm that the gacha screen arms,
 * and the store notice that NoticeTask shows from the stored "###"-separated text. launcherAlarm
 * finds the alarm by its action. gacha visits the gacha screen and checks that the alarm exists
 * exactly when the setting is on. store writes the notice text with a fetch time 23 hours old.
 * notice runs NoticeTask directly and returns the message of any new dialog. Preferences, alarms
 * and dialogs carry over from one step to the next within a test, so the order of the asserts is
 * part of each test.
 */
package org.garvivo.android.sunaodigitalclock.ads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;

import java.time.Duration;
import java.util.Locale;

import org.garvivo.android.sunaodigitalclock.ClockSelector;
import org.garvivo.android.sunaodigitalclock.R;
import org.garvivo.android.sunaodigitalclock.activity.ClockGachaActivity;
import org.garvivo.android.sunaodigitalclock.activity.ClockMainActivity;
import org.garvivo.android.sunaodigitalclock.util.AppPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsAndNoticeTest {

    private static final long DAY = AlarmManager.INTERVAL_DAY;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.getInstance();
    private final AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
    private final ShadowAlarmManager alarms = shadowOf(alarmManager);
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    /** With the setting on, a gacha hit or miss arms the launcher notification a day ahead; its alarm shows it and arms the next three days on; opening the app clears it. */
    @Test
    public void gachaArmsLauncherNotification() {
        // App start has already armed this alarm a day ahead, so it is cancelled first; otherwise
        // gacha(false) would find it.
        alarmManager.cancel(launcherAlarm().operation);
        // Each pair of visits starts from the same miss count.
        prefs.setMissCount(10);
        gacha(false);
        prefs.setMissCount(10);
        // The alarm armed by this visit is cancelled, so the next off-setting visit again expects
        // none.
        alarmManager.cancel(gacha(true).operation);
        // The visits are repeated with clocks 0–49 and wallpapers 1–29 unlocked and wallpaper 0
        // locked, and the alarm must still follow the setting.
        for (int i = 0; i < 50; i++) {
            ClockSelector.getInstance().setClockEnabled(i, true);
        }
        for (int i = 0; i < 30; i++) {
            ClockSelector.getInstance().setWallpaperEnabled(i, i > 0);
        }
        gacha(false);
        ScheduledAlarm alarm = gacha(true);
        // One day ahead, give or take a minute.
        assertEquals(System.currentTimeMillis() + DAY, alarm.triggerAtTime, 60000);
        alarms.fireAlarm(alarm);
        // Idling runs the receiver that the fired PendingIntent reached.
        shadowOf(getMainLooper()).idle();
        Notification shown = notifications.getNotification(3);
        assertEquals(app.getString(R.string.local_push_message), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Showing the notification re-arms the alarm three days ahead.
        assertEquals(System.currentTimeMillis() + 3 * DAY, launcherAlarm().triggerAtTime, 60000);
        Robolectric.buildActivity(ClockMainActivity.class).setup();
        assertNull(notifications.getNotification(3));
    }

    /** From the fourth launch the main screen shows the stored store notice; Download opens the app's store page. */
    @Test
    public void mainScreenShowsStoreNotice() throws Exception {
        // A stored count of 3 makes this start the fourth launch.
        prefs.putInt("pref_peron_launch_count", 3);
        // The fields are the notice id, the package, two more fields, the Japanese text and the
        // English text; under the default locale the English text "New app" is shown.
        store("5###com.other.app###a###b###お知らせ###New app");
        Activity main = Robolectric.buildActivity(ClockMainActivity.class).setup().get();
        AlertDialog dialog = null;
        // The dialog appears asynchronously, so the loop polls every 20 ms for up to 500 rounds,
        // about 10 s, idling the main looper each round.
        for (int i = 0; i < 500 && (dialog = ShadowAlertDialog.getLatestAlertDialog()) == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("New app", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("market://details?id=com.other.app&referrer=peron_org.garvivo.android.sunaodigitalclock",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** The notice: none in the first three launches; then the stored text, not refetched within a day, shown only with six "###" fields, once per newer id, in the user's language, and not for an installed app nor on an activity that is finishing or destroyed. */
    @Test
    public void noticeRules() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String first = "1###com.a###x###y###ja1###en1";
        for (int i = 0; i < 3; i++) {
            assertNull(notice(activity, first));
        }
        // Five fields or seven give no dialog; only six do.
        assertNull(notice(activity, "2###com.a###x###y###ja2"));
        assertNull(notice(activity, "2###com.a###x###y###ja2###en2###z"));
        assertEquals("en2", notice(activity, "2###com.a###x###y###ja2###en2"));
        // Id 2 was already shown, and id 1 is older, so neither shows again.
        assertNull(notice(activity, "2###com.a###x###y###ja2###en2"));
        assertNull(notice(activity, first));
        Locale.setDefault(Locale.JAPAN);
        assertEquals("ja3", notice(activity, "3###com.a###x###y###ja3###en3"));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.b";
        shadowOf(app.getPackageManager()).installPackage(installed);
        assertNull(notice(activity, "4###com.b###x###y###ja4###en4"));
        // Id 4 is recorded even though its dialog was skipped for the installed package.
        assertEquals(4, prefs.getInt("pref_peroned_id", 0));
        activity.finish();
        assertNull(notice(activity, "5###com.a###x###y###ja5###en5"));
        Activity rotated = Robolectric.buildActivity(Activity.class).setup().destroy().get();
        assertNull(notice(rotated, "6###com.a###x###y###ja6###en6"));
    }

    private String notice(Activity activity, String text) {
        store(text);
        long time = prefs.getLong("pref_peron_get_time", 0);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Runs the task on this thread; the idle that follows lets any dialog it posted appear.
        new NoticeTask(new AdLoader(), activity).run();
        shadowOf(getMainLooper()).idle();
        // An unchanged fetch time shows the 23-hour-old text was used without a refetch.
        assertEquals(time, prefs.getLong("pref_peron_get_time", 0));
        AlertDialog after = ShadowAlertDialog.getLatestAlertDialog();
        // The same latest dialog object as before means no new dialog was shown.
        return after == before ? null : shadowOf(after).getMessage().toString();
    }

    private void store(String text) {
        prefs.putString("pref_peron", text);
        // 23 hours is still within the one-day window, so the stored text counts as fresh.
        prefs.putLong("pref_peron_get_time", System.currentTimeMillis() - 23 * 3600000L);
    }

    private ScheduledAlarm gacha(boolean notify) {
        prefs.setGachaNotificationEnabled(notify);
        Robolectric.buildActivity(ClockGachaActivity.class).setup();
        // Runs the main-looper work posted up to two seconds ahead, where the gacha result is
        // expected to arm or skip the alarm.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(notify, launcherAlarm() != null);
        return launcherAlarm();
    }

    private ScheduledAlarm launcherAlarm() {
        // Returns the first alarm whose PendingIntent carries the ALARM_LOCALPUSH action, or null.
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("org.garvivo.android.sunaodigitalclock.alarm.ALARM_LOCALPUSH".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }
}

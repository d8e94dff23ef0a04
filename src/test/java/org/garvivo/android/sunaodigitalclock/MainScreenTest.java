/*
 * Robolectric tests that start the real application and ClockMainActivity and check what the
 * screen and a placed widget show, by reading the resource entry names of the drawables in their
 * image views. The at helper replaces the default time zone so that the local clock reads a chosen
 * weekday and hour. The other helpers read digits, stars and alarms off the views and
 * AlarmManager, so the asserts compare short strings and counts. setUp runs before each test and
 * clears rewarded-ad state, stamps the notice fetch time and grants the notification permission.
 * tearDown puts back the time zone that at replaced.
 */
package org.garvivo.android.sunaodigitalclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.garvivo.android.sunaodigitalclock.activity.ClockInfoActivity;
import org.garvivo.android.sunaodigitalclock.activity.ClockMainActivity;
import org.garvivo.android.sunaodigitalclock.ads.AdManager;
import org.garvivo.android.sunaodigitalclock.provider.ClockWidgetProvider;
import org.garvivo.android.sunaodigitalclock.util.AppPreferences;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The ProviderUpdates shadow passes provider-wide widget updates on to widget id 1, which
 * bindWidget binds; without it, clock(shadowOf(widgets).getViewFor(1)) would see no redraws.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetAndServiceTest.ProviderUpdates.class)
public class MainScreenTest {

    /**
     * Both are in milliseconds: MIN is 60,000 and DAY is 1440 × 60,000 = 86,400,000.
     */
    private static final long MIN = 60000, DAY = 1440 * MIN;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.getInstance();
    /**
     * Captured when the test instance is built, before any at call, so tearDown can restore it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private AppWidgetManager widgets;

    @Before
    public void setUp() {
        // Clears rewarded state held by the shared AdManager instance, so an earlier test's reward
        // does not change what this one sees.
        AdManager.getInstance().clearRewarded();
        // A fetch time of now is within a day, so, by the rules checked in
        // NotificationsAndNoticeTest, the stored notice is not refetched during these tests.
        prefs.putLong("pref_peron_get_time", System.currentTimeMillis());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Moves the local clock to hour:30 on the given weekday (0: today). */
    static void at(int weekday, int hour) {
        // now % DAY is the UTC time of day, because epoch days start at UTC midnight. An offset of
        // days × DAY + hour:30 − now % DAY therefore makes local time hour:30 on the target day.
        // Example: at Monday 03:10 UTC, at(Calendar.WEDNESDAY, 12) gives days = (4 − 2 + 7) % 7 =
        // 2 and an offset of 2 days + 9 h 20 min. The offset may be negative, and at most about 7
        // days, so it fits the int cast.
        long now = System.currentTimeMillis();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(now);
        int days = weekday == 0 ? 0 : (weekday - utc.get(Calendar.DAY_OF_WEEK) + 7) % 7;
        TimeZone.setDefault(new SimpleTimeZone((int) (days * DAY + (hour * 60 + 30) * MIN - now % DAY), "T"));
    }

    /**
     * setup() takes the activity through create, start, resume and visible, with the same intent
     * the launcher sends.
     */
    private ActivityController<ClockMainActivity> start() {
        return Robolectric.buildActivity(ClockMainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    }

    /** A placed widget; WidgetAndServiceTest.ProviderUpdates brings it the provider-wide updates. */
    static AppWidgetManager bindWidget(Application app) {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // Binds widget id 1 to ClockWidgetProvider, so the app's widget updates have a placed
        // widget to draw.
        shadowOf(widgets).bindAppWidgetId(1, new ComponentName(app, ClockWidgetProvider.class));
        return widgets;
    }

    static String name(Drawable d) {
        // Works only for drawables created from a resource id; it returns names such as
        // "img_digital_004_2".
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(shadowOf(d).getCreatedFromResId());
    }

    /** The digits shown, e.g. "-9:30" when the tens of hours are hidden. */
    static String clock(View root) {
        StringBuilder s = new StringBuilder();
        for (int id : new int[] {R.id.ImageHour10, R.id.ImageHour01, R.id.ImageColon, R.id.ImageMinute10, R.id.ImageMinute01}) {
            ImageView v = root.findViewById(id);
            String n = name(v.getDrawable());
            // A hidden view gives "-", the colon image gives ":", and a digit image gives the last
            // character of its entry name. For example, "img_digital_004_2" gives "2".
            s.append(v.getVisibility() != View.VISIBLE ? "-" : n.endsWith("colon") ? ":" : n.substring(n.length() - 1));
        }
        return s.toString();
    }

    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static int stars(View root) {
        int n = 0;
        for (int id : new int[] {R.id.ImageStar1, R.id.ImageStar2, R.id.ImageStar3, R.id.ImageStar4}) {
            n += shown(root, id) ? 1 : 0;
        }
        return n;
    }

    /**
     * Returns the time left until the first scheduled alarm whose PendingIntent carries this
     * action, or −1 if there is none; −1 fails the day-ahead check below.
     */
    private long alarmIn(String action) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a.triggerAtTime - System.currentTimeMillis();
            }
        }
        return -1;
    }

    /** App start: channels, unlock states, first launch time kept, bonus and gacha alarms a day ahead, widgets redrawn. */
    @Test
    public void appStartPreparesChannelsStatesAlarmsAndWidgets() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("channel_id"));
        assertNotNull(nm.getNotificationChannel("channel_id_bonus"));
        // The first launch time was written while the application was created for this test, so it
        // is less than a minute old.
        assertTrue(System.currentTimeMillis() - prefs.getFirstLaunchTime() < MIN);
        for (String action : new String[] {"BOUNS_NOTIFICATION", "ALARM_LOCALPUSH"}) {
            long in = alarmIn("org.garvivo.android.sunaodigitalclock.alarm." + action);
            // Armed for exactly one day after start, so the time left lies in (DAY − MIN, DAY].
            assertTrue(action, in > DAY - MIN && in <= DAY);
        }
        ClockSelector clocks = ClockSelector.getInstance();
        assertTrue(clocks.isClockEnabled(1) && clocks.isWallpaperEnabled(1));
        assertFalse(clocks.isClockEnabled(7) || clocks.isWallpaperEnabled(2));

        // Running onCreate again must keep a stored first launch time. It must also pick up clock
        // 7 unlocked through the pref_clock_enable_7 key, and it must redraw the widget bound just
        // before.
        prefs.setFirstLaunchTime(1234);
        prefs.putBoolean("pref_clock_enable_7", true);
        widgets = bindWidget(app);
        ((ClockApplication) app).onCreate();
        assertEquals(1234, prefs.getFirstLaunchTime());
        assertTrue(clocks.isClockEnabled(7));
        assertNotNull(shadowOf(widgets).getViewFor(1));
    }

    /** Main screen: skin, time, wallpaper, bottom colour, stars, badges, ads; the clock redraws on the minute tick. */
    @Test
    public void mainScreenShowsChosenLookAndRedrawsOnTick() {
        // Today at 14:30; in the default 12-hour mode the tens of hours are hidden, so the screen
        // reads "-2:30".
        at(0, 14);
        prefs.setClockIndex(3);
        prefs.setSelectedIndex(2);
        prefs.setBackgroundIndex(4);
        prefs.setClockKisekaeBadge(true);
        View root = start().get().getWindow().getDecorView();
        assertEquals("-2:30", clock(root));
        // Skin index 3 is expected to draw the img_digital_004 images, and index 5 the
        // img_digital_006 ones, further down.
        assertEquals("img_digital_004_2", name(((ImageView) root.findViewById(R.id.ImageHour01)).getDrawable()));
        assertEquals("bg_003", name(root.findViewById(R.id.LayoutTop).getBackground()));
        assertEquals(app.getColor(R.color.bg_yellow), ((ColorDrawable) root.findViewById(R.id.LayoutBottom).getBackground()).getColor());
        assertEquals(4, stars(root));
        assertTrue(shown(root, R.id.ImageBadgeClockKisekae) && !shown(root, R.id.ImageBadgeWallpaperKisekae));
        assertTrue(shown(root, R.id.LayoutPinAppWidget) && shown(root, R.id.ImageBadgePinAppWidget));
        assertTrue(shown(root, R.id.adView_container) && ((ViewGroup) root.findViewById(R.id.adView_container)).getChildCount() == 1);
        assertEquals("Ad", ((TextView) root.findViewById(R.id.TextAd)).getText().toString());

        prefs.set24Hour(true);
        prefs.setClockIndex(5);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // Idling the main looper delivers the tick broadcast; without it the receiver would not
        // have redrawn yet.
        shadowOf(app.getMainLooper()).idle();
        assertEquals("14:30", clock(root));
        assertEquals("img_digital_006_4", name(((ImageView) root.findViewById(R.id.ImageHour01)).getDrawable()));
    }

    /** One star per 5 minutes away, the rest carried, at most 4 with nothing carried at the cap or while full. */
    @Test
    public void starsGrowPerFiveMinutesUpToFourWithRemainderCarried() {
        ActivityController<ClockMainActivity> c = start();
        View root = c.get().getWindow().getDecorView();
        // Each row holds: stars to set (−1 keeps the current value), remainder minutes to set (−1
        // keeps), minutes since the last update, expected stars, and expected carried minutes.
        // Trace: 0 + 4 min gives 0 stars with 4 carried. Then 4 + 7 = 11 gives 2 stars with 1
        // carried. Then 1 + 4 = 5 gives 3 stars with 0 carried. Then 7 min reaches the cap of 4
        // and drops the remainder. A full count stays at 4. Finally 1 star plus 22 min also caps
        // at 4.
        long[][] steps = {{0, 0, 4, 0, 4}, {-1, -1, 7, 2, 1}, {-1, -1, 4, 3, 0}, {-1, -1, 7, 4, 0},
                {4, 3, 20, 4, 0}, {1, -1, 22, 4, 0}};
        for (long[] step : steps) {
            if (step[0] >= 0) {
                prefs.setStars((int) step[0]);
            }
            if (step[1] >= 0) {
                prefs.setRemainderMillis(step[1] * MIN);
            }
            prefs.setLastUpdateTime(System.currentTimeMillis() - step[2] * MIN);
            // Resuming is where the elapsed time is turned into stars.
            c.pause().resume();
            assertEquals(step[3], prefs.getStars());
            assertEquals(step[3], stars(root));
            long carried = prefs.getRemainderMillis() - step[4] * MIN;
            // A 10-second tolerance covers the real time that passes between setting the last
            // update time and the resume.
            assertTrue("carried " + carried, carried >= 0 && carried < 10000);
        }
        assertTrue(System.currentTimeMillis() - prefs.getLastUpdateTime() < MIN);
    }

    /** 12 h hides the tens of hours except at 10 and 11 (and 22, 23), on the main screen and the widget; 24 h always shows them. */
    @Test
    public void clockDigitsIn12And24Hours() {
        widgets = bindWidget(app);
        ActivityController<ClockMainActivity> c = start();
        View root = c.get().getWindow().getDecorView();
        // Each row holds: hour, expected 12-hour digits, expected 24-hour digits. In 12-hour mode
        // 12 and 0 both read "-0:30", and 23 reads "11:30".
        String[][] cases = {{"9", "-9:30", "09:30"}, {"10", "10:30", "10:30"}, {"11", "11:30", "11:30"},
                {"12", "-0:30", "12:30"}, {"0", "-0:30", "00:30"}, {"23", "11:30", "23:30"}};
        for (String[] t : cases) {
            at(0, Integer.parseInt(t[0]));
            for (int h24 = 0; h24 < 2; h24++) {
                prefs.set24Hour(h24 == 1);
                // Resume is expected to redraw both the screen and the widget in the new mode.
                c.pause().resume();
                assertEquals(t[0], t[1 + h24], clock(root));
                assertEquals(t[0], t[1 + h24], clock(shadowOf(widgets).getViewFor(1)));
            }
        }
    }

    /** The info badge shows on Wednesdays until opened that day; opening passes it to the info screen. */
    @Test
    public void infoBadgeOnWednesdaysOnlyOnceADay() {
        for (int day : new int[] {Calendar.TUESDAY, Calendar.THURSDAY}) {
            at(day, 12);
            assertFalse(shown(start().get().getWindow().getDecorView(), R.id.ImageBadgeInfo));
        }
        at(Calendar.WEDNESDAY, 12);
        // On the first start that Wednesday the badge shows and the info screen gets true. Opening
        // marks the day, so a second start shows no badge and passes false.
        for (boolean badge : new boolean[] {true, false}) {
            ClockMainActivity a = start().get();
            assertEquals(badge, shown(a.getWindow().getDecorView(), R.id.ImageBadgeInfo));
            a.findViewById(R.id.LayoutInfo).performClick();
            Intent opened = shadowOf(a).getNextStartedActivity();
            assertEquals(ClockInfoActivity.class.getName(), opened.getComponent().getClassName());
            // The default of !badge makes a missing extra fail the check.
            assertEquals(badge, opened.getBooleanExtra("extra_comic_badge", !badge));
            assertFalse(shown(a.getWindow().getDecorView(), R.id.ImageBadgeInfo));
        }
        // Calendar.getInstance uses the zone that at set, so this is the shifted Wednesday's day
        // of year.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), prefs.getLastBonusDay());
    }
}

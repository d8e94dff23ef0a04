/*
 * Robolectric tests for ClockWidgetProvider, MainService and the quick-launch paths, checked
 * through widget id 7 and the activities and services the app starts. update sends the widget
 * update to the provider, and send delivers a system broadcast; both idle the main looper so the
 * receivers run before the asserts. img and tick read the widget's images by resource entry name.
 * Tests that change the time zone or start MainService rely on stopService, after each test, to
 * restore the zone and destroy the service.
 */
package org.garvivo.android.sunaodigitalclock;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.garvivo.android.sunaodigitalclock.activity.ClockMainActivity;
import org.garvivo.android.sunaodigitalclock.provider.ClockWidgetProvider;
import org.garvivo.android.sunaodigitalclock.receiver.QuickLaunchReceiver;
import org.garvivo.android.sunaodigitalclock.service.MainService;
import org.garvivo.android.sunaodigitalclock.util.AppPreferences;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The ProviderUpdates shadow makes the provider-wide updates that the app sends reach widget id 7.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetAndServiceTest.ProviderUpdates.class)
public class WidgetAndServiceTest {

    /** As on Android, an update for the provider reaches each placed widget of it. */
    @Implements(AppWidgetManager.class)
    public static class ProviderUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Forwards to the per-id update with every id bound to this provider; if none is
            // bound, the array is empty and nothing is drawn.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
    private final AppPreferences prefs = AppPreferences.getInstance();
    private final ComponentName provider = new ComponentName(app, ClockWidgetProvider.class);
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Null unless a test starts MainService, which is why stopService checks it.
     */
    private ServiceController<MainService> service;

    @After
    public void stopService() {
        TimeZone.setDefault(zone);
        if (service != null) {
            service.destroy();
        }
    }

    /** A placed widget draws the time in the chosen skin, asks for MainService, and a tap opens the main screen. */
    @Test
    public void widgetDrawsTimeAndOpensMainScreen() {
        prefs.setClockIndex(2);
        prefs.set24Hour(true);
        // With skin index 2 and 24-hour mode, 22:33 should draw img_digital_003 images reading 2,
        // 2, colon, 3.
        at(22);
        shadowOf(widgets).bindAppWidgetId(7, provider);
        update();
        assertEquals("img_digital_003_2 img_digital_003_2 img_digital_003_colon img_digital_003_3",
                img(R.id.ImageHour10) + " " + img(R.id.ImageHour01) + " " + img(R.id.ImageColon) + " " + img(R.id.ImageMinute10));
        // Updating the widget is expected to start MainService.
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        shadowOf(widgets).getViewFor(7).performClick();
        assertEquals(ClockMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** While MainService runs, minute ticks redraw the widget only while the screen is on; the screen coming on redraws at once. */
    @Test
    public void minuteRedrawsFollowScreenAndService() {
        shadowOf(widgets).bindAppWidgetId(7, provider);
        update();
        // Starts the service with flags 0 and start id 1; each tick call switches the skin first,
        // so the colon image shows whether the tick redrew.
        service = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        assertEquals("img_digital_002_colon", tick(1));
        send(Intent.ACTION_SCREEN_OFF);
        // While the screen is off, the tick with skin index 2 leaves skin 1's image in place.
        assertEquals("img_digital_002_colon", tick(2));
        send(Intent.ACTION_SCREEN_ON);
        // Turning the screen on redraws at once with the current skin index 2.
        assertEquals("img_digital_003_colon", img(R.id.ImageColon));
        assertEquals("img_digital_004_colon", tick(3));
        service.destroy();
        // Once the service is destroyed, ticks no longer redraw, so skin index 4 does not show.
        assertEquals("img_digital_004_colon", tick(4));
    }

    /** MainService shows the quick-launch notification in the foreground: five buttons open the main screen with their action, as QuickLaunchReceiver does for older Android. */
    @Test
    public void quickLaunchNotification() {
        service = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        assertEquals(1, shadowOf(service.get()).getLastForegroundNotificationId());
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        String[] actions = {"action_quick_app", "action_quick_gacha", "action_quick_alarm", "action_quick_clock", "action_quick_wallpaper"};
        int[] buttons = {R.id.LayoutApp, R.id.LayoutGacha, R.id.LayoutAlarm, R.id.LayoutClock, R.id.LayoutWallpaper};
        // Both the normal and the expanded layout are inflated and each of their five buttons is
        // clicked.
        for (RemoteViews views : new RemoteViews[] {n.contentView, n.bigContentView}) {
            View shown = views.apply(app, null);
            for (int i = 0; i < 5; i++) {
                shown.findViewById(buttons[i]).performClick();
                assertMainScreen(actions[i]);
            }
        }
        // An explicit broadcast to QuickLaunchReceiver must open the main screen with the same
        // action.
        app.sendBroadcast(new Intent("action_quick_clock").setComponent(new ComponentName(app, QuickLaunchReceiver.class)));
        shadowOf(getMainLooper()).idle();
        assertMainScreen("action_quick_clock");
    }

    private void assertMainScreen(String action) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ClockMainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(action, started.getAction());
    }

    private void at(int hour) {
        long day = 24 * 3600000L;
        // floorMod keeps the offset in [0, DAY), so it fits the int cast, and now + offset lands
        // on hour:33 local time. Example: at 20:00 UTC, at(22) gives an offset of 2 h 33 min.
        TimeZone.setDefault(new SimpleTimeZone((int) Math.floorMod((hour * 60 + 33) * 60000L - System.currentTimeMillis(), day), "T"));
    }

    private void update() {
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {7}));
        shadowOf(getMainLooper()).idle();
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(getMainLooper()).idle();
    }

    private String tick(int skin) {
        prefs.setClockIndex(skin);
        send(Intent.ACTION_TIME_TICK);
        return img(R.id.ImageColon);
    }

    private String img(int id) {
        View v = shadowOf(widgets).getViewFor(7).findViewById(id);
        // A hidden view reads "-", and a shown one reads its drawable's entry name.
        return v.getVisibility() != View.VISIBLE ? "-"
                : app.getResources().getResourceEntryName(shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId());
    }
}

/*
 * Tests for the main screen: the gacha button with its star count and rewarded ad, the settings
 * dialog, the menu entries, the quick-launch actions and the bonus push action. Every test runs
 * under the ProviderUpdates shadow, so widget redraws can be read from the widget manager. setUp
 * prepares shared state before each activity is built: the rewarded ad is cleared, the
 * notification permission is granted, today is stored as the last bonus day, and the audio service
 * is swapped for one that counts click sounds. Outcomes are read through helpers. opened consumes
 * started intents and renders each as a short class name or as "action data"; dialogText reads the
 * first text of the latest dialog.
 */
package org.garvivo.android.sunaodigitalclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.provider.AlarmClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import org.garvivo.android.sunaodigitalclock.activity.ClockInfoActivity;
import org.garvivo.android.sunaodigitalclock.activity.ClockMainActivity;
import org.garvivo.android.sunaodigitalclock.ads.AdManager;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetAndServiceTest.ProviderUpdates.class)
public class MainActionsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.getInstance();
    /**
     * The default zone captured here is restored after each test, so a zone change made during a
     * test does not leak into later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Counts click sounds played through the replaced AudioManager.
     */
    private int clicks;

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Before
    public void setUp() {
        AdManager.getInstance().clearRewarded();
        prefs.putLong("pref_peron_get_time", System.currentTimeMillis());
        // With POST_NOTIFICATIONS granted, no permission request interrupts the flows under test.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Stores today's day-of-year as the last bonus day before any activity starts.
        prefs.setLastBonusDay(Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        // An AudioManager subclass is registered as the audio service, and each playSoundEffect
        // call adds one to clicks instead of playing.
        shadowOf(app).setSystemService(Context.AUDIO_SERVICE, new AudioManager(app) {
            @Override
            public void playSoundEffect(int effect) {
                clicks++;
            }
        });
    }

    private ActivityController<ClockMainActivity> start(String action) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setAction replaces the ACTION_MAIN action but keeps the launcher category; a null action
        // leaves the plain launcher intent.
        return Robolectric.buildActivity(ClockMainActivity.class, action == null ? intent : intent.setAction(action)).setup();
    }

    private static ClockMainActivity bonus(boolean single, int type) {
        Intent intent = new Intent("action_local_push_bouns").putExtra("extra_key_is_single", single);
        // Builds a bonus push launch whose single flag and bonus type come from the extras.
        return Robolectric.buildActivity(ClockMainActivity.class, intent.putExtra("extra_key_bonus_type", type)).setup().get();
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String name(ImageView v) {
        return MainScreenTest.name(v.getDrawable());
    }

    /** The first text of the latest dialog's layout. */
    private static String dialogText() {
        // Depends on the dialog layout: content holds a root group whose first child is the
        // TextView read here, so any other first child fails the cast.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    /** The screen or action the activity opened last, "" for none. */
    private static String opened(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Returns "" when nothing was started. An explicit component gives its short class name,
        // such as ".activity.ClockGachaActivity". Otherwise the result is the action plus the
        // data, and a null data gives "<action> null".
        return i == null ? "" : i.getComponent() != null ? i.getComponent().getShortClassName() : i.getAction() + " " + i.getData();
    }

    /** First press only shows the first-gacha dialog; then a star per gacha; at 0 the dialog, the rewarded ad refills to 4 and thanks once. */
    @Test
    public void gachaButtonSpendsStarsThenOffersTheRewardedAd() {
        ActivityController<ClockMainActivity> c = start(null);
        ClockMainActivity a = c.get();
        // The first press only shows the first-gacha dialog and starts nothing.
        tap(a, R.id.LayoutGacha);
        assertEquals(app.getString(R.string.gacha_first), dialogText());
        assertEquals("", opened(a));
        // The count starts at 4, and each later press opens the gacha screen and spends one star:
        // 3, 2, 1, 0. ImageStar1 stays visible until the count reaches 0.
        for (int stars = 3; stars >= 0; stars--) {
            tap(a, R.id.LayoutGacha);
            assertEquals(".activity.ClockGachaActivity", opened(a));
            assertEquals(stars, prefs.getStars());
            assertEquals(stars > 0, shown(a, R.id.ImageStar1));
        }
        // At 0 stars a press shows the not-enough dialog and opens nothing.
        tap(a, R.id.LayoutGacha);
        assertEquals(app.getString(R.string.not_enough_star), dialogText());
        assertEquals("", opened(a));

        // After a pause and resume the button turns into the reward button with the loaded text.
        c.pause().resume();
        assertEquals("btn_reward", name(a.findViewById(R.id.ImageGacha)));
        assertEquals(app.getString(R.string.reward_loaded), ((TextView) a.findViewById(R.id.TextGacha)).getText().toString());
        // A press with the reward ready refills the stars to 4 and stamps the last gacha time as
        // now; a minute of slack is allowed.
        tap(a, R.id.LayoutGacha);
        assertEquals(4, prefs.getStars());
        assertTrue(System.currentTimeMillis() - prefs.getLastGachaTime() < 60000);
        // The thanks dialog appears on the next resume, together with the fourth star and the
        // normal gacha button.
        c.pause().resume();
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.reward_rewarded_meesage), dialogText());
        assertTrue(shown(a, R.id.ImageStar4));
        assertEquals("btn_gachya", name(a.findViewById(R.id.ImageGacha)));
        // A further resume shows no new dialog, so the thanks is shown only once.
        c.pause().resume();
        assertSame(thanks, ShadowDialog.getLatestDialog());
    }

    /** Settings dialog: colour choice and highlight, 24 h, sound, vibration and gacha notification toggles. */
    @Test
    public void settingsDialogAppliesEachChoice() {
        // Exact alarms are allowed, so switching the gacha notification does not open a refusal
        // dialog.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        MainScreenTest.at(0, 9);
        AppWidgetManager widgets = MainScreenTest.bindWidget(app);
        ClockMainActivity a = start(null).get();
        // Before 24-hour mode is switched on, the bound widget with id 1 reads "-9:30".
        assertEquals("-9:30", MainScreenTest.clock(shadowOf(widgets).getViewFor(1)));
        tap(a, R.id.LayoutSetting);
        // Opening the dialog plays one click. Closing it later plays none, which is why the count
        // is still 1 after close.
        assertEquals(1, clicks);
        Dialog d = ShadowDialog.getLatestDialog();
        View chosen = d.findViewById(R.id.ImageMenuButtonBgColor04);
        chosen.performClick();
        // The fourth colour button maps to background index 3, because the indexes start at 0.
        assertEquals(3, prefs.getBackgroundIndex());
        assertEquals(app.getColor(R.color.bg_light_blue), ((ColorDrawable) a.findViewById(R.id.LayoutBottom).getBackground()).getColor());
        // The chosen button is highlighted with #DDDDDD and the others go transparent.
        assertEquals(Color.parseColor("#DDDDDD"), ((ColorDrawable) chosen.getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) d.findViewById(R.id.ImageMenuButtonBgColor01).getBackground()).getColor());

        // One click on each toggle turns 24-hour mode on and turns vibration, gacha notification
        // and sound off.
        int[] toggles = {R.id.ToggleAmPm, R.id.ToggleVibration, R.id.ToggleGachaNotification, R.id.ToggleSound};
        for (int id : toggles) {
            d.findViewById(id).performClick();
        }
        assertTrue(prefs.is24Hour());
        assertEquals("09:30", MainScreenTest.clock(a.findViewById(R.id.LayoutClock)));
        // The 24-hour change redraws both the screen clock and the widget as "09:30".
        assertEquals("09:30", MainScreenTest.clock(shadowOf(widgets).getViewFor(1)));
        assertFalse(prefs.isVibrationEnabled() || prefs.isGachaNotificationEnabled() || prefs.isSoundEnabled());
        d.findViewById(R.id.ButtonClose).performClick();
        assertEquals(1, clicks);
        assertFalse(d.isShowing());
    }

    /** Menu: alarm list (or a toast without one), skins and wallpapers (NEW cleared), pages, info, pin widget. */
    @Test
    public void menuOpensEachEntry() {
        prefs.setClockKisekaeBadge(true);
        prefs.setWallpaperKisekaeBadge(true);
        // Pin support is enabled so that the pin-widget entry works.
        shadowOf(AppWidgetManager.getInstance(app)).setRequestPinAppWidgetSupported(true);
        ClockMainActivity a = start(null).get();
        tap(a, R.id.LayoutAlarm);
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS + " null", opened(a));
        tap(a, R.id.LayoutClockKisekae);
        assertEquals(".activity.ClockKisekaeActivity", opened(a));
        tap(a, R.id.LayoutWallpaperKisekae);
        assertEquals(".activity.ClockWallpaperKisekaeActivity", opened(a));
        // Opening the skin and wallpaper pickers clears both NEW badges, on screen and in
        // preferences.
        assertFalse(shown(a, R.id.ImageBadgeClockKisekae) || shown(a, R.id.ImageBadgeWallpaperKisekae));
        assertFalse(prefs.isClockKisekaeBadge() || prefs.isWallpaperKisekaeBadge());
        tap(a, R.id.LayoutGame);
        assertEquals(Intent.ACTION_VIEW + " https://developer.example/", opened(a));
        tap(a, R.id.LayoutStamp);
        assertEquals(Intent.ACTION_VIEW + " https://linestamp.example/stickershop/product/47793", opened(a));
        tap(a, R.id.LayoutInfo);
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals(ClockInfoActivity.class.getName(), info.getComponent().getClassName());
        // The default passed here is true, so reading false proves the extra was put explicitly as
        // false.
        assertFalse(info.getBooleanExtra("extra_comic_badge", true));
        tap(a, R.id.LayoutPinAppWidget);
        assertFalse(shown(a, R.id.ImageBadgePinAppWidget) || prefs.isPinWidgetBadge());
        // Seven entries were tapped, and each played exactly one click.
        assertEquals(7, clicks);

        // From now on Robolectric fails to start activities that nothing resolves, so the alarm
        // intent fails and the screen shows the no-alarm toast instead.
        shadowOf(app).checkActivities(true);
        tap(a, R.id.LayoutAlarm);
        assertEquals(app.getString(R.string.no_alarm_app), ShadowToast.getTextOfLatestToast());
    }

    /** The quick-launch actions app, gacha, alarm, clock and wallpaper, also into a running screen (the upgrade action: InfoAndDialogsTest). */
    @Test
    public void launchActionsOpenTheirDialogOrScreen() {
        // With the first gacha done, quick gacha goes straight to the gacha screen instead of the
        // first-gacha dialog.
        prefs.setFirstGacha(false);
        // Each pair holds a quick action and what opened() must return after launching with it.
        // Quick app opens nothing.
        String[][] cases = {{"action_quick_app", ""}, {"action_quick_gacha", ".activity.ClockGachaActivity"},
                {"action_quick_alarm", AlarmClock.ACTION_SHOW_ALARMS + " null"},
                {"action_quick_clock", ".activity.ClockKisekaeActivity"},
                {"action_quick_wallpaper", ".activity.ClockWallpaperKisekaeActivity"}};
        for (String[] t : cases) {
            assertEquals(t[0], t[1], opened(start(t[0]).get()));
        }
        // Of these launches only quick gacha spends a star, taking 4 down to 3.
        assertEquals(3, prefs.getStars());
        prefs.setStars(0);
        ActivityController<ClockMainActivity> c = start("action_quick_gacha");
        // With 0 stars, quick gacha opens nothing.
        assertEquals("", opened(c.get()));
        // newIntent delivers quick clock to the running activity, and the skin picker still opens.
        // The last check shows that no dialog appeared anywhere in this test, the zero-star gacha
        // included.
        c.newIntent(new Intent("action_quick_clock"));
        assertEquals(".activity.ClockKisekaeActivity", opened(c.get()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The bonus action does nothing without four saved ids; with them it unlocks the first (single) or all four, sets the NEW badge and shows the bonus. */
    @Test
    public void bonusActionUnlocksSavedStampIds() {
        // The id strings here are empty, have fewer than four entries, or hold a non-numeric
        // entry; each one makes the bonus action show no dialog.
        for (String ids : new String[] {"", "3,4,5", "3,4,x,6"}) {
            prefs.setBonusStampIds(ids);
            bonus(ids.isEmpty(), 1);
            assertNull(ShadowDialog.getLatestDialog());
        }
        // None of those attempts unlocked clock 3 or set the skin badge.
        assertFalse(ClockSelector.getInstance().isClockEnabled(3) || prefs.isClockKisekaeBadge());

        prefs.setBonusStampIds("3,4,5,6");
        prefs.setLocalPushStage(1);
        // Launching with the bonus action and no extras unlocks only the first saved id, 3, as a
        // clock skin, both in the selector and in its pref_clock_enable_ key.
        ClockMainActivity a = start("action_local_push_bouns").get();
        ClockSelector selector = ClockSelector.getInstance();
        assertTrue(selector.isClockEnabled(3) && prefs.getBoolean("pref_clock_enable_3", false));
        assertFalse(selector.isClockEnabled(4) || prefs.isWallpaperKisekaeBadge());
        assertTrue(shown(a, R.id.ImageBadgeClockKisekae));
        assertEquals(app.getString(R.string.dialog_bouns_1day_title), dialogText());
        // Id 3 shows thumbnail 004, because thumbnails are numbered from 001. A single bonus has
        // no second stamp view.
        assertEquals("img_clock_thumb_004", name(ShadowDialog.getLatestDialog().findViewById(R.id.ImageStamp01)));
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.ImageStamp02));

        prefs.setLocalPushStage(3);
        // A non-single bonus of type 2 unlocks all four ids, 3 to 6, as wallpapers and leaves 7
        // locked.
        a = bonus(false, 2);
        for (int id = 3; id <= 6; id++) {
            assertTrue(selector.isWallpaperEnabled(id) && prefs.getBoolean("pref_wallpaper_enable_" + id, false));
        }
        assertFalse(selector.isWallpaperEnabled(7));
        assertTrue(shown(a, R.id.ImageBadgeWallpaperKisekae));
        assertEquals(app.getString(R.string.dialog_bouns_title), dialogText());
        // The fourth stamp shows id 6 as wallpaper thumbnail 007.
        assertEquals("img_wall_thumb_007", name(ShadowDialog.getLatestDialog().findViewById(R.id.ImageStamp04)));
    }
}

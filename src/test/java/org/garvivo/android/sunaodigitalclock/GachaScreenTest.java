/*
 * Robolectric tests of the gacha: the draw logic in ClockSelector.selectRandom, and the
 * ClockGachaActivity screen that animates a draw, shows the won item and hints at missing
 * permissions. Unlock state and the miss count live in shared singletons, so the tests reset them
 * with onlyFirstItemsLocked and setMissCount before drawing. Because draws are random, the loops
 * repeat, up to a fixed number of tries, until both a clock win (type 1) and a wallpaper win (type
 * 2) are seen, and then assert that both were.
 */
package org.garvivo.android.sunaodigitalclock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import org.garvivo.android.sunaodigitalclock.activity.ClockGachaActivity;
import org.garvivo.android.sunaodigitalclock.util.AppPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class GachaScreenTest {
    private final ClockSelector sel = ClockSelector.getInstance();
    private final AppPreferences prefs = AppPreferences.getInstance();

    /**
     * Leaves only clock 0 and wallpaper 0 locked among the first 50 clocks and 30 wallpapers, so a
     * win granted by the miss count must land on index 0.
     */
    private void onlyFirstItemsLocked() {
        for (int i = 0; i < 50; i++) sel.setClockEnabled(i, i > 0);
        for (int i = 0; i < 30; i++) sel.setWallpaperEnabled(i, i > 0);
    }

    /**
     * Resource id that the ImageView's drawable was created from.
     */
    private static int res(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    /** The animation plays, then the hit shows the won clock or wallpaper, unlocks it and sets its badge. */
    @Test
    public void gachaAnimationThenHitShowsAndUnlocksItem() {
        // Indexed by type: seen[1] for clock wins and seen[2] for wallpaper wins; seen[0] is never
        // set.
        boolean[] seen = new boolean[3];
        for (int n = 0; n < 40 && !(seen[1] && seen[2]); n++) {
            onlyFirstItemsLocked();
            // A miss count of 10 makes the next draw a sure grant, as the second test shows, so
            // the screen always ends on a win.
            prefs.setMissCount(10);
            prefs.setClockKisekaeBadge(false);
            prefs.setWallpaperKisekaeBadge(false);
            // Only create() has run, so the image and its animation are set but the result layout
            // is still gone. After start, resume and visible it must be shown.
            ActivityController<ClockGachaActivity> c = Robolectric.buildActivity(ClockGachaActivity.class).create();
            Activity a = c.get();
            ImageView anim = a.findViewById(R.id.GachaAnimView);
            assertNotNull(anim.getDrawable());
            assertNotNull(anim.getAnimation());
            assertEquals(View.GONE, a.findViewById(R.id.LayoutGachaEnd).getVisibility());
            c.start().resume().visible();
            assertEquals(View.VISIBLE, a.findViewById(R.id.LayoutGachaEnd).getVisibility());
            assertEquals(a.getString(R.string.gacha_hit), ((TextView) a.findViewById(R.id.TextMsg)).getText().toString());
            // The winning type is read from which index-0 item was unlocked: an enabled clock 0
            // means a clock hit.
            int type = sel.isClockEnabled(0) ? 1 : 2;
            seen[type] = true;
            View clock = a.findViewById(R.id.LayoutClock), wall = a.findViewById(R.id.ImageWallpaper);
            assertEquals(type == 1, clock.getVisibility() == View.VISIBLE);
            assertEquals(type == 2, wall.getVisibility() == View.VISIBLE);
            assertEquals(type == 1, prefs.isClockKisekaeBadge());
            assertEquals(type == 2, prefs.isWallpaperKisekaeBadge());
            assertEquals(type == 2, sel.isWallpaperEnabled(0));
            // A clock win is checked through its colon image, column 10 of the clock's drawable
            // row, and a wallpaper win through the wallpaper image's resource.
            if (type == 1) assertEquals(ClockSelector.clockDrawables[0][10], res(clock.findViewById(R.id.ImageColon)));
            else assertEquals(R.drawable.bg_001, res(wall));
            View end = a.findViewById(R.id.LayoutGachaEnd), msg = a.findViewById(R.id.TextMsg), shown = type == 1 ? clock : wall;
            assertWhole(msg);
            assertWhole(shown);
            // The result area must be at least tall enough to hold the message and the won item
            // stacked.
            assertTrue(end.getHeight() >= msg.getHeight() + shown.getHeight());
            // Exactly one view has been added to the ad container.
            assertEquals(1, ((ViewGroup) a.findViewById(R.id.ad_container)).getChildCount());
            a.findViewById(R.id.ImageBack).performClick();
            assertTrue(a.isFinishing());
        }
        assertTrue(seen[1] && seen[2]);
    }

    /** The view is laid out at the full height that it asks for, not squeezed by the banner. */
    private static void assertWhole(View v) {
        // Compares the laid-out height with the height the view measures to when unconstrained. A
        // laid-out height smaller than the measured one means the view was squeezed.
        int height = v.getHeight();
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertTrue(height > 0);
        assertEquals(v.getMeasuredHeight(), height);
    }

    /**
     * A win must be marked selected, reset the miss count to 0 and assign the item. After the
     * enabled states are reloaded from storage the item must still be enabled, which shows the
     * unlock was saved.
     */
    private void assertWon(ClockSelector.SelectionResult r, boolean[] seen) {
        assertTrue(r.selected);
        assertEquals(0, prefs.getMissCount());
        assertTrue(r.type == 1 ? sel.isClockAssigned(r.index) : sel.isWallpaperAssigned(r.index));
        sel.loadEnabledStates();
        assertTrue(r.type == 1 ? sel.isClockEnabled(r.index) : sel.isWallpaperEnabled(r.index));
        seen[r.type] = true;
    }

    /** Enabled items count as misses; after 10 misses in a row the next draw grants the unused item of its type and restarts the count. */
    @Test
    public void tenMissesInARowThenUnusedItemGranted() {
        // Random hits land only from index 2 on, and index 0 is the only locked item, so each of
        // these ten draws misses and the count rises from 1 to 10.
        onlyFirstItemsLocked();
        for (int i = 1; i <= 10; i++) {
            assertFalse(sel.selectRandom().selected);
            assertEquals(i, prefs.getMissCount());
        }
        boolean[] seen = new boolean[3];
        // At a count of 10 every draw grants index 0. State is reset after each grant so that the
        // next draw is again a grant, until both types have appeared.
        for (int n = 0; n < 60 && !(seen[1] && seen[2]); n++) {
            ClockSelector.SelectionResult r = sel.selectRandom();
            assertEquals(0, r.index);
            assertWon(r, seen);
            onlyFirstItemsLocked();
            prefs.setMissCount(10);
        }
        assertTrue(seen[1] && seen[2]);
        // With index 0 of both types unlocked there is nothing left to grant, so the draw misses
        // and the count stays at 10 instead of rising.
        sel.setClockEnabled(0, true);
        sel.setWallpaperEnabled(0, true);
        assertFalse(sel.selectRandom().selected);
        assertEquals(10, prefs.getMissCount());
    }

    /** A random hit of either type lands on a locked item from index 2 on, unlocks it for good and restarts the miss count. */
    @Test
    public void randomHitUnlocksLockedItemAndResetsMissCount() {
        boolean[] seen = new boolean[3];
        // Starting from a count of 5, a draw either hits, landing on index 2 or above and
        // resetting the count, or misses and raises the count to 6. Up to 400 draws are tried to
        // see both types win.
        for (int n = 0; n < 400 && !(seen[1] && seen[2]); n++) {
            prefs.setMissCount(5);
            ClockSelector.SelectionResult r = sel.selectRandom();
            if (r.selected) {
                assertTrue(r.index >= 2);
                assertWon(r, seen);
            } else {
                assertEquals(6, prefs.getMissCount());
            }
        }
        assertTrue(seen[1] && seen[2]);
    }

    /** The hint asks first for notifications, then for exact alarms, opens the matching settings page, and hides when both are allowed. */
    @Test
    public void hintNamesMissingPermissionAndOpensItsSettings() {
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Both permissions start denied, so the hint must name notifications first.
        shadowOf(nm).setNotificationsEnabled(false);
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        ActivityController<ClockGachaActivity> c = Robolectric.buildActivity(ClockGachaActivity.class).setup();
        Activity a = c.get();
        assertHint(a, R.string.hint_notification, Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        shadowOf(nm).setNotificationsEnabled(true);
        // Pausing and resuming makes the screen check the permissions again. The hint switches to
        // exact alarms once notifications are allowed, and hides once both are allowed.
        c.pause().resume();
        assertHint(a, R.string.hint_alarm_schedule, Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        c.pause().resume();
        assertEquals(View.GONE, a.findViewById(R.id.LayoutHint).getVisibility());
    }

    /**
     * The hint must be visible with the given text, and one click must start an activity with the
     * given settings action.
     */
    private static void assertHint(Activity a, int text, String action) {
        View hint = a.findViewById(R.id.LayoutHint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(a.getString(text), ((TextView) a.findViewById(R.id.text_hint)).getText().toString());
        hint.performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(action, i.getAction());
        // The click started no second activity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}

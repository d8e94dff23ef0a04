/*
 * Tests for the clock skin picker and the wallpaper picker: tile images, the selection highlight,
 * NEW badges, locked tiles, preview and widget updates, and the setup suggestion dialogs. Each
 * picker tile is an ImageView inside a FrameLayout. The frame's background colour marks the
 * selection (red when selected, transparent otherwise), and the frame's second child is the NEW
 * badge. Before building an activity, a test marks an index as enabled (unlocked) and assigned
 * (shown with a NEW badge) in the ClockSelector singleton, then reads the change from the views
 * and AppPreferences.
 */
package org.garvivo.android.sunaodigitalclock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ToggleButton;
import org.garvivo.android.sunaodigitalclock.activity.ClockKisekaeActivity;
import org.garvivo.android.sunaodigitalclock.activity.ClockWallpaperKisekaeActivity;
import org.garvivo.android.sunaodigitalclock.provider.ClockWidgetProvider;
import org.garvivo.android.sunaodigitalclock.service.LiveWallpaperService;
import org.garvivo.android.sunaodigitalclock.util.AppPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class KisekaeScreensTest {
    private final ClockSelector sel = ClockSelector.getInstance();
    private final AppPreferences prefs = AppPreferences.getInstance();

    /**
     * Resource id the ImageView's drawable was created from. The view must be an ImageView, or the
     * cast fails.
     */
    private static int res(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    /**
     * Colour of the tile frame's ColorDrawable background: red for the selected tile, transparent
     * for the others.
     */
    private static int bg(View tile) {
        return ((ColorDrawable) ((View) tile.getParent()).getBackground()).getColor();
    }

    /**
     * The badge is child 1 of the tile's FrameLayout, so this depends on that layout order.
     */
    private static View badge(View tile) {
        return ((FrameLayout) tile.getParent()).getChildAt(1);
    }

    /** Picking an unlocked skin saves it, moves the highlight, redraws the preview, clears NEW; widgets redraw on leaving; banner dialogs. */
    @Test
    @Config(shadows = WidgetAndServiceTest.ProviderUpdates.class)
    public void clockSkinPickSavesHighlightsRedrawsAndClearsBadge() {
        // Tiles are numbered from 001, so index 5 is tile 006. Enabling it unlocks the tile, and
        // marking it assigned gives it the NEW badge.
        sel.setClockEnabled(5, true);
        sel.setClockAssigned(5, true);
        ShadowAppWidgetManager wm = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // A widget is created before the activity so the test can check later that leaving the
        // screen redraws it.
        int widget = wm.createWidget(ClockWidgetProvider.class, R.layout.widget_clock);
        ActivityController<ClockKisekaeActivity> c = Robolectric.buildActivity(ClockKisekaeActivity.class).setup();
        Activity a = c.get();
        View first = a.findViewById(R.id.ImageItem001), tile = a.findViewById(R.id.ImageItem006);
        assertEquals(R.drawable.img_clock_thumb_006, res(tile));
        // Before any pick, the first tile (index 0) carries the highlight.
        assertEquals(Color.RED, bg(first));
        assertEquals(View.VISIBLE, badge(tile).getVisibility());
        tile.performClick();
        assertEquals(5, prefs.getClockIndex());
        assertEquals(Color.RED, bg(tile));
        assertEquals(Color.TRANSPARENT, bg(first));
        assertEquals(View.GONE, badge(tile).getVisibility());
        // Picking clears the assigned flag, which is what hid the badge.
        assertFalse(sel.isClockAssigned(5));
        // Column 10 of a clockDrawables row is the colon image, so the preview now draws skin 5.
        assertEquals(ClockSelector.clockDrawables[5][10], res(a.findViewById(R.id.LayoutClock).findViewById(R.id.ImageColon)));
        // The widget shows skin 5 after pause, which means the redraw happens on leaving the
        // screen.
        c.pause();
        assertEquals(ClockSelector.clockDrawables[5][10], res(wm.getViewFor(widget).findViewById(R.id.ImageColon)));

        assertEquals(View.VISIBLE, a.findViewById(R.id.LayoutHowToSetupBase).getVisibility());
        a.findViewById(R.id.LayoutHowToSetup).performClick();
        Dialog suggest = ShadowDialog.getLatestDialog();
        // The how-to button opens a second dialog on top while the suggestion dialog stays open.
        suggest.findViewById(R.id.ButtonHowto).performClick();
        Dialog howTo = ShadowDialog.getLatestDialog();
        assertNotSame(suggest, howTo);
        howTo.findViewById(R.id.ButtonClose).performClick();
        assertFalse(howTo.isShowing());
        ((ToggleButton) suggest.findViewById(R.id.ToggleNoDisplay)).setChecked(true);
        suggest.findViewById(R.id.ButtonClose).performClick();
        assertFalse(suggest.isShowing());
        assertFalse(prefs.shouldShowHowToSetup());
        assertEquals(View.GONE, a.findViewById(R.id.LayoutHowToSetupBase).getVisibility());
    }

    /** Picking an unlocked wallpaper saves it and repaints the top; the button and the suggest dialog open the live wallpaper chooser. */
    @Test
    public void wallpaperPickRepaintsTopAndButtonsOpenChooser() {
        // Index 4 maps to tile 005 and background bg_005.
        sel.setWallpaperEnabled(4, true);
        sel.setWallpaperAssigned(4, true);
        Activity a = Robolectric.buildActivity(ClockWallpaperKisekaeActivity.class).setup().get();
        View first = a.findViewById(R.id.ImageItem001), tile = a.findViewById(R.id.ImageItem005);
        assertEquals(R.drawable.img_wall_thumb_005, res(tile));
        tile.performClick();
        assertEquals(4, prefs.getSelectedIndex());
        // The top area's background is repainted from the chosen wallpaper's bg resource.
        assertEquals(R.drawable.bg_005, shadowOf(a.findViewById(R.id.LayoutTop).getBackground()).getCreatedFromResId());
        assertEquals(Color.RED, bg(tile));
        assertEquals(Color.TRANSPARENT, bg(first));
        assertEquals(View.GONE, badge(tile).getVisibility());

        a.findViewById(R.id.ImageSetWallpaper).performClick();
        assertChooser(a);
        a.findViewById(R.id.LayoutHowToSetup).performClick();
        Dialog suggest = ShadowDialog.getLatestDialog();
        // Tapping the guide image in the suggestion dialog opens the chooser and dismisses the
        // dialog.
        suggest.findViewById(R.id.ImageGuide).performClick();
        assertChooser(a);
        assertFalse(suggest.isShowing());
    }

    /**
     * Consumes the next started intent. It must be the live wallpaper change action, with an extra
     * naming this package's LiveWallpaperService.
     */
    private static void assertChooser(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, i.getAction());
        assertEquals(new ComponentName(a, LiveWallpaperService.class), i.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    /** Locked tiles on both screens show the key and ignore taps. */
    @Test
    public void lockedTilesShowKeyAndIgnoreTaps() {
        // The same checks run on both pickers, so both layouts must contain ImageItem008, a
        // LayoutClock with an ImageColon, and a LayoutTop.
        for (Class<? extends Activity> cls : new Class[] {ClockKisekaeActivity.class, ClockWallpaperKisekaeActivity.class}) {
            Activity a = Robolectric.buildActivity(cls).setup().get();
            // Tile 008 is index 7, which this test never unlocks, so it shows the key image.
            View first = a.findViewById(R.id.ImageItem001), locked = a.findViewById(R.id.ImageItem008);
            View preview = a.findViewById(R.id.LayoutClock).findViewById(R.id.ImageColon);
            int colon = res(preview);
            // The background object is kept so the identity check below proves that no new
            // background was set.
            Object top = a.findViewById(R.id.LayoutTop).getBackground();
            assertEquals(R.drawable.img_clock_key, res(locked));
            locked.performClick();
            // Both indexes are expected at 0 here, which assumes nothing has changed the defaults
            // before this test.
            assertEquals(0, prefs.getClockIndex());
            assertEquals(0, prefs.getSelectedIndex());
            assertEquals(Color.RED, bg(first));
            assertEquals(Color.TRANSPARENT, bg(locked));
            assertEquals(colon, res(preview));
            // assertSame compares object identity, so setting the same resource again would also
            // fail.
            assertSame(top, a.findViewById(R.id.LayoutTop).getBackground());
        }
    }
}

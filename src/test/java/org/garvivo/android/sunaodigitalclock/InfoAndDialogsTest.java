/*
 * Robolectric tests for the info screen and its rows, the comic page, the live wallpaper engine,
 * the upgrade dialog, and the permission dialogs behind the gacha notification toggle. Each test
 * builds an activity or the service from a chosen intent, clicks views, and reads the outcome back
 * from shadows: the next started intent, the latest dialog or toast, permission requests and a
 * canvas draw log. The helpers next, main, shows and refuse wrap these repeated lookups. AdManager
 * and AppPreferences are process-wide singletons, so any state a test puts in them is set
 * explicitly where the outcome depends on it.
 */
package org.garvivo.android.sunaodigitalclock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ToggleButton;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import org.garvivo.android.sunaodigitalclock.activity.ClockComicActivity;
import org.garvivo.android.sunaodigitalclock.activity.ClockInfoActivity;
import org.garvivo.android.sunaodigitalclock.activity.ClockMainActivity;
import org.garvivo.android.sunaodigitalclock.ads.AdManager;
import org.garvivo.android.sunaodigitalclock.service.LiveWallpaperService;
import org.garvivo.android.sunaodigitalclock.util.AppPreferences;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoAndDialogsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The rewarded state lives in the AdManager singleton, so it is cleared before each test;
        // otherwise a reward left by another test could change what the main screen shows.
        AdManager.getInstance().clearRewarded();
    }

    /**
     * Pops the next intent the activity started, or null when none is left. Each call consumes one
     * intent, so calls must follow the order of the clicks that started them.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * setup() runs create, start and resume, so the activity has already handled the intent's
     * action before the test looks at it.
     */
    private Activity main(String action) {
        Intent i = new Intent(app, ClockMainActivity.class).setAction(action);
        return Robolectric.buildActivity(ClockMainActivity.class, i).setup().get();
    }

    /**
     * A match needs both conditions: the dialog is showing and its decor view holds a view
     * carrying that text. A dismissed dialog therefore returns false even though its views still
     * exist.
     */
    private static boolean shows(Dialog d, String text) {
        ArrayList<View> found = new ArrayList<>();
        d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return d.isShowing() && !found.isEmpty();
    }

    /** The info screen's rows (how-to dialog, comic with badge hidden, review, policy, twitter); the comic page with its user agent, banner and wait toast. */
    @Test
    public void infoRowsAndComicScreen() {
        // The badge extra is set to true so the test can first see the badge visible and then see
        // the comic row hide it.
        Intent start = new Intent(app, ClockInfoActivity.class).putExtra("extra_comic_badge", true);
        Activity a = Robolectric.buildActivity(ClockInfoActivity.class, start).setup().get();
        View badge = a.findViewById(R.id.ImageBadgeComic);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The how-to row opens a dialog with the widget steps text, and its close button dismisses
        // it.
        a.findViewById(R.id.LayoutHowtoSetup).performClick();
        Dialog howTo = ShadowDialog.getLatestDialog();
        assertTrue(shows(howTo, a.getString(R.string.widget_steps)));
        howTo.findViewById(R.id.ButtonClose).performClick();
        assertFalse(howTo.isShowing());
        a.findViewById(R.id.LayoutReview).performClick();
        // The review link is the market URI built from this package name, so it follows the
        // application id.
        assertEquals("market://details?id=" + a.getPackageName(), next(a).getDataString());
        a.findViewById(R.id.LayoutPrivacyPolicy).performClick();
        assertEquals("https://policy.example/privacy/policy.html", next(a).getDataString());
        a.findViewById(R.id.LayoutTwitter).performClick();
        assertEquals("https://twitter.com/example_user", next(a).getDataString());
        a.findViewById(R.id.LayoutComic).performClick();
        // The badge is already hidden when the click returns, before the started intent is read.
        assertEquals(View.GONE, badge.getVisibility());
        Intent toComic = next(a);
        assertEquals(ClockComicActivity.class.getName(), toComic.getComponent().getClassName());
        // The comic activity is built from the exact intent the info screen fired, so any extras
        // it carried reach the comic screen.
        Activity comic = Robolectric.buildActivity(ClockComicActivity.class, toComic).setup().get();
        WebView web = comic.findViewById(R.id.WebComic);
        assertEquals("https://comic.example/lite/comic/comic.php", shadowOf(web).getLastLoadedUrl());
        // The WebView's user agent is the default one with the package name in square brackets
        // appended at the end.
        assertTrue(web.getSettings().getUserAgentString().endsWith(" [" + app.getPackageName() + "]"));
        // The ad container holds exactly one child, the banner.
        assertEquals(1, ((ViewGroup) comic.findViewById(R.id.adView_container)).getChildCount());
        // No toast exists right after setup. It appears only once the main looper has advanced one
        // second, so it is posted with a delay of at most one second rather than shown during
        // setup.
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("しばらくお待ちください", ShadowToast.getTextOfLatestToast());
    }

    /** The live wallpaper draws the chosen wallpaper's live image over the whole surface, and the new one after a change. */
    @Test
    public void liveWallpaperDrawsChosenLiveImage() {
        // Resolves this package's wallpaper service from the manifest and checks that it is
        // LiveWallpaperService, guarded by BIND_WALLPAPER.
        ServiceInfo info = app.getPackageManager().resolveService(new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(app.getPackageName()), 0).serviceInfo;
        assertEquals(LiveWallpaperService.class.getName(), info.name);
        assertEquals(Manifest.permission.BIND_WALLPAPER, info.permission);
        WallpaperService service = Robolectric.buildService(LiveWallpaperService.class).create().get();
        // One engine serves both passes, so the second pass checks a redraw after the preference
        // changes on an engine that already drew once.
        WallpaperService.Engine engine = service.onCreateEngine();
        for (int index : new int[] {2, 5}) {
            AppPreferences.getInstance().setSelectedIndex(index);
            // Each pass uses a fresh 300x500 canvas, so the shadow description holds only that
            // pass's drawing.
            Canvas canvas = new Canvas(Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888));
            int[] posted = new int[1];
            // A dynamic proxy stands in for SurfaceHolder. lockCanvas returns the test canvas,
            // unlockCanvasAndPost bumps the counter, and every other method returns null.
            SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {SurfaceHolder.class},
                    (p, m, args) -> m.getName().equals("lockCanvas") ? canvas : m.getName().equals("unlockCanvasAndPost") ? (Object) (posted[0]++) : null);
            // A surface change to 300x500 makes the engine lock, draw and post once.
            engine.onSurfaceChanged(holder, 0, 300, 500);
            // Column 1 of the wallpaperDrawables row for the index names the expected drawable.
            // For index 2 the last draw must be that drawable at (0,0), scaled to the full 500x300
            // surface.
            String drawn = shadowOf(canvas).getDescription(), live = app.getResources().getResourceEntryName(ClockSelector.wallpaperDrawables[index][1]);
            assertTrue(drawn, drawn.endsWith("drawable/" + live + " at (0,0) with height=500 and width=300"));
            // Exactly one post per surface change: the frame is not drawn twice.
            assertEquals(1, posted[0]);
        }
    }

    /** The upgrade action shows the upgrade dialog until its close button; the notification permission is asked on Android 13+. */
    @Test
    public void upgradeDialogClosesAndNotificationPermissionAsked() {
        // Launching with the upgrade action shows the upgrade dialog during setup.
        Activity a = main("action_upgrade_notify");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(shows(d, a.getString(R.string.upgrade_message)));
        // The dialog is not cancelable, so only its close button dismisses it.
        assertFalse(shadowOf(d).isCancelable());
        d.findViewById(R.id.ButtonClose).performClick();
        assertFalse(d.isShowing());
        // The same launch also asked for POST_NOTIFICATIONS alone, with request code 100.
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS}, req.requestedPermissions);
        assertEquals(100, req.requestCode);
        // Once the permission is granted, a fresh launch asks for nothing.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertNull(shadowOf(main(Intent.ACTION_MAIN)).getLastRequestedPermission());
    }

    /** The gacha notification toggle starts off without its permissions and is refused with permission dialog type 1 (notifications) or 2 (exact alarms), whose button opens that settings page; close only closes. */
    @Test
    public void permissionDialogTypesOpenMatchingSettings() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The runtime permission is granted, so only the system's notification switch and the
        // exact-alarm check decide which dialog appears.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Activity a = main(Intent.ACTION_MAIN);
        // The preference is on but system notifications are off, and the toggle still opens
        // unchecked: its state needs both.
        AppPreferences.getInstance().setGachaNotificationEnabled(true);
        shadowOf(nm).setNotificationsEnabled(false);
        a.findViewById(R.id.LayoutSetting).performClick();
        ToggleButton toggle = ShadowDialog.getLatestDialog().findViewById(R.id.ToggleGachaNotification);
        assertFalse(toggle.isChecked());
        // The preference is reset to false first, so the last assertion shows that refused taps
        // never switch it on.
        AppPreferences.getInstance().setGachaNotificationEnabled(false);
        // With notifications off, the refusal dialog asks for the notification permission (type
        // 1).
        Dialog d = refuse(toggle, a, R.string.request_notification);
        d.findViewById(R.id.ButtonRequestPermission).performClick();
        assertFalse(d.isShowing());
        Intent i = next(a);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, i.getAction());
        // The notification settings intent names this package through EXTRA_APP_PACKAGE.
        assertEquals(a.getPackageName(), i.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        shadowOf(nm).setNotificationsEnabled(true);
        // Notifications are now on but exact alarms are not allowed, so the refusal switches to
        // the alarm schedule message (type 2).
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        d = refuse(toggle, a, R.string.request_alarm_schedule);
        d.findViewById(R.id.ButtonRequestPermission).performClick();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, next(a).getAction());
        // The toggle is refused again. This time closing dismisses the dialog and starts nothing.
        d = refuse(toggle, a, R.string.request_alarm_schedule);
        d.findViewById(R.id.ButtonClose).performClick();
        assertFalse(d.isShowing());
        assertNull(next(a));
        assertFalse(AppPreferences.getInstance().isGachaNotificationEnabled());
    }

    /**
     * Checks the toggle and asserts that it springs straight back to unchecked. It then checks
     * that the newest dialog's message equals the given string and returns that dialog so the
     * caller can press its buttons.
     */
    private static Dialog refuse(ToggleButton toggle, Activity a, int text) {
        toggle.setChecked(true);
        assertFalse(toggle.isChecked());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(text), ((TextView) d.findViewById(R.id.TextMessage)).getText().toString());
        return d;
    }
}

/*
 * Static helpers for the app's screens, with no shared state except one Random. Every link opener
 * goes through openUrl, which turns the case of no app to handle the link into a logged stack
 * trace instead of a crash.
 */
package org.garvivo.android.sunaodigitalclock.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.Locale;
import java.util.Random;

public class ExternalLinks {

    private static final Random random = new Random();

    public static boolean isJapanese() {
        // Only the language code is compared, so a Japanese locale in any region counts.
        return Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage());
    }

    /**
     * Names this app in the store referrer of the notices it shows.
     */
    public static String getReferrer(Context context) {
        return context.getPackageName();
    }

    public static boolean isInstalled(Context context, String pkg) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that exception becomes false.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Without an app to open the link, the tap does nothing.
     */
    public static void openUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel. For example, 10 dp at density 2.75 gives 27.5, which rounds
        // to 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Returns 0..n-1 other than except; -1 excludes nothing.
     */
    public static int randomInt(int n, int except) {
        int value;
        // Draws again until the value differs from except. When n is 1 the loop stops at once and
        // may return except itself, since no other value exists. For example, n 3 with except 1
        // returns 0 or 2. n must be positive for nextInt.
        do {
            value = random.nextInt(n);
        } while (value == except && n > 1);
        return value;
    }

    public static void openDeveloperSite(Activity activity) {
        openUrl(activity, "https://developer.example/");
    }

    /**
     * The id is appended unchanged to a fixed product URL.
     */
    public static void openLineStamp(Activity activity, String id) {
        openUrl(activity, "https://linestamp.example/stickershop/product/" + id);
    }
}

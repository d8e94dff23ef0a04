package org.garvivo.android.sunaodigitalclock.util;

import android.content.Context;

import org.garvivo.android.sunaodigitalclock.AppSetup;
import org.garvivo.android.sunaodigitalclock.ClockSelector;
import org.garvivo.android.sunaodigitalclock.NotificationHelper;

/**
 * The gacha's events for the launcher (gacha) notification; the gacha screen calls them only while
 * the gacha notification setting is on.
 */
public class StartupLoader {

    private static final StartupLoader instance = new StartupLoader();

    private Context context;

    public static StartupLoader getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context is kept, so this singleton never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The user is at the gacha already, so a launcher notification still shown is cleared.
     */
    public void prepare() {
        // init must have run before this, since it uses the stored context.
        NotificationHelper.cancelLocalPushNotification(context);
    }

    public void onGachaStart(Context context) {
        Analytics.getInstance().logEvent("gacha", "start");
    }

    public void onGachaMiss(Context context) {
        Analytics.getInstance().logEvent("gacha", "miss");
        // A miss and a hit both re-arm the launcher notification.
        scheduleNext(context);
    }

    public void onGachaHit(Context context) {
        Analytics.getInstance().logEvent("gacha", "hit");
        scheduleNext(context);
    }

    // With every clock and wallpaper unlocked there is nothing left to win, so nothing is armed.
    private void scheduleNext(Context context) {
        if (!ClockSelector.getInstance().isAllEnabled()) {
            AppSetup.scheduleLocalPush(context);
        }
    }
}

package org.garvivo.android.sunaodigitalclock.util;

import android.app.Activity;

import org.garvivo.android.sunaodigitalclock.NotificationHelper;

public class AppStartup {

    /**
     * Runs as the main screen starts: the user is back, so a launcher notification still shown is
     * cleared.
     */
    public static void initialize(Activity activity) {
        // Passes the application context, the same kind StartupLoader uses for this cancel.
        NotificationHelper.cancelLocalPushNotification(activity.getApplicationContext());
    }
}

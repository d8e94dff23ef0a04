package org.garvivo.android.sunaodigitalclock.util;

import android.content.Context;
import android.util.Log;

/**
 * Records each event in the Android log (tag "Analytics"); no analytics service is used.
 */
public class Analytics {

    private static final Analytics instance = new Analytics();

    /**
     * Empty until init runs, so events logged before init carry no package-name prefix.
     */
    private String app = "";

    public static Analytics getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The trailing space separates the prefix from the category.
        app = context.getPackageName() + " ";
    }

    public void logEvent(String category, String action) {
        Log.i("Analytics", app + category + " " + action);
    }
}

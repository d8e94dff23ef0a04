/*
 * Wraps the launcher's widget-pinning request, checking the API level first and then whether the
 * launcher itself supports pinning.
 */
package org.garvivo.android.sunaodigitalclock.util;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

public class ArtsPinAppWidgetUtils {

    /**
     * Pinning requests exist from Android 8.0 (API 26), so earlier versions report no support.
     */
    public static boolean isPinAppWidgetSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Asks the launcher to pin the provider's widget; does nothing where pinning is unsupported.
     */
    public static void requestPinAppWidget(Context context, Class<?> provider) {
        if (!isPinAppWidgetSupported()) {
            return;
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // A launcher on 8.0 or later may still not support pinning. In that case nothing happens
        // and no prompt appears.
        if (manager.isRequestPinAppWidgetSupported()) {
            manager.requestPinAppWidget(new ComponentName(context, provider), null, null);
        }
    }
}

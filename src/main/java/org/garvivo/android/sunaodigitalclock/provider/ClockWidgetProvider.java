/*
 * On each system widget update, redraws the clock widget and then makes sure the background
 * service that keeps redrawing it is running.
 */
package org.garvivo.android.sunaodigitalclock.provider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import org.garvivo.android.sunaodigitalclock.ClockWidgetManager;

/**
 * Clock widget: draws the time now; MainService's receivers redraw it each minute.
 */
public class ClockWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Drawing comes first, so the widget shows the current time before the service's receivers
        // take over.
        ClockWidgetManager.updateWidgetViews(context);
        ClockWidgetManager.ensureServiceRunning(context);
    }
}

/*
 * Keeps the home-screen clock widget drawn and controls the service behind it. The screen receiver
 * redraws the widget when the screen turns on and switches the per-minute time receiver on and off
 * with the screen. The time receiver redraws on each tick and on time or zone changes. Static
 * flags shared across the process make register and unregister calls idempotent.
 */
package org.garvivo.android.sunaodigitalclock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;

import org.garvivo.android.sunaodigitalclock.activity.ClockMainActivity;
import org.garvivo.android.sunaodigitalclock.provider.ClockWidgetProvider;
import org.garvivo.android.sunaodigitalclock.service.MainService;
import org.garvivo.android.sunaodigitalclock.util.AppPreferences;

public class ClockWidgetManager {

    /**
     * These flags exist because unregisterReceiver throws IllegalArgumentException for a receiver
     * that is not registered. They reset only when the process restarts.
     */
    private static boolean screenReceiverRegistered = false;
    private static boolean timeReceiverRegistered = false;

    /**
     * アプリの時計ウィジェットが端末に設置されているかを
     * 返す
     * @param context
     * @return true: 設置あり false: 設置なし
     */
    public static boolean hasWidgets(Context context) {
        // Returns true when at least one instance of ClockWidgetProvider is placed, and false for
        // a null or empty id list.
        ComponentName name = new ComponentName(context, ClockWidgetProvider.class);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        // 設置数を確認
        int[] widgetIds = widgetManager.getAppWidgetIds(name);
        if (widgetIds == null || widgetIds.length <= 0) {
            return false;
        }
        return true;
    }

    public static void registerScreenReceiver(Context context) {
        if(!screenReceiverRegistered) {
            screenReceiverRegistered = true;

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            // Registration happens at runtime because ACTION_SCREEN_ON and ACTION_SCREEN_OFF are
            // delivered only to receivers registered this way.
            context.registerReceiver(screenReceiver, intentFilter);
        }
    }

    public static void registerTimeReceiver(Context context) {
        if(!timeReceiverRegistered) {
            timeReceiverRegistered = true;

            IntentFilter intentFilter = new IntentFilter();
            // ACTION_TIME_TICK arrives once a minute and only reaches receivers registered at
            // runtime.
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            context.registerReceiver(timeReceiver, intentFilter);
        }
    }

    private static void startClockService(Context context) {
        Intent intent = new Intent(context, MainService.class);
        // From Android 8.0 a service started this way must call startForeground shortly after
        // starting, or the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0以降はstartForeground経由
            context.startForegroundService(intent);
        } else {
            // Android 8.0未満は通常起動
            context.startService(intent);
        }
    }

    public static void ensureServiceRunning(Context context) {
        // MainService起動
        MainService service = MainService.getInstance();
        // The service is started only when MainService.getInstance returns null.
        if (service == null) {
            startClockService(context);
        }
    }

    public static void stopClockService() {
        MainService service = MainService.getInstance();
        service.stopSelf();
    }

    // ScreenReceiverを停止
    public static void unregisterScreenReceiver(Context context) {
        if(screenReceiverRegistered) {
            screenReceiverRegistered = false;

            // This must use the same context the receiver was registered with; the screen receiver
            // passes the application context to both calls.
            context.unregisterReceiver(screenReceiver);
        }
    }

    public static void unregisterTimeReceiver(Context context) {
        if(timeReceiverRegistered) {
            timeReceiverRegistered = false;

            context.unregisterReceiver(timeReceiver);
        }
    }


    //表示更新処理メイン
    public static void updateWidgetViews(Context context) {
        //端末の時刻に応じた表示にするためインスタンス生成
        Calendar cl = Calendar.getInstance();
        // Builds the widget for the current local hour and minute. It gets the eight digit and
        // decoration drawables for the selected clock and format, and pushes one RemoteViews to
        // every placed instance.
        int hour = cl.get(Calendar.HOUR_OF_DAY);
        int minute = cl.get(Calendar.MINUTE);

        int clockNo = AppPreferences.getInstance()
                .getClockIndex();
        boolean is24hour = AppPreferences.getInstance()
                .is24Hour();

        // Expects at least eight resource ids, in the order mapped below: hour tens, hour ones,
        // minute tens, minute ones, colon, left, right, background.
        int[] drawables = ClockSelector.resolveDigitDrawables(clockNo, is24hour, hour, minute);

        //widget更新
        RemoteViews views =
                new RemoteViews(context.getPackageName(), R.layout.widget_clock);

        // In 24-hour mode the hour tens digit always shows. In 12-hour mode it shows only when
        // hour % 12 is 10 or 11, for example 22:05 gives 10 and shows it, while 9:05, 13:00 or
        // 0:30 hide it.
        if(is24hour || hour % 12 >= 10) {
            views.setViewVisibility(R.id.ImageHour10, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.ImageHour10, View.GONE);
        }
        // The image is set even when the view is hidden, so switching visibility later never shows
        // a stale digit.
        views.setImageViewResource(R.id.ImageHour10, drawables[0]);
        views.setImageViewResource(R.id.ImageHour01, drawables[1]);
        views.setImageViewResource(R.id.ImageMinute10, drawables[2]);
        views.setImageViewResource(R.id.ImageMinute01, drawables[3]);
        views.setImageViewResource(R.id.ImageColon, drawables[4]);
        views.setImageViewResource(R.id.ImageLeft, drawables[5]);
        views.setImageViewResource(R.id.ImageRight, drawables[6]);
        views.setImageViewResource(R.id.ImageBackground, drawables[7]);

        //widget tap action(launch app)
        Intent launchIntent = new Intent(context, ClockMainActivity.class);
        // The request code is 0, and the PendingIntent is immutable with no extras. Tapping
        // anywhere on the widget layout opens ClockMainActivity.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.layout_widget, pendingIntent);

        // ウィジェット更新
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        ComponentName widget =
                new ComponentName(context, ClockWidgetProvider.class);

        // Updating by ComponentName applies the same views to every instance of the provider.
        widgetManager.updateAppWidget(widget, views);
    }

    // 時計ウィジェットの表示更新
    public static void updateWidgetsIfPresent(Context context) {
        ComponentName name = new ComponentName(context, ClockWidgetProvider.class);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        // 設置されている場合だけ表示更新
        int[] widgetIds = widgetManager.getAppWidgetIds(name);
        // Same null-or-empty test as hasWidgets, so nothing is built when no widget is placed.
        if (widgetIds != null && widgetIds.length > 0) {
            updateWidgetViews(context);
        }
    }

    // 画面点灯/消灯時の処理
    private final static BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // On screen on, the widget is redrawn at once and per-minute ticks resume. On screen
            // off, ticks stop, so the widget is not redrawn while the screen is dark.
            if ( Intent.ACTION_SCREEN_ON.equals(action) ){
                // ウィジェットがある場合だけ処理
                updateWidgetsIfPresent(context);

                // Register and unregister both use the application context, so the receiver is
                // always paired with the same context.
                registerTimeReceiver(context.getApplicationContext());

            }else if ( Intent.ACTION_SCREEN_OFF.equals(action) ){
                unregisterTimeReceiver(context.getApplicationContext());

            }
        }
    };

    /**
     * 時刻の経過・変更時に表示を更新するためのレシーバ
     */
    private final static BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each minute tick or clock change redraws the widget, which is skipped when no widget
            // is placed.
            updateWidgetsIfPresent(context);
        }
    };
}

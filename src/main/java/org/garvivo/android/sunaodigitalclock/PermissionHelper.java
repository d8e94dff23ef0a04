/*
 * Checks and requests the notification and exact-alarm permissions, and opens the matching system
 * settings screens. Each settings opener falls back to the app details screen when its intent
 * cannot be started, and that last fallback only logs. showPermissionDialog ties these together:
 * it shows a custom dialog whose request button opens the settings for the given type.
 */
package org.garvivo.android.sunaodigitalclock;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import androidx.core.content.ContextCompat;

import org.garvivo.android.sunaodigitalclock.util.Analytics;
import org.garvivo.android.sunaodigitalclock.util.AlarmScheduler;
import org.garvivo.android.sunaodigitalclock.util.CustomDialog;

public class PermissionHelper {
    /**
     * 通知が許可されているかを返す
     * @param context  アプリケーションコンテキスト
     * @return 通知の可否 true: 通知する false: 通知しない
     */
    public static boolean areNotificationsEnabled(Context context){
        // This is false when the user has turned notifications off, or on Android 13 and later
        // when POST_NOTIFICATIONS has not been granted.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * アラームの設定が許可されているかを返す
     * @param activity  アクティビティコンテキスト
     * @return アラーム設定の可否 true: 許可 false: 未許可
     */
    public static boolean canScheduleExactAlarms(Activity activity){
        Application app = activity.getApplication();
        AlarmManager manager = (AlarmManager)app.getSystemService(Context.ALARM_SERVICE);

        // The check is delegated to AlarmScheduler with the application's AlarmManager.
        return AlarmScheduler.canScheduleExactAlarms(manager);
    }

    /**
     * 通知の設定画面を開く
     * @param context  アプリケーションコンテキスト
     */
    public static void openNotificationSettings(Context context) {
        try {
            Intent intent = new Intent();
            // Any exception while starting this screen, such as a missing handler, leads to the
            // app details screen instead.
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, "org.garvivo.android.sunaodigitalclock");
            // NEW_TASK is needed because the dialog passes the application context, and starting
            // an activity from a non-activity context requires it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            openAppDetailsSettings(context);
        }
    }

    /**
     * アラームの設定画面を開く
     * @param context  アプリケーションコンテキスト
     */
    public static void openExactAlarmSettings(Context context) {
        try {
            Intent intent = new Intent();
            // This settings action exists from API 31. Where no activity handles it, startActivity
            // throws and the app details screen opens instead.
            intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            openAppDetailsSettings(context);
        }
    }

    /**
     * アプリ情報の設定画面を開く
     * (アプリの設定画面がOSレベルで提供されているのでこれを表示
     * @param context  アプリケーションコンテキスト
     */
    public static void openAppDetailsSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package: URI selects this app's own details page.
            Uri uri = Uri.parse("package:" + context.getPackageName());
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // This is the final fallback, so if it fails nothing opens and the trace is printed.
            e.printStackTrace();
        }
    }

    /**
     * 通知許可リクエストダイアログを表示
     *
     * @param activity アクティビティコンテキスト
     */
    public static void requestNotificationPermission(Activity activity) {
        // The runtime POST_NOTIFICATIONS permission exists only from API 33.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // 13 未満では未許可でも権限ダイアログが表示されないため
            // 処理なし
            return;
        }

        // A request is made only while the permission is not granted, so calling this repeatedly
        // after it is granted does nothing.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED) {
            // Android13以降、まだ許可してなければリクエストする
            String[] permissions = new String[]{
                    Manifest.permission.POST_NOTIFICATIONS
            };
            // No activity reads the result back, so request code 100 is checked nowhere.
            ActivityCompat.requestPermissions(activity, permissions, 100);
        }
    }

    /**
     * 権限変更依頼のカスタムダイアログを表示
     * @param activity アクティビティコンテキスト
     * @param type 1: 通知の許可 2: アラームの許可
     */
    public static void showPermissionDialog(final Activity activity, final int type) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The layout is inflated with no parent and attached through setDialogView.
        View layout = inflater.inflate(R.layout.dialog_request_permission, null);

        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setDialogView(layout);

        TextView textMessage = layout.findViewById(R.id.TextMessage);
        // For a type other than 1 or 2, the layout's default message stays and the request button
        // only closes the dialog.
        if (type == 1) {
            textMessage.setText(R.string.request_notification);
        } else if(type == 2) {
            textMessage.setText(R.string.request_alarm_schedule);
        }

        layout.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        layout.findViewById(R.id.ButtonRequestPermission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    // The application context is passed, which is why the settings openers add
                    // FLAG_ACTIVITY_NEW_TASK.
                    openNotificationSettings(activity.getApplicationContext());
                } else if(type == 2) {
                    openExactAlarmSettings(activity.getApplicationContext());
                }
                // The dialog closes after the settings screen is launched, whether or not the user
                // changes anything there.
                dialog.cancel();
            }
        });

        dialog.show();

        // Logged each time the dialog is shown, with the same label for both types.
        Analytics.getInstance().logEvent("dialog", "request_permission");
    }
}

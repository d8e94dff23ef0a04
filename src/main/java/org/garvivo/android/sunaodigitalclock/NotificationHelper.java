/*
 * Creates the two notification channels and builds the app's three notifications. Bonus
 * notifications use the high-importance channel with id 300, launcher notifications use the
 * default channel with id 3, and the ongoing quick-launch notification uses the default channel
 * with id 1, which can also serve as a service's foreground notification. The channel ids passed
 * to each builder must match those created in createNotificationChannels, and the cancel methods
 * use the same notification ids. Each builder picks a layout by OS version: separate collapsed and
 * expanded custom views on Android 12 and later, and one custom view before that.
 */
package org.garvivo.android.sunaodigitalclock;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.List;

import org.garvivo.android.sunaodigitalclock.activity.ClockMainActivity;
import org.garvivo.android.sunaodigitalclock.receiver.QuickLaunchReceiver;

public class NotificationHelper {

    /**
     * 通知チャンネルの作成(8.0以降のみ)
     * @param context アプリケーションコンテキスト
     */
    public static void createNotificationChannels(Context context){
        // Channels exist only from API 26. On older versions NotificationCompat ignores the
        // channel id given to its builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 通知チャンネル生成
            NotificationChannel channelLauncher =
                    new NotificationChannel("channel_id", context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);

            //ロック画面での表示設定
            channelLauncher.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            //通知の個別設定
            channelLauncher.enableVibration(false);
            // Once a channel exists, calling create again with the same id does not change its
            // sound, vibration or importance. Changing those requires a new channel id.
            channelLauncher.enableLights(false);
            channelLauncher.setSound(null, null);
            channelLauncher.setShowBadge(true);

            //ボーナス用チャンネル生成
            NotificationChannel bonusChannel =
                    new NotificationChannel("channel_id_bonus", context.getString(R.string.notification_channel_name_bonus), NotificationManager.IMPORTANCE_HIGH);

            //ロック画面での表示設定
            bonusChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            //通知の個別設定
            bonusChannel.enableVibration(false);
            bonusChannel.enableLights(false);
            bonusChannel.setSound(null, null);
            bonusChannel.setShowBadge(true);

            //チャンネルを登録
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // The same NotificationManager call registers both channels. It is safe to repeat on
            // every launch.
            notificationManager.createNotificationChannel(channelLauncher);
            notificationManager.createNotificationChannel(bonusChannel);
        }
    }

    /**
     * ランチャ通知を削除(ボタンがない通知)
     * @param context
     */
    public static void cancelLocalPushNotification(Context context){
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 3 matches the id used by showLocalPushNotification.
        notificationManager.cancel(3);
    }

    /**
     * クイック起動用通知を削除(ボタンがある通知)
     * @param context
     */
    public static void cancelQuickLaunchNotification(Context context, Service service){
        if(service != null){
            // Removes the notification when it is attached to the service as its foreground
            // notification. The cancel below also clears id 1 when no service is given.
            service.stopForeground(true);
        }
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
    }

    /**
     * ボーナスプッシュ通知を表示する
     *
     * 表示する対象OS
     * 24-26 Android7.0 ~ Android8.0 : カスタムレイアウト(v1)
     * 31+  Android12~               : カスタムレイアウト(v2) with コンパクト/展開表示切り替え
     * それ以外                      : カスタムレイアウト(v1)
     * @param context アプリケーションコンテキスト
     */
    public static void showBonusNotification(Context context, String action, int titleResId, int textResId, List<Integer> stampIds, int type, boolean singleStamp) {

        // The activity reads the bonus type and single-stamp flag from these extras when the
        // notification is tapped.
        Intent intent = new Intent(context, ClockMainActivity.class);
        intent.setAction(action);
        intent.putExtra("extra_key_bonus_type", type);
        intent.putExtra("extra_key_is_single", singleStamp);
        // CLEAR_TOP reuses an existing ClockMainActivity in the task instead of stacking another
        // on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Extras are not part of PendingIntent matching. FLAG_CANCEL_CURRENT therefore cancels the
        // earlier intent with the same action and request code 0, so the new extras take effect.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context,"channel_id_bonus");

        builder.setSmallIcon(R.drawable.img_upgrade_notification);
        builder.setContentIntent(pendingIntent);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_MAX);
        // A time of 0 hides a meaningful timestamp, unlike showLocalPushNotification, which stamps
        // the current time.
        builder.setWhen(0);
        RemoteViews expandedView;
        RemoteViews collapsedView;

        // Android 12 limits the size of custom content, so a compact view and an expanded view are
        // supplied separately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android12以上
            if(singleStamp) {
                //スタンプ1個のみの通知(custom view)
                collapsedView = new RemoteViews(context.getPackageName(), R.layout.notification_1bonus_push_collapsed);
                // The single-stamp layouts read only stampIds[0]. The four-stamp layouts below
                // need at least four ids.
                collapsedView.setImageViewResource(R.id.ImageStamp01, stampIds.get(0));
                // The compact layout gets only the title. The body text appears only in the
                // expanded layout.
                collapsedView.setTextViewText(R.id.TextTitle, context.getString(titleResId));

                expandedView = new RemoteViews(context.getPackageName(), R.layout.notification_1bonus_push_expanded);
                expandedView.setImageViewResource(R.id.ImageStamp01, stampIds.get(0));
                expandedView.setTextViewText(R.id.TextTitle, context.getString(titleResId));
                expandedView.setTextViewText(R.id.TextText, context.getString(textResId));
            }else {
                //スタンプ4個の通知(custom view)
                collapsedView = new RemoteViews(context.getPackageName(), R.layout.notification_4bonus_push_collapsed);
                collapsedView.setImageViewResource(R.id.ImageStamp01, stampIds.get(0));
                collapsedView.setImageViewResource(R.id.ImageStamp02, stampIds.get(1));
                collapsedView.setImageViewResource(R.id.ImageStamp03, stampIds.get(2));
                collapsedView.setImageViewResource(R.id.ImageStamp04, stampIds.get(3));
                collapsedView.setTextViewText(R.id.TextTitle, context.getString(titleResId));

                expandedView = new RemoteViews(context.getPackageName(), R.layout.notification_4bonus_push_expanded);
                expandedView.setImageViewResource(R.id.ImageStamp01, stampIds.get(0));
                expandedView.setImageViewResource(R.id.ImageStamp02, stampIds.get(1));
                expandedView.setImageViewResource(R.id.ImageStamp03, stampIds.get(2));
                expandedView.setImageViewResource(R.id.ImageStamp04, stampIds.get(3));
                expandedView.setTextViewText(R.id.TextTitle, context.getString(titleResId));
                expandedView.setTextViewText(R.id.TextText, context.getString(textResId));
            }

            builder.setCustomBigContentView(expandedView);
            builder.setCustomContentView(collapsedView);

            Notification notification = builder.build();
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 300 is fixed, so a new bonus notification replaces any earlier one still showing.
            notificationManager.notify(300, notification);
        } else {
            // Before Android 12 a single layout carries the stamps, title and text.
            RemoteViews contentView;
            if(singleStamp) {
                contentView = new RemoteViews(context.getPackageName(), R.layout.notification_1bonus_push);
                contentView.setImageViewResource(R.id.ImageStamp01, stampIds.get(0));
            }else {
                contentView = new RemoteViews(context.getPackageName(), R.layout.notification_4bonus_push);
                contentView.setImageViewResource(R.id.ImageStamp01, stampIds.get(0));
                contentView.setImageViewResource(R.id.ImageStamp02, stampIds.get(1));
                contentView.setImageViewResource(R.id.ImageStamp03, stampIds.get(2));
                contentView.setImageViewResource(R.id.ImageStamp04, stampIds.get(3));
            }
            contentView.setTextViewText(R.id.TextTitle, context.getString(titleResId));
            contentView.setTextViewText(R.id.TextText, context.getString(textResId));

            // API 24 to 26 set the view as the big content, and every other version sets it as the
            // normal content. For example, SDK 25 uses big content, while SDK 28 or SDK 22 uses
            // normal content.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                builder.setCustomBigContentView(contentView);
            }else{
                builder.setCustomContentView(contentView);
            }

            Notification notification = builder.build();
            // On API 16 to 23 the view is also written straight into the built notification's
            // bigContentView field, so it shows expanded as well.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.N ) {
                //Android 4.1-6.0
                notification.bigContentView = contentView;
            }

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(300, notification);
        }
    }

    /**
     * ランチャ通知を表示
     * @param context
     */
    public static void showLocalPushNotification(Context context){
        // This is a plain text notification on the default channel that opens ClockMainActivity
        // with action "action_local_push".
        Intent intent = new Intent(context, ClockMainActivity.class);
        intent.setAction("action_local_push");

        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this action and request code
        // 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String title = context.getString(R.string.local_push_message);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context,"channel_id");
        builder.setContentIntent(pendingIntent);
        builder.setTicker(title);
        builder.setContentTitle(title);
        builder.setContentText(context.getString(R.string.local_push_message_text));
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setSmallIcon(R.drawable.img_gacha_notification);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));


        //通知を表示
        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 3 is the id cancelLocalPushNotification removes.
        notificationManager.notify(3, notification);

    }

    /**
     * クイック起動用通知を表示
     * 表示する対象OS
     * - Android12~ : コンパクト/展開表示切り替え
     * - Android12未満     : 従来 custom view
     * @param context
     */
    public static void showQuickLaunchNotification(Context context, Service service) {
        // Builds the ongoing quick-launch notification under id 1. When a service is given, the
        // same notification becomes its foreground notification, which
        // cancelQuickLaunchNotification reverses.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "channel_id");
        builder.setSmallIcon(R.drawable.img_notification_icon);
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setWhen(0);
        // Ongoing notifications cannot be swiped away by the user.
        builder.setOngoing(true);

        // Android 12 and later block starting an activity from a receiver or service launched by a
        // notification tap. On these versions, therefore, each button targets ClockMainActivity
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android12以上(コンパクト/展開表示切り替え)
            RemoteViews collapsedView =
                    new RemoteViews(context.getPackageName(), R.layout.notification_quick_launch_collapsed);
            RemoteViews expandedView =
                    new RemoteViews(context.getPackageName(), R.layout.notification_quick_launch_expanded);

            // 各ボタン押下時に起動するアクティビティを指定
            bindActivityButton(context, collapsedView, R.id.LayoutApp, "action_quick_app");
            // Every button uses request code 0, but each has a different action, so their
            // PendingIntents are distinct. The collapsed and expanded views share the same
            // PendingIntent for each action.
            bindActivityButton(context, collapsedView, R.id.LayoutGacha, "action_quick_gacha");
            bindActivityButton(context, collapsedView, R.id.LayoutAlarm, "action_quick_alarm");
            bindActivityButton(context, collapsedView, R.id.LayoutClock, "action_quick_clock");
            bindActivityButton(context, collapsedView, R.id.LayoutWallpaper, "action_quick_wallpaper");
            bindActivityButton(context, expandedView, R.id.LayoutApp, "action_quick_app");
            bindActivityButton(context, expandedView, R.id.LayoutGacha, "action_quick_gacha");
            bindActivityButton(context, expandedView, R.id.LayoutAlarm, "action_quick_alarm");
            bindActivityButton(context, expandedView, R.id.LayoutClock, "action_quick_clock");
            bindActivityButton(context, expandedView, R.id.LayoutWallpaper, "action_quick_wallpaper");

            builder.setCustomContentView(collapsedView);
            builder.setCustomBigContentView(expandedView);

            Notification notification = builder.build();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting first with notify keeps the notification visible even when no service is
            // passed in.
            notificationManager.notify(1, notification);

            if (service != null) {
                // Uses the same id, 1, so the foreground notification and the posted one are the
                // same entry.
                service.startForeground(1, notification);
            }
        } else {
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_quick_launch);

            // 各ボタン押下時に送るブロードキャストを指定
            bindBroadcastButton(context, contentView, R.id.LayoutApp, "action_quick_app");
            // Before Android 12 the buttons send broadcasts to QuickLaunchReceiver instead of
            // starting the activity.
            bindBroadcastButton(context, contentView, R.id.LayoutGacha, "action_quick_gacha");
            bindBroadcastButton(context, contentView, R.id.LayoutAlarm, "action_quick_alarm");
            bindBroadcastButton(context, contentView, R.id.LayoutClock, "action_quick_clock");
            bindBroadcastButton(context, contentView, R.id.LayoutWallpaper, "action_quick_wallpaper");

            builder.setCustomContentView(contentView);

            Notification notification = builder.build();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(1, notification);

            if (service != null) {
                service.startForeground(1, notification);
            }
        }
    }

    /**
     * Builds an explicit broadcast to QuickLaunchReceiver. FLAG_UPDATE_CURRENT keeps one
     * PendingIntent for each action, and FLAG_IMMUTABLE is required on Android 12 and later.
     */
    private static void bindBroadcastButton(Context context, RemoteViews contentView, int resourceId, String action){
        Intent launchIntent = new Intent(context, QuickLaunchReceiver.class);
        launchIntent.setAction(action);

        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        contentView.setOnClickPendingIntent(resourceId, pendingIntent);
    }

    /**
     * Same as bindBroadcastButton, except that the PendingIntent opens ClockMainActivity with the
     * given action.
     */
    private static void bindActivityButton(Context context, RemoteViews view, int resourceId, String action){
        Intent launchIntent = new Intent(context, ClockMainActivity.class);
        launchIntent.setAction(action);

        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        view.setOnClickPendingIntent(resourceId, pendingIntent);
    }


}

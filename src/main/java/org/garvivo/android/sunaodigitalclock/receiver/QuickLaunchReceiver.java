/*
 * Turns a tapped notification button into a launch of the main screen, carrying the broadcast's
 * action over unchanged.
 */
package org.garvivo.android.sunaodigitalclock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.garvivo.android.sunaodigitalclock.activity.ClockMainActivity;

/**
 * Quick-launch notification buttons before Android 12: opens the main screen with the button's
 * action.
 */
public class QuickLaunchReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent launchIntent = new Intent(context, ClockMainActivity.class);
        launchIntent.setAction(intent.getAction());
        // A receiver's context has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchIntent);
    }
}

/*
 * Runs on a worker thread to decide whether to show a notice dialog. The first three runs only
 * count launches. After that, the notice text is fetched at most once a day and cached in
 * preferences, and the cached copy is used in between. parseNotice fills message and pkg_name,
 * which the runnable posted to the main thread passes to showUpdateDialog.
 */
package org.garvivo.android.sunaodigitalclock.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.DateUtils;

import org.garvivo.android.sunaodigitalclock.util.AppPreferences;
import org.garvivo.android.sunaodigitalclock.util.ExternalLinks;
import org.garvivo.android.sunaodigitalclock.util.MainThread;

class NoticeTask implements Runnable {
    final AdLoader adLoader;
    final Activity activity;
    NoticeTask(final AdLoader adLoader, final Activity activity) {
        this.adLoader = adLoader;
        this.activity = activity;
        this.message = "";
        this.pkg_name = "";
    }

    /**
     * Accepts only text that splits into exactly six "###" fields. The id is saved even when the
     * named app is installed, so each notice is considered once: with 4 saved, id 5 is recorded,
     * and a later run reading the cached id 5 returns false.
     */
    private boolean parseNotice(final String text, final Activity activity) {
        if(text == null) {
            return false;
        }
        boolean ret = false;

        // six fields: [0] id, [1] package name, [4] Japanese message, [5] English message

        String[] splits = TextUtils.split(text, "###");
        if(splits != null && splits.length == 6) {
            int id = AdLoader.parseIntOr(splits[0], -1);
            int id_saved = adLoader.preferences.getInt("pref_peroned_id", 0);

            if(id > id_saved) {
                // has a new notification.
                adLoader.preferences.putInt("pref_peroned_id", id);

                if(!ExternalLinks.isInstalled(activity, splits[1])) {
                    message = ExternalLinks.isJapanese() ? splits[4] : splits[5];
                    pkg_name = splits[1];
                    ret = true;
                }
            }
        }

        return ret;
    }

    @Override
    public void run() {
        int IMAX = 3;

        boolean show = false;
        String text = "";

        AppPreferences preferences = this.adLoader.preferences;
        int cnt = preferences.getInt("pref_peron_launch_count", 0);
        // Launch counts 0, 1 and 2 are raised to 1, 2 and 3 with no notice; from the fourth run
        // on, the count stays at 3.
        if(cnt < IMAX) {
            cnt++;
            preferences.putInt("pref_peron_launch_count", cnt);
        }
        else {
            // every 24 hours
            long time = preferences.getLong("pref_peron_get_time", 0);
            long curr = System.currentTimeMillis();
            final long delta = DateUtils.DAY_IN_MILLIS;
            // Math.abs also counts a stored time that lies in the future, such as after the clock
            // is set back, as more than a day away.
            if(Math.abs(time - curr) > delta) {
                // 24時間経った。新しく取得。
                preferences.putLong("pref_peron_get_time", curr);
                String pkg = activity.getPackageName();
                // For a package named com.example.app, the key is "app".
                String key = pkg.substring(pkg.lastIndexOf(".") + 1);
                String url = "https://notices.example/lite/notification_ad/" + key + ".txt";
                text = adLoader.fetchText(url);
                preferences.putString("pref_peron", text);
            }
            else {
                text = preferences.getString("pref_peron", "");
            }
            show = parseNotice(text, activity);
        }

        if(show) {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    adLoader.showUpdateDialog(activity, message, pkg_name);
                }
            });
        }
    }

    String message = "";
    String pkg_name = "";
}

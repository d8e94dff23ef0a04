/*
 * Fetches a notice text from a server and shows a dialog that points to an app's store page.
 * checkNotification starts a NoticeTask on a new thread. That task uses the shared preferences
 * field, fetchText and parseIntOr, and posts showUpdateDialog back to the main thread.
 */
package org.garvivo.android.sunaodigitalclock.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.garvivo.android.sunaodigitalclock.R;
import org.garvivo.android.sunaodigitalclock.util.AppPreferences;
import org.garvivo.android.sunaodigitalclock.util.ExternalLinks;

public class AdLoader {
    AppPreferences preferences = null;

    public AdLoader(){
        preferences = AppPreferences.getInstance();
    }

    /**
     * Returns the trimmed response body, or null when the URL is malformed, the connection fails
     * or reading fails. HttpURLConnection throws from getInputStream for error statuses such as
     * 404, so those also give null. Android forbids network calls on the main thread, so this must
     * run in the background.
     */
    final String fetchText(final String url) {
        HttpURLConnection connection;
        try {
            URL textUrl = new URL(url);

            connection = (HttpURLConnection) textUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.connect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        String data = null;
        try {
            data = readStream(connection.getInputStream()).trim();
        } catch (IllegalStateException e1) {
            return null;
        } catch (IOException e1) {
            return null;
        } finally {
            // Runs after both a successful and a failed read, releasing the connection either way.
            connection.disconnect();
        }
        return data;
    }

    /**
     * Reads line by line and ends each line with a newline, so CRLF and LF input give the same
     * text; the caller's trim removes the final newline.
     */
    private static String readStream(InputStream is) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(is));
        StringBuilder total = new StringBuilder();
        String line;
        while ((line = r.readLine()) != null) {
            total.append(line + "\n");
        }
        r.close();
        return total.toString();
    }


    /**
     * Returns def for anything Integer.parseInt rejects, including null, blank text and values
     * beyond the int range: "12" gives 12, while "12a" gives def.
     */
    static int parseIntOr(String str, int def) {
        int ret = def;
        try {
            ret = Integer.parseInt(str);
        }
        catch (Exception e) {
        }
        return ret;
    }

    /**
     * Must run on the main thread because it builds and shows a dialog; NoticeTask posts it there.
     * Shows nothing once the activity is finishing or destroyed, as its window is gone.
     */
    final void showUpdateDialog(final Activity activity, final String message, final String pkg_name) {
        if(activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.app_name);
        builder.setIcon(R.drawable.icon);
        builder.setCancelable(false);
        builder.setMessage(message);

        String message_update, message_cancel;
        // The button labels follow the device language as reported by ExternalLinks.isJapanese.
        if(ExternalLinks.isJapanese()) {
            message_update = "ダウンロード";
            message_cancel = "キャンセル";
        }
        else {
            message_update = "Download";
            message_cancel = "Cancel";
        }

        builder.setPositiveButton(message_update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Opens the store listing of pkg_name through a market: URI that carries a
                    // referrer value. If no app can handle it, the exception is caught and the tap
                    // does nothing.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + pkg_name + "&referrer=peron_" + ExternalLinks.getReferrer(activity.getApplicationContext())));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
                catch(ActivityNotFoundException ex){
                }
            }
        });

        // A null listener still closes the dialog when Cancel is tapped.
        builder.setNegativeButton(message_cancel, null);
        builder.show();
    }

    /**
     * Returns at once; the check and any dialog happen later, from the worker thread.
     */
    public void checkNotification(final Activity activity) {
        NoticeTask noticeTask = new NoticeTask(this, activity);
        (new Thread(noticeTask)).start();
    }
}
